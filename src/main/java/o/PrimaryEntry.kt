package o

/**
 * The primary entry of a [PairedEntry].
 */
interface PrimaryEntry
