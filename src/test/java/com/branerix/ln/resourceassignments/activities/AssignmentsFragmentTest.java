/*
 * Drives the assignments screen of a launched home activity through its period buttons, list,
 * chart and filter, and checks what each gateway answer leaves on screen. Each test starts from
 * setUp, which stores the user id so the home screen goes straight to the fragment, then waits for
 * the first assignments answer. Helpers choose a period by writing the request info the fragment
 * keeps and pressing refresh. tap() raises the data-changed flag before a click so that
 * awaitAssignments has a flag to wait on until the answer clears it. The filter screen is either
 * run for real or skipped by handing its result straight back to the activity.
 */
package com.branerix.ln.resourceassignments.activities;

import static com.branerix.ln.resourceassignments.activities.MainActivityTest.USER_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.TestSupport;
import com.branerix.ln.resourceassignments.models.AssignmentRequest;
import com.branerix.ln.resourceassignments.models.RAssignment;
import com.branerix.ln.resourceassignments.network.BDERequest;
import com.branerix.ln.resourceassignments.network.BDEResponse;
import com.branerix.ln.resourceassignments.properties.RequestProperties;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.DateUtils;
import com.github.mikephil.charting.charts.BarChart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/**
 * J5-J7: the assignments of a period, the chart and the filter, against the gateway stand-in's
 * data (assignments from 14 Dec 2026 to 12 Jan 2027, en_US weeks starting on Sunday).
 */
@RunWith(RobolectricTestRunner.class)
public class AssignmentsFragmentTest {

