/*
 * Represents a line stroke whose color, width and dash pattern are stored only as SLD CssParameter
 * entries and exposed through computed properties. Each setter writes parameters and each getter
 * parses them back, applying defaults when an entry is absent. The binary form writes a leading
 * int, the color, the width and the dash array.
 */
package o

import android.graphics.Color
import androidx.core.graphics.ColorUtils as ColorChannels
import kotlin.math.roundToInt
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.util.Resolver

/**
 * The resolver is the only storage; color, strokeWidth and dashArray have no backing fields of
 * their own.
 */
data class Stroke(
    @field:ElementList(entry = "CssParameter", inline = true)
    private var cssParameters: Resolver<CssParameter> = Resolver()
) : Element() {
    constructor(color: Int, width: Float, pattern: FloatArray) : this() {
        this.color = color
        this.strokeWidth = width
        this.dashArray = pattern
    }

    companion object {
        const val VERSION = 8

        /**
         * Default stroke: solid black, one unit wide, the SLD default.
         */
        fun getDefaults(): Stroke {
            return Stroke(Color.BLACK, 1.0f, FloatArray(0))
        }
    }

    var color: Int
        set(value) {
            // The color is written as eight hex digits including alpha, e.g. 0x80FF0000 gives
            // "#80FF0000" and an opacity of 128/255, about 0.502.
            cssParameters.add(CssParameter("stroke", String.format("#%08X", value)))
            cssParameters.add(CssParameter("stroke-opacity", (Color.alpha(value) / 255f).toString()))
        }
        get() {
            // The getter replaces the parsed alpha with stroke-opacity, default 1 giving 255;
            // 0.502 times 255 rounds back to 128.
            val c = Color.parseColor(cssParameters.resolve("stroke").value)
            val a = cssParameters.resolve("stroke-opacity")?.value?.toFloat() ?: 1f
            return ColorChannels.setAlphaComponent(c, (a * 255).roundToInt())
        }

    var strokeWidth: Float
        set(value) {
            cssParameters.add(CssParameter("stroke-width", value.toString()))
        }
        get() {
            return cssParameters.resolve("stroke-width")?.value?.toFloat() ?: 1f
        }

    var dashArray: FloatArray
        set(value) {
            if (value.isNotEmpty()) {
                cssParameters.add(CssParameter("stroke-dasharray", value.joinToString(" ")))
            } else {
                // An empty array removes every dash-array entry, copying them to a list first so
                // the resolver is not changed while it is being iterated.
                cssParameters.resolveAll("stroke-dasharray").toList().forEach { cssParameters.remove(it) }
            }
        }
        get() {
            // A missing or blank entry gives an empty array; otherwise values are split on single
            // spaces, e.g. "4.0 2.0" gives [4.0, 2.0].
            return cssParameters.resolve("stroke-dasharray")?.value?.let { s ->
                if (s.isNotBlank()) {
                    s.split(" ").map { IntParser.parseFloat(it) }.toFloatArray()
                } else {
                    FloatArray(0)
                }
            } ?: FloatArray(0)
        }

    override fun readObject(version: Int, input: ByteReader) {
        // The leading int is read and discarded; writeObject always writes 1 in this position.
        input.readInt()
        color = input.readInt()
        strokeWidth = input.readFloat()
        // Streams from before version 2 have no dash array, which then stays as it was.
        if (version >= 2) {
            dashArray = readFloatArray(input)
        }
    }

    override fun writeObject(output: ByteWriter) {
        // Always writes the dash array, empty ones as a size of zero, which matches the version 2
        // layout that getVersion reports.
        output.writeInt(1)
        output.writeInt(color)
        output.writeFloat(strokeWidth)
        writeFloatArray(output, dashArray)
    }

    private fun readFloatArray(input: ByteReader): FloatArray {
        val list = mutableListOf<Float>()
        val size = input.readInt()
        repeat(size) {
            list.add(input.readFloat())
        }
        return list.toFloatArray()
    }

    private fun writeFloatArray(output: ByteWriter, array: FloatArray) {
        output.writeInt(array.size)
        array.forEach {
            output.writeFloat(it)
        }
    }

    override fun getVersion(): Int {
        return 2
    }
}
