// Stand-in for the maker's authentication SDK (com.branerix.authentication), which cannot be had
// here: the outcome of a sign-in or token refresh, as BaseActivity's listener implements it.
package com.branerix.authentication.listeners;

import android.content.Context;

public interface AuthenticationListener {

    void onAuthenticationCompletedSuccessfully(Context context, String accessToken, String refreshToken, String idToken);

    void onProgress(boolean inProgress);

    void onAuthenticationCancelled(Context context);

    void onAuthenticationCancelled(Context context, String error);

    void onAuthenticationFailedWithError(Context context, String error);
}
