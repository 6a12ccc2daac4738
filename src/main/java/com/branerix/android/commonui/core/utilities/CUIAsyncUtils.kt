package com.branerix.android.commonui.core.utilities

import android.app.Activity
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

/**
 * Null, a finishing Activity or an unattached Fragment of either class fail; any other non-null
 * object passes.
 */
internal fun Any?.isInCorrectState(): Boolean {
    if (this == null) return false
    return if (this is Activity) !this.isFinishing
    else if (this is android.app.Fragment) this.isAdded
    else if (this is Fragment) this.isAdded
    else true
}

/**
 * This function makes all classes [async] complaint for the use of asynchronous tasks.
 * Pass in an asynchronous closure with access to the context such as updating the view
 * to [doInBackground]. When the closure is executed and the [async] function returns
 * the result, the [postExecute] closure supplied will also be executed that also take in
 * a weak reference to the context along with the result of [doInBackground].
 */
fun <T, Result> T.async(
    doInBackground: (WeakReference<T>) -> Result,
    postExecute: ((WeakReference<T>, Result) -> Unit)? = null) {
    // Only a weak reference reaches the task, so it does not keep the receiver alive.
    CustomAsyncTask(WeakReference(this), doInBackground, postExecute).execute()
}
