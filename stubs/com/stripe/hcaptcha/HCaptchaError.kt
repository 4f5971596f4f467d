// Stand-in for the hCaptcha SDK's HCaptchaError, which is not served here.
package com.stripe.hcaptcha

class HCaptchaError(message: String) : Exception(message)
