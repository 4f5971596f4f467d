/*
 * Pairs a byte codec contract with a channel that runs each send through that codec.
 */
package channels

import java.nio.ByteBuffer
import messaging.MessageSender

fun interface Computation {
    fun compute(): Any?
}

interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): Any?
}

/** Sends messages on the channel [name]: each is encoded by [codec], and its decoded reply handed on. */
class PostChannel(val messenger: MessageSender, val name: String, val codec: MessageCodec, val taskQueue: Any?) {
    fun send(message: Any?, reply: ((Any?) -> Unit)?) {
        // With a null reply the safe call skips decodeMessage too, because Kotlin evaluates the
        // argument only for a non-null receiver.
        messenger.send(name, codec.encodeMessage(message)) { reply?.invoke(codec.decodeMessage(it)) }
    }
}
