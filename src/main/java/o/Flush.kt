/*
 * Adds six read-only, argument-free accessors on top of ConstraintSource.
 */
package o

interface Flush : ConstraintSource {
    fun label(): String

    fun fraction(): Float

    fun measurement(): Measurement

    fun externalSubtitleId(): ExternalSubtitleId

    fun status(): StatusInfo

    fun validFrom(): ValidityWindow
}
