// Stand-in for the maker's analytics SDK (com.branerix.analytics), which cannot be had here:
// it records what it is given in memory and logs it; it sends nothing.
package com.branerix.analytics.models;

import java.util.Map;

/** What the app passes to InforAnalytics.initWith. */
public class ClientConfig {

    private final String applicationName;
    private final String serverUrl;
    private final boolean debug;
    private final Map<String, String> extraProperties;
    private final String apiKey;

    public ClientConfig(String applicationName, String serverUrl, boolean debug,
                        Map<String, String> extraProperties, String apiKey) {
        this.applicationName = applicationName;
        this.serverUrl = serverUrl;
        this.debug = debug;
        this.extraProperties = extraProperties;
        this.apiKey = apiKey;
    }

    public String getApplicationName() { return applicationName; }

    public String getServerUrl() { return serverUrl; }

    public boolean isDebug() { return debug; }

    public Map<String, String> getExtraProperties() { return extraProperties; }

    public String getApiKey() { return apiKey; }

    @Override
    public String toString() {
        return "ClientConfig{" + applicationName + ", " + serverUrl + ", debug=" + debug + "}";
    }
}
