// Stand-in for AndroidX Lifecycle's obfuscated runnable queue, which is not served here.
package androidx.lifecycle

import java.util.Queue

class m(@JvmField val d: Queue<Runnable>) {
    /** Runs and removes the queued runnables in order. */
    fun a() {
        while (true) (d.poll() ?: return).run()
    }
}
