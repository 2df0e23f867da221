/*
 * Holds one PrimaryEntry paired with one SecondaryEntry, fixed at construction and exposed
 * read-only.
 */
package o

class PairedEntry(
        private val primary: PrimaryEntry,
        private val secondary: SecondaryEntry)
{
    fun getPrimary() = primary

    fun getSecondary() = secondary
}
