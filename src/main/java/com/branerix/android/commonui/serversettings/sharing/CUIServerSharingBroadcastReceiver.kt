/*
 * Records whether the user picked a target in a share chooser. On API 22 and above, createChooser
 * sets the status to CANCELLED and attaches a broadcast to this receiver as the chooser callback.
 * When a target is picked, onReceive moves the status to SUCCEEDED. getStatus returns the current
 * status and resets it to IDLE, so each outcome can be read only once. On older APIs the status
 * stays IDLE.
 */
package com.branerix.android.commonui.serversettings.sharing

import android.annotation.TargetApi
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

internal class CUIServerSharingBroadcastReceiver : BroadcastReceiver() {

    internal enum class Status {
        IDLE,
        CANCELLED,
        SUCCEEDED
    }

    internal object IntentChooserTracker {

        private var status = Status.IDLE

        fun getStatus(): Status {
            val currentStatus = status
            status = Status.IDLE
            return currentStatus
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
        fun createChooser(intent: Intent, shareMessage: String, context: Context): Intent {

            val shareIntentSender = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                status = Status.CANCELLED
                // The fixed request code together with FLAG_UPDATE_CURRENT means every call reuses
                // the same PendingIntent instead of creating a new one.
                PendingIntent.getBroadcast(context, 55, Intent(context, CUIServerSharingBroadcastReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT).intentSender
            } else {
                null
            }

            return if (shareIntentSender != null) {
                Intent.createChooser(intent, shareMessage, shareIntentSender)
            } else {
                Intent.createChooser(intent, shareMessage)
            }
        }

        fun onResultReceived() {
            status = Status.SUCCEEDED
        }

    }

    override fun onReceive(context: Context?, intent: Intent?) {
        IntentChooserTracker.onResultReceived()
    }

}
