/*
 * A one-method interface whose single action is release, usable as a lambda.
 */
package guards

fun interface Guard {
    fun release()
}
