package com.branerix.android.commonui.core.utilities

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

/**
 * Holds the [result] of a [CustomAsyncTask] until the observed lifecycle reaches STARTED, then
 * runs [postExecute] with it once and stops observing.
 */
internal class CustomLifecycleObserver<T, Result>(
    private val result: Result,
    private val ref: WeakReference<T>,
    private val postExecute: (WeakReference<T>, Result) -> Unit
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (source.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            postExecute.invoke(ref, result)
            source.lifecycle.removeObserver(this)
        }
    }
}
