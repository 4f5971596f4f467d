/*
 * A one-method handler for a possibly null Event, usable as a lambda.
 */
package processing

import events.Event

fun interface EventProcessor {
    fun process(event: Event?)
}
