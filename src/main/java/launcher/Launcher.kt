package launcher

import android.content.Intent

fun interface QueryExtensionInstant {
    fun handleIntent(intent: Intent?)
}

/** Tells whether its activity was finished; [sharedState] is one for all trackers. */
class ActivityTracker {
    @Volatile var finished = false

    companion object {
        val sharedState = Any()
    }
}
