/*
 * Fails a future through the shared atomic helper.
 */
package futures

import concurrent.AbstractResultFuture
import concurrent.AbstractResultFuture.Companion.ATOMIC_HELPER

class FutureCompleter(val future: AbstractResultFuture) {
    /** Completes [future] with [exception], unless it is completed already. */
    fun fail(exception: Throwable) {
        // Only a compare-and-set from null wins, so a future that is already complete keeps its
        // result.
        if (ATOMIC_HELPER.casValue(future, null, AbstractResultFuture.Failure(exception))) {
            AbstractResultFuture.complete(future)
        }
    }
}
