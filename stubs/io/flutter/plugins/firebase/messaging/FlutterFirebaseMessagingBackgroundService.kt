// Plain stand-in for the Flutter Firebase Messaging background service and the Flutter engine behind it.
package io.flutter.plugins.firebase.messaging

import android.content.Intent
import java.util.concurrent.CountDownLatch

class FlutterFirebaseMessagingBackgroundService {
    class Executor {
        val intents = ArrayList<Intent?>()

        fun t(intent: Intent?, latch: CountDownLatch?) {
            synchronized(intents) { intents.add(intent) }
            latch?.countDown()
        }
    }

    companion object {
        @JvmField val u = Executor()
    }
}
