// Stand-in for Apache Tika's TotalCounter.
package org.apache.tika.pipes.pipesiterator

fun interface TotalCounter {
    fun startTotalCount()
}
