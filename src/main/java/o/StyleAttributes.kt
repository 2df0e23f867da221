package o

/**
 * The style attributes read from a KML Style element: its id and its IconStyle, BalloonStyle,
 * LineStyle and PolyStyle parts (each null when the element has none).
 */
class StyleAttributes(
    private val styleId: String?,
    val icon: Icon? = null,
    val balloon: Balloon? = null,
    val line: Line? = null,
    val poly: Poly? = null
) {

    fun getId(): String? = styleId

    /** A part with a colour (ARGB). */
    open class Part(private val argb: Int) {
        fun getColor(): Int = argb
    }

    class Icon(color: Int, val scale: Float, val heading: Float, val href: String?, val hotSpot: IconSource?) : Part(color)

    class Balloon(color: Int, val text: String?) : Part(color)

    /** [widthMetres] > 0 gives the width in metres instead of [width] pixels. */
    class Line(color: Int, val width: Float, val widthMetres: Float) : Part(color)

    class Poly(color: Int, val fill: Boolean, val outline: Boolean) : Part(color)
}
