/*
 * A mutable holder that stays null until something assigns the dispatcher.
 */
package backnav

import android.window.OnBackInvokedDispatcher

/** Holds the activity's back-invoked dispatcher once the activity hands it over. */
class BackDispatcher {
    var dispatcher: OnBackInvokedDispatcher? = null
}
