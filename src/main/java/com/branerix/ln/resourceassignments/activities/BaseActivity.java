/*
 * Base activity for the app's screens, bundling shared UI and support plumbing. It offers a
 * reusable progress dialog that cannot be cancelled, confirm and single-choice alerts, and error
 * alerts chosen by HTTP status. It refreshes the access token and sends the user back to
 * SplashActivity when that fails. While the stored debug flag is on, onResume shows a persistent
 * snackbar whose stop action dumps logcat, encrypts it into the files directory and shares it by
 * email through a FileProvider URI, clearing the flag. onResume also deletes the shared hours rows
 * when the hours app is absent, and a night-mode change recreates the activity.
 */
package com.branerix.ln.resourceassignments.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.datasharing.SharingToHoursProvider;
import com.branerix.ln.resourceassignments.models.Dependency;
import com.branerix.ln.resourceassignments.network.OnTokenRefresh;
import com.branerix.ln.resourceassignments.properties.RAConstants;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.EncryptionUtils;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Implements RAConstants so constants such as REQUEST_CODE_PERMISSION_STORAGE can be used
 * unqualified.
 */
public class BaseActivity extends AppCompatActivity implements RAConstants {

    /**
     * Built on the first showProgress call and reused, so every show and dismiss acts on the same
     * instance.
     */
    private Dialog dialog;
    /**
     * Kept so dismissLogLayout can remove it; replaced each time showLogLayout runs.
     */
    private Snackbar snackbar;
    /**
     * Used both to write the encrypted log and to build the FileProvider URI in sendEmail, so the
     * two paths must stay the same.
     */
    static final String LOGFILENAME = "com.branerix.LN.ResourceAssignments_logcat.txt";

