/*
 * A channel holds its API, which holds the registrar that supplies the messenger and codec; all
 * three links are fixed vals.
 */
package webview

import channels.MessageCodec
import messaging.MessageSender

class ScriptChannel(val api: ScriptChannelApi)

class ScriptChannelApi(val registrar: ScriptRegistrar)

/** The host's messenger and codec, through which a channel's messages reach the Dart side. */
class ScriptRegistrar(val messenger: MessageSender, private val codec: MessageCodec) {
    fun codec() = codec
}

/** The reply callback of a channel message: hands the reply to [callback]. */
class ReplyHandler(val callback: (Any?) -> Unit, val kind: Int) : (Any?) -> Unit {
    override fun invoke(reply: Any?) = callback(reply)
}
