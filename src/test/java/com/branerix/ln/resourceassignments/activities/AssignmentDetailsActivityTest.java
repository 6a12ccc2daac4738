/*
 * Drives AssignmentDetailsActivity against the GatewayServer that AppProcess(true) starts, with a
 * user already signed in. Each test fetches an assignment from the gateway, opens the details with
 * it the way AssignmentsFragment does, and taps the action buttons. It then checks the screen and
 * asks the gateway again to confirm that the action reached it. Hours sharing is checked by
 * querying SharingToHoursProvider, whose rows carry the user id set in setUp.
 */
package com.branerix.ln.resourceassignments.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.TestSupport;
import com.branerix.ln.resourceassignments.datasharing.HoursOpenHelper;
import com.branerix.ln.resourceassignments.datasharing.SharingToHoursProvider;
import com.branerix.ln.resourceassignments.models.AssignmentRequest;
import com.branerix.ln.resourceassignments.models.RAssignment;
import com.branerix.ln.resourceassignments.models.RDay;
import com.branerix.ln.resourceassignments.models.RWeek;
import com.branerix.ln.resourceassignments.network.XMLParser;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AssignmentDetailsActivityTest {

    @Rule
    public final TestSupport.AppProcess process = new TestSupport.AppProcess(true);

    private final Context context = RuntimeEnvironment.getApplication();
    private AssignmentDetailsActivity activity;

    @Before
    public void setUp() throws Exception {
        // The shared Hours rows take their user id from this value, which is why "user-1" appears
        // in the later check.
        SharedValues.getInstance(context).saveCurrentLoggedInUserId("user-1");
    }


    /** The gateway's current state of one assignment of December 2026 (parsed as the list does). */
    private RAssignment atGateway(String businessObject) throws Exception {
        // Asks for month 12 of 2026, so every business object looked up must fall in that month's
        // list.
        AssignmentRequest request = new AssignmentRequest();
        request.requestYear = 2026;
        request.requestPeriodType = Utils.PERIOD_MONTH;
        request.requestPeriodNumber = 12;
        XMLParser parser = XMLParser.getInstance(context);
        // The request body is the one the app builds, using the company stored in SharedValues.
        String body = parser.getAssignmentsBody(SharedValues.getInstance(context).getCompany(), request);
        // Posts straight to the assignments endpoint with a fixed bearer value, not the app's
        // stored token, so this read does not touch the session under test.
        HttpURLConnection c = (HttpURLConnection) new URL(process.gateway.getBaseUrl() + "/TENANT/LN/c4ws/services/ResourceAssignment_WT").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.addRequestProperty("Authorization", "Bearer t");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Walks weeks, then days, then assignments, and returns the first match. Each call sends a
        // new request, so the result reflects the gateway's state at that moment.
        for (RWeek week : parser.parseAssignments(Utils.getStringFromStream(c.getInputStream())))
            for (RDay day : week.rDayArrayList)
                for (RAssignment a : day.rAssignmentArrayList)
                    if (a.rBusinessObject.equals(businessObject))
                        return a;
        // An unknown business object fails the test, with its id as the message.
        throw new AssertionError(businessObject);
    }

    /** Opens the details as AssignmentsFragment does. */
    private void open(String businessObject) throws Exception {
        RAssignment assignment = atGateway(businessObject);
        RDay day = new RDay();
        // Only the first ten characters of the planned start date go into the day the activity
        // receives.
        day.rDate = assignment.rPlannedStartDate.substring(0, 10);
        Bundle bundle = new Bundle();
        // The activity reads these keys, "assignmentbundle" and "daydetails", from the
        // "bundledata" extra.
        bundle.putParcelable("assignmentbundle", assignment);
        bundle.putParcelable("daydetails", day);
        Intent intent = new Intent(context, AssignmentDetailsActivity.class).putExtra("bundledata", bundle);
        // setup() runs the activity through create, start and resume, so the buttons already
        // reflect the assignment's status.
        activity = Robolectric.buildActivity(AssignmentDetailsActivity.class, intent).setup().get();
    }

    private boolean shown(int id) {
        // INVISIBLE and GONE both count as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps an action and waits until the named button is shown. */
    private void tap(int button, int thenShown) throws Exception {
        activity.findViewById(button).performClick();
        // idleUntil gives up after 200 rounds without failing, so the next assertion is what fails
        // if the button never appears.
        TestSupport.idleUntil(() -> shown(thenShown));
        assertTrue(shown(thenShown));
    }

    /** What the Hours app reads: user id, company, origin id, origin data. */
    private Cursor shared() {
        // The columns are read by index 0 to 3 later, so this projection order matters.
        return context.getContentResolver().query(SharingToHoursProvider.CONTENT_URI,
                new String[]{HoursOpenHelper.USER_ID, HoursOpenHelper.COMPANY, HoursOpenHelper.ORIGIN_ID, HoursOpenHelper.ORIGIN_DATA}, null, null, null);
    }

    @Test
    public void acceptAfterTokenRefreshThenComplete() throws Exception {
        // An empty access token with expiry "0" cannot be used, and the accept is expected to
        // succeed after a refresh with the stored refresh token.
        SharedValues.getInstance(context).saveToken("", "refresh-token", "0");
        open("SRV000103");
        // SRV000103 opens awaiting a decision: reject is shown and start is not.
        assertTrue(shown(R.id.details_button_reject) && !shown(R.id.details_button_start));
        // The result stays RESULT_CANCELED until an action succeeds, and becomes RESULT_OK after
        // the accept.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        tap(R.id.details_button_accept, R.id.details_button_complete);
        assertEquals("Accepted", text(R.id.details_assignmentStatus));
        assertEquals("accepted", atGateway("SRV000103").rAssignmentStatus);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        activity.findViewById(R.id.details_button_complete).performClick();
        // Completion is detected when the complete button hides, because no new button appears.
        TestSupport.idleUntil(() -> !shown(R.id.details_button_complete));
        assertEquals("Completed", text(R.id.details_status));
        assertEquals("completed", atGateway("SRV000103").rAssignmentStatus);
    }

    @Test
    public void rejectNeedsAReason() throws Exception {
        open("SRV000105");
        activity.findViewById(R.id.details_button_reject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView reasons = dialog.getListView();
        // The dialog lists four reasons. Nothing is sent before one is picked, so the gateway
        // still says "assigned".
        assertEquals(4, reasons.getAdapter().getCount());
        assertEquals("assigned", atGateway("SRV000105").rAssignmentStatus);

        // Picking the first reason shows "Not enough time" on screen, while the gateway stores the
        // code "no.time".
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        TestSupport.idleUntil(() -> !shown(R.id.details_button_reject));
        assertEquals("Not enough time", text(R.id.details_rejectionReason));
        RAssignment rejected = atGateway("SRV000105");
        assertEquals("rejected no.time", rejected.rAssignmentStatus + " " + rejected.rRejectionReason);
    }

    @Test
    public void startPauseFinishSharesTheHours() throws Exception {
        // With the Hours switch on, finishing writes a row to the provider.
        SharedValues.getInstance(context).setHoursSwitchEnabled(true);
        open("WRK000410");
        // WRK000410 opens ready to start, with neither pause nor accept shown.
        assertFalse(shown(R.id.details_button_pause) || shown(R.id.details_button_accept));

        tap(R.id.details_button_start, R.id.details_button_pause);
        assertEquals("In Progress", text(R.id.details_status));
        assertEquals("started", atGateway("WRK000410").rAssignmentStatus);
        // A pause sets the actual finish date on the gateway but shares nothing yet.
        tap(R.id.details_button_pause, R.id.details_button_start);
        assertFalse(atGateway("WRK000410").rActualFinishDate.isEmpty());
        assertEquals(0, shared().getCount());
        tap(R.id.details_button_start, R.id.details_button_finish);
        activity.findViewById(R.id.details_button_finish).performClick();
        TestSupport.idleUntil(() -> !shown(R.id.details_button_pause));
        assertEquals("Completed", text(R.id.details_status));
        // After a finish, the test checks rStatus rather than rAssignmentStatus.
        assertEquals("completed", atGateway("WRK000410").rStatus);

        Cursor cursor = shared();
        assertTrue(cursor.moveToFirst());
        // The row holds user id "user-1", company "0100" and origin "workOrder".
        assertEquals("user-1 0100 workOrder", cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
        // The origin data is a JSON string that carries the business object and its type.
        JSONObject data = new JSONObject(cursor.getString(3));
        assertEquals("WRK000410 workOrder", data.getString("BusinessObject") + " " + data.getString("BusinessObjectType"));

        // An origin the Hours app has no key for is shared as "general".
        open("INS000510");
        tap(R.id.details_button_start, R.id.details_button_finish);
        activity.findViewById(R.id.details_button_finish).performClick();
        // The second finish adds a row, and the test waits until the provider holds two rows; the
        // new one is read as the last row.
        TestSupport.idleUntil(() -> shared().getCount() == 2);
        cursor = shared();
        assertTrue(cursor.moveToLast());
        // This origin has no Hours key, so it is stored as ORIGIN_GENERAL.
        assertEquals(HoursOpenHelper.ORIGIN_GENERAL, cursor.getString(2));
    }

    @Test
    public void locationIsRegisteredBeforeTheStart_andHoursOffSharesNothing() throws Exception {
        // With GPS tracking on, start first opens MapsActivity for a result, and the gateway
        // status stays "accepted" until that result arrives.
        SharedValues.getInstance(context).setGPSLocationTrackingEnabled(true);
        open("PRJ000300");
        activity.findViewById(R.id.details_button_start).performClick();
        Intent maps = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
        assertEquals("accepted", atGateway("PRJ000300").rAssignmentStatus);

        // Returning RESULT_OK with latitude and longitude continues the start. The check reads the
        // coordinates from the request logged in ShadowLog.
        shadowOf(activity).receiveResult(maps, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 52.37).putExtra("longitude", 4.89));
        TestSupport.idleUntil(() -> shown(R.id.details_button_finish));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("<gpsLatitude>52.37</gpsLatitude>")
                && log.msg.contains("<gpsLongitude>4.89</gpsLongitude>")));
        assertEquals("started", atGateway("PRJ000300").rAssignmentStatus);

        activity.findViewById(R.id.details_button_finish).performClick();
        TestSupport.idleUntil(() -> !shown(R.id.details_button_pause));
        assertEquals("completed", atGateway("PRJ000300").rStatus);
        // The Hours switch is never turned on in this test, so the finish shares nothing.
        assertEquals(0, shared().getCount());
    }
}
