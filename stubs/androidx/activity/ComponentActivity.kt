// Stand-in for AndroidX Activity's ComponentActivity, which is not served here with this member.
package androidx.activity

import android.app.Activity
import backnav.BackDispatcher

/**
 * Plain Activity here, unlike AndroidX's, which implements LifecycleOwner.
 */
open class ComponentActivity : Activity() {
    companion object {
        /** Hands the activity's back-invoked dispatcher to [dispatcher]. */
        fun `_access$addObserverForBackInvoker`(activity: ComponentActivity, dispatcher: BackDispatcher) {
            dispatcher.dispatcher = activity.onBackInvokedDispatcher
        }
    }
}
