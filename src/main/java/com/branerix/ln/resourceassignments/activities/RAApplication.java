/*
 * Sets up the whole process. On create, it applies a StrictMode VM policy, registers for activity
 * and process lifecycle events, and initialises analytics. Each time the app comes to the
 * foreground, it applies managed configurations and registers a receiver for
 * application-restriction changes. That receiver is unregistered when the app goes to the
 * background.
 */
package com.branerix.ln.resourceassignments.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.branerix.ln.resourceassignments.AnalyticsService;
import com.branerix.ln.resourceassignments.mdm.MDMConfigReceiver;
import com.branerix.ln.resourceassignments.mdm.ManageConfigurations;
import com.branerix.ln.resourceassignments.utils.Utils;

public class RAApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private MDMConfigReceiver mdmConfigReceiver = new MDMConfigReceiver();
    /**
     * Set whenever any activity is created or resumed, and not cleared when one is destroyed.
     */
    private Activity mActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.trackLogThread("RAApplication Created");
        // A builder with no detections set produces an empty VM policy, which replaces any earlier
        // one in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        this.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        AnalyticsService.getInstance().initAnalytics(this);
    }

    /**
     * This method is called when the application enters foreground
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        ManageConfigurations mgConfig = new ManageConfigurations();
        // Configurations are applied first, and the receiver then handles restriction changes
        // while the app stays in the foreground.
        mgConfig.manageConfigurations(this);
        this.registerReceiver(mdmConfigReceiver, new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
    }

    /**
     * This method is called when the application goes to background
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {

        try {
            if (mdmConfigReceiver != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is caught and printed.
                this.unregisterReceiver(mdmConfigReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the latest activity set by the callbacks below, or null before any activity has been
     * created.
     */
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
