/*
 * Drives one assignment's detail screen. onCreate reads the assignment and its day from the bundle
 * extra, wires the six action buttons, and renders the fields and buttons through showAssignment
 * and showActions. A click builds an XMLParser body and sends it through NetworkAdapter behind a
 * progress indicator. onSuccess parses the answer with the same assignment and day objects, marks
 * the result OK and re-renders. Start may first go through MapsActivity and a GPS request; the GPS
 * request's success then sends the start. The other callbacks end the progress, except that an
 * authorization failure first refreshes the token and resends the request.
 */
package com.branerix.ln.resourceassignments.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.branerix.ln.resourceassignments.AnalyticsService;
import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.datasharing.HoursOpenHelper;
import com.branerix.ln.resourceassignments.datasharing.SharingToHoursProvider;
import com.branerix.ln.resourceassignments.models.ARejectionReason;
import com.branerix.ln.resourceassignments.models.RAssignment;
import com.branerix.ln.resourceassignments.models.RDay;
import com.branerix.ln.resourceassignments.network.BDERequest;
import com.branerix.ln.resourceassignments.network.BDEResponse;
import com.branerix.ln.resourceassignments.network.NetworkAdapter;
import com.branerix.ln.resourceassignments.network.OnNetworkResponseCallbacks;
import com.branerix.ln.resourceassignments.network.OnTokenRefresh;
import com.branerix.ln.resourceassignments.network.XMLParser;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.DateUtils;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows one assignment and sends the actions its origin and state allow. RESULT_OK tells the list
 * that something changed; RESULT_CANCELED that nothing did.
 */
public class AssignmentDetailsActivity extends BaseActivity implements OnNetworkResponseCallbacks, View.OnClickListener {

    /**
     * Distinct from the RAConstants codes 601 to 607.
     */
    private static final int REQUEST_MAPS_ACTIVITY = 608;

    /**
     * All six buttons share this activity's onClick as their listener, and showActions sets the
     * visibility of each one.
     */
    private static final int[] ACTION_BUTTONS = {R.id.details_button_accept, R.id.details_button_reject,
            R.id.details_button_start, R.id.details_button_pause, R.id.details_button_finish,
            R.id.details_button_complete};

