/*
 * Launches the home activity against the gateway and checks how the user-details answer leads
 * either to the analytics consent screen or to the assignments fragment, then what the drawer
 * shows and starts. launch() and awaitAssignments are also used by AssignmentsFragmentTest. The
 * first waits until the fragment exists or a screen has been started for result. The second waits
 * until the data-changed flag clears after an assignments answer. With no analytics user stored,
 * the consent screen comes first.
 */
package com.branerix.ln.resourceassignments.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.branerix.analytics.InforAnalytics;
import com.branerix.android.commonui.analytics.CUIAnalyticsActivity;
import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.TestSupport;
import com.branerix.ln.resourceassignments.properties.RequestProperties;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J4 and J15: the home screen as MainActivity joins it, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestSupport.AppProcess process = new TestSupport.AppProcess(true);

    /** The gateway data's user (same id in both JSON shapes). */
    static final String USER_ID = "5f0c2a7e-3b8d-4e61-9a2f-7c1d4b6e8a90";

    private final Context context = RuntimeEnvironment.getApplication();



    /** Launches the home screen and waits until the user details have been answered. */
    static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The user-details answer leads to either the fragment or a screen started for result, so
        // the wait ends on whichever comes first; peek leaves that start queued for the test to
        // take.
        TestSupport.idleUntil(() -> activity.assignmentsFragment != null || shadow.peekNextStartedActivityForResult() != null);
        return activity;
    }

    /** Waits for the assignments answer the fragment asked for. */
    static void awaitAssignments(MainActivity activity) throws Exception {
        RequestProperties properties = RequestProperties.getInstance(activity);
        // If the flag is already false, this returns without waiting for any answer.
        TestSupport.idleUntil(() -> !properties.isDataChanged());
    }

    @Test
    public void newMingleUserIsAskedForConsentThenSeesAssignments() throws Exception {
        // With the environment value LN, the user-details URL is the social-service one checked
        // below.
        SharedValues.getInstance(context).setEnvironmentVariable("LN");
        MainActivity activity = launch();
        // No analytics user is stored, so the consent screen is started and the fragment is not
        // created yet.
        assertNull(activity.assignmentsFragment);
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CUIAnalyticsActivity.class.getName(), consent.intent.getComponent().getClassName());
        assertTrue(activity.getUserInfoUrl().endsWith("/Mingle/SocialService.Svc/User/Detail"));

        // The consent screen itself, started with the same intent: on by default, answered "off".
        CUIAnalyticsActivity screen = Robolectric.buildActivity(CUIAnalyticsActivity.class, consent.intent).setup().get();
        CompoundButton consentSwitch = screen.findViewById(com.branerix.android.commonui.core.R.id.cui_analytics_switch);
        // The switch starts checked, and unchecking it before Continue makes the answer a refusal.
        assertTrue(consentSwitch.isChecked());
        consentSwitch.setChecked(false);
        screen.findViewById(com.branerix.android.commonui.core.R.id.cui_analytics_continue).performClick();
        shadowOf(activity).receiveResult(consent.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        SharedValues values = SharedValues.getInstance(context);
        // Declining leaves analytics unset, yet the user id is still stored as analytics user and
        // GUID and set on the analytics session.
        assertFalse(values.isAnalyticsSet());
        assertEquals(USER_ID, values.getAnalyticsUser());
        assertEquals(USER_ID, values.getUserGUID());
        assertEquals(USER_ID, InforAnalytics.INSTANCE.getSessionInfo().getUserId());
        // The fragment is created only after the consent result, and its first answer stores
        // company 0100.
        assertNotNull(activity.assignmentsFragment);
        awaitAssignments(activity);
        assertEquals("0100", values.getCompany());
    }

    @Test
    public void knownCloudSuiteUserGoesStraightToAssignments() throws Exception {
        SharedValues.getInstance(context).setAnalyticsUser(USER_ID);
        MainActivity activity = launch();
        // This test stores no environment value, and the user-details URL ends in the users/me
        // path instead.
        assertTrue(activity.getUserInfoUrl().endsWith("/ifsservice/usermgt/v2/users/me"));
        // No screen was started for result, so the consent step was skipped.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNotNull(activity.assignmentsFragment);
        assertTrue(activity.assignmentsFragment.isAdded());
        assertEquals(USER_ID, SharedValues.getInstance(context).getUserGUID());
    }

    @Test
    public void drawerShowsEmployeeAndNavigates() throws Exception {
        SharedValues.getInstance(context).setAnalyticsUser(USER_ID);
        MainActivity activity = launch();
        awaitAssignments(activity);
        TextView name = activity.findViewById(R.id.logged_in_username);
        // The name stays empty until the drawer opens, then fills in once queued work has run.
        assertEquals("", name.getText().toString());
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        // The condition always holds; the call only lets pending main-thread work run.
        TestSupport.idleUntil(() -> true);
        assertEquals("Dana Keller", name.getText().toString());
        assertTrue(((ImageView) activity.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.nav_text_settings).performClick();
        // Settings is read from the for-result queue and About from the plain queue.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        activity.findViewById(R.id.nav_text_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.nav_text_home).performClick();
        // Choosing Home gives its entry the primary colour.
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), ((TextView) activity.findViewById(R.id.nav_text_home)).getCurrentTextColor());

        activity.findViewById(R.id.nav_text_signout).performClick();
        // Sign-out finishes the activity, starts the splash screen with is_private true, empties
        // the access token and ends the analytics session.
        TestSupport.idleUntil(activity::isFinishing);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("is_private", false));
        assertTrue(SharedValues.getInstance(context).getAccessToken().isEmpty());
        assertNull(InforAnalytics.INSTANCE.getSessionInfo());
    }

    @Test
    public void withoutUserDetailsTheLogIsSentAndTheDrawerWorks() throws Exception {
        // With the gateway stopped, the user-details request made while the activity is built
        // cannot succeed.
        process.gateway.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The failure shows an AlertDialog, and the fragment is never created.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(activity.assignmentsFragment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // The drawer still starts Settings and signs out without a fragment.
        activity.findViewById(R.id.nav_text_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.nav_text_signout).performClick();
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedValues.getInstance(context).getAccessToken().isEmpty());
    }
}
