// Stand-in for Apache Tika's AsyncProcessor, whose obfuscated member is not served.
package org.apache.tika.pipes.async

import org.apache.tika.pipes.pipesiterator.TotalCounter

class AsyncProcessor {
    companion object {
        /** Starts the total count of [counter]. */
        fun a(processor: AsyncProcessor?, counter: TotalCounter?) {
            counter!!.startTotalCount()
        }
    }
}
