/*
 * Two injection holders: one swaps in a real provider, and one collects providers until its values
 * resolve.
 */
package components

import inject.ValueProvider

/** [delegate] is [EMPTY] until provided, once; [pendingHandler] waits for the provider. */
class DeferredProvider(var pendingHandler: ((ValueProvider) -> Unit)?) {
    @Volatile var delegate: ValueProvider = EMPTY

    companion object {
        val EMPTY = ValueProvider { null }
    }
}

/** [resolvedValues] is null until the set is resolved. */
class DeferredSet(val resolvedValues: MutableSet<Any?>?) {
    val pendingProviders = HashSet<ValueProvider>()
}
