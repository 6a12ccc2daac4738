/*
 * NetworkAdapter opens this screen when a 500 response carries the message createManagedConnection
 * failed. On creation it logs, then shows a communication-failure dialog that offers to send the
 * log or cancel.
 */
package com.branerix.ln.resourceassignments.network;

import android.os.Bundle;

import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.activities.BaseActivity;
import com.branerix.ln.resourceassignments.utils.Utils;

public class CreateManagedFailedLogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_managed_failed_log);
        Utils.trackLogThread("Activity Created");
        showAlert(this, "", getString(R.string.comm_failure), getString(R.string.sendLog), getString(R.string.cancel), new AlertDialogClickListener() {
            @Override
            public void onDialogButtonClick(boolean isOk) {
                // Confirming calls sendEmail and then finishes this activity, so it is not left
                // open once the dialog is gone.
                if (isOk) {
                    sendEmail();
                    finish();
                }
            }

            @Override
            public void onDialogButtonNegativeClick(boolean isOk) {
                // Cancel also finishes the activity, without sending anything.
                if (isOk) {
                    finish();
                }
            }

            @Override
            public void OnDialogClick(int which) {
                // Not needed in this class
            }

        });
    }
}
