/*
 * Holds label drawing settings that persist two ways: as XML elements through Simple XML
 * annotations, in the order fixed by @Order, and as a binary stream through ObjectWriter and
 * ObjectReader. Colors are stored as hex strings and exposed as Android color ints by parsing
 * getters and formatting setters. Equality, hashing, toString and both stream methods cover the
 * same seven fields, so a new field must be added to each of them, in the same stream order.
 */
package o

import android.graphics.Color
import org.simpleframework.xml.Element
import org.simpleframework.xml.Order

/**
 * Keep info about labels draw settings.
 *
 * @property attributeId which is used for label draw
 * @property size label font size
 * @property colorHex label font color in HEX format.
 * @property strokeEnabled enable stroke draw
 * @property strokeColorHex stroke color in HEX for draw
 * @property backgroundEnabled enable background draw
 * @property backgroundColorHex background color in HEX for draw
 */
@Order(elements = [
    "attribute",
    "sizeText",
    "colorText",
    "drawOutline",
    "colorOutline",
    "drawBackground",
    "colorBackground"
])
class Labels(

    @field:Element(name = "attribute", required = false)
    var attributeId: String = "",

    @field:Element(name = "sizeText", required = false)
    var size: Float = 12f,

    @field:Element(name = "colorText", required = false)
    private var colorHex: String = "#000000",

    @field:Element(name = "drawOutline", required = false)
    var strokeEnabled: Boolean = false,

    @field:Element(name = "colorOutline", required = false)
    private var strokeColorHex: String = "#000000",

    @field:Element(name = "drawBackground", required = false)
    var backgroundEnabled: Boolean = false,

    @field:Element(name = "colorBackground", required = false)
    private var backgroundColorHex: String = "#000000"

) : SerializableBase() {

    /**
     * Font color as [Int].
     */
    var color: Int
        get() = Color.parseColor(colorHex)
        set(value) {
            // Writes 8-digit ARGB, so opaque red 0xFFFF0000 becomes "#FFFF0000", which
            // Color.parseColor reads back to the same int; a malformed stored string makes the
            // getter throw IllegalArgumentException.
            colorHex = String.format("#%08X", value)
        }

    /**
     * Stroke color as [Int].
     */
    var strokeColor: Int
        get() = Color.parseColor(strokeColorHex)
        set(value) {
            // Same ARGB formatting as the font color, so a fully transparent color keeps its 00
            // alpha instead of turning opaque.
            strokeColorHex = String.format("#%08X", value)
        }

    /**
     * Background color as [Int].
     */
    var backgroundColor: Int
        get() = Color.parseColor(backgroundColorHex)
        set(value) {
            // Same ARGB formatting as the other colors; the getter parses whatever string was last
            // stored or read.
            backgroundColorHex = String.format("#%08X", value)
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Labels) return false

        if (attributeId != other.attributeId) return false
        // Float.compare treats NaN as equal to itself and keeps 0.0f apart from -0.0f, which
        // agrees with size.hashCode below.
        if (java.lang.Float.compare(size, other.size) != 0) return false
        // Colors compare as their stored strings, so "#000000" and "#FF000000" count as unequal
        // even though both parse to opaque black.
        if (colorHex != other.colorHex) return false
        if (strokeEnabled != other.strokeEnabled) return false
        if (strokeColorHex != other.strokeColorHex) return false
        if (backgroundEnabled != other.backgroundEnabled) return false
        if (backgroundColorHex != other.backgroundColorHex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = attributeId.hashCode()
        // Each field folds in with the usual 31 multiplier, using the same fields as equals so
        // equal objects hash alike.
        result = 31 * result + size.hashCode()
        result = 31 * result + colorHex.hashCode()
        result = 31 * result + (if (strokeEnabled) 1 else 0)
        result = 31 * result + strokeColorHex.hashCode()
        result = 31 * result + (if (backgroundEnabled) 1 else 0)
        result = 31 * result + backgroundColorHex.hashCode()
        return result
    }

    override fun toString(): String {
        return "Labels(attributeId=" + attributeId + ", size=" + size + ", colorHex=" + colorHex +
            ", strokeEnabled=" + strokeEnabled + ", strokeColorHex=" + strokeColorHex +
            ", backgroundEnabled=" + backgroundEnabled + ", backgroundColorHex=" + backgroundColorHex + ")"
    }

    /**
     * The field order here is the stream format, and readObject must read the fields back in
     * exactly this order.
     */
    override fun writeObject(oo: ObjectWriter) {
        // write local data
        oo.writeString(attributeId)
        oo.writeFloat(size)
        oo.writeString(colorHex)
        oo.writeBoolean(strokeEnabled)
        oo.writeString(strokeColorHex)
        oo.writeBoolean(backgroundEnabled)
        oo.writeString(backgroundColorHex)
    }

    /**
     * The version argument is not consulted, and the fields are read in the order writeObject
     * wrote them.
     */
    override fun readObject(version: Int, oi: ObjectReader) {
        // read data
        attributeId = oi.readString()
        size = oi.readFloat()
        colorHex = oi.readString()
        strokeEnabled = oi.readBoolean()
        strokeColorHex = oi.readString()
        backgroundEnabled = oi.readBoolean()
        backgroundColorHex = oi.readString()
    }

    /**
     * Stays 0 while the stream layout is unchanged.
     */
    override fun getVersion(): Int {
        return 0
    }

    companion object {
        @JvmField
        val TYPE_CODE = 8
    }
}
