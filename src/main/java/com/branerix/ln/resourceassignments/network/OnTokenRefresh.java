/*
 * Listener with one method for a received token and one for a failed attempt.
 */
package com.branerix.ln.resourceassignments.network;

public interface OnTokenRefresh {

    void onTokenReceived();

    void onTokenReceiveFailed();
}
