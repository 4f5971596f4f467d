/*
 * Constructing a handle registers it at once, replacing any handle of the same name in the shared
 * map.
 */
package apps

import registry.InstanceRegistry

/** An app registered under [name] in [InstanceRegistry.instances] from its creation until released. */
class AppHandle(val name: String) {
    init {
        InstanceRegistry.instances[name] = this
    }

    /** Unregisters this app; throws IllegalStateException when it was released already. */
    fun release() {
        // remove(name, this) succeeds only while the name still maps to this very handle, so a
        // handle replaced by a newer one also fails here.
        check(InstanceRegistry.instances.remove(name, this)) { "App $name was released already" }
    }

    companion object {
        fun forName(name: String?): AppHandle =
            checkNotNull(InstanceRegistry.instances[name]) { "No app named $name" }
    }
}
