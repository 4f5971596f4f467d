/*
 * Copies a LongSparseArray's key-value pairs into a table's row map.
 */
package tables

import android.util.LongSparseArray

class TableDescriptor {
    val rows = HashMap<Long, Any?>()
}

object SearchIA {
    /** Puts each entry of [values] into the rows of [table]. */
    fun update(table: TableDescriptor?, values: LongSparseArray<*>?) {
        // A null values array throws at once; a null table throws only on the first entry, and a
        // row with the same key is overwritten.
        for (i in 0 until values!!.size()) {
            table!!.rows[values.keyAt(i)] = values.valueAt(i)
        }
    }
}
