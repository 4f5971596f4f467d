/*
 * A concrete future, plus a pair of thread priority and optional StrictMode policy.
 */
package executors

import android.os.StrictMode
import concurrent.AbstractResultFuture

class ResultFuture : AbstractResultFuture()

class ThreadSettings(val priority: Int, val threadPolicy: StrictMode.ThreadPolicy?)
