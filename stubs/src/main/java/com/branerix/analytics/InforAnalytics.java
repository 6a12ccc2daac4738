// Stand-in for the maker's analytics SDK (com.branerix.analytics), which cannot be had here:
// it records what it is given in memory and logs it; it sends nothing.
package com.branerix.analytics;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;

import com.branerix.analytics.models.ClientConfig;
import com.branerix.analytics.models.SessionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared instance (Kotlin-object style: InforAnalytics.INSTANCE). It keeps the last config and
 * session, and every tracked event and page ("name" plus its properties) in call order.
 */
public final class InforAnalytics {

    public static final InforAnalytics INSTANCE = new InforAnalytics();

    private static final String TAG = "InforAnalytics";

    private ClientConfig clientConfig;
    private SessionInfo sessionInfo;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> pages = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> eventProperties = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private InforAnalytics() {
    }

    public void initWith(Application application, ClientConfig config) {
        clientConfig = config;
        Log.i(TAG, "init " + config);
    }

    public void startSession(SessionInfo session) {
        sessionInfo = session;
        Log.i(TAG, "start session " + session);
    }

    public void endSession() {
        Log.i(TAG, "end session " + sessionInfo);
        sessionInfo = null;
    }

    public void trackEvent(String name, Map<String, String> properties) {
        events.add(name);
        eventProperties.add(new HashMap<>(properties));
        Log.i(TAG, "event " + name + " " + properties);
    }

    public void trackPage(String name, Lifecycle lifecycle, Map<String, String> properties) {
        pages.add(name);
        Log.i(TAG, "page " + name + " " + properties);
    }

    public ClientConfig getClientConfig() { return clientConfig; }

    /** The running session, or null when none was started or it was ended. */
    public SessionInfo getSessionInfo() { return sessionInfo; }

    public List<String> getEvents() { return events; }

    /** The properties of getEvents().get(i), at the same index. */
    public List<Map<String, String>> getEventProperties() { return eventProperties; }

    public List<String> getPages() { return pages; }
}
