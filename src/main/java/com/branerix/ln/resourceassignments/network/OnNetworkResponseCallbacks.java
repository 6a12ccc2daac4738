/*
 * Receives a request's outcome. NetworkAdapter calls onSuccess, onErrorCallback, onNullResponse
 * and onAuthorizationFailed on the main thread, except the offline onErrorCallback. That call runs
 * on apiRequest's calling thread with a null response.
 */
package com.branerix.ln.resourceassignments.network;

import java.security.cert.X509Certificate;

public interface OnNetworkResponseCallbacks {
    void onSuccess(BDERequest bdeRequest, BDEResponse bdeResponse);
    void onErrorCallback(BDERequest bdeRequest,BDEResponse bdeResponse);
    void onNullResponse(BDERequest bdeRequest,BDEResponse bdeResponse);
    void onAuthorizationFailed(BDERequest bdeRequest,BDEResponse bdeResponse);
    void onCertAllow(BDERequest request, BDEResponse response, X509Certificate cert);
    void onServerNotTrusted(BDERequest request, BDEResponse response, X509Certificate cert);

}
