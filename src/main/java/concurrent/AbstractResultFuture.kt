/*
 * A completer must first set the value through ATOMIC_HELPER and then call complete; get blocks on
 * the latch, so it reads the reference only after complete has run.
 */
package concurrent

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

/** Set once to a value or a [Failure]; [get] waits until it is complete. */
abstract class AbstractResultFuture {
    private val value = AtomicReference<Any?>()
    private val done = CountDownLatch(1)

    fun get(): Any? {
        done.await()
        val result = value.get()
        if (result is Failure) throw result.exception
        // A null result is stored as NULL_VALUE, because a null reference is what casValue expects
        // while the future is still unset.
        return if (result === NULL_VALUE) null else result
    }

    class Failure(val exception: Throwable)

    class AtomicHelper {
        fun casValue(future: AbstractResultFuture, expect: Any?, update: Any?) =
            future.value.compareAndSet(expect, update)
    }

    companion object {
        val NULL_VALUE = Any()
        val ATOMIC_HELPER = AtomicHelper()

        fun complete(future: AbstractResultFuture) {
            future.done.countDown()
        }
    }
}
