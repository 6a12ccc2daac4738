/*
 * Exercises the settings screen, either opened from a loaded home screen through the drawer or
 * built on its own, and checks how its choices reach the stored values and the home list. When it
 * is opened from home, the started intent is kept in settingsRequest so that backHome can deliver
 * the settings result to home. The tests then wait for home to apply that result. Other tests
 * cover sharing the debug-mode log and the lock that a managed configuration puts on the analytics
 * switch.
 */
package com.branerix.ln.resourceassignments.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.os.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.TestSupport;
import com.branerix.ln.resourceassignments.models.Company;
import com.branerix.ln.resourceassignments.properties.RequestProperties;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final TestSupport.AppProcess process = new TestSupport.AppProcess(true);

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedValues values() { return SharedValues.getInstance(context); }
    private MainActivity home;
    private ShadowActivity.IntentForResult settingsRequest;

    @Before
    public void setUp() throws Exception {
        // The stand-in's user answered the consent screen before.
        values().setAnalyticsUser("5f0c2a7e-3b8d-4e61-9a2f-7c1d4b6e8a90");
    }


    private static Dialog dialog() {
        // Idling first lets a dialog posted by the last click appear before the latest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Home with its period loaded, then the drawer's Settings. */
    private SettingsActivity openSettingsFromHome() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-empty period title means the assignments have loaded before Settings is opened.
        TestSupport.idleUntil(() -> periodText().length() > 0);
        home.findViewById(R.id.nav_text_settings).performClick();
        settingsRequest = shadowOf(home).getNextStartedActivityForResult();
        // Settings is built from the intent home started, so it gets the extras home passed.
        return Robolectric.buildActivity(SettingsActivity.class, settingsRequest.intent).setup().get();
    }

    private String periodText() {
        TextView text = home.findViewById(R.id.periodText);
        // Empty until the fragment's layout holds the title view.
        return text == null ? "" : text.getText().toString();
    }

    private void backHome(SettingsActivity settings) {
        // Settings must have finished itself before its result is delivered.
        assertTrue(settings.isFinishing());
        shadowOf(home).receiveResult(settingsRequest.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
    }

    @Test
    public void pickedCompanyReloadsTheList() throws Exception {
        SettingsActivity settings = openSettingsFromHome();
        settings.findViewById(R.id.settingsActivity_companyLayout).performClick();
        // The company picker is started asynchronously, so the test waits for that start.
        TestSupport.idleUntil(() -> shadowOf(settings).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();

        CompanyListActivity companies = Robolectric.buildActivity(CompanyListActivity.class, pick.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = companies.findViewById(R.id.company_list);
        // Nine companies are listed, and the query narrows the list to one entry.
        assertEquals(9, list.getAdapter().getCount());
        assertTrue(companies.searchView.isShown());
        companies.searchView.setQuery("manufacturing de", false);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        shadowOf(settings).receiveResult(pick.intent, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
        // Picking that entry makes settings return company 0120.
        assertEquals("0120", shadowOf(settings).getResultIntent().getStringExtra("comp"));
        for (Company company : RequestProperties.getInstance(context).getCompanies())
            assertEquals(company.companyNumber, company.companyNumber.matches("120|200"), company.isSitesActive);

        backHome(settings);
        TestSupport.idleUntil(() -> values().getCompany().equals("0120"));
        assertEquals("0120", values().getCompany());
        assertEquals("Demo Manufacturing DE", values().getCompanyDesc());
    }

    @Test
    public void periodChangeReloadsTheListByMonth() throws Exception {
        SettingsActivity settings = openSettingsFromHome();
        settings.findViewById(R.id.SettingsActivity_linearLayout_periodLayout).performClick();
        // Item 1 of the period dialog stores display value 1, the month display.
        shadowOf(((AlertDialog) dialog()).getListView()).performItemClick(1);
        assertEquals(1, values().getDisplayPeriodValue());

        backHome(settings);
        String month = new SimpleDateFormat("MMMM yyyy").format(new Date());
        // The expected title is the current month name and year in the default locale, with the
        // first letter upper-cased so it still matches where month names are written in lower
        // case.
        String expected = month.substring(0, 1).toUpperCase() + month.substring(1);
        TestSupport.idleUntil(() -> periodText().equals(expected));
        assertEquals(expected, periodText());
    }

    @Test
    public void debugModeMailsTheEncryptedLogThroughTheFileProvider() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch debug = settings.findViewById(R.id.SettingsActivity_switch_debugMode);
        // Turning debug on asks for confirmation, and the positive button confirms it.
        debug.performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog();
        // Android 13 and later grant no storage permission, and the log needs none.
        assertNull(shadowOf(settings).getLastRequestedPermission());
        assertTrue(values().isDebugEnabled());
        dialog();
        // The snackbar action ends debug mode: the switch and the stored flag go off, and the log
        // is written and offered for sending.
        settings.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertFalse(debug.isChecked());
        assertFalse(values().isDebugEnabled());
        String written = new String(Files.readAllBytes(new File(settings.getFilesDir(), BaseActivity.LOGFILENAME).toPath()));
        // EncryptionUtils' packing names the RSA transformation that wrapped the AES key; the log itself is unreadable.
        assertTrue(new String(Base64.getDecoder().decode(written), StandardCharsets.ISO_8859_1).contains("RSA/ECB/OAEPwithSHA-512"));
        // The word logcat must not appear in the stored file.
        assertFalse(written.contains("logcat"));

        // The chooser wraps the send intent, which carries the log as a file-provider content URI
        // under files.
        Intent send = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.branerix.LN.ResourceAssignments.file.provider/files/" + BaseActivity.LOGFILENAME,
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void forcedAnalyticsLocksTheToggle() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The hours switch is disabled from the start, and the analytics switch is off but usable.
        assertFalse(settings.findViewById(R.id.SettingsActivity_switch_assi_hours).isEnabled());
        Switch analytics = settings.findViewById(R.id.settings_switch_analytics);
        assertTrue(!analytics.isChecked() && analytics.isEnabled());

        Bundle forced = new Bundle();
        forced.putBoolean("Force Analytics", true);
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(forced);
        // The restrictions-changed broadcast makes the screen apply the new configuration.
        context.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        // Called only to idle the looper so that the broadcast is handled.
        dialog();
        // Forced on: the switch is checked and locked, analytics is stored as set, and Crashlytics
        // collection is on in its preferences.
        assertTrue(analytics.isChecked());
        assertFalse(analytics.isEnabled());
        assertTrue(values().isAnalyticsSet());
        // The collection switch as the real Crashlytics stores it.
        assertTrue(context.getSharedPreferences("com.google.firebase.crashlytics", 0).getBoolean("firebase_crashlytics_collection_enabled", false));

        // A configuration without the key releases the lock and keeps the stored choice.
        Bundle released = new Bundle();
        released.putBoolean("Allow Custom Server List", true);
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(released);
        // After the broadcast without the force key, the switch is enabled again and keeps the
        // choice stored while forced.
        context.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(analytics.isChecked() && analytics.isEnabled());
        assertTrue(values().isAnalyticsSet());
    }
}
