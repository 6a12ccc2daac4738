/*
 * Keeps the app's settings, endpoint values, tokens and flags in one private SharedPreferences
 * file, reached through a single instance that is created on first use. Callers call
 * getInstance(context) once and then use paired getters and setters, each tied to one fixed key
 * string. Each setter opens a fresh editor into the shared mSharedPreferencesEditor field, puts
 * one value (saveToken puts three) and writes with commit() or apply(). Getters read straight from
 * the preferences and return a default, either "", null, false or 0, when the key has never been
 * written.
 */
package com.branerix.ln.resourceassignments.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.branerix.ln.resourceassignments.utils.Utils;

/**
 * Each key string is repeated literally in its getter and setter, so renaming a key in one place
 * only splits the pair and orphans values already stored on the device.
 */
public class SharedValues {

    /**
     * Set by the first getInstance call and kept for the life of the class; it is never reset or
     * replaced.
     */
    private static SharedValues instance;

    private SharedValues() {
    }

    private SharedPreferences mSharedPreferences;
    /**
     * Holds only the editor from the most recent setter call; every setter assigns a new edit()
     * here before putting anything, so no pending change carries over from one call to the next.
     */
    private SharedPreferences.Editor mSharedPreferencesEditor;

    private Context context;

    private SharedValues(Context context) {
        this.context = context;
        // The file name is what locates the stored data, so changing it would make every getter
        // fall back to its default. MODE_PRIVATE limits the file to this app.
        mSharedPreferences = context.getSharedPreferences("RESOURCE_ASSIGNMENTS_CREDENTIALS", Context.MODE_PRIVATE);
    }

    /**
     * synchronized stops two threads from both seeing null and building two instances. Only the
     * Context from the first call is used; for example, if one caller passes context A and a later
     * caller passes context B, the instance still uses the preferences opened with A.
     */
    public static synchronized SharedValues getInstance(Context context) {
        if (instance == null) {
            instance = new SharedValues(context);
        }
        return instance;
    }

