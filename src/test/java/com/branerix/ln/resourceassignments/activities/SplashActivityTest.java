/*
 * Robolectric tests drive SplashActivity through its server list: adding a server from pasted QR
 * text over two dialogs, selecting, renaming, deleting with undo, and signing in to MainActivity.
 * Each test starts the activity with launch, which waits until the server list has loaded. It then
 * clicks views and checks the list rows, the latest dialog and the values stored in SharedValues.
 * The dialog helpers idle the main looper after a click and before a dialog is read, so posted
 * work has run before anything is asserted.
 */
package com.branerix.ln.resourceassignments.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.branerix.authentication.AuthenticationManager;
import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.TestSupport;
import com.branerix.ln.resourceassignments.datasharing.HoursOpenHelper;
import com.branerix.ln.resourceassignments.mdm.MDMConstants;
import com.branerix.ln.resourceassignments.mdm.MDMUtils;
import com.branerix.ln.resourceassignments.properties.RAConstants;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.SettingsUtil;
import com.branerix.ln.resourceassignments.viewmodels.ServerSettingsViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Rule that wraps each test in the app process that TestSupport provides.
     */
    @Rule
    public final TestSupport.AppProcess process = new TestSupport.AppProcess(false);

    /**
     * Gateway base URL placed in the server JSON; the first test checks that saving a server
     * stores it in SharedValues as the ION gateway base URL.
     */
    private static final String GATEWAY = "http://127.0.0.1:8089";
    private final Context context = RuntimeEnvironment.getApplication();



    /**
     * setup() runs the whole start lifecycle. When the activity has not finished itself, the
     * method waits until the servers LiveData of the view model's repository holds a value, so the
     * rows exist before any assertion. An activity that finishes at once, as it does after
     * sign-in, is returned without that wait.
     */
    private SplashActivity launch(Intent intent) throws Exception {
        final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        if (!activity.isFinishing()) {
            final ServerSettingsViewModel viewModel = new ViewModelProvider(activity).get(ServerSettingsViewModel.class);
            TestSupport.idleUntil(() -> viewModel.getServerSettingsRepository().getServers().getValue() != null);
        }
        return activity;
    }

    /**
     * Each child of this view is one server row, in display order, so a row index is a position in
     * the list.
     */
    private static ViewGroup rows(SplashActivity activity) {
        return activity.findViewById(R.id.splash_server_list);
    }

    private static String name(SplashActivity activity, int row) {
        return ((TextView) rows(activity).getChildAt(row).findViewById(R.id.server_name)).getText().toString();
    }

    private static boolean selected(SplashActivity activity, int row) {
        return ((RadioButton) rows(activity).getChildAt(row).findViewById(R.id.server_selected)).isChecked();
    }

    /** The latest dialog, once its show listener (which wires its buttons) has run. */
    private static AlertDialog dialog() {
        idle();
        // ShadowDialog keeps the last dialog shown, so after a save that opens a follow-up dialog
        // this returns the new dialog, not the one just closed.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A null text leaves the field as it is, so a caller can read prefilled values, as the detail
     * dialog's name and URL checks do.
     */
    private static EditText field(Dialog dialog, int id, String text) {
        EditText field = dialog.findViewById(id);
        if (text != null)
            field.setText(text);
        return field;
    }

    /**
     * Idling after the click lets the activity's reaction run first: validation errors, closing
     * the dialog, opening the next dialog, or refreshing the list.
     */
    private static void save(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pastes the QR text, then saves the detail with the given name. */
    private static void addServer(SplashActivity activity, String tenant, String name) {
        // The first dialog takes the QR text and its save opens the detail dialog, which takes the
        // name. Replacing TENANT gives each server its own tenant ID, which the tests read back
        // through getTenantId.
        activity.findViewById(R.id.splash_add).performClick();
        field(dialog(), R.id.server_json_field, TestSupport.serverJson(GATEWAY).replace("TENANT", tenant));
        save(dialog());
        field(dialog(), R.id.server_name_field, name);
        save(dialog());
    }

    @Test
    public void addsServerFromQrTextAndRejectsBadTextAndEmptyName() throws Exception {
        SplashActivity activity = launch(new Intent(context, SplashActivity.class));
        // On a fresh start there are no servers, and sign-in stays disabled until a server exists
        // and is selected.
        assertEquals(0, rows(activity).getChildCount());
        assertFalse(activity.findViewById(R.id.splash_sign_in).isEnabled());

        activity.findViewById(R.id.splash_add).performClick();
        AlertDialog addDialog = dialog();
        // JSON with only a ci key is refused. The dialog stays open, the field shows an error, and
        // the text is kept so it can be corrected.
        EditText json = field(addDialog, R.id.server_json_field, "{\"ci\":\"only\"}");
        save(addDialog);
        assertTrue(addDialog.isShowing());
        assertNotNull(json.getError());
        assertEquals("{\"ci\":\"only\"}", json.getText().toString());

        // Valid text closes the first dialog and opens a detail dialog prefilled from the JSON:
        // the name comes from the tenant, and the URL is shown as expected.
        json.setText(TestSupport.serverJson(GATEWAY));
        save(addDialog);
        assertFalse(addDialog.isShowing());
        AlertDialog detail = dialog();
        EditText name = field(detail, R.id.server_name_field, null);
        assertEquals("TENANT", name.getText().toString());
        assertEquals("https://127.0.0.1/sso", field(detail, R.id.server_url_field, null).getText().toString());

        // A name of only a space counts as empty. The detail dialog stays open with an error on
        // the field.
        name.setText(" ");
        save(detail);
        assertTrue(detail.isShowing());
        assertNotNull(name.getError());

        // The first server added is selected at once. This enables sign-in and stores its gateway
        // URL.
        name.setText("Production");
        save(detail);
        assertFalse(detail.isShowing());
        assertEquals(1, rows(activity).getChildCount());
        assertEquals("Production", name(activity, 0));
        assertTrue(selected(activity, 0));
        assertTrue(activity.findViewById(R.id.splash_sign_in).isEnabled());
        assertEquals(GATEWAY, SharedValues.getInstance(context).getBaseURLIONGateWay());
    }

    @Test
    public void selectsRenamesAndDeletesWithUndo() throws Exception {
        SplashActivity activity = launch(new Intent(context, SplashActivity.class));
        addServer(activity, "A", "First");
        addServer(activity, "B", "Second");
        // A newly added server becomes the selected one, so after two adds the second row is
        // selected.
        assertTrue(selected(activity, 1));

        // Tapping a row selects only that row and switches the stored tenant to its tenant ID (A).
        rows(activity).getChildAt(0).performClick();
        assertTrue(selected(activity, 0));
        assertFalse(selected(activity, 1));
        assertEquals("A", SharedValues.getInstance(context).getTenantId());

        // The row's edit button reopens the detail dialog. The renamed server stays in row 0.
        rows(activity).getChildAt(0).findViewById(R.id.server_edit).performClick();
        field(dialog(), R.id.server_name_field, "Renamed");
        save(dialog());
        assertEquals("Renamed", name(activity, 0));

        // A long click deletes the row. The remaining server B becomes selected, and the idle lets
        // the deletion and refresh finish.
        rows(activity).getChildAt(0).performLongClick();
        idle();
        assertEquals(1, rows(activity).getChildCount());
        assertTrue(selected(activity, 0));
        assertEquals("B", SharedValues.getInstance(context).getTenantId());

        // The snackbar's undo action puts the deleted server back in its former row, selects it
        // again and restores tenant A.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(2, rows(activity).getChildCount());
        assertEquals("Renamed", name(activity, 0));
        assertTrue(selected(activity, 0));
        assertFalse(selected(activity, 1));
        assertEquals("A", SharedValues.getInstance(context).getTenantId());

        // A server pushed by MDM gets no edit button.
        HoursOpenHelper.getInstance(context).saveServerDetails(MDMUtils.parseJSONServerData(
                TestSupport.serverJson(GATEWAY).replace("TENANT", "M").replace("/sso", "/sso/M")));
        // The MDM row was written straight to the table, so fetchServers is called to reload the
        // list; the wait ends when three rows exist.
        activity.fetchServers();
        TestSupport.idleUntil(() -> rows(activity).getChildCount() == 3);
        // The row name is the assertion message, so a failure shows which row went wrong. Only the
        // server named M should hide its edit button.
        for (int row = 0; row < 3; row++)
            assertEquals(name(activity, row), name(activity, row).equals("M") ? View.GONE : View.VISIBLE,
                    rows(activity).getChildAt(row).findViewById(R.id.server_edit).getVisibility());
        assertEquals("M", name(activity, 2));
    }

    @Test
    public void signsInToMainActivityAndLaterStartsThere() throws Exception {
        // A server already stored in the preferences gives one row at launch.
        SettingsUtil.setServerDataInPreferences(context, SettingsUtil.parseJSONServerData(TestSupport.serverJson(GATEWAY)));
        SplashActivity activity = launch(new Intent(context, SplashActivity.class));
        assertEquals(1, rows(activity).getChildCount());

        // Signing in starts MainActivity, finishes the splash screen, stores an access token and
        // does not enter private mode.
        activity.findViewById(R.id.splash_sign_in).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(SharedValues.getInstance(context).getAccessToken().isEmpty());
        assertFalse(AuthenticationManager.getInstance(context).isPrivateModeAuthentication(context));

        // After sign-in, a new launch finishes at once and forwards to MainActivity, so launch
        // skips waiting for the list.
        SplashActivity again = launch(new Intent(context, SplashActivity.class));
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privateSignInAfterLogout() throws Exception {
        // Although a session already exists, the private-login extra keeps the splash screen open.
        // Signing in from there sets private-mode authentication.
        TestSupport.signIn(context, GATEWAY);
        Intent intent = new Intent(context, SplashActivity.class).putExtra(RAConstants.KEY_EXTRA_IS_PRIVATE_LOGIN, true);
        SplashActivity activity = launch(intent);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.splash_sign_in).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AuthenticationManager.getInstance(context).isPrivateModeAuthentication(context));
    }

    @Test
    public void rootedDeviceIsRefused() throws Exception {
        SettingsUtil.setServerDataInPreferences(context, SettingsUtil.parseJSONServerData(TestSupport.serverJson(GATEWAY)));
        // ROOTED is a static flag. With it set, sign-in shows the rooted-device message, starts no
        // activity and leaves the access token empty.
        MDMConstants.ROOTED = true;
        SplashActivity activity = launch(new Intent(context, SplashActivity.class));

        activity.findViewById(R.id.splash_sign_in).performClick();
        idle();
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(R.string.splash_rooted_device),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(SharedValues.getInstance(context).getAccessToken().isEmpty());
    }
}
