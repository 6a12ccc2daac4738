// Stand-in for the maker's authentication SDK (com.branerix.authentication), which cannot be had
// here: the outcome of a logout, as MainActivity implements it.
package com.branerix.authentication.listeners;

import android.content.Context;

public interface AuthenticationLogoutListener {

    void onLogoutSuccessfully(Context context);

    void onLogoutFailedWithError(Context context, String errorDetails);
}
