/*
 * Runs the signed-in home screen. It sets up a navigation drawer, asks the server for the current
 * user's details and, once they arrive, decides whether to show the analytics consent screen
 * before it installs the assignments list fragment. The request goes through NetworkAdapter with
 * this activity as the callback. onSuccess parses the reply, and manageUserData then runs either
 * at once or from onActivityResult after the consent screen returns. Sign-out asks
 * AuthenticationManager to revoke the refresh token, and both logout callbacks clear session data
 * and return to login. The RequestProperties and SharedValues singletons carry the shared state
 * between these steps.
 */
package com.branerix.ln.resourceassignments.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.branerix.android.commonui.analytics.CUIAnalyticsActivity;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationLogoutListener;
import com.branerix.ln.resourceassignments.AnalyticsService;
import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.mdm.MDMUtils;
import com.branerix.ln.resourceassignments.models.AssignmentRequest;
import com.branerix.ln.resourceassignments.models.UserData;
import com.branerix.ln.resourceassignments.network.BDERequest;
import com.branerix.ln.resourceassignments.network.BDEResponse;
import com.branerix.ln.resourceassignments.network.NetworkAdapter;
import com.branerix.ln.resourceassignments.network.OnNetworkResponseCallbacks;
import com.branerix.ln.resourceassignments.network.OnTokenRefresh;
import com.branerix.ln.resourceassignments.network.XMLParser;
import com.branerix.ln.resourceassignments.properties.RequestProperties;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.security.cert.X509Certificate;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements AuthenticationLogoutListener, View.OnClickListener, OnNetworkResponseCallbacks, DrawerLayout.DrawerListener {

    private TextView loggedInUserName;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    public Toolbar toolbar;
    private ActionBarDrawerToggle toggle;
    /**
     * Parsed from the user-details reply in onSuccess. onActivityResult and manageUserData both
     * read it later, so they rely on that reply having arrived first.
     */
    private UserData userData;
    private XMLParser xmlParser;

    /**
     * Request code passed to the consent screen. onActivityResult acts only on results that carry
     * this code and non-null data.
     */
    private static final int REQUEST_CODE_ANALYTICS = 999;

    private RequestProperties requestProperties;

    private ImageView imageView;
    /**
     * Stays null until manageUserData, or Home with changed data, creates it. The settings item
     * and the logout path check it for null to choose a fallback.
     */
    AssignmentsFragment assignmentsFragment;

    /**
     * Wires the drawer items to onClick, gets the singletons, seeds a default request period and
     * attaches the toolbar toggle. requestProperties must be fetched before
     * setRequestPeriod(null), because that method writes to it.
     */
    private void initViews() {
        findViewById(R.id.nav_text_home).setOnClickListener(this);
        findViewById(R.id.nav_text_signout).setOnClickListener(this);
        findViewById(R.id.nav_text_about).setOnClickListener(this);
        findViewById(R.id.nav_text_settings).setOnClickListener(this);
        loggedInUserName = findViewById(R.id.logged_in_username);
        imageView = findViewById(R.id.imageView);
        xmlParser = XMLParser.getInstance(this);
        requestProperties = RequestProperties.getInstance(this);
        setRequestPeriod(null);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerLayout.addDrawerListener(this);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigationDrawerOpen, R.string.closeNavigationDrawer);
        // syncState makes the toggle icon match the drawer's current open or closed state.
        toggle.syncState();
        // Marking data as changed means the next tap on Home rebuilds the fragment.
        requestProperties.setDataChanged(true);


    }

    /**
     * With null, it builds a request for the current calendar year. The period type comes from the
     * stored display-period setting, and Utils derives the period number from that type. Any other
     * argument is stored as given. Either way, the result becomes the current request in
     * RequestProperties.
     */
    public void setRequestPeriod(AssignmentRequest requestInfo){
        if(requestInfo==null){
            AssignmentRequest assignmentRequest = new AssignmentRequest();
            assignmentRequest.requestYear = Calendar.getInstance().get(Calendar.YEAR);
            int displayPeriod = SharedValues.getInstance(this).getDisplayPeriodValue();
            assignmentRequest.requestPeriodType = Utils.getPeriodType(displayPeriod);
            assignmentRequest.requestPeriodNumber = Utils.getPeriodNumber(assignmentRequest.requestPeriodType);
            requestProperties.setCurrentRequestInfo(assignmentRequest);
        }else{
            requestProperties.setCurrentRequestInfo(requestInfo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.trackLogThread("MainActivity Created");
        // Any exception from the action bar lookup or the title call is printed and ignored, so
        // the rest of onCreate still runs.
        try {
            getSupportActionBar().setTitle(getResources().getString(R.string.myAssignments));
        }catch(Exception e){
              e.printStackTrace();
        }
        // initViews must run before the request, because the response handlers use
        // requestProperties, the drawer and the header views it sets up.
        initViews();
        getUserDetailsFromMingle();
    }

    /**
     * Builds the endpoint from the stored gateway base URL and tenant id, choosing the path by
     * isCloudSuiteMTEnv. For example, base B and tenant T give B/T/ifsservice/usermgt/v2/users/me
     * when that holds, and B/T/Mingle/SocialService.Svc/User/Detail otherwise.
     */
    public String getUserInfoUrl() {
        if (RequestProperties.getInstance(this).isCloudSuiteMTEnv()) {
            return SharedValues.getInstance(this).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(this).getTenantId() + "/ifsservice/usermgt/v2/users/me";
        } else {
            return SharedValues.getInstance(this).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(this).getTenantId() + "/Mingle/SocialService.Svc/User/Detail";
        }
    }

    /**
     * Sends a JSON GET tagged get_user_details, the tag onSuccess dispatches on.
     * onAuthorizationFailed calls this method again after a token refresh. Progress shown here is
     * dismissed by whichever callback arrives.
     */
    private void getUserDetailsFromMingle() {
        String url = getUserInfoUrl();
        BDERequest bdeRequest = new BDERequest();
        bdeRequest.requestType = "get_user_details";
        bdeRequest.requestMethod = "GET";
        bdeRequest.requestURL = url;
        bdeRequest.acceptContentType = "application/json";
        bdeRequest.requestContentType = "application/json";
        showProgress();
        new NetworkAdapter(this).apiRequest(bdeRequest, this);
        Utils.trackLogThread("user data request");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.trackLogThread("request code   " + requestCode);

        // Only the consent screen's result is handled. A result without data never reaches
        // manageUserData.
        if (requestCode == REQUEST_CODE_ANALYTICS && data != null) {
            SharedValues sharedValues = SharedValues.getInstance(this);
            // Storing this id as the analytics user lets the same user's next launch skip the
            // consent screen in onSuccess.
            sharedValues.setAnalyticsUser(userData.id);
            boolean analyticsEnabled = data.getBooleanExtra("Analytics checked", false);

            sharedValues.setAnalytics(analyticsEnabled);
            if (analyticsEnabled) {
                MDMUtils.enableCrashlytics(MainActivity.this);
            } else {
                MDMUtils.disableCrashlytics();
            }
            // Passes null because userData is already set; the response is read only in the error
            // branch.
            manageUserData(null);
        }
    }

    /**
     * Runs once user details are known. If a non-empty id differs from the stored GUID, app data
     * and the cached company list are cleared before the new id is saved, so data from another
     * user does not carry over. A missing or empty id leads to the error dialog instead.
     */
    private void manageUserData(BDEResponse response) {
        try {
            if (userData != null && userData.id != null && !userData.id.equals("")) {
                if (!userData.id.equals(SharedValues.getInstance(this).getUserGUID())) {
                    Utils.clearApplicationRelatedData(this);
                    RequestProperties.getInstance(MainActivity.this).getCompanies().clear();
                }
                SharedValues.getInstance(this).setUserGUID(userData.id);
                SharedValues.getInstance(this).saveCurrentLoggedInUserId(userData.id);

                // The period is reset after any clearing, so the fragment created next starts from
                // the current year and the stored display period.
                setRequestPeriod(null);

                setAssignmentsFragments();
                // The analytics session starts only on this path, after the fragment transaction
                // is committed.
                AnalyticsService.getInstance().initAnalyticsAndStartSession(this.getApplication());
                AnalyticsService.getInstance().trackPage("Resource Assignments Page - Android", getLifecycle());
                AnalyticsService.getInstance().trackPageEvent("Resource Assignments Page Launch - Android");

            } else {

                try {
                    // Expects a reply shaped like {"ErrorList":[{"Message":...}]}. Any other shape
                    // throws JSONException and no dialog appears. The OK button opens login.
                    String errorMessage = new JSONObject(response.response).getJSONArray("ErrorList").getJSONObject(0).getString("Message");
                    showAlert(MainActivity.this, "", errorMessage, getString(R.string.ok), "", new AlertDialogClickListener() {
                        @Override
                        public void onDialogButtonClick(boolean isPositive) {
                            launchLogin();
                        }

                        @Override
                        public void OnDialogClick(int position) {

                        }

                        @Override
                        public void onDialogButtonNegativeClick(boolean isPositive) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onLogoutSuccessfully(Context context) {
        // Success and failure end the same way, so the user returns to login even when revoking
        // fails. Before the user details loaded there is no fragment, and the stored session is
        // cleared directly.
        clearDataOfSession();
        launchLoginPrivate();
    }

    /**
     * Starts revoking the stored refresh token. The outcome arrives in onLogoutSuccessfully or
     * onLogoutFailedWithError on this activity.
     */
    public void clearSession() {
        Utils.trackLogThread("clear session called");
        AuthenticationManager.getInstance(this).logoutFromCurrentSession(this, SharedValues.getInstance(this).getRefreshToken(), this);
    }

    /**
     * Blanks every stored connection setting and resets the flags to the values shown. Analytics
     * ends up on with no analytics user, so unless forced analytics is set, the next user-details
     * reply opens the consent screen again.
     */
    public void clearSharedValues() {
        SharedValues.getInstance(this).setIsSharedPreferencesSaved(false);
        SharedValues.getInstance(this).setHoursSwitchEnabled(false);
        SharedValues.getInstance(this).setEnvironmentVariable("");
        SharedValues.getInstance(this).setClientID("");
        SharedValues.getInstance(this).setClientSecret("");
        SharedValues.getInstance(this).setBaseURLIONGateWay("");
        SharedValues.getInstance(this).setBaseURL_authorization("");
        SharedValues.getInstance(this).setShowChecked(true);
        SharedValues.getInstance(this).setAuthorizationPath("");
        SharedValues.getInstance(this).setTokenPath("");
        SharedValues.getInstance(this).setRevokePath("");
        SharedValues.getInstance(this).setCallBackURL("");
        SharedValues.getInstance(this).setTenantId("");
        SharedValues.getInstance(this).setQrAppAuthVersion("");
        SharedValues.getInstance(this).setScopes("");
        SharedValues.getInstance(this).saveCompany("");
        SharedValues.getInstance(this).setServerId("");
        SharedValues.getInstance(this).setAnalyticsUser(null);
        SharedValues.getInstance(this).setAnalytics(true);
    }

    @Override
    public void onLogoutFailedWithError(Context context, String errorDetails) {
        // Null or empty error details are not logged.
        if (!TextUtils.isEmpty(errorDetails)) {
            Utils.trackLogThread("Logout Failed " + errorDetails);
        }
        clearDataOfSession();
        launchLoginPrivate();
    }

    private void clearDataOfSession() {
        if (assignmentsFragment != null) {
            assignmentsFragment.clearData();
        } else {
            Utils.clearPreferences(this);
        }
    }

    /**
     * Removes the stored access token. Under private-mode authentication, it also clears
     * everything AuthenticationManager holds.
     */
    public void clearTokenValue() {
        SharedValues sharedVal = SharedValues.getInstance(this);
        sharedVal.removeAccessToken();
        if (AuthenticationManager.getInstance(this).isPrivateModeAuthentication(this)) {
            AuthenticationManager.getInstance(this).clearAll(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The drawer is closed and all item colours are reset before the tapped item is handled,
        // so Home is the only item that ends up highlighted.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        clearSelectedOptionColor();
        switch (view.getId()) {
            case R.id.nav_text_home:
                ((TextView) findViewById(R.id.nav_text_home)).setTextColor(getResources().getColor(R.color.colorPrimary));
                // Home rebuilds the fragment only when RequestProperties reports changed data;
                // otherwise the current fragment stays.
                if (requestProperties.isDataChanged()) {
                    setAssignmentsFragments();
                }
                break;

            case R.id.nav_text_settings:
                // The fragment exists only after the user details have loaded. Before that,
                // settings open without a reload on return.
                if (assignmentsFragment != null) {
                    assignmentsFragment.openSettings();
                } else {
                    startActivity(new Intent(this, SettingsActivity.class));
                }
                break;

            case R.id.nav_text_about:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_text_signout:
                drawerLayout.closeDrawer(GravityCompat.START);
                // The logout event is tracked before clearSession starts the asynchronous revoke.
                // The analytics session ends as soon as that call returns, not when the revoke
                // completes.
                AnalyticsService.getInstance().trackPageEvent("logout - Android");
                clearSession();
                AnalyticsService.getInstance().endCurrentSession();
                break;
            default:
                break;
        }
    }

    /**
     * Sets all four drawer items to the normal text colour; any failure is printed and ignored.
     */
    public void clearSelectedOptionColor() {
        try {
            ((TextView) findViewById(R.id.nav_text_home)).setTextColor(getResources().getColor(R.color.colorText));
            ((TextView) findViewById(R.id.nav_text_settings)).setTextColor(getResources().getColor(R.color.colorText));
            ((TextView) findViewById(R.id.nav_text_about)).setTextColor(getResources().getColor(R.color.colorText));
            ((TextView) findViewById(R.id.nav_text_signout)).setTextColor(getResources().getColor(R.color.colorText));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all four items, then gives Home the primary colour.
     */
    public void setHomeTextColor() {
        clearSelectedOptionColor();
        ((TextView) findViewById(R.id.nav_text_home)).setTextColor(getResources().getColor(R.color.colorPrimary));
    }


    /**
     * Creates a new fragment on each call with the assignments_list argument and replaces whatever
     * occupies container_frame. The field then points at this instance, which the settings and
     * logout paths delegate to.
     */
    private void setAssignmentsFragments() {
        assignmentsFragment = new AssignmentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_extra_key", "assignments_list");
        assignmentsFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, assignmentsFragment).commit();
    }


    /**
     * Both certificate callbacks, like onErrorCallback, only hide the progress indicator.
     */
    @Override
    public void onServerNotTrusted(BDERequest request, BDEResponse response, X509Certificate certificate) {
        dismissProgress();
    }

    @Override
    public void onCertAllow(BDERequest request, BDEResponse response, X509Certificate certificate) {
        dismissProgress();
    }

    /**
     * Only get_user_details is handled, in three cases. A missing user or id, or forced analytics,
     * goes straight to manageUserData. A stored analytics user equal to this id, compared ignoring
     * case, re-enables crash reporting when analytics is on and then continues. Any other user
     * gets the consent screen, whose answer returns through onActivityResult. For example, stored
     * "ABC" and parsed "abc" take the second path.
     */
    @Override
    public void onSuccess(BDERequest request, BDEResponse response) {
        String typeOfRequest = request.requestType;
        switch (typeOfRequest) {
            case "get_user_details":
                dismissProgress();
                userData = XMLParser.getInstance(this).getUserData(response.response);
                SharedValues sharedValues = SharedValues.getInstance(this);
                if (userData == null || userData.id == null || sharedValues.isForceAnalyticsSet()) {
                    manageUserData(response);
                } else if (sharedValues.getAnalyticsUser() != null && sharedValues.getAnalyticsUser().equalsIgnoreCase(userData.id)) {
                    if (sharedValues.isAnalyticsSet()) {
                        MDMUtils.enableCrashlytics(MainActivity.this);
                    }
                    manageUserData(response);
                } else {
                    // Analytics is switched on first, so the consent screen opens with it checked.
                    sharedValues.setAnalytics(true);
                    CUIAnalyticsActivity.Companion.show(MainActivity.this, R.mipmap.ra_launcher_xxxhdpi, sharedValues.isAnalyticsSet(), true, null, null, R.style.SohoCustom, REQUEST_CODE_ANALYTICS);
                }
                break;
        }
    }

    /**
     * An empty reply hides progress and offers to send logs.
     */
    @Override
    public void onNullResponse(BDERequest request, BDEResponse response) {
        dismissProgress();
        showSendLogAlert();
        Utils.trackLogThread("null response for mingle call");
    }

    /**
     * Refreshes the access token and, on success, repeats the user-details request. If
     * authorization fails again, that request can reach this method again.
     */
    @Override
    public void onAuthorizationFailed(BDERequest request, BDEResponse response) {
        dismissProgress();
        refreshAccessToken(new OnTokenRefresh() {
            @Override
            public void onTokenReceived() {
                getUserDetailsFromMingle();
            }

            @Override
            public void onTokenReceiveFailed() {
                // refreshAccessToken opens sign-in itself.
            }
        });
    }

    @Override
    public void onErrorCallback(BDERequest request, BDEResponse response) {
        dismissProgress();
    }

    /**
     * Refreshes the name and picture on every slide step, so the header shows current
     * RequestProperties values before the drawer is fully open. Without a stored picture, the
     * circle_cropped drawable is used.
     */
    @Override
    public void onDrawerSlide(View view, float slideOffset) {
        loggedInUserName.setText(requestProperties.getEmpName());
        if (requestProperties.getEmpPicture() != null) {
            imageView.setImageBitmap(Utils.getBitMapImageFromString(requestProperties.getEmpPicture()));
        } else {
            imageView.setImageResource(R.drawable.circle_cropped);
        }

    }

    /**
     * Sets the name again once the drawer is fully open; the picture stays as the slide left it.
     */
    @Override
    public void onDrawerOpened(View view) {
        loggedInUserName.setText(requestProperties.getEmpName());
    }

    @Override
    public void onDrawerClosed(View view) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
