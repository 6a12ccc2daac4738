/*
 * Loads one period of the user's assignments and shows it either as an expandable list of days or
 * as a grouped bar chart of available hours against planned hours per origin. Each load starts in
 * getAssignments, which sends a "getassignments" request with this fragment as the callback.
 * onSuccess parses the reply on a new thread and passes the weeks to loadExpandableListView, which
 * moves to the UI thread, stores the weeks and their flattened days, and fills whichever view is
 * showing. The previous and next buttons compute a neighbouring month or week, set it on the main
 * activity and reload, as do refresh and the settings and details results; a filter result only
 * rebuilds the list from the stored days. The chart stacks and the legend follow the origins list
 * held by the shared XMLParser.
 */
package com.branerix.ln.resourceassignments.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.branerix.ln.resourceassignments.AnalyticsService;
import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.adapters.AssignmentsLegendAdapter;
import com.branerix.ln.resourceassignments.adapters.AssignmentsListAdapter;
import com.branerix.ln.resourceassignments.mdm.MDMUtils;
import com.branerix.ln.resourceassignments.models.AOrigin;
import com.branerix.ln.resourceassignments.models.AssignmentRequest;
import com.branerix.ln.resourceassignments.models.RAssignment;
import com.branerix.ln.resourceassignments.models.RDay;
import com.branerix.ln.resourceassignments.models.RWeek;
import com.branerix.ln.resourceassignments.network.BDERequest;
import com.branerix.ln.resourceassignments.network.BDEResponse;
import com.branerix.ln.resourceassignments.network.NetworkAdapter;
import com.branerix.ln.resourceassignments.network.OnNetworkResponseCallbacks;
import com.branerix.ln.resourceassignments.network.OnTokenRefresh;
import com.branerix.ln.resourceassignments.network.XMLParser;
import com.branerix.ln.resourceassignments.properties.RAConstants;
import com.branerix.ln.resourceassignments.properties.RequestProperties;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.DateUtils;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * Handles its own button clicks, list child clicks and every network callback, so all flows in
 * this screen come back to these methods.
 */
