/*
 * A chain link, in which each relay may point to a next relay.
 */
package relay

interface Relay {
    val downstream: Relay?

    fun deliver(value: Any?)
}
