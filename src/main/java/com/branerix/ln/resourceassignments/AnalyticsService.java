/*
 * Wraps the analytics library's singleton and reaches it through a single instance of its own that
 * is created lazily. initAnalytics only configures the library with the app's client settings.
 * initAnalyticsAndStartSession applies the same settings, opens a session keyed by the stored user
 * GUID and tenant id, and logs the launch event with the GUID attached. Page views and named
 * events are passed on with empty attribute maps, and endCurrentSession closes the session.
 */
package com.branerix.ln.resourceassignments;

import android.app.Application;

import androidx.lifecycle.Lifecycle;

import com.branerix.analytics.InforAnalytics;
import com.branerix.analytics.models.ClientConfig;
import com.branerix.analytics.models.SessionInfo;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;

import java.util.HashMap;

public class AnalyticsService {

    /**
     * Name of the event sent on each initAnalyticsAndStartSession call; it is not final, so an
     * assignment elsewhere changes what later launches report.
     */
    public static String APP_LAUNCH = "App Launch - Android";

    private static AnalyticsService analyticsService;

    private AnalyticsService() {

    }

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static AnalyticsService getInstance() {
        if (analyticsService == null) {
            analyticsService = new AnalyticsService();
        }
        return analyticsService;
    }

    public void initAnalytics(Application application) {
        InforAnalytics.INSTANCE.initWith(
                application,
                new ClientConfig(
                        "LN Resource Assignments",
                        "https://analytics.example/",
                        false,
                        null,
                        ""
                )
        );
    }

    public void initAnalyticsAndStartSession(Application application) {

        // Supplies the user GUID and tenant id stored in preferences, used for both the event
        // attribute and the session.
        SharedValues sharedValues = SharedValues.getInstance(application);

        InforAnalytics.INSTANCE.initWith(
                application,
                new ClientConfig(
                        "LN Resource Assignments",
                        "https://analytics.example/",
                        false,
                        null,
                        ""
                )
        );

        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("user_guid", sharedValues.getUserGUID());

        // The session is opened before the launch event is sent, after the library has been
        // configured just above.
        InforAnalytics.INSTANCE.startSession(
                new SessionInfo(sharedValues.getUserGUID(), sharedValues.getTenantId()));


        InforAnalytics.INSTANCE.trackEvent(APP_LAUNCH, infoMap);

    }

    public void trackPage(String pageName, Lifecycle lifecycle) {
        InforAnalytics.INSTANCE.trackPage(
                pageName,
                lifecycle,
                new HashMap<>());
    }

    public void trackPageEvent(String eventName) {

        InforAnalytics.INSTANCE.trackEvent(
                eventName,
                new HashMap<>()
        );
    }

    public void endCurrentSession() {
        InforAnalytics.INSTANCE.endSession();
    }
}
