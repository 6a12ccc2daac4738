// Stand-in for the maker's analytics SDK (com.branerix.analytics), which cannot be had here:
// it records what it is given in memory and logs it; it sends nothing.
package com.branerix.analytics.models;

/** The user and tenant of an analytics session. */
public class SessionInfo {

    private final String userId;
    private final String tenantId;

    public SessionInfo(String userId, String tenantId) {
        this.userId = userId;
        this.tenantId = tenantId;
    }

    public String getUserId() { return userId; }

    public String getTenantId() { return tenantId; }

    @Override
    public String toString() {
        return "SessionInfo{user=" + userId + ", tenant=" + tenantId + "}";
    }
}
