/*
 * Runs the launcher screen. onCreate either hands off at once to MainActivity or builds the server
 * list and starts loading servers from the database. The repository's server list is observed as
 * LiveData, so every change to it, whether select, delete, undo, add, save or an MDM refetch,
 * redraws the rows through showServers. The add and detail dialogs share showDialogKeptOpen.
 * Sign-in passes isPrivateLogin to AuthenticationManager, saves the tokens and calls
 * launchMainActivity, which finishes this screen. The view-model and view fields stay null when
 * onCreate takes the fast path, so the two ManageConfigurations callbacks check for null first.
 */
package com.branerix.ln.resourceassignments.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.branerix.android.commonui.serversettings.CUIServerSettingsConfiguration;
import com.branerix.android.commonui.serversettings.CUIServerSettingsDetailFragmentArgs;
import com.branerix.android.commonui.serversettings.data.CUIIServer;
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository;
import com.branerix.android.commonui.serversettings.data.CUIServerData;
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.mdm.MDMConstants;
import com.branerix.ln.resourceassignments.mdm.MDMUtils;
import com.branerix.ln.resourceassignments.mdm.ManageConfigurations;
import com.branerix.ln.resourceassignments.models.Server;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.SettingsUtil;
import com.branerix.ln.resourceassignments.utils.Utils;
import com.branerix.ln.resourceassignments.viewmodels.ServerSettingsViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. A saved server with a stored access token goes straight to MainActivity; otherwise
 * it shows the servers (select, edit, delete with undo, add from the text of a QR code) and signs
 * in on the current one. "is_private" (after a logout) always shows the servers and asks for a
 * private-mode sign-in.
 */
public class SplashActivity extends BaseActivity implements ManageConfigurations.OnFetchServer {

    private ServerSettingsViewModel serverSettingsViewModel;
    private final List<CUIIServer> servers = new ArrayList<>();
    private LinearLayout serverListLayout;
    private TextView emptyView;
    private View addButton;
    private View signInButton;
    private boolean isPrivateLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the fast-path check so that a private login never skips the server list;
        // signIn later passes the same flag to authenticate.
        isPrivateLogin = getIntent().getBooleanExtra(KEY_EXTRA_IS_PRIVATE_LOGIN, false);
        SharedValues sharedValues = SharedValues.getInstance(this);

        // The fast path needs both saved preferences and a non-empty access token: saved
        // preferences with an empty token still show the list. Returning before setContentView
        // leaves every view and view-model field null.
        if (!isPrivateLogin && sharedValues.isSharedPreferencesSaved() && !TextUtils.isEmpty(sharedValues.getAccessToken())) {
            launchMainActivity();
            return;
        }

