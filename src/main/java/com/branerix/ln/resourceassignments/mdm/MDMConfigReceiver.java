/*
 * Reacts to the system broadcast sent when this app's managed restrictions change by running a
 * fresh ManageConfigurations pass. Any exception is caught and printed so the receiver does not
 * crash, and other actions are ignored.
 */
package com.branerix.ln.resourceassignments.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branerix.ln.resourceassignments.utils.Utils;

public class MDMConfigReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Utils.trackLogThread(this.getClass().getSimpleName() + " onReceive");
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED)) {
                new ManageConfigurations().manageConfigurations(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