    /**
     * onSuccess hands both objects to the parse calls and then re-renders from assignment.
     */
    private RAssignment assignment;
    private RDay day;
    private XMLParser xmlParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_details);
        Utils.trackLogThread("AssignmentDetailsActivity Created");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.details_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The caller must pass this bundle extra. Setting the class loader first lets
        // getParcelable rebuild the app's own parcelable types.
        Bundle bundle = getIntent().getBundleExtra(KEY_EXTRA_BUNDLE);
        bundle.setClassLoader(RAssignment.class.getClassLoader());
        assignment = bundle.getParcelable(KEY_EXTRA_BUNDLE_ASSIGNMENT_DETAIL);
        day = bundle.getParcelable(KEY_EXTRA_BUNDLE_DAY_DETAIL);
        xmlParser = XMLParser.getInstance(this);

        for (int id : ACTION_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        // Set up front, so leaving before any request succeeds reports no change; onSuccess
        // replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        showAssignment();
        AnalyticsService.getInstance().trackPage("Assignment Details Screen - Android", getLifecycle());
    }

    private void showAssignment() {
        setText(R.id.details_objectDescription, assignment.rObjectDescription);
        // Concatenation writes a null part as the text null; setText blanks only a text that is
        // null as a whole.
        setText(R.id.details_businessObject, assignment.rBusinessObject + " / " + assignment.rLine);
        setText(R.id.details_origin, Utils.getOriginValue(assignment.rBusinessObjectType, xmlParser.getOrigins()));
        setText(R.id.details_typeDescription, assignment.rTypeDescription);
        setText(R.id.details_status, Utils.getStatusValue(assignment.rStatus, xmlParser.getStatuses()));
        setText(R.id.details_assignmentStatus, Utils.getAssignmentStatusValue(assignment.rAssignmentStatus, xmlParser.getAssignmentStatuses()));
        setText(R.id.details_plannedStart, formatDate(assignment.rPlannedStartDate));
        setText(R.id.details_plannedFinish, formatDate(assignment.rPlannedFinishDate));
        // For example, duration 8 with unit H shows "8 H". An empty duration shows nothing, and a
        // null unit leaves "8 " with a trailing space.
        setText(R.id.details_plannedDuration, TextUtils.isEmpty(assignment.rPlannedDuration) ? ""
                : assignment.rPlannedDuration + " " + (assignment.rUom == null ? "" : assignment.rUom));
        setText(R.id.details_actualStart, formatDate(assignment.rActualStartDate));
        setText(R.id.details_actualFinish, formatDate(assignment.rActualFinishDate));
        setText(R.id.details_location, assignment.rLocation);
        setText(R.id.details_notes, assignment.rNotesText);
        setText(R.id.details_rejectionReason, Utils.getRejectReasonValue(assignment.rRejectionReason, xmlParser.getRejectReasons()));
        // The buttons are refreshed on every render, so they follow the state the last answer
        // left.
        showActions();
    }

    /**
     * Accept and reject are offered on an assigned service order, complete on an accepted one;
     * start, pause and finish on any open assignment, pause and finish only while it runs (started
     * and not yet stopped), finish only when stop is shown.
     */
    private void showActions() {
        boolean serviceOrder = Utils.ORIGIN_SERVICEORDER.equalsIgnoreCase(assignment.rBusinessObjectType);
        boolean closed = Utils.STATUS_COMPLETED.equalsIgnoreCase(assignment.rStatus)
                || Utils.STATUS_CANCELLED.equalsIgnoreCase(assignment.rStatus)
                || Utils.ASSIGNMENT_STATUS_REJECT.equalsIgnoreCase(assignment.rAssignmentStatus)
                || Utils.ASSIGNMENT_STATUS_COMPLETED.equalsIgnoreCase(assignment.rAssignmentStatus);
        boolean toAccept = serviceOrder && !closed && Utils.ASSIGNMENT_STATUS_ASSIGNED.equalsIgnoreCase(assignment.rAssignmentStatus);
        // open excludes toAccept, so an assigned service order shows only accept and reject. Once
        // its status is no longer assigned, it counts as open and gets start and complete. Other
        // origins never show accept or reject.
        boolean open = !closed && !toAccept;
        // For example, a start date with an empty finish counts as running, so pause replaces
        // start. After a pause, the finish date is set, so start shows again.
        boolean running = !TextUtils.isEmpty(assignment.rActualStartDate) && TextUtils.isEmpty(assignment.rActualFinishDate);

        show(R.id.details_button_accept, toAccept);
        show(R.id.details_button_reject, toAccept);
        show(R.id.details_button_start, open && !running);
        show(R.id.details_button_pause, open && running);
        show(R.id.details_button_finish, open && running && assignment.rShouldShowStop);
        show(R.id.details_button_complete, open && serviceOrder);
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text == null ? "" : text);
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons take no space in the layout.
     */
    private void show(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The gateway's local date-time is shown as it is, in the screen's date format.
     */
    private String formatDate(String value) {
        // An empty value shows nothing. A value that does not parse in STANDARD_TIME_FORMAT is
        // shown raw rather than dropped.
        if (TextUtils.isEmpty(value))
            return "";
        Date date = DateUtils.getDate(value, DateUtils.STANDARD_TIME_FORMAT);
        return date == null ? value : DateUtils.changeDateFormat(date, DateUtils.DATE_FORMAT_12);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.details_button_accept:
                Utils.trackLogThread("Clicked accept");
                // REQUEST_ACCEPT routes the answer to parseAcceptedOrRejectedAssignment in
                // onSuccess.
                sendRequest(BDERequest.REQUEST_ACCEPT, BDERequest.WEB_SERVICE_ASSIGNMENT_ACCEPT,
                        xmlParser.getServiceOrderAcceptRequestBody(day, assignment), getAssignmentsUrl());
                break;
            case R.id.details_button_reject:
                Utils.trackLogThread("Clicked reject");
                // No request is sent yet: reject waits until a reason is picked in the dialog.
                showRejectReasons();
                break;
            case R.id.details_button_start:
                Utils.trackLogThread("Clicked start");
                // With tracking on, the location is registered first; the start follows its answer.
                if (SharedValues.getInstance(this).isGPSLocationTrackingEnabled())
                    startActivityForResult(new Intent(this, MapsActivity.class), REQUEST_MAPS_ACTIVITY);
                else
                    sendAction(BDERequest.WEB_SERVICE_ASSIGNMENT_START);
                break;
            case R.id.details_button_pause:
                Utils.trackLogThread("Clicked pause");
                sendAction(BDERequest.WEB_SERVICE_ASSIGNMENT_PAUSE);
                break;
            case R.id.details_button_finish:
                Utils.trackLogThread("Clicked finish");
                sendAction(BDERequest.WEB_SERVICE_ASSIGNMENT_FINISH);
                break;
            case R.id.details_button_complete:
                Utils.trackLogThread("Clicked complete");
                // REQUEST_ACTION sends the answer to onSuccess's default branch, where SERV_COMP
                // also triggers shareFinishedHours.
                sendRequest(BDERequest.REQUEST_ACTION, BDERequest.WEB_SERVICE_ASSIGNMENT_SERV_COMP,
                        xmlParser.getCompleteRequestBody(day, assignment), getAssignmentsUrl());
                break;
        }
    }

    private void showRejectReasons() {
        final ArrayList<ARejectionReason> reasons = xmlParser.getRejectReasons();
        // With no reasons to offer, the user sees only an OK alert and nothing is sent.
        if (reasons.isEmpty()) {
            showAlert(this, "", getString(R.string.details_noRejectReasons), getString(R.string.ok), null, null);
            return;
        }
        ArrayAdapter<ARejectionReason> adapter = new ArrayAdapter<>(this, R.layout.layout_dialog_single_choice, R.id.text1, reasons);
        showAlert(this, getString(R.string.details_selectRejectReason), null, getString(R.string.cancel), adapter, -1,
                new AlertDialogClickListener() {
                    // Both button callbacks are empty, so cancelling sends nothing; only a tapped
                    // reason reaches the gateway.
                    @Override
                    public void onDialogButtonClick(boolean isOkButtonClick) {
                    }

                    @Override
                    public void onDialogButtonNegativeClick(boolean isOkButtonClick) {
                    }

                    @Override
                    public void OnDialogClick(int position) {
                        // position indexes the same reasons list the adapter shows, so the tapped
                        // reason's id is sent.
                        sendRequest(BDERequest.REQUEST_REJECT, BDERequest.WEB_SERVICE_ASSIGNMENT_REJECT,
                                xmlParser.getServiceOrderRejectRequestBody(day, assignment, reasons.get(position).id),
                                getAssignmentsUrl());
                    }
                });
    }

    /**
     * Start sets the actual start from now and clears the finish; pause (time only) and finish set
     * the actual finish. The shown assignment keeps its dates until the gateway answers.
     */
    private void sendAction(String action) {
        String oldStart = assignment.rActualStartDate;
        String oldFinish = assignment.rActualFinishDate;
        // Formatted in STANDARD_TIME_FORMAT, the same format formatDate parses for display.
        String now = DateUtils.changeDateFormat(new Date(), DateUtils.STANDARD_TIME_FORMAT);
        if (BDERequest.WEB_SERVICE_ASSIGNMENT_START.equals(action)) {
            assignment.rActualStartDate = now;
            assignment.rActualFinishDate = "";
        } else {
            assignment.rActualFinishDate = now;
        }
        // Only pause passes true here; start and finish pass false.
        String body = xmlParser.getActionRequestBody(day, assignment, BDERequest.WEB_SERVICE_ASSIGNMENT_PAUSE.equals(action));
        // For example, pausing a running assignment sends a finish of now while the screen keeps
        // its empty finish. If the request fails, the buttons stay as they were.
        assignment.rActualStartDate = oldStart;
        assignment.rActualFinishDate = oldFinish;
        sendRequest(BDERequest.REQUEST_ACTION, action, body, getAssignmentsUrl());
    }

    /**
     * Each call builds a fresh request and shows the progress before sending; the callbacks below
     * end it.
     */
    private void sendRequest(String requestType, String currentRequest, String body, String url) {
        BDERequest request = new BDERequest();
        request.requestType = requestType;
        request.currentRequest = currentRequest;
        request.requestBody = body;
        request.requestURL = url;
        showProgress();
        // A new NetworkAdapter is created per request, with this activity receiving every
        // callback.
        new NetworkAdapter(this).apiRequest(request, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful Maps result with data goes on; cancelling Maps leaves the start
        // unsent. Missing coordinates default to 0.
        if (requestCode == REQUEST_MAPS_ACTIVITY && resultCode == RESULT_OK && data != null) {
            double latitude = data.getDoubleExtra("latitude", 0);
            double longitude = data.getDoubleExtra("longitude", 0);
            // The GPS data goes to its own URL, and its success sends the start action.
            sendRequest(BDERequest.REQUEST_TYPE_API_EMPLOYEE_GPS_DATA, BDERequest.WEB_SERVICE_ASSIGNMENT_EMPLOYEE_GPS_DATA,
                    xmlParser.getEmployeeGPSData(latitude, longitude), XMLParser.getURLForEmployeeGPSData(this));
        }
    }

    @Override
    public void onSuccess(BDERequest bdeRequest, BDEResponse bdeResponse) {
        Utils.trackLogThread("success response of " + bdeRequest.currentRequest);
        dismissProgress();
        // The branch is chosen by requestType; currentRequest then tells finish and complete apart
        // from start and pause.
        switch (bdeRequest.requestType) {
            case BDERequest.REQUEST_TYPE_API_EMPLOYEE_GPS_DATA:
                // Returns before setResult and the re-render. The GPS answer changes nothing
                // shown, and sendAction shows the progress again for the start.
                sendAction(BDERequest.WEB_SERVICE_ASSIGNMENT_START);
                return;
            case BDERequest.REQUEST_ACCEPT:
            case BDERequest.REQUEST_REJECT:
                xmlParser.parseAcceptedOrRejectedAssignment(bdeResponse.response, day, assignment);
                break;
            default:
                xmlParser.parseCurrentAssignment(bdeResponse.response, day, assignment);
                // Finish and complete answers also share hours; start, pause, accept and reject
                // answers do not.
                if (BDERequest.WEB_SERVICE_ASSIGNMENT_FINISH.equals(bdeRequest.currentRequest)
                        || BDERequest.WEB_SERVICE_ASSIGNMENT_SERV_COMP.equals(bdeRequest.currentRequest))
                    shareFinishedHours();
        }
        // Reached after every successful request except GPS, so the list learns that something
        // changed.
        setResult(RESULT_OK);
        showAssignment();
    }

    /**
     * Hands the finished assignment to the Hours app, when the user switched sharing on.
     */
    private void shareFinishedHours() {
        SharedValues sharedValues = SharedValues.getInstance(this);
        // Nothing is shared unless the user has the hours switch on.
        if (!sharedValues.isHoursSwitchEnabled())
            return;
        ContentValues values = new ContentValues();
        values.put(HoursOpenHelper.USER_ID, sharedValues.getCurrentLoggedInUserId());
        values.put(HoursOpenHelper.COMPANY, sharedValues.getCompany());
        // An origin type with no entry in KEYS_MAP is recorded as ORIGIN_GENERAL.
        values.put(HoursOpenHelper.ORIGIN_ID, HoursOpenHelper.KEYS_MAP.getOrDefault(assignment.rBusinessObjectType, HoursOpenHelper.ORIGIN_GENERAL));
        values.put(HoursOpenHelper.ORIGIN_DATA, assignment.rJsonString);
        getContentResolver().insert(SharingToHoursProvider.CONTENT_URI, values);
        Utils.trackLogThread("finished hours shared");
    }

    @Override
    public void onErrorCallback(BDERequest bdeRequest, BDEResponse bdeResponse) {
        // NetworkAdapter has shown the error; the assignment stays as it was.
        dismissProgress();
    }

    @Override
    public void onNullResponse(BDERequest bdeRequest, BDEResponse bdeResponse) {
        dismissProgress();
        // Without a network, a toast explains the failure; with one, the user is offered to send
        // logs instead.
        if (!Utils.isNetworkAvailable(this))
            Toast.makeText(this, R.string.networkConnectionError, Toast.LENGTH_LONG).show();
        else
            showSendLogAlert();
    }

    @Override
    public void onAuthorizationFailed(final BDERequest bdeRequest, BDEResponse bdeResponse) {
        // The same request object is resent once a token arrives, so its answer returns to these
        // callbacks. The progress stays up until then and is dismissed here only if no token
        // comes.
        refreshAccessToken(new OnTokenRefresh() {
            @Override
            public void onTokenReceived() {
                new NetworkAdapter(AssignmentDetailsActivity.this).apiRequest(bdeRequest, AssignmentDetailsActivity.this);
            }

            @Override
            public void onTokenReceiveFailed() {
                dismissProgress();
            }
        });
    }

    @Override
    public void onCertAllow(BDERequest request, BDEResponse response, X509Certificate cert) {
        // Only the progress is ended here; this activity does not resend the request.
        dismissProgress();
    }

    @Override
    public void onServerNotTrusted(BDERequest request, BDEResponse response, X509Certificate cert) {
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing keeps whichever result was last set, CANCELED or OK.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
