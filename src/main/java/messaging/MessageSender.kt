/*
 * Replies come back as possibly null bytes through the callback.
 */
package messaging

import java.nio.ByteBuffer

/** The way out to the Dart side, handed in by the host. */
fun interface MessageSender {
    fun send(channel: String, message: ByteBuffer?, reply: (ByteBuffer?) -> Unit)
}
