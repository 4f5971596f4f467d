/*
 * Wraps a CompletableFuture behind a result setter and an error setter.
 */
package tasks

import java.util.concurrent.CompletableFuture

/** Completed once, with a result or an error, which the caller reads from [future]. */
class CompletionSource {
    val future = CompletableFuture<Any?>()

    fun setResult(value: Any?) {
        // Later calls to either setter are ignored, so the first outcome stays.
        future.complete(value)
    }

    fun setError(exception: Exception) {
        future.completeExceptionally(exception)
    }
}
