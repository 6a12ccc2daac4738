// Stand-in for the maker's authentication SDK (com.branerix.authentication), which cannot be had
// here. A plain sign-in stand-in: it issues random tokens for whatever server is saved and never
// contacts anything (no browser, no token endpoint).
package com.branerix.authentication;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.authentication.listeners.AuthenticationLogoutListener;

import java.util.UUID;

/**
 * How to sign in:
 * <pre>
 * AuthenticationManager.getInstance(activity).authenticate(activity, privateMode, new AuthenticationListener() {
 *     public void onAuthenticationCompletedSuccessfully(Context c, String accessToken, String refreshToken, String idToken) {
 *         SharedValues.getInstance(c).saveToken(accessToken, refreshToken, idToken); ... }
 *     public void onProgress(boolean inProgress) { }
 *     public void onAuthenticationCancelled(Context c) { }
 *     public void onAuthenticationCancelled(Context c, String error) { }
 *     public void onAuthenticationFailedWithError(Context c, String error) { }
 * });
 * </pre>
 * authenticate always succeeds: it posts onAuthenticationCompletedSuccessfully(activity, access,
 * refresh, id) to the main looper with three fresh random (UUID) tokens; nothing is called before
 * it returns (under Robolectric, idle the main looper). onProgress is never called. privateMode
 * marks the session as private until clearAll or the next non-private sign-in. The manager keeps
 * no tokens: callers store them (SharedValues).
 * <p>
 * requestForNewTokenFromRefreshToken fails (onAuthenticationFailedWithError) for an empty refresh
 * token and otherwise issues fresh tokens the same way. logoutFromCurrentSession reports
 * onLogoutFailedWithError for an empty refresh token and onLogoutSuccessfully otherwise. Every
 * callback is posted to the main looper. The private-session mark lives in the manager's own
 * preferences file, so it survives a restart of the app, as a stored session would.
 */
public class AuthenticationManager {

    private static final String PREFS = "authentication_stand_in";
    private static final String KEY_PRIVATE = "private_session";

    private static AuthenticationManager instance;

    private AuthenticationManager() {
    }

    public static synchronized AuthenticationManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthenticationManager();
        }
        return instance;
    }

    /** Signs in (see the class comment); privateMode asks for a private session. */
    public void authenticate(final Activity activity, boolean privateMode, final AuthenticationListener listener) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_PRIVATE, privateMode).apply();
        issueTokens(activity, listener);
    }

    public void requestForNewTokenFromRefreshToken(final Activity activity, String refreshToken, final AuthenticationListener listener) {
        if (TextUtils.isEmpty(refreshToken)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthenticationFailedWithError(activity, "No refresh token");
                }
            });
            return;
        }
        issueTokens(activity, listener);
    }

    public void logoutFromCurrentSession(final Activity activity, final String refreshToken, final AuthenticationLogoutListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(refreshToken)) {
                    listener.onLogoutFailedWithError(activity, "No session to log out of");
                } else {
                    listener.onLogoutSuccessfully(activity);
                }
            }
        });
    }

    /** True when the current session was signed in with privateMode. */
    public boolean isPrivateModeAuthentication(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PRIVATE, false);
    }

    /** Forgets the private session. */
    public void clearAll(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private void issueTokens(final Context context, final AuthenticationListener listener) {
        final String accessToken = UUID.randomUUID().toString();
        final String refreshToken = UUID.randomUUID().toString();
        final String idToken = UUID.randomUUID().toString();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthenticationCompletedSuccessfully(context, accessToken, refreshToken, idToken);
            }
        });
    }
}