    /**
     * Unlike dismissProgress, this is not posted to the UI thread, so the caller must already be
     * on it. The dialog cannot be cancelled by the user, so only dismissProgress hides it.
     * Exceptions from showing are printed and ignored.
     */
    public void showProgress() {
        Utils.trackLogThread("progress started  ");
        try {
            // Only the first call builds the dialog; later calls show the existing one again.
            if (dialog == null) {
                dialog = new Dialog(this, R.style.Theme_Transparent);
                dialog.setContentView(R.layout.progress_bar_layout);
                dialog.setCancelable(false);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is always dismissed on the UI thread.
                try {
                    Utils.trackLogThread("progress dismissed  ");

                    // Does nothing when showProgress has never run, because dialog is still null.
                    if (dialog != null)
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public String getAssignmentsUrl() {
        return SharedValues.getInstance(this).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(this).getTenantId() + "/LN/c4ws/services/ResourceAssignment_WT";
    }

    /**
     * Passes is_private=true to SplashActivity and finishes only this activity, so the rest of the
     * back stack stays.
     */
    void launchLoginPrivate() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("is_private", true);
        startActivity(intent);
        finish();
    }

    /**
     * Finishes this activity and the ones below it in the task before starting SplashActivity, so
     * Back cannot return to the old screens.
     */
    void launchLogin() {
        finishAffinity();
        startActivity(new Intent(this,
                SplashActivity.class));
    }

    /**
     * Detects the hours app by asking for its launch intent; an absent package gives null and so
     * false, and any exception also yields false.
     */
    boolean isHoursAppExists() {
        try {
            return getPackageManager().getLaunchIntentForPackage("com.branerix.LN.HoursRegistration") != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Exchanges the stored refresh token for new tokens. On success all three tokens are saved
     * before the callback, so code in onTokenReceived already reads the new access token.
     */
    public void refreshAccessToken(final OnTokenRefresh onTokenRefresh) {
        Utils.trackLogThread("refresh access token...");

        AuthenticationManager.getInstance(BaseActivity.this).requestForNewTokenFromRefreshToken(
                BaseActivity.this, SharedValues.getInstance(this).getRefreshToken(), new AuthenticationListener() {
                    @Override
                    public void onAuthenticationCompletedSuccessfully(Context context,
                                                                      String accessToken,
                                                                      String refreshToken,
                                                                      String idToken) {
                        Utils.trackLogThread("Authentication success");
                        SharedValues.getInstance(context).saveToken(accessToken, refreshToken, idToken);

                        if (onTokenRefresh != null)
                            onTokenRefresh.onTokenReceived();
                    }

                    @Override
                    public void onProgress(boolean inProgress) {

                    }

                    @Override
                    public void onAuthenticationCancelled(Context context) {
                        Utils.trackLogThread("Authentication cancelled ");
                        // Both cancellation paths and the failure path act alike: with a callback
                        // they report failure and then reset to login, and with a null callback
                        // they only log.
                        if (onTokenRefresh != null) {
                            onTokenRefresh.onTokenReceiveFailed();
                            launchLogin();
                        }
                    }

                    @Override
                    public void onAuthenticationCancelled(Context context, String error) {
                        Utils.trackLogThread("Authentication cancelled with error " + error);
                        if (onTokenRefresh != null) {
                            onTokenRefresh.onTokenReceiveFailed();
                            launchLogin();
                        }
                    }

                    @Override
                    public void onAuthenticationFailedWithError(Context context, String error) {
                        Utils.trackLogThread("Authentication failed  with error " + error);
                        if (onTokenRefresh != null) {
                            onTokenRefresh.onTokenReceiveFailed();
                            launchLogin();
                        }
                    }
                });
    }


    /**
     * Shows an indefinite snackbar anchored to rootLayout, so the current layout needs a view with
     * that id. Its action calls the given listener, or sends the log email when the listener is
     * null, as onResume passes it.
     */
    protected void showLogLayout(final OnDebugStoppedListener onDebugStoppedListener) {
        Utils.trackLogThread("log layout started");

        snackbar = Snackbar
                .make(findViewById(R.id.rootLayout), "", Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.stopDebug, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onDebugStoppedListener != null)
                            onDebugStoppedListener.onDebugStopped();
                        else
                            sendEmail();
                    }
                })
                .addCallback(new Snackbar.Callback() {

                    // On dismissal the bottom margin of rootLayout is set back to zero, undoing
                    // onShown.
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);

                        View contentView = findViewById(R.id.rootLayout);

                        // Only a RelativeLayout, LinearLayout or ScrollView root is adjusted, and
                        // its layout params must be FrameLayout.LayoutParams or the cast throws.
                        if (contentView instanceof RelativeLayout) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            contentView.setLayoutParams(params);
                        } else if (contentView instanceof LinearLayout) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            contentView.setLayoutParams(params);
                        } else if (contentView instanceof ScrollView) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            contentView.setLayoutParams(params);

                        }
                    }

