/*
 * Applies the device-management restrictions bundle to the app's server setup, analytics and
 * root-check state. manageConfigurations is the entry point: it parses managed servers from the
 * bundle into mServersList, keeps the saved server in step, then asks HoursOpenHelper for the
 * stored servers, whose result arrives in onSelectSuccess. That callback prunes managed servers no
 * longer in the bundle and, when custom servers are off, user-added ones. It then saves or updates
 * the managed servers and asks the front activity to reload. A change touching the server in use
 * can log the user out through one confirmation dialog per instance.
 */
package com.branerix.ln.resourceassignments.mdm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.activities.BaseActivity;
import com.branerix.ln.resourceassignments.activities.RAApplication;
import com.branerix.ln.resourceassignments.activities.SplashActivity;
import com.branerix.ln.resourceassignments.datasharing.HoursOpenHelper;
import com.branerix.ln.resourceassignments.datasharing.TableQuery;
import com.branerix.ln.resourceassignments.models.Server;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.SettingsUtil;
import com.branerix.ln.resourceassignments.utils.Utils;
import com.scottyab.rootbeer.RootBeer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageConfigurations implements HoursOpenHelper.DBCallBacks {

    /**
     * The app's current activity, re-read before UI callbacks; all alerts and preference writes go
     * through it.
     */
    private Activity mContext;
    private RAApplication mApp;
    private HoursOpenHelper hoursOpenHelper;
    private SharedValues mSharedPrefs;
    /**
     * Keeps one instance from showing the logout dialog more than once, even if several steps
     * trigger it.
     */
    private boolean mIsLogoutUserDialogDisplayed;
    private boolean mIsCustomServerAllowed;
    private boolean mAnalytics;
    private boolean mJSONExceptionOccurred;
    /**
     * Servers parsed from the bundle that passed the callback URL filter, i.e. the wanted managed
     * set for this pass.
     */
    private List<Server> mServersList = new ArrayList<>();
    private Set<String> mKeySet;

    @Override
    public void onSelectSuccess(TableQuery tableQuery, List<?> objectList) {

        ArrayList<Server> serverList = (ArrayList<Server>) objectList;

        if (serverList != null && !serverList.isEmpty()) {

            List<Server> filteredServerList = new ArrayList<>();
            boolean serverResult;

            // Example: stored managed A and B plus user-added C, while the bundle now lists only A
            // with custom servers off. B matches nothing and is deleted here, C is deleted in the
            // second loop, and A is updated by saveOrUpdateServers.
            for (Server serverDevice : serverList) {

                serverResult = false;
                for (Server serverMDM : mServersList) {

                    if (serverDevice.compareWithServer(serverMDM)) {

                        serverResult = true;
                        break;
                    }
                }

                // Only managed rows are dropped here; user-added rows are left for the
                // custom-server check below.
                if (serverDevice.isMDMServer() && !serverResult) {

                    filteredServerList.add(serverDevice);
                    hoursOpenHelper.deleteServerDetails(serverDevice);

                    // Removing the server the user is signed in with clears it from preferences
                    // and prompts a logout.
                    if (mSharedPrefs.isSharedPreferencesSaved() && serverDevice.isSelected()) {
                        clearPreferencesAndLogout();
                    }
                }
            }
            // Removal waits until after the loop because an ArrayList cannot be changed while it
            // is being iterated.
            serverList.removeAll(filteredServerList);
            filteredServerList.clear();

            if (!mIsCustomServerAllowed) {
                for (Server serverDevice : serverList) {

                    if (!serverDevice.isMDMServer()) {

                        hoursOpenHelper.deleteServerDetails(serverDevice);
                        filteredServerList.add(serverDevice);
                    }
                }
                serverList.removeAll(filteredServerList);
            }
        }

        // With managed servers present they are written to the database; otherwise only the first
        // remaining stored server goes through the selection check.
        if (!mServersList.isEmpty()) {

            saveOrUpdateServers();
        } else if (serverList != null && !serverList.isEmpty()) {

            setServerSelected(serverList.get(0));
        }

        // Runs in every case, even with no stored rows, so the front activity always reloads.
        refreshServersList();
    }

    /**
     * Entry point for each restriction change. Any context of the app will do: its RAApplication's current
     * activity hosts all dialogs.
     */
    public void manageConfigurations(Context context) {

        // Dialogs use the activity in front from RAApplication rather than the passed context.
        mApp = (RAApplication) context.getApplicationContext();
        mContext = mApp.getActivity();
        Bundle mdmConfiguration = RestrictionManagerSingleton.getInstance(mContext).getMdmConfiguration();

        if (mdmConfiguration != null) {

            // DISPLAY ALERT IF MDM RESTRICTION POLICY IS STILL PENDING
            if (mdmConfiguration.getBoolean("restrictions_pending", false)) {
                // While restrictions are pending, nothing else is applied in this pass.
                Utils.showAlert(mContext, context.getString(R.string.MDM), context.getString(R.string.restrictions_pending), context.getString(R.string.ok), null, null, null);
            }
            // PROCEED MANAGE CONFIGURATION ONLY IF BUNDLE IS NOT EMPTY
            else if (!mdmConfiguration.isEmpty()) {

                mSharedPrefs = SharedValues.getInstance(mContext);
                hoursOpenHelper = HoursOpenHelper.getInstance(mContext);
                // Keys are checked with contains before reading because Bundle.getBoolean returns
                // false for an absent key, which would look like an explicit false.
                mKeySet = mdmConfiguration.keySet();

                // ROOTED becomes true or false from RootBeer only when the check is present and
                // enabled; otherwise it is reset to null.
                if (mKeySet.contains(MDMConstants.PERFORM_DEVICE_CHECK) && mdmConfiguration.getBoolean(MDMConstants.PERFORM_DEVICE_CHECK)) {
                    if (new RootBeer(context).isRooted()) {
                        MDMConstants.ROOTED = true;
                        Utils.trackLogThread("we found indication of root");
                    } else {
                        MDMConstants.ROOTED = false;
                        Utils.trackLogThread("we didn't find indication of root");
                    }
                } else {
                    MDMConstants.ROOTED = null;
                }

                // A present FORCE_ANALYTICS key both locks the setting and sets its value. The
                // user is alerted only when a forced false turns off analytics they had on.
                if (mKeySet.contains(MDMConstants.FORCE_ANALYTICS)) {
                    mAnalytics = mdmConfiguration.getBoolean(MDMConstants.FORCE_ANALYTICS);
                    mSharedPrefs.setForceAnalytics(true);
                    if (mAnalytics) {
                        MDMUtils.enableCrashlytics(mContext);

                    } else if (mSharedPrefs.isAnalyticsSet() != mAnalytics) {

                        MDMUtils.disableCrashlytics();
                        Utils.showAlert(mContext, mContext.getString(R.string.cui_analytics_header),
                                mContext.getString(R.string.analytics_change_msg),
                                mContext.getString(R.string.ok),
                                null, null, null);
                    }
                    // Stored after the comparison above, which needs the previous value.
                    mSharedPrefs.setAnalytics(mAnalytics);

                } else {
                    mSharedPrefs.setForceAnalytics(false);
                    mAnalytics = mSharedPrefs.isAnalyticsSet();
                }

                // When FORCE_ANALYTICS is absent, the toggle receives the user's stored choice.
                if (mContext instanceof OnForceAnalyticsChange) {
                    ((OnForceAnalyticsChange) mContext).switchAnalyticsToggle(mAnalytics);
                }

                // Numbered keys take precedence; the JSON list key is read only when the first
                // numbered key is missing or empty.
                if (mKeySet.contains(MDMConstants.MANAGED_SERVER) && mdmConfiguration.getString(MDMConstants.MANAGED_SERVER) != null && !mdmConfiguration.getString(MDMConstants.MANAGED_SERVER).isEmpty()) {
                    getManagedServers(mdmConfiguration);
                } else if (mKeySet.contains(MDMConstants.MANAGED_SERVER_LIST) && mdmConfiguration.getString(MDMConstants.MANAGED_SERVER_LIST) != null && !mdmConfiguration.getString(MDMConstants.MANAGED_SERVER_LIST).isEmpty()) {
                    getManagedServersList(mdmConfiguration);
                }

                // Needs mServersList filled first so the saved server can be compared with its
                // managed version.
                checkSelectedServerUpdated();
                // Starts the database read whose result is handled in onSelectSuccess.
                deleteServers();

                if (mKeySet.contains(MDMConstants.ALLOW_CUSTOM_SERVER_LIST)) {
                    mIsCustomServerAllowed = mdmConfiguration.getBoolean(MDMConstants.ALLOW_CUSTOM_SERVER_LIST);
                }

                // With custom servers off, a signed-in user whose saved server is not managed is
                // cleared and asked to log out.
                if (!mIsCustomServerAllowed && mSharedPrefs.isSharedPreferencesSaved()) {
                    if (!mSharedPrefs.isMDMServer()) {

                        clearPreferencesAndLogout();
                    }
                }

                mSharedPrefs.setAllowCustomServerList(mIsCustomServerAllowed);
                checkAddButtonVisibility();
            }
        }
    }

    private void clearPreferencesAndLogout() {

        // The stored server is cleared even when no logout dialog follows, which happens when no
        // access token is stored.
        SettingsUtil.clearServerFromPrefs(mContext);
        logOutUser();
    }

    private void checkSelectedServerUpdated() {

        if (mSharedPrefs.isSharedPreferencesSaved()) {

            Server sharedPrefsServer = SettingsUtil.getServerFromPreferences(mContext);

            for (Server server : mServersList) {

                // Matches by server URL ignoring case. If the managed copy differs in detail but
                // has the same managed flag, its details overwrite preferences and the user is
                // asked to log out, stopping at the first such match.
                if (server.getServerURL().equalsIgnoreCase(sharedPrefsServer.getServerURL())) {
                    if (!sharedPrefsServer.compareWithServer(server) && sharedPrefsServer.isMDMServer() == server.isMDMServer()) {

                        SettingsUtil.setServerDataInPreferences(mContext, server);
                        logOutUser();
                        break;
                    }
                }
            }
        }
    }

    private void deleteServers() {

        TableQuery tableQuery = new TableQuery();
        // No WHERE clause is set, so all rows of the table are requested.
        tableQuery.tableName = "Servers";
        hoursOpenHelper.getServers(tableQuery, this);
    }

    private void saveOrUpdateServers() {

        // Each server gets its selected flag first, so the flag is in place when its row is
        // written; isServerPresent decides between update and insert.
        for (Server server : mServersList) {

            setServerSelected(server);

            if (hoursOpenHelper.isServerPresent(server)) {
                hoursOpenHelper.updateServerDetails(server);
            } else {
                hoursOpenHelper.saveServerDetails(server);
            }
        }
    }

    // Ask the current activity to fetch servers afresh from the device db
    private void refreshServersList() {

        // Re-read because the activity in front may have changed since the pass began.
        mContext = mApp.getActivity();
        if (mContext instanceof OnFetchServer) {
            ((OnFetchServer) mContext).fetchServers();
        }
    }

    private void checkAddButtonVisibility() {

        mContext = mApp.getActivity();
        if (mContext instanceof OnFetchServer) {
            ((OnFetchServer) mContext).checkAddButtonVisibility();
        }
    }

    private void getManagedServersList(Bundle mdmConfiguration) {

        try {
            // Each array item is re-serialised and parsed on its own; a bad item stops the loop,
            // but servers already parsed stay in mServersList.
            JSONArray jsonArray = new JSONArray(mdmConfiguration.getString(MDMConstants.MANAGED_SERVER_LIST));
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                saveServerDetails(MDMUtils.parseJSONServerData(jsonObject.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showJSONException(e.getMessage());
        }
    }

    private void showJSONException(String message) {

        // Shown at most once per instance and not on a finishing activity; the exception message
        // is appended to the localized text.
        if (!mJSONExceptionOccurred && !mContext.isFinishing()) {

            Utils.showAlert(mContext, mContext.getString(R.string.MDM),
                    mContext.getString(R.string.json_exception) + message, mContext.getString(R.string.ok),
                    "", "", null);

            mJSONExceptionOccurred = true;
        }
    }

    private void getManagedServers(Bundle mdmConfiguration) {

        try {
            // Keys are the constant, a space and a counter from 1, so the first key equals
            // MANAGED_SERVER. Reading stops at the first missing or empty key: with keys 1, 2 and
            // 4, only 1 and 2 are read.
            int counter = 1;
            String key = MDMConstants.MANAGED_SERVER_CONSTANT + " " + counter;
            while (mdmConfiguration.keySet().contains(key) && mdmConfiguration.getString(key) != null && !mdmConfiguration.getString(key).isEmpty()) {

                saveServerDetails(MDMUtils.parseJSONServerData(mdmConfiguration.getString(key)));
                counter++;
                key = MDMConstants.MANAGED_SERVER_CONSTANT + " " + counter;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showJSONException(e.getMessage());
        }
    }

    private void saveServerDetails(Server server) {

        // FILTER SERVERS WITH NON MATCHING CALLBACK URL
        if (!server.getCallbackUrl().equalsIgnoreCase(MDMConstants.CALLBACK_URL)) {
            // Servers with any other callback URL are dropped without notice.
            return;
        }
        mServersList.add(server);
    }

    private void setServerSelected(Server server) {

        // With a saved server, only the one matching its authorization URL and managed flag is
        // selected and rewritten to preferences. With none saved, the server is selected and saved
        // outright.
        if (mSharedPrefs.isSharedPreferencesSaved()) {

            if (server.getServerURL().equalsIgnoreCase(mSharedPrefs.getBaseURL_authorization())
                    && server.isMDMServer() == mSharedPrefs.isMDMServer()) {

                server.selected = true;
                SettingsUtil.setServerDataInPreferences(mContext, server);
            } else {
                server.selected = false;
            }
        } else {
            server.selected = true;
            SettingsUtil.setServerDataInPreferences(mContext, server);
        }
    }

    private void logOutUser() {

        // Skipped when no access token is stored, and after the first dialog of this instance.
        if (!mIsLogoutUserDialogDisplayed && !TextUtils.isEmpty(SharedValues.getInstance(mContext).getAccessToken())) {

            Utils.showAlert(mContext, mContext.getString(R.string.MDM),
                    mContext.getString(R.string.mdm_config_change), mContext.getString(R.string.ok),
                    "", "", new BaseActivity.AlertDialogClickListener() {
                        @Override
                        public void onDialogButtonClick(boolean isPositiveButtonClicked) {
                            // On OK all preferences are cleared and the splash screen starts in a
                            // new task that replaces the old one, leaving no back stack.
                            Utils.clearPreferences(mContext);

                            // DISPLAY SPLASH SCREEN UPON SERVER CHANGE
                            Intent intent = new Intent(mContext, SplashActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);
                        }

                        @Override
                        public void OnDialogClick(int which) {

                        }

                        @Override
                        public void onDialogButtonNegativeClick(boolean isNeutralButtonClicked) {

                        }
                    });

            // Set as soon as the dialog is requested, so later triggers in this instance are
            // ignored.
            mIsLogoutUserDialogDisplayed = true;
        }
    }

    /**
     * Write results are not acted on; only the select result drives further work.
     */
    @Override
    public void onInsertSuccess(TableQuery tableQuery) {

    }

    @Override
    public void onUpdateSuccess(TableQuery tableQuery) {

    }

    @Override
    public void onDeleteSuccess(TableQuery tableQuery) {

    }

    @Override
    public void onFailure(TableQuery tableQuery, String errorMessage) {

    }

    /**
     * Activities that implement it are reloaded after stored servers are synced, and are told to
     * update the add button once the custom-server flag is stored.
     */
    public interface OnFetchServer {

        void fetchServers();

        void checkAddButtonVisibility();
    }

    /**
     * Lets the front activity mirror the analytics state decided in manageConfigurations.
     */
    public interface OnForceAnalyticsChange {

        void switchAnalyticsToggle(boolean analyticsState);
    }
}
