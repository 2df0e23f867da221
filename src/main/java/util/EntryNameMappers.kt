package util

/**
 * Common [EntryNameMapper]s.
 */
object EntryNameMappers {

    /** Keeps every name as it is. */
    @JvmField
    val IDENTITY: EntryNameMapper = EntryNameMapper { it }
}
