package o

import android.graphics.Color
import androidx.core.graphics.ColorUtils as ColorChannels
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.util.Resolver
import kotlin.math.roundToInt

/**
 * Fill style. The color and its opacity are kept as the CSS parameters
 * "fill" and "fill-opacity".
 */
class Fill(
    /**
     * CSS parameters of the fill.
     */
    @field:ElementList(inline = true, entry = "CssParameter") private var cssParameters: Resolver<CssParameter> =
        Resolver(),
) : SerializableBase() {
    /**
     * Create a fill object that uses a solid color.
     *
     * color - An ARGB color. Its lowest 3 bytes represent RGB.
     * Its highest byte represents opacity from 0 to 255.
     */
    constructor(color: Int) : this() {
        // Delegating to this() first gives an empty Resolver for setColor to fill.
        setColor(color = color)
    }

    /**
     * Extract the color and the opacity. The alpha channel (highest
     * byte) holds the opacity.
     */
    fun toColor(): Int {
        // The fill parameter is required: unlike fill-opacity it has no null check.
        val colorText = cssParameters.resolve("fill").read()
        val color = Color.parseColor(colorText)

        val opacityText = cssParameters.resolve("fill-opacity")?.read()
        // A missing fill-opacity means fully opaque, which is alpha 255.
        val opacity = opacityText?.toFloat() ?: 1f

        // For example, an opacity of 0.5 gives 127.5, which rounds to alpha 128.
        return ColorChannels.setAlphaComponent(color, (opacity * 255f).roundToInt())
    }

    /**
     * Set the color and the opacity. The alpha channel (highest byte)
     * holds the opacity.
     */
    fun setColor(color: Int) {
        cssParameters.add(
            CssParameter(
                property = "fill",
                value = String.format("#%08X", color),
            ),
        )
        cssParameters.add(
            CssParameter(
                property = "fill-opacity",
                value = (Color.alpha(color) / 255f).toString(),
            ),
        )
    }

    /**
     * Deserialize from an input stream. Must match writeObject in order and
     * type.
     *
     * input - The input stream from which this object data is read.
     *
     * serialVersion - The serialization version of the object that produced
     * the data.
     */
    override fun readObject(
        serialVersion: Int,
        input: ObjectReader,
    ) {
        // stored format version, read and not checked
        input.readInt()
        // The order must match writeObject: the format int first, then the ARGB color.
        setColor(color = input.readInt())
    }

    /**
     * Serialize to an output stream.
     *
     * output - The output stream on which this object data is written.
     */
    override fun writeObject(output: ObjectWriter) {
        // This format value is written first, and readObject reads and ignores it.
        output.writeInt(1)
        output.writeInt(toColor())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Fill) return false
        // Equality and hashCode depend only on the stored CSS parameters.
        if (cssParameters != other.cssParameters) return false
        return true
    }

    override fun getVersion(): Int = 1

    override fun hashCode(): Int =
        cssParameters.hashCode()

    override fun toString(): String =
        "Fill(cssParameters=$cssParameters)"

    companion object {
        const val TYPE_CODE: Int = 8

        /**
         * Default fill: solid 50 % grey, the SLD default.
         */
        fun getDefaults(): Fill {
            val color = DEFAULT_COLOR
            return Fill(color)
        }

        /**
         * Fill color that SLD uses when none is given.
         */
        private val DEFAULT_COLOR = Color.parseColor("#808080")
    }
}