        setContentView(R.layout.activity_splash);
        serverListLayout = findViewById(R.id.splash_server_list);
        emptyView = findViewById(R.id.splash_empty);
        addButton = findViewById(R.id.splash_add);
        signInButton = findViewById(R.id.splash_sign_in);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The live MDM configuration is checked again: it alerts when custom servers are
                // not allowed.
                if (MDMUtils.isWorkProfileApp(SplashActivity.this) && MDMUtils.isServerConfigurationUnavailable(SplashActivity.this))
                    return;
                showAddServerDialog();
            }
        });
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        // ViewModelProvider keeps this view model scoped to the activity, so the repository it
        // exposes is the same one that every dialog and row click below uses.
        serverSettingsViewModel = new ViewModelProvider(this).get(ServerSettingsViewModel.class);
        // Bound to the activity lifecycle, so the list redraws for each emission while the screen
        // is started. Row clicks never touch the views themselves and rely on this re-emission.
        serverSettingsViewModel.getServerSettingsRepository().getServers().observe(this, new Observer<List<CUIIServer>>() {
            @Override
            public void onChanged(List<CUIIServer> list) {
                showServers(list);
            }
        });
        // Only starts the load; the rows appear when the observed list emits, not when this call
        // returns.
        serverSettingsViewModel.fetchServersFromDB();
        // Runs after addButton is assigned; before that its null guard would make it do nothing.
        checkAddButtonVisibility();
    }

    private CUIIServerSettingsRepository getRepository() {
        return serverSettingsViewModel.getServerSettingsRepository();
    }

    /**
     * One row per server: name, URL and the selected mark. Tap selects, the edit button opens the
     * detail, a long press deletes. Sign in needs a current server.
     */
    private void showServers(List<CUIIServer> list) {
        // The servers field mirrors the last emitted list so that deleteServer can find a row's
        // index. A null emission is treated as an empty list.
        servers.clear();
        if (list != null)
            servers.addAll(list);
        // Each emission rebuilds every row from scratch; without this the old rows would stay
        // under the new ones.
        serverListLayout.removeAllViews();
        boolean hasCurrentServer = false;

        for (final CUIIServer server : servers) {
            View row = getLayoutInflater().inflate(R.layout.server_list_item, serverListLayout, false);
            ((TextView) row.findViewById(R.id.server_name)).setText(server.getName());
            ((TextView) row.findViewById(R.id.server_url)).setText(server.getURL());
            ((RadioButton) row.findViewById(R.id.server_selected)).setChecked(server.isSelected());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only tells the repository which server is current; the radio marks and the
                    // Sign in button change when the repository republishes the list.
                    getRepository().setCurrentServer(server);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    deleteServer(server);
                    // Returning true consumes the long press, so the row's tap listener does not
                    // also select the server being deleted.
                    return true;
                }
            });
            // The detail view model never updates an MDM server, so those rows get no edit button.
            row.findViewById(R.id.server_edit).setVisibility(server.isMDMServer() ? View.GONE : View.VISIBLE);
            row.findViewById(R.id.server_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showServerDetail(server, false);
                }
            });
            serverListLayout.addView(row);
            // ORed over every row, e.g. with three servers where only the second is selected it
            // ends true. An empty list leaves it false, which disables Sign in below.
            hasCurrentServer |= server.isSelected();
        }
        emptyView.setVisibility(servers.isEmpty() ? View.VISIBLE : View.GONE);
        signInButton.setEnabled(hasCurrentServer);
        Utils.trackLogThread("servers shown: " + servers.size());
    }

    private void deleteServer(final CUIIServer server) {
        // Taken from the mirror before the deletion changes the list, so that undo can put the
        // server back at its old index. It is -1 if the server is not in the mirror.
        final int position = servers.indexOf(server);
        getRepository().deleteServers(server);
        Snackbar.make(findViewById(R.id.rootLayout), R.string.splash_server_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.splash_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the captured server and position, so an undo after later list
                        // changes still reinserts at the index the server had when it was deleted.
                        getRepository().undoServerDeletion(server, position);
                    }
                }).show();
    }

    /**
     * The user pastes the QR text; text the parser rejects keeps the dialog open with an error.
     */
    private void showAddServerDialog() {
        View view = getLayoutInflater().inflate(R.layout.server_add_dialog, null);
        final EditText jsonField = view.findViewById(R.id.server_json_field);
        showDialogKeptOpen(R.string.splash_add_server, view, R.string.splash_next, new DialogAction() {
            @Override
            public boolean done() {
                // A null result means the pasted text was rejected. Returning false keeps this
                // dialog open with the field error.
                Server server = SettingsUtil.parseJSONServerData(jsonField.getText().toString());
                if (server == null) {
                    jsonField.setError(getString(R.string.splash_invalid_server_data));
                    return false;
                }
                // Opens the detail as a new server and returns true, so the add dialog closes
                // while the detail dialog takes its place.
                showServerDetail(server, true);
                return true;
            }
        });
    }

    /**
     * Name and URL of a server, validated and saved by the common UI detail view model: a new
     * server is added (and made current), an existing one updated. Errors show on the fields and
     * keep the dialog open.
     */
    private void showServerDetail(CUIIServer server, boolean newServer) {
        // The same args object is handed to validateAndMaybeSaveServer on save, so the
        // new-or-existing choice made here decides whether saving adds or updates.
        final CUIServerSettingsDetailFragmentArgs args = new CUIServerSettingsDetailFragmentArgs(
                new CUIServerSettingsConfiguration(true), server, newServer);
        // Built with new rather than through ViewModelProvider, so each dialog gets its own
        // instance, sharing only the repository.
        final CUIServerSettingsDetailViewModel detailViewModel =
                new CUIServerSettingsDetailViewModel(getApplication(), args, getRepository());

        View view = getLayoutInflater().inflate(R.layout.server_detail_dialog, null);
        final EditText nameField = view.findViewById(R.id.server_name_field);
        final EditText urlField = view.findViewById(R.id.server_url_field);
        nameField.setText(server.getName());
        // The URL is taken from the view model, not from server.getURL(); the name comes straight
        // from the server.
        urlField.setText(detailViewModel.getServerURL());
        // The watchers feed each keystroke to the view model, which publishes the error LiveData
        // observed just below.
        nameField.addTextChangedListener(detailViewModel.getServerNameTextWatcher());
        urlField.addTextChangedListener(detailViewModel.getUrlTextWatcher());
        detailViewModel.getServerNameError().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                // A null error clears the field's error icon, so fixing the text removes the
                // message.
                nameField.setError(error);
            }
        });
        detailViewModel.getServerURLError().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                urlField.setError(error);
            }
        });

        showDialogKeptOpen(newServer ? R.string.splash_add_server : R.string.splash_server_details, view, R.string.splash_save,
                new DialogAction() {
                    @Override
                    public boolean done() {
                        // Built from the fields' current text at the moment of the click, not from
                        // the watchers' last value.
                        CUIServerData data = new CUIServerData(nameField.getText().toString(), urlField.getText().toString());
                        // The boolean result decides whether showDialogKeptOpen dismisses the
                        // dialog: false leaves it open with the field errors shown.
                        return detailViewModel.validateAndMaybeSaveServer(data, args);
                    }
                });
    }

    private interface DialogAction {
        /** @return true when the dialog may close. */
        boolean done();
    }

    /** A dialog whose positive button runs the action and stays open until the action is done. */
    private void showDialogKeptOpen(int titleRes, View view, int positiveRes, final DialogAction action) {
        // The positive button is created with a null listener and given its real listener in
        // onShow, because AlertDialog's own handler would dismiss the dialog on every click, even
        // a failed one.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.RightJustifyTheme)
                .setTitle(titleRes)
                .setView(view)
                .setPositiveButton(positiveRes, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton only returns the button once the dialog is shown, so the listener is
                // set in onShow rather than after create.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (action.done())
                            dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Refused on a rooted device when MDM asked for the check. Tokens are saved before MainActivity
     * starts; cancel or failure alerts and stays here.
     */
    private void signIn() {
        // Boolean.TRUE.equals treats a null ROOTED value as not rooted, so sign-in proceeds when
        // MDM never set it.
        if (Boolean.TRUE.equals(MDMConstants.ROOTED)) {
            showAlert(this, getString(R.string.MDM), getString(R.string.splash_rooted_device), getString(R.string.ok), null, null);
            return;
        }
        // Hidden again on success and in showSignInAlert; onProgress below is left empty, so those
        // are the only places that hide it.
        showProgress();
        AuthenticationManager.getInstance(this).authenticate(this, isPrivateLogin, new AuthenticationListener() {
            @Override
            public void onAuthenticationCompletedSuccessfully(Context context, String accessToken, String refreshToken, String idToken) {
                Utils.trackLogThread("Authentication success");
                dismissProgress();
                // Saved before launching, so MainActivity and the next start's onCreate find the
                // access token in SharedValues.
                SharedValues.getInstance(context).saveToken(accessToken, refreshToken, idToken);
                launchMainActivity();
            }

            @Override
            public void onProgress(boolean inProgress) {

            }

            @Override
            public void onAuthenticationCancelled(Context context) {
                // The cancel without a message always shows the generic cancelled text.
                showSignInAlert(getString(R.string.splash_sign_in_cancelled));
            }

            @Override
            public void onAuthenticationCancelled(Context context, String error) {
                // An empty or null error falls back to the generic cancelled text; otherwise the
                // provider's message is shown as it came.
                showSignInAlert(TextUtils.isEmpty(error) ? getString(R.string.splash_sign_in_cancelled) : error);
            }

            @Override
            public void onAuthenticationFailedWithError(Context context, String error) {
                // Same fallback as cancellation, but with the generic failure text.
                showSignInAlert(TextUtils.isEmpty(error) ? getString(R.string.splash_sign_in_failed) : error);
            }
        });
    }

    private void showSignInAlert(String message) {
        Utils.trackLogThread("Authentication not completed: " + message);
        dismissProgress();
        showAlert(this, getString(R.string.splash_sign_in), message, getString(R.string.ok), null, null);
    }

    private void launchMainActivity() {
        // finish follows startActivity, so Back from MainActivity does not return to this screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Called by ManageConfigurations after it changed the stored servers.
     */
    @Override
    public void fetchServers() {
        // Null when onCreate took the fast path and never built the list; the call then does
        // nothing.
        if (serverSettingsViewModel == null)
            return;
        // The held data is reset before the reload, so the next emission reflects the database as
        // ManageConfigurations left it.
        serverSettingsViewModel.resetServersData();
        serverSettingsViewModel.fetchServersFromDB();
    }

    /**
     * A work-profile app adds servers only when MDM allows custom servers.
     */
    @Override
    public void checkAddButtonVisibility() {
        if (addButton == null)
            return;
        // Outside a work profile the button always shows; inside one it follows the saved MDM
        // flag. For example, a work-profile app with custom servers not allowed hides it.
        boolean customServersAllowed = !MDMUtils.isWorkProfileApp(this) || SharedValues.getInstance(this).isAllowCustomServerList();
        addButton.setVisibility(customServersAllowed ? View.VISIBLE : View.GONE);
    }
}
