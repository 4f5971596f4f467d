/*
 * An intent callback, and a finished flag that is volatile for cross-thread reads.
 */
package launcher

import android.content.Intent

fun interface QueryExtensionInstant {
    fun handleIntent(intent: Intent?)
}

/** Tells whether its activity was finished. */
class ActivityTracker {
    @Volatile var finished = false
}
