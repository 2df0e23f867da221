/*
 * Holds one value of type T in a chain of MutableState records; reads go through readable, writes
 * go through overwritableRecord under a lock, and the given policy decides when a write is skipped
 * and how conflicting records merge.
 */
package o

@Suppress("UNCHECKED_CAST")
internal open class SnapshotValue<T>(
    value: T,
    override val policy: SnapshotMutationPolicy<T>
) : StateObject, MutableValue<T> {

    private var stateRecord: MutableState<T> = MutableState(
        value
    )

    override var firstStateRecord: StateRecord
        get() = stateRecord
        set(value) {
            stateRecord = value as MutableState<T>
        }

    /**
     * Returns current when the policy finds current and applied equivalent; otherwise it returns a
     * new record holding the policy's merged value, or null when the policy gives none.
     */
    override fun merge(previous: StateRecord, current: StateRecord, applied: StateRecord): StateRecord? {
        val previousRecord = previous as MutableState<T>
        val currentRecord = current as MutableState<T>
        val appliedRecord = applied as MutableState<T>
        if (policy.equivalent(currentRecord.value, appliedRecord.value))
            return current

        val merged = policy.merge(
            previousRecord.value,
            currentRecord.value,
            appliedRecord.value
        )
        if (merged != null) {
            return appliedRecord.create().also {
                (it as MutableState<T>).value = merged
            }
        }

        return null
    }

    override var value: T
        get() = (stateRecord.readable(this) as MutableState<T>).value
        set(value) {
            val current = stateRecord.firstRecord() as MutableState<T>
            // A write equivalent to the first record's value changes nothing and sends no
            // notification.
            if (!policy.equivalent(current.value, value)) {
                val record = stateRecord
                var snapshot = snapshotInitializer
                synchronized(lock) {
                    snapshot = Snapshot.current()
                    (record.overwritableRecord(this, snapshot, current) as MutableState<T>).value = value
                }
                // This runs after the lock is released, with the snapshot taken inside the lock.
                notifyWrite(snapshot, this)
            }
        }

    override fun toString(): String = "MutableState(value=${(stateRecord.firstRecord() as MutableState<T>).value})@${hashCode()}"

    internal class MutableState<T>(value: T) : StateRecord() {
        var value: T = value
            set

        override fun assign(value: StateRecord) {
            this.value = (value as MutableState<T>).value
        }

        /**
         * Copies only the value, and merge uses it to build the merged record.
         */
        override fun create(): StateRecord = MutableState(value)
    }
}
