/*
 * Moves server connection settings between short-keyed JSON, a Server object and the SharedValues
 * preference store. parseJSONServerData builds a Server from JSON, and setServerDataInPreferences
 * saves one and sets the saved flag. getServerFromPreferences rebuilds a Server from storage, and
 * clearServerFromPrefs blanks the stored values and clears the flag. Fields are copied one at a
 * time, so a field added to Server must be added to each method that copies it.
 */
package com.branerix.ln.resourceassignments.utils;

import android.content.Context;

import com.branerix.ln.resourceassignments.models.Server;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents Server Settings Utility functions
 */

public class SettingsUtil {

    /**
     * Writes every field, then sets the saved flag only after all of them are written.
     */
    public static void setServerDataInPreferences(Context context, Server server) {
        SharedValues sharedValues = SharedValues.getInstance(context);
        sharedValues.setServerId(server.serverId);
        sharedValues.setEnvironmentVariable(server.environmentVariable);
        sharedValues.setClientID(server.clientID);
        sharedValues.setClientSecret(server.clientSecret);
        sharedValues.setBaseURLIONGateWay(server.baseUrlIonGateway);
        sharedValues.setBaseURL_authorization(server.baseUrlAuthorization);
        sharedValues.setAuthorizationPath(server.authorizationPath);
        sharedValues.setTokenPath(server.tokenPath);
        sharedValues.setRevokePath(server.revokePath);
        sharedValues.setCallBackURL(server.callbackUrl);
        sharedValues.setTenantId(server.tenantId);
        sharedValues.setMDMServer(server.mdmServer);
        sharedValues.setScopes(server.scopes);
        sharedValues.setQrAppAuthVersion(server.qrAppAuthVersion);
        sharedValues.setIsSharedPreferencesSaved(true);
    }

    /**
     * Clears the saved flag first, then resets each string to "" and the MDM flag to false, rather
     * than removing the entries.
     */
    public static void clearServerFromPrefs(Context context) {
        SharedValues sharedValues = SharedValues.getInstance(context);
        sharedValues.setIsSharedPreferencesSaved(false);
        sharedValues.setEnvironmentVariable("");
        sharedValues.setClientID("");
        sharedValues.setClientSecret("");
        sharedValues.setBaseURLIONGateWay("");
        sharedValues.setBaseURL_authorization("");
        sharedValues.setAuthorizationPath("");
        sharedValues.setTokenPath("");
        sharedValues.setRevokePath("");
        sharedValues.setCallBackURL("");
        sharedValues.setTenantId("");
        sharedValues.setQrAppAuthVersion("");
        sharedValues.setScopes("");
        sharedValues.setServerId("");
        sharedValues.setMDMServer(false);
    }

    /**
     * getString throws JSONException when any required key is missing, and so does malformed JSON;
     * both are caught and return null. Only "sc" is optional.
     */
    public static Server parseJSONServerData(String jsonData) {
        Server server = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String clientId = jsonObject.getString("ci");
            String clientSecret = jsonObject.getString("cs");
            String baseURLIONGateWay = jsonObject.getString("iu");
            String baseURL_authorization = jsonObject.getString("pu");
            String authorizationPath = jsonObject.getString("oa");
            String tokenPath = jsonObject.getString("ot");
            String revokePath = jsonObject.getString("or");
            String callbackURL = jsonObject.getString("ru");
            String tenantId = jsonObject.getString("ti");
            String environmentVariable = jsonObject.getString("ev");
            String qrAppAuthVersion = jsonObject.getString("v");
            String scopes;
            // Joins the scope array with spaces; for example, ["openid","profile"] gives "openid
            // profile", and trim drops the trailing space. An empty array gives "", and a missing
            // key falls back to "openid profile".
            if (jsonObject.has("sc")) {
                JSONArray tempScopeArray = jsonObject.getJSONArray("sc");
                StringBuilder appendScope = new StringBuilder();
                for (int i = 0; i < tempScopeArray.length(); i++) {
                    appendScope.append(tempScopeArray.getString(i));
                    appendScope.append(" ");
                }
                scopes = appendScope.toString().trim();
            } else {
                scopes = "openid profile";
            }
            server = new Server(tenantId, baseURL_authorization, authorizationPath, tenantId, false, true);
            server.environmentVariable = environmentVariable;
            server.clientID = clientId;
            server.clientSecret = clientSecret;
            server.baseUrlIonGateway = baseURLIONGateWay;
            server.baseUrlAuthorization = baseURL_authorization;
            server.authorizationPath = authorizationPath;
            server.tokenPath = tokenPath;
            server.revokePath = revokePath;
            server.callbackUrl = callbackURL;
            server.tenantId = tenantId;
            server.scopes = scopes;
            server.qrAppAuthVersion = qrAppAuthVersion;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return server;
    }

    /**
     * Builds a new Server on every call. serverName and serverURL are not stored under their own
     * keys, so they are filled from the tenant ID and the authorization base URL.
     */
    public static Server getServerFromPreferences(Context context) {
        SharedValues sharedValues = SharedValues.getInstance(context);
        Server server = new Server();
        server.environmentVariable = sharedValues.getEnvironmentVariable();
        server.scopes = sharedValues.getScopes();
        server.clientID = sharedValues.getClientID();
        server.clientSecret = sharedValues.getClientSecret();
        server.baseUrlIonGateway = sharedValues.getBaseURLIONGateWay();
        server.baseUrlAuthorization = sharedValues.getBaseURL_authorization();
        server.authorizationPath = sharedValues.getAuthorizationPath();
        server.tokenPath = sharedValues.getTokenPath();
        server.revokePath = sharedValues.getRevokePath();
        server.callbackUrl = sharedValues.getCallBackURL();
        server.tenantId = sharedValues.getTenantId();
        server.qrAppAuthVersion = sharedValues.getQrAppAuthVersion();
        server.serverName = sharedValues.getTenantId();
        server.serverURL = sharedValues.getBaseURL_authorization();
        server.mdmServer = sharedValues.isMDMServer();
        server.serverId = sharedValues.getServerId();
        return server;
    }
}