                    // While the bar is visible, its height becomes the bottom margin of rootLayout
                    // so the content stays above it; for example, a 48 px bar gives a 48 px
                    // margin.
                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);

                        View contentView = findViewById(R.id.rootLayout);

                        if (contentView instanceof RelativeLayout) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                            params.setMargins(0, 0, 0, snackbar.getView().getHeight());
                            contentView.setLayoutParams(params);
                        } else if (contentView instanceof LinearLayout) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                            params.setMargins(0, 0, 0, snackbar.getView().getHeight());
                            contentView.setLayoutParams(params);
                        } else if (contentView instanceof ScrollView) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                            params.setMargins(0, 0, 0, snackbar.getView().getHeight());
                            contentView.setLayoutParams(params);

                        }
                    }
                });

        // The message text is empty, so only the coloured bar and the white action text show.
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_snack_bar));
        snackbar.setActionTextColor(ContextCompat.getColor(this, android.R.color.white));
        snackbar.show();
    }

    /**
     * Does nothing when no snackbar has been created yet.
     */
    protected void dismissLogLayout() {
        if (snackbar != null)
            snackbar.dismiss();
    }

    /**
     * This method is used to create debug log. The logcat output is encrypted and written to the app's files directory.
     */
    void createLogFile() {
        InputStream inputStream = null;
        try {
            Utils.trackLogThread("log file creation started");
            // logcat -d dumps the current buffer and exits, so the read loop ends at end of stream
            // instead of blocking.
            String[] cmd = new String[]{"logcat", "-d"};
            inputStream = Runtime.getRuntime().exec(cmd).getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder log = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                log.append(line).append("\n");
            }

            // The whole log is held in memory and encrypted as one string before it is written.
            String encryptedLog = EncryptionUtils.encrypt(log.toString());

            // FileOutputStream is not in append mode, so each call replaces the earlier log.
            File file = new File(getFilesDir(), LOGFILENAME);

            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file));
            out.write(encryptedLog);
            out.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Failures in reading, encrypting or writing are printed and swallowed above, so
            // callers cannot tell whether the file was written.
            if(inputStream!=null)
                try {
                    inputStream.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
        }
    }

    /**
     * Writes a fresh log first so the attachment is current, then clears the debug flag so the
     * next onResume removes the debug snackbar.
     */
    public void sendEmail() {

        try {
            createLogFile();

            SharedValues.getInstance(this).setDebugEnabled(false);

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{"app-support@support.example"});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.appName) + " Debug Log - Android");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "Version Name : 2024.04.01\n\nVersion Code : 5951\n\n" + "Application ID : com.branerix.LN.ResourceAssignments");

            // The authority must match the app's declared FileProvider and the file must sit under
            // a path it exposes, otherwise getUriForFile throws and the catch drops the share.
            Uri logFileUri = FileProvider.getUriForFile(BaseActivity.this, "com.branerix.LN.ResourceAssignments.file.provider", new File(getFilesDir(), LOGFILENAME));
            intent.putExtra(Intent.EXTRA_STREAM, logFileUri);

            // A chooser lets the user pick which app sends the message.
            startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled and always has a positive button. A null or empty
     * title or message is left out, and the negative button appears only when its text is
     * non-empty. Each button reports to the listener, when there is one, before closing.
     * Exceptions from building or showing are printed and swallowed.
     */
    public void showAlert(final Context context, String title, String message, String positiveBtnText, String negativeBtnText, final AlertDialogClickListener alertDialogListener) {
        Utils.trackLogThread("Start");
        try {
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(context, R.style.RightJustifyTheme);

            if (!TextUtils.isEmpty(title))
                alertDialogBuilder.setTitle(title);

            if (!TextUtils.isEmpty(message))
                alertDialogBuilder.setMessage(message);

            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (alertDialogListener != null)
                        alertDialogListener.onDialogButtonClick(true);
                    dialog.dismiss();
                }
            });

            if (!TextUtils.isEmpty(negativeBtnText))
                alertDialogBuilder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogListener != null)
                            alertDialogListener.onDialogButtonNegativeClick(true);

                        dialog.dismiss();
                    }
                });

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.trackLogThread("End");
    }

    /**
     * Shows a list with checkedItem preselected (AlertDialog takes -1 for none). Tapping any row
     * reports its index through OnDialogClick and closes the dialog at once, with no confirm step.
     * Unlike the other overload, exceptions here are not caught.
     */
    public void showAlert(final Context context, String title, String message, String negativeBtnText, ListAdapter listAdapter, int checkedItem, final AlertDialogClickListener alertDialogListener) {
        Utils.trackLogThread("Start");
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(context);

        if (!TextUtils.isEmpty(title))
            alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setSingleChoiceItems(listAdapter, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (alertDialogListener != null)
                    alertDialogListener.OnDialogClick(which);
                dialog.dismiss();
            }
        });

        if (!TextUtils.isEmpty(negativeBtnText))
            alertDialogBuilder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (alertDialogListener != null)
                        alertDialogListener.onDialogButtonNegativeClick(true);
                    dialog.dismiss();
                }
            });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Utils.trackLogThread("End");
    }

    /**
     * Callback for the debug snackbar's stop action; when none is given, the action sends the log
     * email instead.
     */
    public interface OnDebugStoppedListener {
        public void onDebugStopped();
    }

    /**
     * Maps an HTTP status to a one-button alert: 404 shows service not found, 408 and 504 show a
     * timeout, and any other code shows the undetermined-error title with the code, e.g. 500 shows
     * "<status> : 500".
     */
    public void showErrorAlert(int responseCode) {

        switch (responseCode) {

            case 404:
                showAlert(BaseActivity.this, "",
                        getString(R.string.serviceNotFound),
                        getString(R.string.ok),
                        null, null);
                break;

            case 408:
            case 504:
                showAlert(BaseActivity.this, "",
                        getString(R.string.errorTimeout),
                        getString(R.string.ok),
                        null, null);
                break;

            default:
                showAlert(BaseActivity.this,
                        getString(R.string.undeterminedError),
                        getString(R.string.status) + " : " + responseCode,
                        getString(R.string.ok),
                        null, null);
        }
    }

    /**
     * Android 13 and later never grant the storage permission, and the log in the app's files
     * needs none, so there it counts as granted.
     */
    boolean isLogStorageGranted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Offers to send the debug log. OK sends at once when storage counts as granted; otherwise it
     * asks for permission and onRequestPermissionsResult sends after a grant. Cancel and list
     * clicks do nothing.
     */
    public void showSendLogAlert() {
        showAlert(BaseActivity.this, "",
                getString(R.string.serverNotFound),
                getString(R.string.sendLog),
                getString(R.string.cancel),
                new AlertDialogClickListener() {
                    @Override
                    public void onDialogButtonClick(boolean isOkButton) {
                        if (isOkButton) {
                            // The request code must match the check in onRequestPermissionsResult.
                            if (!isLogStorageGranted())
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_STORAGE);
                            else
                                sendEmail();
                        }
                    }

                    @Override
                    public void onDialogButtonNegativeClick(boolean isOkButton) {

                    }

                    @Override
                    public void OnDialogClick(int position) {

                    }
                });
    }

    /**
     * Sends the log only for the storage request code and only when the first result is a grant; a
     * denial or an empty result from an interrupted request does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Utils.trackLogThread("request permissionrequest code    " + requestCode);
        if (requestCode == REQUEST_CODE_PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                sendEmail();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs on every return to the screen, so the debug snackbar follows the stored flag: shown
     * when it is on, removed when it is off.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (SharedValues.getInstance(this).isDebugEnabled())
            showLogLayout(null);
        else
            dismissLogLayout();


        // When the hours app is not installed, the sharing provider's rows are removed through its
        // delete URI; the count is only logged.
        if (!isHoursAppExists()) {
            int deletedRows = getContentResolver().delete(SharingToHoursProvider.CONTENT_URI_DELETE, null, null);
            Utils.trackLogThread(deletedRows + " rows deleted");
        }
    }

    /**
     * Callback for both showAlert overloads. Each button method always receives true, so which
     * method is called tells which button was pressed.
     */
    public interface AlertDialogClickListener {
        public void onDialogButtonClick(boolean isOkButtonClick);

        void onDialogButtonNegativeClick(boolean isOkButtonClick);

        void OnDialogClick(int position);
    }

    /**
     * Reads one library per line from the dependencies.txt asset. A line with fewer than three
     * fields throws; the catch ends the loop, so the list keeps only the earlier lines. A missing
     * asset returns an empty list.
     */
    public ArrayList<Dependency> getDependencies() {

        ArrayList<Dependency> list = new ArrayList<>();
        InputStream inputStream = null;

        try {
            inputStream = getAssets().open("dependencies.txt");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                Dependency dependency = new Dependency();
                // Only the line's outer whitespace is trimmed, and fields after the third are
                // ignored; for example, "lib*1.0*url" gives name lib, version 1.0 and licence URL
                // "url".
                String[] array = line.trim().split("\\*");
                dependency.libName = array[0];
                dependency.libVersion = array[1];
                dependency.libLicenseUrl = array[2];

                list.add(dependency);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        Utils.trackLogThread(" list of licenses - " + list.size());
        return list;
    }

    /**
     * Runs only for configuration changes the activity handles itself. When the new night mode is
     * definitely on or off, the activity is recreated so day or night resources reload; an
     * undefined night mode does not recreate it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int nightModeFlags = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;

        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO || nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            recreate();
        }
    }
}
