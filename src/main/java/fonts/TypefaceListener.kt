/*
 * A one-method callback handed a possibly null Typeface, usable as a lambda.
 */
package fonts

import android.graphics.Typeface

fun interface TypefaceListener {
    fun onTypeface(typeface: Typeface?)
}
