package com.branerix.android.commonui.core.utilities

import android.os.AsyncTask
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

/**
 * An [AsyncTask] implementation that takes in a weak reference to the context [ref]
 * and performs its work asynchronously using a doInBackground closure that takes in
 * a weak reference to this context. In addition, [postExecute] can also be supplied
 * as a closure to run after doInBackground has been executed with the return result of
 * doInBackground passed into the postExecute closures.
 *
 * Note that [postExecute] will not be run if the context being referenced is finished
 * or not in a correct state.
 */
internal class CustomAsyncTask<T, Result> (
    private val ref: WeakReference<T>,
    private val doInBackground: (WeakReference<T>) -> Result,
    private val postExecute: ((WeakReference<T>, Result) -> Unit)? = null
) : AsyncTask<Void, Void, Result>() {

    /**
     * Runs on a background thread, so the closure must not touch views; it gets the weak
     * reference, not the object.
     */
    override fun doInBackground(vararg params: Void?): Result {
        return  doInBackground.invoke(ref)
    }

    /**
     * Runs on the main thread. A collected referent reads as null, is no LifecycleOwner and fails
     * isInCorrectState, so postExecute is skipped.
     */
    override fun onPostExecute(result: Result) {
        postExecute?.also {
            val source = ref.get()
            if (source is LifecycleOwner) {
                // Check if the current state is at least in a STARTED state. If not, then we should
                // wait until it is.
                if (!source.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    // Below STARTED the callback is not invoked now; the result and callback are
                    // handed to an observer registered on that lifecycle.
                    source.lifecycle.addObserver(
                        CustomLifecycleObserver(
                            result,
                            ref,
                            it
                        )
                    )
                } else {  // Otherwise propagate through.
                    it.invoke(ref, result)
                }
                // If it's a part of the Android context, then we can just check if the current
                // state is correct. If it is, we can propagate through, otherwise we don't
                // do anything.
            } else if (source.isInCorrectState()) {
                it.invoke(ref, result)
            }
        }
    }
}
