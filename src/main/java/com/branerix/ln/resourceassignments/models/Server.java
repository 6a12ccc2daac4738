package com.branerix.ln.resourceassignments.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.branerix.android.commonui.serversettings.data.CUIIServer;

import java.util.Objects;
import java.util.UUID;

/**
 * POJO class represents the server data and necessary settings.
 */
public final class Server implements CUIIServer {

    public String scopes;
    public String serverId;
    public String serverName;
    public String serverURL;
    public String oAuthURL;
    public String environmentVariable;
    public String clientID;
    public String clientSecret;
    public String baseUrlIonGateway;
    public String baseUrlAuthorization;
    public String authorizationPath;
    public String tokenPath;
    public String revokePath;
    public String callbackUrl;
    public String tenantId;
    public String qrAppAuthVersion;
    public boolean mdmServer;
    public boolean selected;


    /**
     * Each construction gets a fresh random serverId, so two servers built from identical
     * arguments are never equal.
     */
    public Server(String name, String url, String host, String tenant, boolean isMDM, boolean isSelected) {
        this.serverName = name;
        this.serverURL = url;
        this.oAuthURL = host;
        this.tenantId = tenant;
        // Identity for equals and hashCode comes only from this id, not from the name, URL or
        // tenant.
        serverId = UUID.randomUUID().toString();
        this.mdmServer = isMDM;
        this.selected = isSelected;
    }

    public Server() {
        // Same rule as the full constructor: a new random id for every instance.
        serverId = UUID.randomUUID().toString();
    }

    /**
     * Get the human readable name of this server.
     *
     * @return the name
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * To set the name for this server.
     *
     * @param serverName the human readable name to
     *                         set.
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Gets the base URL to this server.
     *
     * @return the server URL
     */
    public String getServerURL() {
        return serverURL;
    }

    /**
     * Sets the server URL.
     *
     * @param serverURL the server URL to set
     */
    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    /**
     * To set this server selected.
     *
     * @param selected the selection state for this server.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getID() {
        return serverId;
    }

    @Override
    public String getName() {
        return serverName;
    }

    @Override
    public String getOAuthURL() {
        return oAuthURL;
    }

    @Override
    public String getTenant() {
        return tenantId;
    }

    @Override
    public String getURL() {
        return serverURL;
    }

    @Override
    public boolean isMDMServer() {
        return mdmServer;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public Server(Parcel in) {
    }

    public static final Creator<Server> CREATOR = new Creator<Server>() {
        @Override
        public Server createFromParcel(Parcel in) {
            return new Server(in);
        }

        @Override
        public Server[] newArray(int size) {
            return new Server[size];
        }
    };

    /**
     * Equality depends only on serverId; a null argument or any other type gives false through the
     * instanceof check.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Server)) {
            return false;
        }
        Server other = (Server) o;
        return this.serverId.equals(other.serverId);
    }

    @Override
    public String getQRCodeString() {
        return null;
    }

    /**
     * Kept in step with equals so that equal servers hash alike in sets and map keys.
     */
    @Override
    public int hashCode() {
        return serverId.hashCode();
    }

    /**
     * To check whether this Server contains the same server information as the other server.
     * Fields that are null on both sides count as equal.
     *
     * @param other the Server for comparing
     * @return the comparison result
     */
    public boolean compareWithServer(Server other) {
        return Objects.equals(this.scopes, other.scopes)
                && Objects.equals(this.clientID, other.clientID)
                && Objects.equals(this.clientSecret, other.clientSecret)
                && Objects.equals(this.baseUrlIonGateway, other.baseUrlIonGateway)
                && Objects.equals(this.baseUrlAuthorization, other.baseUrlAuthorization)
                && Objects.equals(this.authorizationPath, other.authorizationPath)
                && Objects.equals(this.tokenPath, other.tokenPath)
                && Objects.equals(this.revokePath, other.revokePath)
                && Objects.equals(this.callbackUrl, other.callbackUrl)
                && Objects.equals(this.tenantId, other.tenantId)
                && Objects.equals(this.qrAppAuthVersion, other.qrAppAuthVersion)
                && Objects.equals(this.serverName, other.serverName)
                && Objects.equals(this.serverURL, other.serverURL)
                && this.mdmServer == other.mdmServer
                && Objects.equals(this.environmentVariable, other.environmentVariable);
    }

    /**
     * To check whether this CUIServer instance supports clearing client application data.  By default,
     * it should not support.
     *
     * @return whether this server supports clearing application data
     */
    @Override
    public boolean supportsClearingData() {
        // Always false for this class.
        return false ;
    }


    /**
     * Copies serverId instead of creating a new one, so the copy equals the original and shares
     * its hashCode.
     */
    public Server(Server other) {
        this.scopes = other.scopes;
        this.serverId = other.getID();
        this.serverName = other.getName();
        this.serverURL = other.getServerURL();
        this.oAuthURL = other.getOAuthURL();
        this.mdmServer = other.mdmServer;
        this.selected = other.isSelected();
        this.environmentVariable = other.environmentVariable;
        this.clientID = other.clientID;
        this.clientSecret = other.clientSecret;
        this.baseUrlIonGateway = other.baseUrlIonGateway;
        this.baseUrlAuthorization = other.baseUrlAuthorization;
        this.authorizationPath = other.authorizationPath;
        this.tokenPath = other.tokenPath;
        this.revokePath = other.revokePath;
        this.callbackUrl = other.callbackUrl;
        this.tenantId = other.tenantId;
        this.qrAppAuthVersion = other.qrAppAuthVersion;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
