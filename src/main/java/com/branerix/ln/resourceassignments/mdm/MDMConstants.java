/*
 * Holds the keys read from the managed restrictions bundle, the callback URL a managed server must
 * carry, and the shared root-check result.
 */
package com.branerix.ln.resourceassignments.mdm;

public class MDMConstants {

    static final String CALLBACK_URL = "com.branerix.LN.ResourceAssignments://oidc_callback";
    static final String MANAGED_SERVER_CONSTANT = "Managed Server";
    static final String MANAGED_SERVER = "Managed Server 1";
    static final String MANAGED_SERVER_LIST = "Managed Server List";
    public static final String ALLOW_CUSTOM_SERVER_LIST = "Allow Custom Server List";
    static final String FORCE_ANALYTICS = "Force Analytics";
    static final String PERFORM_DEVICE_CHECK = "Perform Device Check";
    /**
     * Null when no device check was requested, otherwise true or false.
     */
    public static Boolean ROOTED;
}
