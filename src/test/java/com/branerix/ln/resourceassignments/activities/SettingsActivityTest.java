package com.branerix.ln.resourceassignments.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.TestSupport;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.stubs.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.installProviders();
        gateway = GatewayServer.start(0);
        TestSupport.signIn(context, gateway.getBaseUrl());
        SharedValues.getInstance(context).saveCompany("100");
    }

    @After
    public void tearDown() throws Exception {
        gateway.stop();
        TestSupport.endProcess();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pickedCompanyIsReturnedAsCompForTheReload() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("0100", ((TextView) settings.findViewById(R.id.settings_company_value_text)).getText().toString());
        settings.findViewById(R.id.settingsActivity_companyLayout).performClick();
        ShadowActivity shadowSettings = shadowOf(settings);
        TestSupport.idleUntil(() -> shadowSettings.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult forResult = shadowSettings.getNextStartedActivityForResult();
        assertEquals(CompanyListActivity.class.getName(), forResult.intent.getComponent().getClassName());

        CompanyListActivity companies = Robolectric.buildActivity(CompanyListActivity.class, forResult.intent).setup().get();
        idle();
        ListView list = companies.findViewById(R.id.company_list);
        assertEquals(9, list.getAdapter().getCount());
        assertNotNull(companies.searchView);
        assertEquals(android.view.View.VISIBLE, companies.searchView.getVisibility());
        companies.searchView.setQuery("manufacturing de", false);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertTrue(companies.isFinishing());
        Intent picked = shadowOf(companies).getResultIntent();

        shadowSettings.receiveResult(forResult.intent, Activity.RESULT_OK, picked);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowSettings.getResultCode());
        assertEquals("0120", shadowSettings.getResultIntent().getStringExtra("comp"));
        assertEquals("Demo Manufacturing DE", SharedValues.getInstance(context).getCompanyDesc());
    }
}
