package com.branerix.android.commonui.serversettings.data;

import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * A server shown and edited by the server settings screens. Declared in Java so that the getter
 * names the app's Server overrides (getID, getURL, isMDMServer...) and the property names the
 * Kotlin callers read (id, url, isMDMServer, qrCodeString) both hold.
 */
public interface CUIIServer extends Parcelable {

    String getID();

    String getName();

    String getOAuthURL();

    String getTenant();

    String getURL();

    boolean isMDMServer();

    boolean isSelected();

    /**
     * @return the text encoded in this server's QR code, or null when it cannot be shared
     */
    @Nullable
    String getQRCodeString();

    boolean supportsClearingData();
}
