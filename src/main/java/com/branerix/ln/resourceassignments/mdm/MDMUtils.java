/*
 * Static helpers for managed configuration: detecting whether a profile owner is among the active
 * device admins, turning one managed server's JSON into a Server, switching crash reporting on or
 * off, and gating server setup when custom servers are not allowed. The gate reads the
 * restrictions bundle through RestrictionManagerSingleton. It shows at most one alert at a time,
 * tracked by a static flag that is cleared only when the alert's button is pressed.
 */
package com.branerix.ln.resourceassignments.mdm;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.activities.BaseActivity;
import com.branerix.ln.resourceassignments.models.Server;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDMUtils {

    /**
     * Shared by all callers; it is set when the alert is posted and cleared when its button
     * finishes the activity, so repeated checks in between do not stack alerts.
     */
    private static boolean isDialogShown;

    public static boolean isWorkProfileApp(Context context) {
        boolean isWorkProfileApp = false;

        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        // May be null when no admin is active, hence the check below; the loop stops at the first
        // profile-owner package.
        List<ComponentName> admins = dpm.getActiveAdmins();

        if (admins != null) {

            for (ComponentName admin : admins) {

                if (dpm.isProfileOwnerApp(admin.getPackageName())) {
                    isWorkProfileApp = true;
                    break;
                }
            }
        }
        return isWorkProfileApp;
    }

    /**
     * METHOD TO PARSE JSON OBJECT
     *
     * @param serverData JSON String
     */
    public static Server parseJSONServerData(String serverData) throws JSONException {
        // Every key read with getString is required: a missing key makes org.json throw
        // JSONException, which ManageConfigurations reports to the user.
        JSONObject jsonServer = new JSONObject(serverData);
        String clientID = jsonServer.getString("ci");
        String clientSecret = jsonServer.getString("cs");
        String baseUrlIonGateway = jsonServer.getString("iu");
        String baseUrlAuthorization = jsonServer.getString("pu");
        String authorizationPath = jsonServer.getString("oa");
        String tokenPath = jsonServer.getString("ot");
        String revokePath = jsonServer.getString("or");
        String callbackUrl = jsonServer.getString("ru");
        String serverTenantId = jsonServer.getString("ti");
        String environmentVariable = jsonServer.getString("ev");
        String qrAppAuthVersion = jsonServer.getString("v");
        String scopes;
        // Scopes are the array items joined by single spaces, e.g. ["openid","email"] gives
        // "openid email". An empty array gives an empty string; only an absent key falls back to
        // the default.
        if (jsonServer.has("sc")) {
            JSONArray aScopes = jsonServer.getJSONArray("sc");
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < aScopes.length(); j++) {
                sb.append(aScopes.getString(j));
                sb.append(" ");
            }
            scopes = sb.toString().trim();
        } else {
            // Default scopes
            scopes = "openid profile";
        }

        Server server = new Server(serverTenantId, baseUrlAuthorization, authorizationPath, serverTenantId,
                true, false);
        server.environmentVariable = environmentVariable;
        server.clientID = clientID;
        server.clientSecret = clientSecret;
        server.baseUrlIonGateway = baseUrlIonGateway;
        server.baseUrlAuthorization = baseUrlAuthorization;
        server.authorizationPath = authorizationPath;
        server.tokenPath = tokenPath;
        server.revokePath = revokePath;
        server.callbackUrl = callbackUrl;
        server.tenantId = serverTenantId;
        server.scopes = scopes;
        server.qrAppAuthVersion = qrAppAuthVersion;
        return server;
    }

    public static void enableCrashlytics(Context mContext) {
        // When the stored analytics choice is off, reports queued so far are discarded so that
        // turning collection on does not upload them.
        if (!SharedValues.getInstance(mContext).isAnalyticsSet()) {

            FirebaseCrashlytics.getInstance().deleteUnsentReports();
        }
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    public static void disableCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
    }

    /**
     * Returns true when a restrictions bundle exists and its custom-server flag is false or
     * absent, since Bundle.getBoolean defaults to false. The context must be an Activity because
     * of the casts below.
     */
    public static boolean isServerConfigurationUnavailable(final Context context) {

        boolean isAnyConfiguredServers = false;

        Bundle mdmConfiguration = RestrictionManagerSingleton.getInstance(context).getMdmConfiguration();

        if (mdmConfiguration != null && !mdmConfiguration.getBoolean(MDMConstants.ALLOW_CUSTOM_SERVER_LIST)) {

            isAnyConfiguredServers = true;

            if (!isDialogShown) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Utils.showAlert(context, context.getString(R.string.MDM),
                                context.getString(R.string.server_Configuration_NotAvailable), context.getString(R.string.ok), "", "", new BaseActivity.AlertDialogClickListener() {
                                    @Override
                                    public void onDialogButtonClick(boolean isPositiveButtonClicked) {
                                        ((Activity) context).finish();
                                        // Re-arms the alert only after the activity has been
                                        // finished.
                                        isDialogShown = false;
                                    }

                                    @Override
                                    public void OnDialogClick(int which) {

                                    }

                                    @Override
                                    public void onDialogButtonNegativeClick(boolean isNeutralButtonClicked) {

                                    }
                                });
                    }
                });
                // Set right after posting, before the alert actually appears, so a second call in
                // between does not post another one.
                isDialogShown = true;
            }
        }

        return isAnyConfiguredServers;
    }

}
