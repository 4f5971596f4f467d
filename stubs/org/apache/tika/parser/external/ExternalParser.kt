// Stand-in for Apache Tika's ExternalParser, whose obfuscated member is not served.
package org.apache.tika.parser.external

import java.io.InputStream

object ExternalParser {
    /** Writes [input] to the stdin of [process], then closes it. */
    fun b(process: Process?, input: InputStream?) {
        process!!.outputStream.use { input!!.copyTo(it) }
    }
}
