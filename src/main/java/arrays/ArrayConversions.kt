/*
 * Wraps an array as a fixed-size list that reads and writes through to it.
 */
package arrays

object ArrayConversions {
    fun asList(array: Array<Any?>) = array.asList()
}
