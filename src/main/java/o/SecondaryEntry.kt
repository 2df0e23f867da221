package o

/**
 * The secondary entry of a [PairedEntry], kept beside its primary entry.
 */
interface SecondaryEntry
