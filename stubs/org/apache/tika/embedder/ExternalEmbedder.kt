// Stand-in for Apache Tika's ExternalEmbedder, whose obfuscated member is not served.
package org.apache.tika.embedder

import java.io.InputStream
import java.io.OutputStream

object ExternalEmbedder {
    /** Copies [input] into [output]. */
    fun a(input: InputStream?, output: OutputStream?) {
        input!!.copyTo(output!!)
    }
}
