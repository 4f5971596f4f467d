// Plain stand-in for the hCaptcha SDK's JavaScript interface, and the captcha service behind it.
package com.stripe.hcaptcha.webview

import com.stripe.hcaptcha.HCaptchaError

class HCaptchaJSInterface(val listener: Listener) {
    interface Listener {
        fun onSuccess(token: String)

        fun onFailure(error: HCaptchaError)
    }

    companion object {
        fun b(iface: HCaptchaJSInterface, error: HCaptchaError) = iface.listener.onFailure(error)

        fun f(iface: HCaptchaJSInterface, token: String) = iface.listener.onSuccess(token)
    }
}
