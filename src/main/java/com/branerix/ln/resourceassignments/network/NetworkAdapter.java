/*
 * Sends a BDERequest with HttpURLConnection on a background thread and turns the result into calls
 * on OnNetworkResponseCallbacks, plus alert dialogs. apiRequest checks connectivity first: when
 * offline it reports an error with a null response and shows a dialog; otherwise it starts an
 * ApiRequest task. The task fills its own BDEResponse in doInBackground. Then onPostExecute, on
 * the main thread, picks the success, certificate, empty-body, authorization or code-specific
 * error path; showErrorAlert handles the last. The stored context supplies strings, stored values
 * and dialogs, and it must be an Activity for the certificate path.
 */
package com.branerix.ln.resourceassignments.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.activities.BaseActivity;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

public class NetworkAdapter {

    /**
     * ACTION_TYPE and GET_ASSIGNMENTS_TYPE equal BDERequest.REQUEST_ACTION and
     * REQUEST_GET_ASSIGNMENTS, while GET_USER_INFO_TYPE differs from
     * BDERequest.REQUEST_GET_USER_DETAILS.
     */
    public static final String ACTION_TYPE = "assignmentsStartPauseFinish";
    public static final String GET_ASSIGNMENTS_TYPE = "getassignments";
    public static final String GET_USER_INFO_TYPE="getuserinfo";

    private Context context;

    public NetworkAdapter(Context context) {
        this.context = context;
    }

    /**
     * Callbacks may be null: the request still runs, but onPostExecute then reports nothing and
     * shows no error dialogs. When offline, onErrorCallback gets a null response, and the
     * no-network dialog appears whether or not callbacks were given.
     */
    public void apiRequest(final BDERequest request, final OnNetworkResponseCallbacks callbacks) {
        if (Utils.isNetworkAvailable(context)) {
            // The thread-pool executor lets several requests run at once instead of queueing on
            // AsyncTask's default serial executor.
            new ApiRequest(request, callbacks).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (callbacks != null) {
                Utils.trackLogThread("response failed  ");
                callbacks.onErrorCallback(request, null);
            }
            // A null second title leaves only the OK button, and the empty listener means OK just
            // dismisses the dialog.
            showAlert(context, "", context.getString(R.string.networkConnectionError), context.getString(R.string.ok), null, null, new BaseActivity.AlertDialogClickListener() {
                @Override
                public void onDialogButtonClick(boolean isOk) {
                }

                @Override
                public void onDialogButtonNegativeClick(boolean isOk) {

                }

                @Override
                public void OnDialogClick(int which) {

                }
            });
        }
    }

    public class ApiRequest extends AsyncTask<Void, Void, Void> {
        /**
         * Set only by the SSLHandshakeException catch and read in onPostExecute, which AsyncTask
         * runs after doInBackground, so the background write is seen.
         */
        boolean isSSLHandshakeException = false;
        private OnNetworkResponseCallbacks onNetworkResponseCallbacks;
        private final BDERequest bdeRequest;
        /**
         * One response object per request, so requests running at the same time, or one after a
         * success, never share a status or body.
         */
        private final BDEResponse bdeResponse;

