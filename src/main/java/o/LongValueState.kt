/*
 * Keeps a long value in LongHolder records that are never touched directly: reads, writes and
 * toString go through getMajorVersionCode calls that receive the current holder and hand back the
 * record to use. write compares first and changes the value only inside a lock, and the
 * three-argument read decides whether two diverging records can be merged.
 */
package o

/**
 * Mutable long state whose value is kept in [LongHolder] records.
 */
internal open class LongValueState(
    value: Long,
) : setFlavor, handleDialogFragment, component8 {
    private var holder: LongHolder = LongHolder(value)

    override fun read(): getLicenseDeviceTrialEntity {
        return holder
    }

    override fun `MediaBrowserCompat$CustomActionResultReceiver`(): Long {
        return (getMajorVersionCode.`MediaBrowserCompat$CustomActionResultReceiver`(holder, this) as LongHolder)
            .value
    }

    override fun write(value: Long) {
        val current = getMajorVersionCode.IconCompatParcelizer(holder) as LongHolder
        // Equal values return early, so no snapshot is taken and no lock is entered.
        if (current.value != value) {
            val record = holder
            getMajorVersionCode.`MediaSessionCompat$ResultReceiverWrapper`()
            val snapshot: `UtilsZip$ZipException`
            synchronized(getMajorVersionCode.`MediaSessionCompat$QueueItem`()) {
                snapshot = `UtilsZip$ZipException`.write()
                (getMajorVersionCode.read(record, this, snapshot, current) as LongHolder).value = value
            }
            // Runs after the synchronized block, with the snapshot taken inside it.
            getMajorVersionCode.IconCompatParcelizer(snapshot, this)
        }
    }

    override fun RemoteActionCompatParcelizer(): setDisplayMode<Long> =
        setDividerEndVisibility.`MediaBrowserCompat$MediaItem`()

    override fun `MediaBrowserCompat$CustomActionResultReceiver`(value: getLicenseDeviceTrialEntity) {
        holder = value as LongHolder
    }

    override fun read(
        previous: getLicenseDeviceTrialEntity,
        current: getLicenseDeviceTrialEntity,
        applied: getLicenseDeviceTrialEntity,
    ): getLicenseDeviceTrialEntity? {
        val b: Long =
            (current as LongHolder).value
        val c: Long = (
            applied as LongHolder
            ).value
        // Merges only when current and applied hold the same long: 5 and 5 yields current, 5 and 7
        // yields null.
        return if (b == c) current else null
    }

    override fun toString(): String {
        return "MutableLongState(value=" +
            "${(getMajorVersionCode.IconCompatParcelizer(holder) as LongHolder).value}" +
            ")@${hashCode()}"
    }

    internal class LongHolder(
        var value: Long,
    ) : getLicenseDeviceTrialEntity() {

        override fun write(value: getLicenseDeviceTrialEntity) {
            this.value = (value as LongHolder).value
        }

        override fun IconCompatParcelizer(): getLicenseDeviceTrialEntity {
            return LongHolder(value)
        }
    }
}
