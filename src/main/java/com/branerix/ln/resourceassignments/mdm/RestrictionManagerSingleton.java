/*
 * Holds one RestrictionsManager, taken from the context of the first getInstance call, and returns
 * the app's current restrictions bundle on each read, so fresh values appear without recreating
 * the holder.
 */
package com.branerix.ln.resourceassignments.mdm;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

public class RestrictionManagerSingleton {

    private static RestrictionManagerSingleton mRestrictionManagerSingleton;
    private RestrictionsManager mRestrictionsManager;

    private RestrictionManagerSingleton(Context context) {

        mRestrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
    }

    /**
     * Synchronized so concurrent first calls create only one instance; contexts passed later are
     * ignored.
     */
    public static synchronized RestrictionManagerSingleton getInstance(Context context) {

        if (mRestrictionManagerSingleton == null) {
            mRestrictionManagerSingleton = new RestrictionManagerSingleton(context);
        }
        return mRestrictionManagerSingleton;
    }

    public Bundle getMdmConfiguration() {

        return mRestrictionsManager.getApplicationRestrictions();
    }
}