    public void saveCurrentLoggedInUserId(String mUserId) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("CURRENT_USER_ID", mUserId);
        // commit() writes to disk before returning and reports success as a boolean, which is
        // ignored here, so a failed write goes unnoticed by the caller.
        mSharedPreferencesEditor.commit();
    }

    public String getCurrentLoggedInUserId() {
        // Returns "" rather than null when no user id has been saved, so callers test for
        // emptiness, not null.
        return mSharedPreferences.getString("CURRENT_USER_ID", "");
    }

    public void setScopes(String scopes) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("SCOPES", scopes);
        mSharedPreferencesEditor.commit();
    }

    public String getScopes() {
        return mSharedPreferences.getString("SCOPES", "");
    }

    public String getClientID() {
        // Unlike the user id and scopes, a missing client id comes back as null, so callers must
        // null-check this and the other getters that default to null.
        return mSharedPreferences.getString("CLIENT_ID", null);
    }

    public void setClientID(String clientID) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("CLIENT_ID", clientID);
        mSharedPreferencesEditor.commit();
    }

    public String getClientSecret() {
        return mSharedPreferences.getString("CLIENT_SECRET", null);
    }

    public void setClientSecret(String clientSecret) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("CLIENT_SECRET", clientSecret);
        mSharedPreferencesEditor.commit();
    }

    /**
     * The SAVED flag is stored on its own and is not derived from the other keys; it changes only
     * through setIsSharedPreferencesSaved.
     */
    public boolean isSharedPreferencesSaved() {return mSharedPreferences.getBoolean("SAVED", false);}

    public void setIsSharedPreferencesSaved(boolean saved) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("SAVED",saved);
        mSharedPreferencesEditor.commit();
    }

    public String getSoldToBP(){
        return mSharedPreferences.getString("SOLDTOBP", null);
    }

    public void setSoldToBP(String soldToBP){
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("SOLDTOBP",soldToBP);
        mSharedPreferencesEditor.commit();
    }

    public String getBaseURLIONGateWay() {return mSharedPreferences.getString("BASEURL_ION_GATEWAY",null);}

    public void setBaseURLIONGateWay(String baseUrl) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("BASEURL_ION_GATEWAY",baseUrl);
        mSharedPreferencesEditor.commit();
    }

    public String getBaseURL_authorization() {return mSharedPreferences.getString("BASEURL_AUTHORIZATION",null);}

    public void setBaseURL_authorization(String baseUrl) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("BASEURL_AUTHORIZATION",baseUrl);
        mSharedPreferencesEditor.commit();
    }

    public boolean isShowChecked() {
        // Reads the DO_NOT_SHOW key. isDoNotShowChecked reads SHOW_CONFIRMATION instead, so the
        // two flags are independent despite their names.
        return mSharedPreferences.getBoolean("DO_NOT_SHOW", false);
    }

    public void setShowChecked(boolean showCheck) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("DO_NOT_SHOW", showCheck);
        mSharedPreferencesEditor.commit();
    }

    /**
     * All three values are put on one editor and written by a single commit(), so they are stored
     * together. On Android a null argument removes that key, and its getter then returns "".
     */
    public void saveToken(String mAccessToken, String mRefreshToken, String mTokenExpire) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("ACCESS_TOKEN", mAccessToken);
        mSharedPreferencesEditor.putString("REFRESH_TOKEN", mRefreshToken);
        mSharedPreferencesEditor.putString("TOKEN_EXPIRE", mTokenExpire);
        mSharedPreferencesEditor.commit();
    }

    public String getRefreshToken() {
        return mSharedPreferences.getString("REFRESH_TOKEN", "");
    }

    public String getAccessToken() {
        return mSharedPreferences.getString("ACCESS_TOKEN", "");
    }

    /**
     * Only the access token and its expiry are removed. REFRESH_TOKEN stays, so getRefreshToken
     * still returns it while getAccessToken returns "".
     */
    public void removeAccessToken() {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.remove("ACCESS_TOKEN");
        mSharedPreferencesEditor.remove("TOKEN_EXPIRE");
        mSharedPreferencesEditor.commit();
    }

    public void saveCompany(String company) {
        // The stored value is whatever Utils.getCompany returns for the argument, not the argument
        // itself, so getCompany need not give back the exact string passed in here.
        String actualCompany = Utils.getCompany(company);
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("COMPANY", actualCompany);
        mSharedPreferencesEditor.commit();
    }

    public String getCompany() {
        return mSharedPreferences.getString("COMPANY", "");
    }

    public String getCompanyDesc() {
        // COMPANYDESC is a separate key from COMPANY and is not updated by saveCompany; it must be
        // set on its own through setCompanyDesc.
        return mSharedPreferences.getString("COMPANYDESC", "");
    }

    public void setCompanyDesc(String companyDesc) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("COMPANYDESC", companyDesc);
        mSharedPreferencesEditor.commit();
    }


    public boolean isDebugEnabled() {
        return mSharedPreferences.getBoolean("DEBUG_ENABLED", false);
    }

    public void setDebugEnabled(boolean enabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("DEBUG_ENABLED", enabled);
        mSharedPreferencesEditor.commit();
    }

    public boolean isHoursSwitchEnabled() {
        return mSharedPreferences.getBoolean("HOURS_SWITCH_ENABLED", false);
    }

    public void setHoursSwitchEnabled(boolean enabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("HOURS_SWITCH_ENABLED", enabled);
        mSharedPreferencesEditor.commit();
    }

    public boolean isConfirmed() {
        return mSharedPreferences.getBoolean("DEBUG_CONFIRMED", false);
    }

    public void setConfirmed(boolean enabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("DEBUG_CONFIRMED", enabled);
        mSharedPreferencesEditor.commit();
    }

    public int getQualityPosition() {
        // An int stored under IMAGE_QUALITY, defaulting to 0 when unset; it is written by
        // setQualityPosition further down.
        return mSharedPreferences.getInt("IMAGE_QUALITY", 0);
    }

    public boolean isGPSLocationTrackingEnabled() {
        return mSharedPreferences.getBoolean("GPS_ENABLED", false);
    }

    public void setGPSLocationTrackingEnabled(boolean enabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("GPS_ENABLED", enabled);
        mSharedPreferencesEditor.commit();
    }

    public void setQualityPosition(int quality) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putInt("IMAGE_QUALITY", quality);
        mSharedPreferencesEditor.commit();
    }

    public String getAuthorizationPath() {
        return mSharedPreferences.getString("AUTH_PATH", null);
    }

    public void setAuthorizationPath(String path) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("AUTH_PATH", path);
        mSharedPreferencesEditor.commit();
    }

    public String getTokenPath() {
        return mSharedPreferences.getString("TOKEN_PATH", null);
    }

    public void setTokenPath(String path) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("TOKEN_PATH", path);
        mSharedPreferencesEditor.commit();
    }

    public String getRevokePath() {
        return mSharedPreferences.getString("REVOKE_PATH", null);
    }

    public void setRevokePath(String path) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("REVOKE_PATH", path);
        mSharedPreferencesEditor.commit();
    }

    public String getEnvironmentVariable() {
        return mSharedPreferences.getString("ENVIRONMENT_VARIABLE", "");
    }

    public void setEnvironmentVariable(String environment) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("ENVIRONMENT_VARIABLE", environment);
        mSharedPreferencesEditor.commit();
    }

    public String getCallBackURL() {
        return mSharedPreferences.getString("CALLBACK_URL", null);
    }

    public void setCallBackURL(String url) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("CALLBACK_URL", url);
        mSharedPreferencesEditor.commit();
    }

    public String getTenantId() {
        return mSharedPreferences.getString("TENANT", null);
    }

    public void setTenantId(String tenantId) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("TENANT", tenantId);
        mSharedPreferencesEditor.commit();
    }

    public void setHasUserDetailsSaved(boolean hasUserDetails) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("USER_DETAILS_SAVED", hasUserDetails);
        mSharedPreferencesEditor.commit();
    }

    public boolean hasUserDetailsSaved() {
        return mSharedPreferences.getBoolean("USER_DETAILS_SAVED", false);
    }

    public int getDisplayPeriodValue() {
        // Returns 0 until setDisplayPeriodValue has stored a value, so 0 also stands for "never
        // set".
        return mSharedPreferences.getInt("DISPLAY_PERIOD", 0);
    }

    public void setDisplayPeriodValue(int value) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putInt("DISPLAY_PERIOD", value);
        mSharedPreferencesEditor.commit();
    }

    public void setDoNotShowCheck(boolean checked) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("SHOW_CONFIRMATION", checked);
        mSharedPreferencesEditor.commit();
    }

    public boolean isDoNotShowChecked() {
        return mSharedPreferences.getBoolean("SHOW_CONFIRMATION", false);
    }

    public String getQrAppAuthVersion() {
        return mSharedPreferences.getString("QR_APP_AUTH_VERSION", "");
    }

    public void setQrAppAuthVersion(String qrAppAuthVersion) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("QR_APP_AUTH_VERSION", qrAppAuthVersion);
        mSharedPreferencesEditor.commit();
    }

    public String getUserGUID() {
        // This key is mixed-case, unlike the upper-case keys around it, and must match the
        // setter's string exactly.
        return mSharedPreferences.getString("userGUID", "");
    }

    public void setUserGUID(String guid) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("userGUID", guid);
        // apply() updates the in-memory values at once, so reads through this instance see the new
        // GUID immediately, but the disk write happens later and any failure is not reported. The
        // setters from here to the end of the class use apply() except setAnalytics, which uses
        // commit().
        mSharedPreferencesEditor.apply();
    }

    public String getServerId() {
        return mSharedPreferences.getString("SERVER_ID", null);
    }

    public void setServerId(String serverId) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("SERVER_ID", serverId);
        mSharedPreferencesEditor.apply();
    }

    public boolean isManagedServersPresent() {
        // Defaults to false, so a device that has never stored this flag reads as having no
        // managed servers.
        return mSharedPreferences.getBoolean("MANAGED_SERVERS", false);
    }

    public void setManagedServersPresent(boolean hasManagedServers) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("MANAGED_SERVERS", hasManagedServers);
        mSharedPreferencesEditor.apply();
    }

    public boolean isAllowCustomServerList() {
        return mSharedPreferences.getBoolean("ALLOW_CUSTOM_SERVER_LIST", false);
    }

    public void setAllowCustomServerList(boolean isAllowCustomServerList) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("ALLOW_CUSTOM_SERVER_LIST", isAllowCustomServerList);
        mSharedPreferencesEditor.apply();
    }

    public boolean isMDMServer() {
        return mSharedPreferences.getBoolean("MDM_SERVER", false);
    }

    public void setMDMServer(boolean isMDMServer) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("MDM_SERVER", isMDMServer);
        mSharedPreferencesEditor.apply();
    }

    public boolean isForceAnalyticsSet() {
        return mSharedPreferences.getBoolean("FORCE_ANALYTICS", false);
    }

    public void setForceAnalytics(boolean forceAnalytics) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("FORCE_ANALYTICS", forceAnalytics);
        mSharedPreferencesEditor.apply();
    }

    public boolean isAnalyticsSet() {
        return mSharedPreferences.getBoolean("ANALYTICS", false);
    }

    public void setAnalytics(boolean isAnalyticsEnabled) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("ANALYTICS", isAnalyticsEnabled);
        // Unlike the neighbouring setters, this one writes with commit() and blocks until the
        // value is on disk.
        mSharedPreferencesEditor.commit();
    }

    public String getAnalyticsUser() {
        // Returns null when no analytics user has been stored.
        return mSharedPreferences.getString("ANALYTICS_USER", null);
    }

    public void setAnalyticsUser(String analyticsUser) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString("ANALYTICS_USER", analyticsUser);
        mSharedPreferencesEditor.apply();
    }
}