        private ApiRequest(BDERequest bdeRequest, OnNetworkResponseCallbacks onNetworkResponseCallbacks) {
            this.onNetworkResponseCallbacks = onNetworkResponseCallbacks;
            this.bdeRequest = bdeRequest;
            bdeResponse = new BDEResponse();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A null or malformed requestURL throws here and is caught below. The response is
                // left at code 0 with a null body, which onPostExecute routes to onNullResponse.
                URL url = new URL(bdeRequest.requestURL);

                HttpURLConnection httpURLConnection =
                        (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod(bdeRequest.requestMethod);
                httpURLConnection.addRequestProperty("Authorization", "Bearer " + SharedValues.getInstance(context).getAccessToken());
                // Language tag built from the default locale: language en and country US give
                // en-US, and a locale with no country gives en-.
                httpURLConnection.addRequestProperty("inforCurrentLanguage", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                httpURLConnection.addRequestProperty("Content-Type", bdeRequest.requestContentType);
                httpURLConnection.addRequestProperty("Accept", bdeRequest.acceptContentType);

                // The access token is kept out of the log
                Map<String, List<String>> loggedProperties = new HashMap<>(httpURLConnection.getRequestProperties());
                loggedProperties.remove("Authorization");
                Utils.trackLogThread("Request properties - " + loggedProperties.toString());
                Utils.trackLogThread("Requested Url - " + url);
                Utils.trackLogThread("Request method - " + bdeRequest.requestType);

                // setDoOutput must come before getOutputStream, and opening the output stream
                // connects, so every header has to be set above this point. getBytes uses the
                // platform charset, which is UTF-8 on Android.
                if (!TextUtils.isEmpty(bdeRequest.requestBody)) {
                    httpURLConnection.setDoOutput(true);
                    DataOutputStream requestStream = new DataOutputStream(httpURLConnection.getOutputStream());
                    requestStream.write(bdeRequest.requestBody.getBytes());
                    requestStream.flush();
                    requestStream.close();
                    Utils.trackLogThread("request body -    " + bdeRequest.requestBody);
                }

                // A 2xx code counts as success and its body is read from the input stream. Any
                // other code is read from the error stream, which HttpURLConnection returns as
                // null when the server sent no body. isSuccess is set before the body is read, so
                // a read failure after a 2xx still reaches onSuccess, with a null body.
                if (httpURLConnection.getResponseCode() >= 200 && httpURLConnection.getResponseCode() < 300) {

                    bdeResponse.isSuccess = true;
                    bdeResponse.code = httpURLConnection.getResponseCode();
                    bdeResponse.response = Utils.getStringFromStream(httpURLConnection.getInputStream());
                } else {
                    bdeResponse.isSuccess = false;
                    bdeResponse.code = httpURLConnection.getResponseCode();
                    bdeResponse.response = Utils.getStringFromStream(httpURLConnection.getErrorStream());
                }
            } catch (SSLHandshakeException e) {
                isSSLHandshakeException = true;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (onNetworkResponseCallbacks != null) {
                if (bdeResponse.isSuccess) {
                    onNetworkResponseCallbacks.onSuccess(bdeRequest, bdeResponse);
                    Utils.trackLogThread("success response   " + bdeResponse.code);
                } else {
                    Utils.trackLogThread("error onPostExecute: Code&Resp " + bdeResponse.code + " " + bdeResponse.response);
                    // The certificate case is checked first because its response has no body and
                    // would otherwise go to onNullResponse. The caller gets onErrorCallback before
                    // the warning dialog opens.
                    if (isSSLHandshakeException) {
                        onNetworkResponseCallbacks.onErrorCallback(bdeRequest, bdeResponse);
                        Utils.trackLogThread("ssl Error   " + bdeResponse.code);
                        handleSSLHandshakeException();
                        return;
                    }
                    // An empty body is checked before the status, so a 401 with no body reaches
                    // onNullResponse, not onAuthorizationFailed.
                    if (TextUtils.isEmpty(bdeResponse.response)) {
                        onNetworkResponseCallbacks.onNullResponse(bdeRequest, bdeResponse);
                        return;
                    }
                    if (bdeResponse.code == 401) {
                        onNetworkResponseCallbacks.onAuthorizationFailed(bdeRequest, bdeResponse);
                    } else if (bdeResponse.code == 400) {
                        // A 400 counts as an authorization failure only when no access token is
                        // stored; with a token it is shown like any other error.
                        if (TextUtils.isEmpty(SharedValues.getInstance(context).getAccessToken())) {
                            onNetworkResponseCallbacks.onAuthorizationFailed(bdeRequest, bdeResponse);
                        } else {
                            showErrorAlert(bdeRequest, bdeResponse, onNetworkResponseCallbacks);
                        }
                    } else {
                        showErrorAlert(bdeRequest, bdeResponse, onNetworkResponseCallbacks);
                    }
                }
            }
        }
    }


    /**
     * Shows a dialog chosen by status code, then calls onErrorCallback. The exception is a code
     * with no case here whose body yields no error message: that calls onNullResponse and returns
     * without onErrorCallback. Code 500 and unlisted codes take their text from the body through
     * XMLParser, and 504 and 408 share the timeout text.
     */
    private void showErrorAlert(BDERequest bdeRequest, BDEResponse bdeResponse, OnNetworkResponseCallbacks onNetworkResponseCallbacks) {
        String errorMessage = "";
        Utils.trackLogThread("error response code           " + bdeResponse.code);
        switch (bdeResponse.code) {
            case 503:
                showAlert(context, "", context.getString(R.string.serverUnavailable), context.getString(R.string.ok), null, null, null);
                break;
            case 504:
                showAlert(context, "", context.getString(R.string.errorTimeout), context.getString(R.string.ok), null, null, null);
                break;
            case 500:
                errorMessage = XMLParser.getInstance(context).getErrorMessage(bdeResponse.response);
                if (TextUtils.isEmpty(errorMessage)) {
                    String internalError = context.getString(R.string.internalServer);
                    showAlert(context, "", internalError, context.getString(R.string.ok), null, null, null);
                } else {
                    String createConnectionError = "createManagedConnection failed";
                    // This message, in any letter case, opens CreateManagedFailedLogActivity
                    // instead of a dialog, and onErrorCallback is still called afterwards.
                    if (errorMessage.equalsIgnoreCase(createConnectionError)) {
                        context.startActivity(new Intent(context, CreateManagedFailedLogActivity.class));
                    } else {
                        showAlert(context, "", errorMessage, context.getString(R.string.ok), null, null, null);
                    }

                }
                break;
            case 403:
                showAlert(context, "", context.getString(R.string.forbiddenAccess), context.getString(R.string.ok), null, null, null);
                break;
            case 404:
                showAlert(context, "", context.getString(R.string.serviceNotFound), context.getString(R.string.ok), null, null, null);
                break;
            case 408:
                showAlert(context, "", context.getString(R.string.errorTimeout), context.getString(R.string.ok), null, null, null);
                break;
            default:
                errorMessage = XMLParser.getInstance(context).getErrorMessage(bdeResponse.response);
                if (TextUtils.isEmpty(errorMessage)) {
                    onNetworkResponseCallbacks.onNullResponse(bdeRequest, bdeResponse);
                    return;
                } else {
                    showAlert(context, "", errorMessage, context.getString(R.string.ok), null, null, null);
                }
        }
        onNetworkResponseCallbacks.onErrorCallback(bdeRequest, bdeResponse);
    }

    /**
     * Builds a dialog that the back button and outside taps cannot close, so only its buttons
     * dismiss it. The positive button is always added and passes true to the listener. A negative
     * button is added only when rightButtonTitle is non-empty, and an empty title or message is
     * left off.
     */
    private void showAlert(Context context, String mainTitle, String message, String leftButtonTitle, String rightButtonTitle, String thirdButtonTitle, final BaseActivity.AlertDialogClickListener alertDialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(mainTitle))
            builder.setTitle(mainTitle);
        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(leftButtonTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (alertDialogListener != null) {
                    alertDialogListener.onDialogButtonClick(true);
                }
                dialog.dismiss();
            }
        });

        if (!TextUtils.isEmpty(rightButtonTitle)) {
            builder.setNegativeButton(rightButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (alertDialogListener != null) {
                        alertDialogListener.onDialogButtonNegativeClick(true);
                    }
                    dialog.dismiss();
                }
            });
        }

        builder.show();
    }

    /**
     * Warning with only an OK button, since the empty second title adds no negative button. OK
     * calls finishAffinity on context cast to Activity, so a non-Activity context throws
     * ClassCastException here.
     */
    public void handleSSLHandshakeException() {
        showAlert(context, context.getString(R.string.warning), context.getString(R.string.certificateIssue), context.getString(R.string.ok), "", "", new BaseActivity.AlertDialogClickListener() {
            @Override
            public void onDialogButtonClick(boolean isOk) {
                if (isOk) {
                    ((Activity) context).finishAffinity();
                }
            }

            @Override
            public void onDialogButtonNegativeClick(boolean isOk) {

            }

            @Override
            public void OnDialogClick(int which) {

            }

        });
    }
}
