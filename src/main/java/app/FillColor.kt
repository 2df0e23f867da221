package app

/**
 * A fill colour that a [ColorFiller] draws; it is read at draw time.
 */
interface FillColor {

    /** The colour as an ARGB int. */
    fun getArgb(): Int
}