public class AssignmentsFragment extends Fragment implements View.OnClickListener, OnNetworkResponseCallbacks,
        AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener
{
    /**
     * Title above the data: a month name in month mode, otherwise the first and last date of the
     * first week; emptied when a period has no weeks.
     */
    private TextView periodText;
    private ExpandableListView assignmentsListView;
    private BarChart barChart;
    private AssignmentsListAdapter assignmentsListAdapter;
    /**
     * Weeks of the last parsed period. The chart and both hour totals read them, and
     * checkWhetherDataAvailable tests them before any chart code runs.
     */
    private ArrayList<RWeek> currentWeeksList;
    private RequestProperties requestProperties;
    private XMLParser xmlParser;
    private RelativeLayout chartRelativeLayout;
    /**
     * The list button's icon names the view it will switch to: the bar icon while the list shows,
     * the activities icon while the chart shows.
     */
    private AppCompatImageButton listButton, filterButton;
    /**
     * Holds the custom chart legend, because the chart's own legend is switched off in showChart.
     */
    private GridView gridView;
    /**
     * Empty-state view added over the activity content; it is null whenever it is not attached,
     * which is how showEmptyView avoids adding it twice.
     */
    private View mView, mEmptyView;
    /**
     * Days of all weeks of the current period, in week order. The list and filterAssignments read
     * it; filtering builds copies and leaves this list as it is.
     */
    private ArrayList<RDay> currentDaysList;
    private AssignmentsLegendAdapter assignmentLegendAdapter;
    private boolean isUserAdded = false;
    /**
     * Current filter on assignment status; an empty string means no status filter. It is sent to
     * the filter screen so that screen opens with the current choice.
     */
    private String selectedStatus;
    /**
     * Current filter on assignment origin type; an empty string means no origin filter.
     */
    private String selectedOrigin;
    /**
     * Host activity, cast without a check in onActivityCreated; progress, period, token and URL
     * calls all go through it.
     */
    MainActivity mainActivity;
    /**
     * Set by onChildClick so the next list load re-expands the day the user opened.
     */
    boolean isChildClicked = false;
    /**
     * Group index saved by onChildClick and used to re-expand that group after the reload that
     * follows the details screen.
     */
    private int adapterGroupPosition;
    private int adapterChildPosition;

    /**
     * The three spacing values set the width of one bar group. With two data sets the library
     * computes 2 × (0.3 + 0.05) + 0.3 = 1.0, so each group spans one x unit and group i sits on
     * [i, i+1).
     */
    private static final float barSpace = 0.05f;
    private static final float barWidth = 0.3f;
    private static final float groupSpace = 0.3f;

    /**
     * Filters start as empty strings so the filter intent extras and the equals checks in
     * filterAssignments have non-null values before any filter is chosen.
     */
    public AssignmentsFragment()
    {
        selectedStatus = "";
        selectedOrigin = "";
    }

    /**
     * Only inflates the layout without attaching it; the views are bound in onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_assignments, container, false);
    }

    /**
     * Fires the first load. In the fragment lifecycle this runs after onViewCreated, so xmlParser
     * and requestProperties are already set when getAssignments uses them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mainActivity = (MainActivity)getActivity();
        SharedValues sharedValues = SharedValues.getInstance(mainActivity);
        String company = sharedValues.getCompany();

        getAssignments(company);
    }

    /**
     * Binds the views, registers this fragment as the listener of the five buttons and the list,
     * and sets the chart options that do not depend on the data.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mView = view;
        periodText = view.findViewById(R.id.periodText);
        assignmentsListView = view.findViewById(R.id.assignmentsExpandableListView);
        assignmentsListView.setOnChildClickListener(this);
        chartRelativeLayout = view.findViewById(R.id.chartRelativeLayout);
        gridView = view.findViewById(R.id.grid_view_chart_custom_legend);

        listButton = view.findViewById(R.id.listButton);
        listButton.setOnClickListener(this);

        View refreshButton = view.findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(this);

        View previousButton = view.findViewById(R.id.previousPeriod);
        previousButton.setOnClickListener(this);

        View nextButton = view.findViewById(R.id.nextPeriod);
        nextButton.setOnClickListener(this);

        filterButton = view.findViewById(R.id.filterButton);
        filterButton.setOnClickListener(this);

        // Both are shared instances; the parser also keeps the origin, status and reason lists
        // that the chart, legend and refresh code read and clear.
        xmlParser = XMLParser.getInstance(getContext());
        requestProperties = RequestProperties.getInstance(getContext());

        // Created here but attached only once a period with days is shown.
        assignmentsListAdapter = new AssignmentsListAdapter();

        barChart = view.findViewById(R.id.barChart);
        // Empty no-data text, because an empty period is shown by the separate empty view, not by
        // text inside the chart.
        barChart.setNoDataText("");
        barChart.setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.colorText));
        barChart.setDescription(null);
        barChart.setPinchZoom(false);
        barChart.setScaleEnabled(true);
        barChart.setDrawBarShadow(false);
        barChart.setDrawGridBackground(false);
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);
        barChart.fitScreen();
    }

    /**
     * Dispatches on the request code of the three screens this fragment starts: settings, filter
     * and assignment details. Other codes are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.trackLogThread("request code   " + requestCode);
        switch (requestCode) {
            case RAConstants.REQUEST_CODE_SETTINGS_SCREEN: //settings callback
                Utils.trackLogThread("Activity callback - settings screen");
                if (resultCode == Activity.RESULT_OK) {
                    // Settings return the chosen company in "comp"; the request period is cleared
                    // and filters reset before loading that company.
                    if (data != null) {
                        String company = data.getStringExtra("comp");
                        mainActivity.setRequestPeriod(null);
                        resetFilterValues();
                        getAssignments(company);
                    }
                    // Runs on every OK settings result, even when no intent data came back and so
                    // no reload started.
                    requestProperties.setDataChanged(false);
                }
                break;
            case RAConstants.REQUEST_CODE_FILTER: //filter apply activity
                Utils.trackLogThread("Activity callback - filter activity");
                if (resultCode == Activity.RESULT_OK) {
                    // Filtering works on the days already loaded and sends no request; a cancelled
                    // filter screen keeps the current list.
                    if (data != null) {
                        String status = data.getStringExtra("filterstatus");
                        String origin = data.getStringExtra("filterorigintype");
                        filterAssignments(status, origin);
                    }
                }
                break;
            case RAConstants.REQUEST_CODE_ASSIGNMENT_DETAILS: //assignment details callback
                Utils.trackLogThread("Activity callback - assignment details");
                // A changed assignment reloads the whole period from the server with the stored
                // company, unfiltered, so the filter fields are reset first.
                if (resultCode == Activity.RESULT_OK) {
                    resetFilterValues();
                    SharedValues sharedValues = SharedValues.getInstance(mainActivity);
                    String company = sharedValues.getCompany();
                    getAssignments(company);
                }
                break;
        }
    }

    /**
     * Shows progress and sends the request; each callback below dismisses it. The type
     * "getassignments" is the key onSuccess and onAuthorizationFailed switch on, and the body is
     * built from the company and the current request info, so the period must be set before this
     * call.
     */
    public void getAssignments(final String company) {
        mainActivity.showProgress();
        BDERequest bdeRequest = new BDERequest();
        bdeRequest.requestType = "getassignments";
        bdeRequest.requestURL = mainActivity.getAssignmentsUrl();
        bdeRequest.requestBody = xmlParser.getAssignmentsBody(company, requestProperties.getCurrentRequestInfo());
        NetworkAdapter networkAdapter = new NetworkAdapter(mainActivity);
        networkAdapter.apiRequest(bdeRequest, this);
        Utils.trackLogThread("assignments request");
    }

    /**
     * Empty strings are the "no filter" value tested by filterAssignments.
     */
    public void resetFilterValues() {
        selectedOrigin = "";
        selectedStatus = "";
    }

    /**
     * Returns the screen to its signed-out state when a token refresh fails: list mode, no
     * filters, no period, no stored days, cleared app data, analytics user and token. The null
     * checks let it run before the views are bound.
     */
    public void clearData() {
        Utils.trackLogThread("clear data called");
        if(assignmentsListView != null) {
            assignmentsListView.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
            listButton.setImageResource(R.drawable.ic_bar);
        }
        if(chartRelativeLayout != null) {
            chartRelativeLayout.setVisibility(View.GONE);
        }
        resetFilterValues();
        Utils.clearApplicationRelatedData(mainActivity);
        SharedValues.getInstance(mainActivity).setAnalyticsUser(null);
        // Analytics is switched back on only when the app is not running as a work-profile app.
        if(!MDMUtils.isWorkProfileApp(mainActivity)){
            SharedValues.getInstance(mainActivity).setAnalytics(true);
        }
        mainActivity.setRequestPeriod(null);
        if(periodText != null) {
            periodText.setText("");
        }
        if(currentDaysList != null) {
            currentDaysList.clear();
        }
        if(currentWeeksList != null) {
            currentWeeksList.clear();
        }
        if(assignmentsListAdapter != null) {
            assignmentsListAdapter.clearAdapter();
        }
        mainActivity.clearTokenValue();
        isUserAdded = false;
    }

    /**
     * The fragment must be created with arguments holding "bundle_extra_key"; the value
     * "assignments_list" makes the activity set its home text colour. The title is set on each
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mainActivity != null) {
            Bundle bundle = getArguments();
            String fromscreen = bundle.getString("bundle_extra_key");
            if(fromscreen.equalsIgnoreCase("assignments_list")) {
                mainActivity.setHomeTextColor();
            }

        }
        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
            mainActivity.setTitle(R.string.myAssignments);
        }
    }

    /**
     * Empties every view and shared list after a failed load and then shows the empty view.
     * Clearing the parser's origins also leaves the chart with no stacks until a new response is
     * parsed.
     */
    public void resetData() {
        if(assignmentsListAdapter != null) {
            assignmentsListAdapter.clearAdapter();
        }
        if(currentDaysList != null && currentDaysList.size() > 0) {
            currentDaysList.clear();
        }
        if(currentWeeksList != null && currentWeeksList.size() > 0) {
            currentWeeksList.clear();
        }
        if(assignmentLegendAdapter != null) {
            if (assignmentLegendAdapter.getList() != null) {
                assignmentLegendAdapter.getList().clear();
                assignmentLegendAdapter.notifyDataSetChanged();
            }
            assignmentLegendAdapter = null;
        }
        barChart.clear();
        xmlParser.getStatuses().clear();
        xmlParser.getOrigins().clear();
        xmlParser.getRejectReasons().clear();
        xmlParser.getAssignmentStatuses().clear();
        showEmptyView();
    }

    /**
     * Called from the background thread in onSuccess, so all view work is posted to the UI thread.
     * A null or empty week list takes the last branch.
     */
    private void loadExpandableListView(final ArrayList<RWeek> weeksList) {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                // In week mode the title is built from the first and last day of the first week,
                // as "first - last" with each date formatted by DateUtils.getPeriodText.
                if (weeksList != null && weeksList.size() > 0) {
                    SharedValues sharedValues = SharedValues.getInstance(mainActivity);
                    String periodType = Utils.getPeriodType(sharedValues.getDisplayPeriodValue());
                    if(periodType.equalsIgnoreCase("month")){
                        periodText.setText(DateUtils.getMonthNameFromNumber(xmlParser.getPeriodResponseValues()));
                    }else{
                        RWeek week = weeksList.get(0);
                        ArrayList<RDay> rDayArrayList = week.rDayArrayList;
                        if(rDayArrayList != null && rDayArrayList.size() > 0) {
                            int size = rDayArrayList.size();
                            periodText.setText(DateUtils.getPeriodText(rDayArrayList.get(0).rDate)
                                    + " - " + DateUtils.getPeriodText(rDayArrayList.get(size - 1).rDate));
                        } else {
                            periodText.setText("");
                        }
                    }
                    // Flattens the weeks into one day list in order; null weeks and weeks without
                    // a day list are skipped rather than failing.
                    ArrayList<RDay> daysList = new ArrayList<RDay>();
                    for (RWeek rWeek : weeksList) {
                        if (rWeek != null) {
                            ArrayList<RDay> rDayArrayList = rWeek.rDayArrayList;
                            if (rDayArrayList != null) {
                                daysList.addAll(rDayArrayList);
                            }
                        }
                    }

                    // Stored before any view is filled, because showList, showChart and
                    // filterAssignments read these fields rather than the parameters.
                    currentDaysList = daysList;
                    currentWeeksList = weeksList;

                    if (daysList.size() > 0) {
                        // Only the visible view is refreshed. The chart is rebuilt through
                        // showChart; if neither view is visible, nothing is drawn until the user
                        // switches.
                        boolean isListVisible = assignmentsListView.getVisibility() == View.VISIBLE;
                        if(isListVisible) {
                            if(assignmentsListAdapter == null) {
                                assignmentsListAdapter = new AssignmentsListAdapter();
                            }
                            assignmentsListAdapter.setData(daysList);
                            assignmentsListView.setAdapter(assignmentsListAdapter);
                            // The saved group index is applied to the reloaded days, and the flag
                            // is cleared so later loads do not expand again.
                            if(isChildClicked) {
                                isChildClicked = false;
                                assignmentsListView.expandGroup(adapterGroupPosition, false);
                            }
                            removeEmptyView();
                        }else{
                            boolean isChartVisible = chartRelativeLayout.getVisibility() == View.VISIBLE;
                            if(isChartVisible){
                                showChart();
                            }
                        }

                    } else {
                        // A period without days empties the view that shows.
                        refreshVisibleView();
                    }
                } else {
                    // A period without weeks empties the title and the view that shows.
                    periodText.setText("");
                    currentDaysList = new ArrayList<RDay>();
                    currentWeeksList = new ArrayList<RWeek>();
                    refreshVisibleView();
                }
            }
        });
    }

    /**
     * Picks the view by list visibility. With empty lists showList clears the adapter and
     * showChart clears the chart, and both show the empty view.
     */
    private void refreshVisibleView() {
        if (assignmentsListView.getVisibility() == View.VISIBLE) {
            showList();
        } else {
            showChart();
        }
    }

    /**
     * Builds the following period and reloads. Months wrap after 12: month 12 of year Y becomes
     * month 1 of Y+1. Weeks wrap when the number passes Utils.getWeekCount for the year: with 52
     * weeks, week 52 becomes 53 > 52, so week 1 of Y+1. Other period types leave the new request's
     * fields unset by this method.
     */
    private void calculateNextPeriod() {
        AssignmentRequest assignmentRequest = new AssignmentRequest();
        AssignmentRequest currentRequest = requestProperties.getCurrentRequestInfo();
        if (currentRequest.requestPeriodType.equalsIgnoreCase("month")) {
            int year = currentRequest.requestYear;
            int periodNumber = currentRequest.requestPeriodNumber;
            periodNumber = periodNumber + 1;
            assignmentRequest.requestPeriodType = "month";
            if (periodNumber == 12 + 1) {
                //past the last month, move to the next year
                year = year + 1;
                periodNumber = 1;
            }
            assignmentRequest.requestYear = year;
            assignmentRequest.requestPeriodNumber = periodNumber;
        } else if (currentRequest.requestPeriodType.equalsIgnoreCase("week")) {
            int year = currentRequest.requestYear;
            int periodNumber = currentRequest.requestPeriodNumber;
            periodNumber = periodNumber + 1;
            assignmentRequest.requestPeriodType = "week";
            if (shouldIncreaseYear(year, periodNumber)) {
                //past the last week, move to the next year
                year = year + 1;
                periodNumber = 1;
            }
            assignmentRequest.requestYear = year;
            assignmentRequest.requestPeriodNumber = periodNumber;
        }

        mainActivity.setRequestPeriod(assignmentRequest);
        Utils.trackLogThread("next period  " + assignmentRequest.requestYear + "  " + assignmentRequest.requestPeriodNumber);
        SharedValues sharedValues = SharedValues.getInstance(mainActivity);
        String company = sharedValues.getCompany();
        getAssignments(company);
    }

    /**
     * True when the week number is past the year's week count as given by Utils.getWeekCount.
     */
    private boolean shouldIncreaseYear(int year, int periodNumber) {
        int weeksInYear = Utils.getWeekCount(year);
        return (periodNumber > weeksInYear);
    }

    /**
     * Builds the preceding period and reloads. Month 1 becomes 0, so month 12 of the previous
     * year. Week 1 becomes 0, so the year is decremented first and the week becomes that earlier
     * year's week count, e.g. 53 if that year has 53 weeks.
     */
    private void calculatePreviousPeriod() {
        AssignmentRequest assignmentRequest = new AssignmentRequest();
        AssignmentRequest currentRequest = requestProperties.getCurrentRequestInfo();

        if (currentRequest.requestPeriodType.equalsIgnoreCase("month")) {
            int year = currentRequest.requestYear;
            int periodNumber = currentRequest.requestPeriodNumber;
            periodNumber = periodNumber - 1;
            assignmentRequest.requestPeriodType = "month";
            if (periodNumber == 0) {
                //before the first month, move to the previous year
                year = year - 1;
                periodNumber = 12;
            }
            assignmentRequest.requestYear = year;
            assignmentRequest.requestPeriodNumber = periodNumber;
        } else if (currentRequest.requestPeriodType.equalsIgnoreCase("week")) {
            int year = currentRequest.requestYear;
            int periodNumber = currentRequest.requestPeriodNumber;
            periodNumber = periodNumber - 1;
            assignmentRequest.requestPeriodType = "week";
            if (periodNumber == 0) {
                //before the first week, move to the last week of the previous year
                year = year - 1;
                periodNumber = Utils.getWeekCount(year);
            }
            assignmentRequest.requestYear = year;
            assignmentRequest.requestPeriodNumber = periodNumber;
        }

        mainActivity.setRequestPeriod(assignmentRequest);
        Utils.trackLogThread("previous period  " + assignmentRequest.requestYear + "  " + assignmentRequest.requestPeriodNumber);
        SharedValues sharedValues = SharedValues.getInstance(mainActivity);
        String company = sharedValues.getCompany();
        getAssignments(company);
    }

    /**
     * Switches to the list and shows currentDaysList as stored, without reapplying selectedStatus
     * or selectedOrigin. The filter button's visibility is left to the caller.
     */
    private void showList() {
        assignmentsListView.setVisibility(View.VISIBLE);
        chartRelativeLayout.setVisibility(View.GONE);
        listButton.setImageResource(R.drawable.ic_bar);
        if (currentDaysList != null && currentDaysList.size() > 0) {
            if (assignmentsListAdapter == null) {
                assignmentsListAdapter = new AssignmentsListAdapter();
            }
            assignmentsListAdapter.setData(currentDaysList);
            assignmentsListView.setAdapter(assignmentsListAdapter);
            removeEmptyView();
            Utils.trackLogThread("current days list size  " + currentDaysList.size());
        } else {
            showEmptyView();
            if(assignmentsListAdapter != null) {
                assignmentsListAdapter.clearAdapter();
            }
        }
    }

    /**
     * Inflated once and added over the whole activity content with MATCH_PARENT on both sides; the
     * null check keeps repeated calls from stacking copies.
     */
    public void showEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_view, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mainActivity.addContentView(mEmptyView, params);
        }
    }

    /**
     * Detaches the view from the parent it was added to and drops the field, so the next
     * showEmptyView inflates a fresh one.
     */
    public void removeEmptyView(){
        if(mEmptyView != null && mEmptyView.getParent() != null) {
            ((FrameLayout) mEmptyView.getParent()).removeView(mEmptyView);
            mEmptyView = null;
        }
    }

    /**
     * Drops the list adapter so later list loads build a new one, then builds two data sets: one
     * availability bar per group and one stacked bar per group with one value per origin, in the
     * parser's origin order. Groups are days of the first week in week mode, or weeks in month
     * mode.
     */
    public void showChart() {
        assignmentsListAdapter = null;
        assignmentsListView.setVisibility(View.GONE);
        chartRelativeLayout.setVisibility(View.VISIBLE);
        filterButton.setVisibility(View.GONE);
        listButton.setImageResource(R.drawable.ic_activities);
        boolean isDataAvailable = checkWhetherDataAvailable();
        if(!isDataAvailable) {
            showEmptyView();
            barChart.clear();
            return;
        }

        try {
            removeEmptyView();

            int groupCount = 0;

            ArrayList<BarEntry> availabilityList = new ArrayList<>();
            final ArrayList<BarEntry> assignedList = new ArrayList<>();
            String[] labelsList = new String[0];
            ArrayList<Integer> colorsList = new ArrayList<Integer>();

            SharedValues sharedValues = SharedValues.getInstance(getContext());
            // The mode comes from the stored display period setting, not from the type of the
            // current request.
            String periodType = Utils.getPeriodType(sharedValues.getDisplayPeriodValue());

            if (periodType.equalsIgnoreCase("week")) {
                //day barchart here

                ArrayList<AOrigin> originArrayList = xmlParser.getOrigins();

                // Only the first week is charted, with one group per day labelled dd/MM.
                if(currentWeeksList != null && currentWeeksList.size() > 0 && currentWeeksList.get(0) != null) {
                    RWeek week = currentWeeksList.get(0);
                    ArrayList<RDay> rDayArrayList = week.rDayArrayList;
                    groupCount = rDayArrayList.size();
                    labelsList = new String[groupCount];

                    for (int i = 0; i < rDayArrayList.size(); i++) {
                        RDay day = rDayArrayList.get(i);

                        // The x value 0 is a placeholder; groupBars moves every entry to its group
                        // position.
                        availabilityList.add(new BarEntry(0f, day.rDayAvailabilityInHours));
                        labelsList[i] = DateUtils.getDateFormat(day.rDate, "dd/MM");

                        ArrayList<RAssignment> assignmentsList = day.rAssignmentArrayList;

                        ArrayList<Float> yList = new ArrayList<>();

                        // One colour is added per origin for every day, so the list holds days ×
                        // origins colours in the same order as the bar segments; with 3 origins
                        // and 7 days that is 21 colours, and segment k of each bar gets origin k's
                        // colour.
                        for (int j = 0; j < originArrayList.size(); j++) {
                            float hours = getAssignedHoursForDay(originArrayList.get(j).id, assignmentsList);
                            yList.add(0f + hours);

                            int color = Utils.getColorForOrigin(originArrayList.get(j).id);
                            // A colour of 0 means Utils has no colour for that origin, so the
                            // availability colour is used.
                            if(color != 0){
                                colorsList.add(getResources().getColor(color));
                            }else{
                                colorsList.add(getResources().getColor(R.color.colorOriginAvailability));
                            }
                        }
                        Utils.trackLogThread("testing " + day.rDate + " --> " + yList.toString());

                        float[] yValues = new float[yList.size()];

                        for(int m = 0; m < yList.size(); m++){
                            yValues[m] = yList.get(m);
                        }

                        // Each stack value is one origin's planned hours for the day, in origin
                        // order.
                        assignedList.add(new BarEntry(0f, yValues));
                    }
                    Utils.trackLogThread("testing  --> " + assignedList.toString());

                }
            } else if (periodType.equalsIgnoreCase("month")) {
                ArrayList<AOrigin> originArrayList = xmlParser.getOrigins();
                // One group per week. Availability is the sum of the week's day hours, and the
                // label is the first and last day numbers, such as "01-07". Each week must contain
                // at least one day for these labels.
                if(currentWeeksList != null && currentWeeksList.size() > 0) {
                    groupCount = currentWeeksList.size();
                    labelsList = new String[groupCount];

                    for (RWeek week : currentWeeksList) {
                        double totalHours = 0;
                        for (RDay day : week.rDayArrayList) {
                            totalHours = totalHours + day.rDayAvailabilityInHours;
                        }
                        availabilityList.add(new BarEntry(0f, (float) totalHours));
                    }

                    for (int i = 0; i < currentWeeksList.size(); i++) {

                        ArrayList<RDay> rDayArrayList = currentWeeksList.get(i).rDayArrayList;

                        labelsList[i] = DateUtils.getDateFormat(rDayArrayList.get(0).rDate, "dd") + "-" +
                                DateUtils.getDateFormat(rDayArrayList.get(rDayArrayList.size() - 1).rDate, "dd");

                        // y_vals only ever holds one list, so exactly one stacked entry is added
                        // per week.
                        ArrayList<ArrayList<Float>> y_vals = new ArrayList<>();

                        ArrayList<Float> total = new ArrayList<>();

                        for (int j = 0; j < originArrayList.size(); j++) {
                            total.add(getAssignedHoursForWeek(originArrayList.get(j).id, currentWeeksList.get(i)));
                        }

                        y_vals.add(total);

                        for (int k = 0; k < y_vals.size(); k++) {
                            ArrayList<Float> yVals = y_vals.get(k);

                            float[] values = new float[yVals.size()];

                            for(int l = 0; l < yVals.size(); l++){
                                values[l] = yVals.get(l);
                            }

                            assignedList.add(new BarEntry(0f, values));
                        }
                    }

                    // Only one colour per origin here; the chart library wraps around a colour
                    // list that is shorter than the number of segments, so each stack position
                    // still gets its origin's colour.
                    for(int j = 0; j < originArrayList.size(); j++){
                        int color = Utils.getColorForOrigin(originArrayList.get(j).id);
                        // As in week mode, an origin without a mapped color takes the
                        // availability color.
                        colorsList.add(getResources().getColor(color != 0 ? color : R.color.colorOriginAvailability));
                    }

                }
            }
            // The set labels never show because the chart legend is disabled; the grid below
            // serves as the legend.
            BarDataSet availabilityBarDataSet = new BarDataSet(availabilityList, "Available");
            availabilityBarDataSet.setColor(getResources().getColor(R.color.colorOriginAvailability));

            BarDataSet assignedBarDataSet = new BarDataSet(assignedList, "Done");
            assignedBarDataSet.setColors(colorsList);

            // Availability is the first set, so in each group the availability bar comes before
            // the stacked assigned bar.
            BarData arrayData = new BarData(availabilityBarDataSet, assignedBarDataSet);
            arrayData.setDrawValues(false);
            arrayData.setBarWidth(barWidth);
            Legend legend = barChart.getLegend();
            legend.setEnabled(false);

            barChart.setDrawValueAboveBar(true);
            barChart.setHighlightFullBarEnabled(false);

            arrayData.setValueFormatter(new LargeValueFormatter());
            barChart.setData(arrayData);
            barChart.getXAxis().setAxisMinimum(0);
            // The axis ends at group width × group count; with the width of 1.0 from the spacing
            // constants, seven day groups give a maximum of 7.
            barChart.getXAxis().setAxisMaximum(0 + barChart.getBarData().getGroupWidth(groupSpace, barSpace) * (groupCount));
            // Grouping from 0 places group i on [i, i+1). Granularity 1 with centred labels then
            // puts labelsList[i] under group i.
            barChart.groupBars(0.0f, groupSpace, barSpace);

            barChart.getBarData().setHighlightEnabled(false);
            barChart.animateY(250);
            barChart.animateX(250);
            barChart.setFitBars(true);
            barChart.fitScreen();
            barChart.invalidate();

            XAxis xAxis = barChart.getXAxis();

            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            xAxis.setCenterAxisLabels(true);

            xAxis.setDrawGridLines(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setAxisLineColor(ContextCompat.getColor(mainActivity, R.color.colorText));
            xAxis.setTextSize(12f);
            xAxis.setLabelRotationAngle(-45f);
            xAxis.setTextColor(getResources().getColor(R.color.colorText));
            xAxis.setValueFormatter(new IndexAxisValueFormatter(labelsList));
            xAxis.setDrawLabels(true);
            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setValueFormatter(new YValuesFormatter());
            leftAxis.setDrawGridLines(true);
            leftAxis.setTextColor(getResources().getColor(R.color.colorText));
            // Leaves 35 percent headroom above the tallest bar.
            leftAxis.setSpaceTop(35f);
            leftAxis.setTextSize(12f);
            leftAxis.setAxisMinimum(0f);

        }catch (Exception e){
            e.printStackTrace();
        }

        // The legend lists an availability entry only when some day has available hours, given the
        // local id "available", followed by each parser origin with more than 0 planned hours in
        // the period.
        ArrayList<AOrigin> originArrayList = new ArrayList<>();

        float totalAvailableHours = getTotalAvailableHours();

        if(totalAvailableHours > 0){
            AOrigin aOrigin = new AOrigin();
            aOrigin.id = "available";
            aOrigin.description = getString(R.string.availability);
            originArrayList.add(aOrigin);
        }

        for(AOrigin aOrigin : xmlParser.getOrigins()){
            float assignedHours = getAssignedHours(aOrigin.id);
            if(assignedHours > 0){
                originArrayList.add(aOrigin);
            }
        }

        assignmentLegendAdapter = new AssignmentsLegendAdapter(mainActivity, originArrayList);
        gridView.setAdapter(assignmentLegendAdapter);
    }

    /**
     * A period counts as having data when it has at least one week, even if those weeks contain no
     * assignments.
     */
    private boolean checkWhetherDataAvailable() {
        return (currentWeeksList != null && currentWeeksList.size() > 0);
    }

    /**
     * Filters the stored days into new day copies holding date, availability and the matching
     * assignments, so every day stays in the list even with no match and currentDaysList is never
     * changed. Both arguments must be non-null. The status-only case compares status ignoring
     * case, the combined case compares both exactly, and assignments with an empty compared field
     * are skipped.
     */
    private void filterAssignments(String status, String originType) {
        if (currentDaysList == null) return;

        selectedStatus = status;
        selectedOrigin = originType;

        ArrayList<RDay> filteredDayList = new ArrayList<>();

        if(selectedStatus.equals("") && selectedOrigin.equals("")){
            filteredDayList.addAll(currentDaysList);
        }else if(selectedStatus.equals("") && !selectedOrigin.equals("")){
            for (RDay day : currentDaysList) {
                RDay selectedDay = new RDay();
                selectedDay.rDate = day.rDate;
                selectedDay.rDayAvailabilityInHours = day.rDayAvailabilityInHours;
                ArrayList<RAssignment> assignmentArrayList = new ArrayList<>();
                for (RAssignment assignment : day.rAssignmentArrayList) {
                    if(TextUtils.isEmpty(assignment.rBusinessObjectType)){
                        continue;
                    }
                    if(assignment.rBusinessObjectType.equals(selectedOrigin)){
                        assignmentArrayList.add(assignment);
                    }
                }
                selectedDay.rAssignmentArrayList = assignmentArrayList;
                filteredDayList.add(selectedDay);
            }
        }else if(!selectedStatus.equals("") && selectedOrigin.equals("")){
            for (RDay day : currentDaysList) {
                RDay selectedDay = new RDay();
                selectedDay.rDate = day.rDate;
                selectedDay.rDayAvailabilityInHours = day.rDayAvailabilityInHours;
                ArrayList<RAssignment> assignmentArrayList = new ArrayList<>();
                for (RAssignment assignment : day.rAssignmentArrayList) {
                    if(TextUtils.isEmpty(assignment.rStatus)){
                        continue;
                    }
                    if(assignment.rStatus.equalsIgnoreCase(selectedStatus)){
                        assignmentArrayList.add(assignment);
                    }
                }
                selectedDay.rAssignmentArrayList = assignmentArrayList;
                filteredDayList.add(selectedDay);
            }
        }else{
            for(RDay day : currentDaysList){
                ArrayList<RAssignment> assignmentsList = new ArrayList<>();
                RDay selectedDay = new RDay();
                selectedDay.rDate = day.rDate;
                selectedDay.rDayAvailabilityInHours = day.rDayAvailabilityInHours;
                for(RAssignment assignment : day.rAssignmentArrayList){
                    if(TextUtils.isEmpty(assignment.rStatus) || TextUtils.isEmpty(assignment.rBusinessObjectType)){
                        continue;
                    }
                    if(assignment.rStatus.equals(selectedStatus) && assignment.rBusinessObjectType.equals(selectedOrigin)){
                        assignmentsList.add(assignment);
                    }
                }
                selectedDay.rAssignmentArrayList = assignmentsList;
                filteredDayList.add(selectedDay);
            }
        }

        // When no day keeps an assignment, a toast says so, but the filtered list, with all days
        // empty, is still shown.
        boolean isDataAvailable = false;
        for(RDay day : filteredDayList){
            if(day.rAssignmentArrayList.size() > 0){
                isDataAvailable = true;
                break;
            }
        }

        if(!isDataAvailable){
            Utils.trackLogThread("filter selection " +getString(R.string.noAssignmentsFound));
            Toast.makeText(mainActivity, R.string.noAssignmentsFound, Toast.LENGTH_LONG).show();
        }
        // showChart drops the adapter, and showList builds none for an empty period.
        if (assignmentsListAdapter == null) {
            assignmentsListAdapter = new AssignmentsListAdapter();
        }
        assignmentsListAdapter.setData(filteredDayList);
        assignmentsListView.setAdapter(assignmentsListAdapter);
    }

    /**
     * Sums planned durations of one origin over every day of the week; the type is compared
     * ignoring case, and a duration that does not parse as a float throws, which showChart
     * catches.
     */
    private float getAssignedHoursForWeek(String originId, RWeek week){
        float assignedHours = 0;
        for(RDay day : week.rDayArrayList){
            for(RAssignment assignment : day.rAssignmentArrayList){
                if(originId.equalsIgnoreCase(assignment.rBusinessObjectType)){
                    assignedHours = assignedHours + Float.parseFloat(assignment.rPlannedDuration);
                }
            }
        }
        return assignedHours;
    }

    /**
     * This sums the hours of one origin within one day's assignments. rPlannedDuration must parse
     * as a float. An assignment with a null type does not match.
     */
    private float getAssignedHoursForDay(String originId, ArrayList<RAssignment> list){
        float assignedHours = 0;
        for(RAssignment assignment : list){
            if(originId.equalsIgnoreCase(assignment.rBusinessObjectType)){
                assignedHours = assignedHours + Float.parseFloat(assignment.rPlannedDuration);
            }
        }
        return assignedHours;
    }

    /**
     * Total planned hours of one origin over the whole period, used to decide whether it gets a
     * legend entry. The type must match exactly, including case.
     */
    private float getAssignedHours(String originID) {
        float assignedHours = 0;
        for (RWeek week : currentWeeksList) {
            for (RDay day : week.rDayArrayList) {
                float hours = 0;
                for (RAssignment assignment : day.rAssignmentArrayList) {
                    if(originID.equals(assignment.rBusinessObjectType)) {
                        hours = hours + Float.parseFloat(assignment.rPlannedDuration);
                    }
                }
                assignedHours = assignedHours + hours;
            }
        }
        return assignedHours;
    }

    /**
     * Sum of every day's available hours in the period; currentWeeksList must be non-null, which
     * showChart guarantees by returning early without weeks.
     */
    private float getTotalAvailableHours() {
        float availabilityHours = 0;
        for (RWeek week : currentWeeksList) {
            for (RDay day : week.rDayArrayList) {
                availabilityHours = availabilityHours + day.rDayAvailabilityInHours;
            }
        }
        return availabilityHours;
    }

    /**
     * The settings result, including the chosen company, is handled by the settings case in
     * onActivityResult.
     */
    void openSettings()
    {
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        startActivityForResult(intent, RAConstants.REQUEST_CODE_SETTINGS_SCREEN);
    }

    /**
     * Previous, next and refresh all reset the filters before reloading, because a new response
     * replaces the days the filter worked on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previousPeriod: {
                Utils.trackLogThread("Clicked previous button");
                AnalyticsService.getInstance().trackPageEvent("Previous button clicked - Android");
                resetFilterValues();
                calculatePreviousPeriod();
            }
            break;
            case R.id.nextPeriod: {
                Utils.trackLogThread("Clicked next button");
                AnalyticsService.getInstance().trackPageEvent("Next button clicked - Android");
                resetFilterValues();
                calculateNextPeriod();
            }
            break;
            case R.id.refreshButton: {
                Utils.trackLogThread("Clicked refresh button");
                AnalyticsService.getInstance().trackPageEvent("Refresh button clicked - Android");
                resetFilterValues();
                // Refresh clears the parser's shared lists so they are rebuilt from the new
                // response, and resends the current period unchanged.
                xmlParser.getOrigins().clear();
                xmlParser.getStatuses().clear();
                xmlParser.getAssignmentStatuses().clear();
                xmlParser.getRejectReasons().clear();
                AssignmentRequest currRequest = requestProperties.getCurrentRequestInfo();
                mainActivity.setRequestPeriod(currRequest);
                SharedValues sharedValues = SharedValues.getInstance(mainActivity);
                String company = sharedValues.getCompany();
                getAssignments(company);
            }
            break;
            case R.id.listButton: {
                Utils.trackLogThread("Clicked chart button");
                AnalyticsService.getInstance().trackPageEvent("Chart view clicked - Android");
                // A hidden chart means the list is showing, so the button switches to the chart;
                // otherwise it goes back to the list and shows the filter button again.
                boolean isChartHidden = chartRelativeLayout.getVisibility() == View.GONE;
                if (isChartHidden) {
                    filterButton.setVisibility(View.GONE);
                    showChart();
                } else {
                    Utils.trackLogThread("Clicked list button");
                    AnalyticsService.getInstance().trackPageEvent("List view clicked - Android");
                    filterButton.setVisibility(View.VISIBLE);
                    showList();
                }
            }
            break;
            case R.id.filterButton: {
                Utils.trackLogThread("Clicked filter button");
                Intent filterIntent = new Intent(mainActivity, FilterAssignmentsActivity.class);
                // The current selection is sent so the filter screen can show it; the answer comes
                // back through the filter case in onActivityResult.
                filterIntent.putExtra("filterstatus", selectedStatus);
                filterIntent.putExtra("filterorigintype", selectedOrigin);
                startActivityForResult(filterIntent, RAConstants.REQUEST_CODE_FILTER);
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Opens the details screen for the tapped assignment and its day, passed as parcelables inside
     * the "bundledata" bundle. The group index is kept so the reload after an OK result re-expands
     * it. Returning false leaves the click unconsumed.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        isChildClicked = true;
        RAssignment selectedAssignment = assignmentsListAdapter.getChild(groupPosition, childPosition);
        Utils.trackLogThread("child click position  " + assignmentsListAdapter.getChild(groupPosition, childPosition));
        AnalyticsService.getInstance().trackPageEvent("List item clicked - Android");
        RDay selectedDay = assignmentsListAdapter.getGroup(groupPosition);
        adapterGroupPosition = groupPosition;
        adapterChildPosition = childPosition;
        Intent detailsIntent = new Intent(mainActivity, AssignmentDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("assignmentbundle", selectedAssignment);
        bundle.putParcelable("daydetails", selectedDay);
        detailsIntent.putExtra("bundledata", bundle);
        startActivityForResult(detailsIntent, RAConstants.REQUEST_CODE_ASSIGNMENT_DETAILS);
        return false;
    }

    /**
     * Parsing runs on a new thread, and loadExpandableListView then moves the view work back to
     * the UI thread. Responses of other request types are ignored.
     */
    @Override
    public void onSuccess(BDERequest request, final BDEResponse bdeResponse) {
        switch (request.requestType) {
            case "getassignments":{
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        Utils.trackLogThread("success response of show request");
                        final ArrayList<RWeek> weeksList = xmlParser.parseAssignments(bdeResponse.response);
                        mainActivity.dismissProgress();
                        loadExpandableListView(weeksList);
                        requestProperties.setDataChanged(false);
                    }
                });
                thread.start();
            break;
            }
        }
    }

    /**
     * Only hides the progress; the shown data and the period stay as they were.
     */
    @Override
    public void onServerNotTrusted(BDERequest request, BDEResponse bdeResponse, X509Certificate serverCertificate) {
        mainActivity.dismissProgress();
    }

    /**
     * Also only hides the progress; no request is repeated here.
     */
    @Override
    public void onCertAllow(final BDERequest request, BDEResponse bdeResponse, X509Certificate serverCertificate) {
        mainActivity.dismissProgress();
    }

    /**
     * Without a network connection only a toast is shown and the current data stays. With a
     * connection the empty reply is treated as a failure: a send-log alert, all data reset and the
     * period cleared.
     */
    @Override
    public void onNullResponse(BDERequest request, BDEResponse bdeResponse) {
        Utils.trackLogThread("null response for assignments");
        mainActivity.dismissProgress();
        if(!Utils.isNetworkAvailable(mainActivity)){
            Toast.makeText(mainActivity, getString(R.string.networkConnectionError), Toast.LENGTH_LONG).show();
        }else {
            mainActivity.showSendLogAlert();
            resetData();
            mainActivity.setRequestPeriod(null);
        }
    }

    /**
     * Refreshes the access token and repeats the failed request by its type with the stored
     * company. If the refresh fails, the progress is hidden and clearData resets the whole screen.
     */
    @Override
    public void onAuthorizationFailed(final BDERequest bdeRequest, BDEResponse bdeResponse) {
        Utils.trackLogThread("onAuthorizationFailed response for assignments");
        mainActivity.refreshAccessToken(new OnTokenRefresh() {
            @Override
            public void onTokenReceived() {
                switch(bdeRequest.requestType){
                    case "getassignments":{
                        SharedValues sharedValues = SharedValues.getInstance(mainActivity);
                        String company = sharedValues.getCompany();
                        getAssignments(company);
                    }
                    break;
                }
            }

            @Override
            public void onTokenReceiveFailed() {
                mainActivity.dismissProgress();
                clearData();
            }
        });
    }

    /**
     * Treats any other error like an empty reply on a working network, minus the send-log alert:
     * data reset and period cleared.
     */
    @Override
    public void onErrorCallback(BDERequest bdeRequest, BDEResponse bdeResponse) {
        Utils.trackLogThread("onErrorCallback response for assignments");
        mainActivity.dismissProgress();
        resetData();
        mainActivity.setRequestPeriod(null);
    }

    /**
     * Left-axis labels as whole hours: the cast truncates, so 7.9 shows as "7h".
     */
    private class YValuesFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return (int)value + "h";
        }
    }

}
