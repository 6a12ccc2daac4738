/*
 * Tests how managed servers given as application restrictions are merged into the Servers table.
 * The test sets restrictions through the RestrictionsManager shadow. Building SettingsActivity
 * applies them, and broadcasting ACTION_APPLICATION_RESTRICTIONS_CHANGED applies them again. After
 * each step it waits for the table, read back as a compact string, to match. It then checks the
 * selected tenant, the client secret and the configuration-change dialog that leads back to the
 * splash screen.
 */
package com.branerix.ln.resourceassignments.mdm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.os.*;
import android.widget.TextView;
import androidx.lifecycle.*;
import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.TestSupport;
import com.branerix.ln.resourceassignments.activities.*;
import com.branerix.ln.resourceassignments.datasharing.HoursOpenHelper;
import com.branerix.ln.resourceassignments.models.Server;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.SettingsUtil;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** Managed servers pushed by MDM, reconciled with the Servers table when the app comes to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class ManageConfigurationsTest {

    @Rule
    public final TestSupport.AppProcess process = new TestSupport.AppProcess(false);

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Assigned in the test after signIn rather than when the test object is built.
     */
    private SharedValues values;



    /** Server JSON with the app's callback URL and a URL per tenant. */
    private static String json(String tenant) {
        // For tenant M1, TENANT becomes M1 and /sso becomes /sso/M1, so each tenant's server has a
        // distinct URL.
        return TestSupport.serverJson("http://127.0.0.1:8089").replace("TENANT", tenant).replace("/sso", "/sso/" + tenant);
    }

    /** Another app's server: not MDMConstants.CALLBACK_URL. */
    private static final String OTHER_APP = json("OTHER").replace(MDMConstants.CALLBACK_URL, "com.example.other://oidc_callback");

    /**
     * The selected flag is set before saving, so the row is stored already selected or not.
     */
    private void store(Server server, boolean selected) {
        server.selected = selected;
        HoursOpenHelper.getInstance(context).saveServerDetails(server);
    }

    /** The Servers table as "tenant [mdm] [selected] secret;". */
    private String rows() {
        // For example, two managed rows give "M1 mdm selected ra-secret;M3 mdm ra-secret;". A flag
        // appears only when its column is 1, and ordering by tenantID keeps the string independent
        // of insertion order.
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = HoursOpenHelper.getInstance(context).getReadableDatabase().rawQuery(
                "select tenantID, mdmServer, selectedServer, clientSecret from Servers order by tenantID", null)) {
            while (cursor.moveToNext())
                rows.append(cursor.getString(0)).append(cursor.getInt(1) == 1 ? " mdm" : "")
                        .append(cursor.getInt(2) == 1 ? " selected " : " ").append(cursor.getString(3)).append(';');
        }
        return rows.toString();
    }

    private void restrict(Bundle restrictions) {
        // Replaces the whole restrictions bundle, so keys from an earlier call do not carry over.
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
    }

    private void assertRows(String expected) throws Exception {
        // Reconciliation runs asynchronously, so the test polls until the string matches. The
        // final assertEquals prints both strings if they still differ.
        TestSupport.idleUntil(() -> rows().equals(expected));
        assertEquals(expected, rows());
    }

    @Test
    public void managedServersFilteredSavedAndReconciled() throws Exception {
        // Signed in on a custom server; a server of a former configuration is stored.
        TestSupport.signIn(context, "http://127.0.0.1:8089");
        values = SharedValues.getInstance(context);
        // CUSTOM is parsed as an ordinary server and selected. GONE is parsed by MDMUtils, so it
        // is stored as an MDM row from an earlier configuration.
        store(SettingsUtil.parseJSONServerData(json("CUSTOM")), true);
        store(MDMUtils.parseJSONServerData(json("GONE")), false);
        // Numbered keys carry one server each. OTHER_APP has another callback URL and must be left
        // out.
        Bundle numbered = new Bundle();
        numbered.putString("Managed Server 1", json("M1"));
        numbered.putString("Managed Server 2", OTHER_APP);
        numbered.putString("Managed Server 3", json("M3"));
        restrict(numbered);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // This configuration does not allow custom servers. CUSTOM and the stale GONE row are
        // removed, and M1, the first managed server, becomes selected with its tenant stored.
        assertRows("M1 mdm selected ra-secret;M3 mdm ra-secret;");
        assertEquals("M1", values.getTenantId());
        // The signed-in custom server is gone: sign in again.
        assertEquals(activity.getString(R.string.mdm_config_change), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Then a JSON list that changes M1, drops M3 and allows custom servers again.
        store(SettingsUtil.parseJSONServerData(json("CUSTOM")), false);
        Bundle list = new Bundle();
        // The list key holds a JSON array. M1's secret changes, M3 is missing so its row goes, and
        // OTHER_APP is filtered out again.
        list.putString("Managed Server List", "[" + json("M1").replace("ra-secret", "new-secret")
                + "," + OTHER_APP + "]");
        list.putBoolean("Allow Custom Server List", true);
        restrict(list);
        context.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        // Custom servers are now allowed, so the custom row stays. M1 is updated in place, stays
        // selected, and its new secret reaches SharedValues.
        assertRows("CUSTOM ra-secret;M1 mdm selected new-secret;");
        assertEquals("new-secret", values.getClientSecret());

        // OK signs out to the splash screen in a cleared task.
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // With these two flags the splash screen starts in a cleared task, so no screen from the
        // signed-in session remains.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
    }
}
