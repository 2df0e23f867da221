/*
 * Contract for indexed event and record access, record search from a start index, and registration
 * that returns an index.
 */
package o

interface Account {
    fun eventAt(index: Int): EventBusException

    fun indexOf(record: AccountRecord, start: Int): Int

    fun register(exception: SQLiteTableLockedException): Int

    fun events(): List<EventBusException>

    fun recordAt(index: Int): AccountRecord
}