    @Rule
    public final TestSupport.AppProcess process = new TestSupport.AppProcess(true);

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set anew by setUp for each test; the fragment is reached through its assignmentsFragment
     * field.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Both ids are stored before launch, so launch() ends once the fragment exists rather than
        // at a consent screen.
        SharedValues values = SharedValues.getInstance(context);
        values.setAnalyticsUser(USER_ID);
        values.setUserGUID(USER_ID);
        activity = MainActivityTest.launch();
        // launch() waits only for the user details; this second wait holds until the first
        // assignments answer has cleared the data-changed flag.
        MainActivityTest.awaitAssignments(activity);
    }


    /**
     * Searches only the fragment's own layout, and fails with a NullPointerException while the
     * fragment or its view does not exist.
     */
    private View view(int id) {
        return activity.assignmentsFragment.getView().findViewById(id);
    }

    /** Taps a control of the fragment and waits for the assignments it asks for. */
    private void tap(int id) throws Exception {
        // awaitAssignments waits only for this flag to be false, so without setting it first the
        // wait could end before any answer arrives.
        RequestProperties.getInstance(context).setDataChanged(true);
        view(id).performClick();
        MainActivityTest.awaitAssignments(activity);
    }

    /** Picks the period as the app keeps it (the current request info), then refreshes. */
    private void show(String type, int year, int number) throws Exception {
        // Week maps to display value 0 and every other type to 1, the month display.
        SharedValues.getInstance(context).setDisplayPeriodValue(type.equals("week") ? 0 : 1);
        AssignmentRequest request = new AssignmentRequest();
        request.requestPeriodType = type;
        request.requestYear = year;
        request.requestPeriodNumber = number;
        // Refresh then asks for exactly this stored period.
        RequestProperties.getInstance(context).setCurrentRequestInfo(request);
        tap(R.id.refreshButton);
    }

    private String title() {
        return ((TextView) view(R.id.periodText)).getText().toString();
    }

    private ExpandableListView list() {
        return (ExpandableListView) view(R.id.assignmentsExpandableListView);
    }

    private int assignments() {
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        int count = 0;
        // Groups without children add zero, so the sum is the number of assignments over all days
        // shown.
        for (int i = 0; i < adapter.getGroupCount(); i++) count += adapter.getChildrenCount(i);
        return count;
    }

    private void assertPeriod(int year, int number) {
        // Reads back the info stored after a period button, so wraps across a year boundary are
        // checked on both year and number.
        AssignmentRequest request = RequestProperties.getInstance(context).getCurrentRequestInfo();
        assertEquals(year, request.requestYear);
        assertEquals(number, request.requestPeriodNumber);
    }

    /** The empty view is added over the activity's whole content. */
    private boolean emptyViewShown() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the last child of the content frame counts, and only when it is a TextView carrying
        // the no-data text.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView && ((TextView) last).getText().toString().equals(activity.getString(R.string.noDataAvailable));
    }

    /** The filter screen's answer, as the fragment receives it. */
    private void filter(String status, String origin) {
        view(R.id.filterButton).performClick();
        // The fragment must have started the filter screen itself so the result below matches its
        // request; the screen never runs, and its answer is built from the two extras and
        // delivered as RESULT_OK.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent answer = new Intent().putExtra("filterstatus", status).putExtra("filterorigintype", origin);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void weekListTitleEmptyViewAndRefresh() throws Exception {
        assertEquals(activity.getString(R.string.myAssignments), activity.getTitle().toString());
        show("week", 2026, 52);
        // Week 52 gives seven groups, one per day, holding four assignments.
        assertEquals("20/12/26 - 26/12/26", title());
        assertEquals(7, list().getExpandableListAdapter().getGroupCount());
        assertEquals(4, assignments());
        assertEquals("Conveyor belt replacement", ((RAssignment) list().getExpandableListAdapter().getChild(1, 0)).rObjectDescription);
        // Planned 09:00-12:00 in local time, 3 hours: so shown on a device in Amsterdam too.
        TimeZone zone = TimeZone.getDefault();
        // The default zone is restored in finally, so a failing assertion cannot leave the changed
        // zone to later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        try {
            // The row is built after the zone change, so its time text is formatted under that
            // zone.
            View child = list().getExpandableListAdapter().getChildView(1, 0, false, null, list());
            assertEquals("09:00 - 12:00", ((TextView) child.findViewById(R.id.adapter_assignments_time)).getText().toString());
            assertEquals("03:00 h", ((TextView) child.findViewById(R.id.adapter_assignments_duration)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
        // Decimal hours become hours and minutes: 0.05 h times 60 is 3 minutes, so 1.05 gives
        // 01:03.
        assertEquals("01:03", DateUtils.getHoursOrMinutesFromLN(1.05));

        // A period the gateway refuses: the screen is cleared and the empty view covers it.
        AssignmentRequest bad = RequestProperties.getInstance(context).getCurrentRequestInfo();
        // No year has more than 53 weeks, which is why 60 is refused.
        bad.requestPeriodNumber = 60;
        // Clicked without tap() because no assignments come back; the wait below is for the empty
        // view instead.
        view(R.id.refreshButton).performClick();
        TestSupport.idleUntil(this::emptyViewShown);
        assertTrue(emptyViewShown());
        assertEquals(0, list().getExpandableListAdapter().getGroupCount());
        // The refusal also leaves a dialog open, and it is dismissed before the buttons are used.
        ShadowAlertDialog.getLatestDialog().dismiss();
        // Chart and back with no days, then a filter: the list stays empty.
        view(R.id.listButton).performClick();
        view(R.id.listButton).performClick();
        filter("", "");
        // Takes the filter screen's start off the queue, so the later wait on
        // peekNextStartedActivity is met only by a new start.
        shadowOf(activity).getNextStartedActivity(); // the filter screen
        assertEquals(0, list().getExpandableListAdapter().getGroupCount());
        // For this date-only input getTimeFormat yields an empty string.
        assertEquals("", DateUtils.getTimeFormat("2026-12-21"));

        show("week", 2027, 2);
        // A valid period removes the empty view again.
        assertFalse(emptyViewShown());
        assertEquals("03/01/27 - 09/01/27", title());
        assertEquals(4, assignments());

        // An answer without weeks empties the title and the list.
        BDERequest request = new BDERequest();
        request.requestType = "getassignments";
        BDEResponse answer = new BDEResponse();
        // Hand-made answer with year, period type, number and company but no week data, given
        // straight to the success callback without any request going out.
        answer.response = "<Envelope><Body><DataArea><Year>2027</Year><PeriodType>week</PeriodType>"
                + "<PeriodNumber>3</PeriodNumber><Company>0100</Company></DataArea></Body></Envelope>";
        activity.assignmentsFragment.onSuccess(request, answer);
        TestSupport.idleUntil(this::emptyViewShown);
        assertTrue(emptyViewShown());
        // Without weeks the period title is cleared as well.
        assertEquals("", title());
        assertEquals(0, list().getExpandableListAdapter().getGroupCount());

        // Both tokens gone: the 401 and the failed refresh open sign-in once.
        SharedValues.getInstance(context).saveToken("", "", "");
        view(R.id.refreshButton).performClick();
        // Waits for any new start; the next two asserts require it to be the splash screen with no
        // second start behind it.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void previousAndNextWrapTheYear() throws Exception {
        show("week", 2026, 52);
        // Week 52 plus one wraps to week 1 of the next year, which holds five assignments;
        // previous goes back to week 52.
        tap(R.id.nextPeriod);
        assertPeriod(2027, 1);
        assertEquals("27/12/26 - 02/01/27", title());
        assertEquals(5, assignments());
        tap(R.id.previousPeriod);
        assertPeriod(2026, 52);
        assertEquals("20/12/26 - 26/12/26", title());

        show("month", 2026, 12);
        assertEquals("December 2026", title());
        // A month shows one group per day, so December has 31, holding 12 assignments.
        assertEquals(31, list().getExpandableListAdapter().getGroupCount());
        assertEquals(12, assignments());
        // Month 12 plus one wraps to month 1 of the next year.
        tap(R.id.nextPeriod);
        assertPeriod(2027, 1);
        assertEquals("January 2027", title());
        assertEquals(5, assignments());
        tap(R.id.previousPeriod);
        assertPeriod(2026, 12);
        tap(R.id.nextPeriod);
        tap(R.id.nextPeriod);
        // Two steps forward from month 12 end at month 2, so counting goes on past the wrap.
        assertPeriod(2027, 2);
    }

    @Test
    public void chartOfWeekAndMonthWithLegend() throws Exception {
        show("week", 2026, 52);
        // The list button toggles the chart; on the first press the list and the filter button are
        // hidden.
        view(R.id.listButton).performClick();
        BarChart chart = (BarChart) view(R.id.barChart);
        assertEquals(View.VISIBLE, view(R.id.chartRelativeLayout).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.GONE, view(R.id.filterButton).getVisibility());
        // Two data sets, each with one entry per weekday, and the x axis ends at 7 to fit those
        // seven entries.
        assertEquals(2, chart.getBarData().getDataSetCount());
        assertEquals(7, chart.getBarData().getDataSetByIndex(0).getEntryCount());
        assertEquals(7, chart.getBarData().getDataSetByIndex(1).getEntryCount());
        assertEquals(7f, chart.getXAxis().getAxisMaximum(), 0.001f);
        // Availability plus the four origins with hours that week.
        assertEquals(5, ((GridView) view(R.id.grid_view_chart_custom_legend)).getAdapter().getCount());

        // The chart stays while another period loads; month mode has one bar group per week. The
        // stand-in lists an origin the app has no colour for.
        show("month", 2026, 12);
        // In month mode the second data set has five entries, one per week group, and the legend
        // grows to eight items.
        assertEquals(5, chart.getBarData().getDataSetByIndex(1).getEntryCount());
        assertEquals(8, ((GridView) view(R.id.grid_view_chart_custom_legend)).getAdapter().getCount());

        // A second press brings back the list and the filter button, still showing the month's 12
        // assignments.
        view(R.id.listButton).performClick();
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.VISIBLE, view(R.id.filterButton).getVisibility());
        assertEquals(12, assignments());
    }

    @Test
    public void filterByStatusOriginBothNoneAndNoMatch() throws Exception {
        show("week", 2027, 1);
        assertEquals(5, assignments());

        // Through the filter screen: status "Canceled" from its dialog, then Apply.
        view(R.id.filterButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The real filter screen is built from the intent the fragment started, so it opens with
        // whatever the fragment passed in.
        FilterAssignmentsActivity screen = Robolectric.buildActivity(FilterAssignmentsActivity.class, started.intent).setup().get();
        screen.findViewById(R.id.filterAssignments_linearlayout_status).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 4 of the status dialog is the one displayed as Canceled.
        shadowOf(dialog).clickOnItem(4);
        assertEquals("Canceled", ((TextView) screen.findViewById(R.id.filterAssignments_textView_statusValue)).getText().toString());
        screen.findViewById(R.id.filterAssignments_button_apply).performClick();
        // The screen's own result code and data are handed back to the fragment.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(1, assignments());
        // One assignment is left, but all seven day groups remain: the filter removes children,
        // not days.
        assertEquals(7, list().getExpandableListAdapter().getGroupCount());

        // Origin alone leaves 2 of 5, status alone leaves 4, and both together leave 1.
        // NOT.STARTED and not.started both match, so case does not matter, and empty values for
        // both restore all 5.
        filter("", "service.order");
        assertEquals(2, assignments());
        filter("NOT.STARTED", "");
        assertEquals(4, assignments());
        filter("not.started", "sfc.order");
        assertEquals(1, assignments());
        filter("", "");
        assertEquals(5, assignments());

        // No toast has been shown yet; a filter that matches nothing leaves zero assignments and
        // raises the no-assignments toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        filter("completed", "");
        assertEquals(0, assignments());
        assertEquals(activity.getString(R.string.noAssignmentsFound), ShadowToast.getTextOfLatestToast());

        // The filter screen opens with the selection in force.
        view(R.id.filterButton).performClick();
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The reopened screen's intent carries the status and origin currently applied.
        assertEquals("completed", again.getStringExtra("filterstatus"));
        assertEquals("", again.getStringExtra("filterorigintype"));

        // Clear, then Type "Work Order": only that choice applies.
        FilterAssignmentsActivity cleared = Robolectric.buildActivity(FilterAssignmentsActivity.class, again).setup().get();
        // Clear drops the restored status first, so only Type item 2 applies.
        cleared.findViewById(R.id.filterAssignments_button_clear).performClick();
        cleared.findViewById(R.id.filterAssignments_linearlayout_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        cleared.findViewById(R.id.filterAssignments_button_apply).performClick();
        shadowOf(activity).receiveResult(again, shadowOf(cleared).getResultCode(), shadowOf(cleared).getResultIntent());
        assertEquals(1, assignments());
        // The only match sits in group 4, the week's fifth day.
        assertEquals("WRK000411", ((RAssignment) list().getExpandableListAdapter().getChild(4, 0)).rBusinessObject);
    }

    @Test
    public void reloadsAfterDetailsAndSettingsResults() throws Exception {
        show("week", 2027, 1);
        filter("", "service.order");
        assertEquals(2, assignments());
        list().expandGroup(1);
        // With group 0 collapsed and group 1 expanded, flat position 0 is group 0, 1 is group 1
        // and 2 is group 1's first child, so this click picks that child.
        list().performItemClick(null, 2, 0); // the first assignment of 28/12 (group 1)
        // Collapsed before the result comes back, so the check below shows that the reload expands
        // it again.
        list().collapseGroup(1);
        ShadowActivity.IntentForResult details = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AssignmentDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        RAssignment picked = details.intent.getBundleExtra("bundledata").getParcelable("assignmentbundle");
        assertEquals("SRV000103", picked.rBusinessObject);

        // Raised so that awaitAssignments waits for the reload the details result starts.
        RequestProperties.getInstance(context).setDataChanged(true);
        shadowOf(activity).receiveResult(details.intent, Activity.RESULT_OK, new Intent());
        MainActivityTest.awaitAssignments(activity);
        // The reload shows all five, so the service-order filter no longer applies, and group 1 is
        // expanded again.
        assertEquals(5, assignments());
        assertTrue(list().isGroupExpanded(1));

        activity.findViewById(R.id.nav_text_settings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // Settings answers with company 200, which is stored padded to four digits as 0200,
        // together with a description.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("comp", "200"));
        SharedValues values = SharedValues.getInstance(context);
        // The company changes only after the reload's answer, so it is waited for.
        TestSupport.idleUntil(() -> values.getCompany().equals("0200"));
        assertEquals("0200", values.getCompany());
        assertEquals("Demo Manufacturing US", values.getCompanyDesc());
    }
}
