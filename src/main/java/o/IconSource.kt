package o

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes

/** Source of a list icon: a drawable resource or a ready drawable. */
open class IconSource() {

    class ResourceIcon(@DrawableRes val resId: Int) : IconSource()

    class DrawableProvider(val drawable: android.graphics.drawable.Drawable?) : IconSource()

    /** A drawable resource drawn in the colour [tint] gives. */
    class Drawable(@DrawableRes val resId: Int, val tint: @androidx.compose.runtime.Composable () -> androidx.compose.ui.graphics.Color) : IconSource()

    /** Units of a hot-spot coordinate: a fraction of the icon's size, or pixels from its edge. */
    enum class CoordinateUnit {
        FRACTION,
        PIXELS,
        INSET_PIXELS
    }

    /** Hot spot of an icon (the point of the icon placed on the location): its x. */
    var x: Double = 0.0

    /** Units of [x]. */
    var xUnits: CoordinateUnit = CoordinateUnit.FRACTION

    /** Hot spot of an icon: its y. */
    var y: Double = 0.0

    /** Units of [y]. */
    var yUnits: CoordinateUnit = CoordinateUnit.FRACTION

    /**
     * Hot spot of an icon at [x] in [xUnits] and [y] in [yUnits].
     */
    constructor(x: Double, xUnits: CoordinateUnit, y: Double, yUnits: CoordinateUnit) : this() {
        this.x = x
        this.xUnits = xUnits
        this.y = y
        this.yUnits = yUnits
    }

    /**
     * Offset of the hot spot from the top left corner of an icon [width] x [height] px, x into
     * out[0] and y into out[1] (as in KML, y counts from the icon's bottom, inset pixels from its
     * right and top).
     */
    /** [project] into a new array. */
    fun getOffset(width: Int, height: Int): DoubleArray = DoubleArray(2).also { project(width.toFloat(), height.toFloat(), it) }

    fun project(width: Float, height: Float, out: DoubleArray) {
        out[0] = when (xUnits) {
            CoordinateUnit.FRACTION -> x * width
            CoordinateUnit.PIXELS -> x
            CoordinateUnit.INSET_PIXELS -> width - x
        }
        out[1] = when (yUnits) {
            CoordinateUnit.FRACTION -> height - y * height
            CoordinateUnit.PIXELS -> height - y
            CoordinateUnit.INSET_PIXELS -> y
        }
    }

    /** Write the hot spot, read back by [read]. */
    fun write(w: ByteWriter) {
        w.writeDouble(x)
        w.writeInt(xUnits.ordinal)
        w.writeDouble(y)
        w.writeInt(yUnits.ordinal)
    }

    override fun toString(): String = "IconSource [x: $x $xUnits, y: $y $yUnits]"

    /** Shows the icon on [view]. */
    fun applyTo(view: android.widget.ImageView) {
        when (this) {
            is ResourceIcon -> view.setImageResource(resId)
            is DrawableProvider -> view.setImageDrawable(drawable)
            is Drawable -> view.setImageResource(resId)
            else -> view.setImageDrawable(null)
        }
    }

    companion object {

        /** The drawable resource [resId]. */
        @JvmStatic
        fun fromResource(@DrawableRes resId: Int): IconSource = ResourceIcon(resId)

        /** Read a hot spot written by [write]. */
        @JvmStatic
        fun read(r: ByteReader): IconSource {
            val x = r.readDouble()
            val xUnits = CoordinateUnit.values()[r.readInt()]
            val y = r.readDouble()
            val yUnits = CoordinateUnit.values()[r.readInt()]
            return IconSource(x, xUnits, y, yUnits)
        }
    }
}
