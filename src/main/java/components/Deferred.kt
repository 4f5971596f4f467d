package components

import inject.ValueProvider

/** A [ValueProvider] given once, later: [delegate] is [EMPTY] until then, and [pendingHandler] waits for it. */
class DeferredProvider(var pendingHandler: ((ValueProvider) -> Unit)?) {
    @Volatile var delegate: ValueProvider = EMPTY

    companion object {
        val EMPTY = ValueProvider { null }
    }
}

/** Queues [pendingProviders] while [resolvedValues] is null, that is until the set is resolved. */
class DeferredSet(val resolvedValues: MutableSet<Any?>?) {
    val pendingProviders = HashSet<ValueProvider>()
}
