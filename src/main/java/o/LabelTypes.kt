/*
 * Holds plain value types: a label made of a kind and text, and a track id with a flag.
 */
package o

class LabelTypes {
    class Empty1
    class Empty2
    class Label(
        val kind: LabelData.Kind,
        val text: CharSequence
    )

    class Track(
        private val trackId: Long,
        private val flag: Boolean
    )
}
