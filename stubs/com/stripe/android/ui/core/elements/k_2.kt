// Stand-in for an obfuscated reply callback of the Stripe UI core, which is not served here: it ignores the reply.
package com.stripe.android.ui.core.elements

class k_2(val kind: Int) : (Any?) -> Unit {
    override fun invoke(reply: Any?) {
    }
}
