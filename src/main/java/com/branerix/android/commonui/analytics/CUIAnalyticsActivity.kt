package com.branerix.android.commonui.analytics

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import com.branerix.android.commonui.core.R

/**
 * Analytics consent screen: the app's icon, a text, a switch that starts at the state the caller
 * passes, and a continue button. Continue finishes with RESULT_OK and an Intent whose boolean
 * extra "Analytics checked" is the switch's state.
 */
class CUIAnalyticsActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_ANALYTICS_CHECKED = "Analytics checked"
        private const val EXTRA_ICON = "cui_analytics_icon"
        private const val EXTRA_ANSWER_REQUIRED = "cui_analytics_answer_required"
        private const val EXTRA_TITLE = "cui_analytics_title"
        private const val EXTRA_MESSAGE = "cui_analytics_message"
        private const val EXTRA_THEME = "cui_analytics_theme"

        /**
         * Starts the screen for a result that comes back to [activity] under [requestCode].
         * With [answerRequired], Back does not leave the screen, so the caller always gets an
         * answer. A null [title] or [message] shows the default text; a [themeResId] of 0 keeps
         * the theme the manifest gives.
         */
        fun show(activity: Activity, iconResId: Int, analyticsChecked: Boolean, answerRequired: Boolean,
                 title: String?, message: String?, themeResId: Int, requestCode: Int) {
            val intent = Intent(activity, CUIAnalyticsActivity::class.java)
                .putExtra(EXTRA_ICON, iconResId)
                .putExtra(EXTRA_ANALYTICS_CHECKED, analyticsChecked)
                .putExtra(EXTRA_ANSWER_REQUIRED, answerRequired)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_THEME, themeResId)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private lateinit var analyticsSwitch: SwitchCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before the window is created.
        val themeResId = intent.getIntExtra(EXTRA_THEME, 0)
        if (themeResId != 0) setTheme(themeResId)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cui_activity_analytics)

        ActivityCompat.requireViewById<ImageView>(this, R.id.cui_analytics_icon).setImageResource(intent.getIntExtra(EXTRA_ICON, 0))
        intent.getStringExtra(EXTRA_TITLE)?.let { ActivityCompat.requireViewById<TextView>(this, R.id.cui_analytics_title).text = it }
        intent.getStringExtra(EXTRA_MESSAGE)?.let { ActivityCompat.requireViewById<TextView>(this, R.id.cui_analytics_message).text = it }

        analyticsSwitch = ActivityCompat.requireViewById(this, R.id.cui_analytics_switch)
        analyticsSwitch.isChecked = intent.getBooleanExtra(EXTRA_ANALYTICS_CHECKED, false)
        ActivityCompat.requireViewById<View>(this, R.id.cui_analytics_continue).setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_ANALYTICS_CHECKED, analyticsSwitch.isChecked))
            finish()
        }
    }

    override fun onBackPressed() {
        if (!intent.getBooleanExtra(EXTRA_ANSWER_REQUIRED, false)) {
            super.onBackPressed()
        }
    }
}
