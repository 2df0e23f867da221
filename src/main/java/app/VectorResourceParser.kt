/*
 * Reads attribute values for vector resources while keeping a running bitmask of the
 * configurations they depend on. Each read method delegates to TypedArrayReader or to the
 * TypedArray itself, then ORs that array's changingConfigurations into the mask held by this
 * wrapper. The mask only gains bits and is never cleared, so it covers every array read so far.
 * Callers first get a TypedArray from obtainAttributes and then read values from it through these
 * methods. The mask is exposed only through equals, hashCode and toString.
 */
package app

import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.util.AttributeSet
import org.xmlpull.v1.XmlPullParser

/**
 * Wraps an [XmlPullParser] for reading resource attributes and collects the changing
 * configurations of every [TypedArray] read through it.
 */
class VectorResourceParser(
    val parser: XmlPullParser,
    private var changingConfigurations: Int = 0,
) {
    /**
     * Folds the new array's configurations into the mask, so a mask of 0x1 ORed with an array
     * reporting 0x4 becomes 0x5.
     */
    fun obtainAttributes(
        res: Resources,
        theme: Resources.Theme?,
        set: AttributeSet,
        attrs: IntArray,
    ): TypedArray {
        return TypedArrayReader.obtainAttributes(res, theme, set, attrs).also {
            changingConfigurations = changingConfigurations or it.changingConfigurations
        }
    }

    fun readInt(
        typedArray: TypedArray,
        attrName: String,
        resId: Int,
        default: Int,
    ): Int {
        // Passes the wrapped parser along with attrName and resId, and returns the value
        // unchanged; the mask update in the also block runs only if the read does not throw.
        return TypedArrayReader.readNamedInt(
            typedArray,
            parser,
            attrName,
            resId,
            default,
        ).also {
            changingConfigurations = changingConfigurations or typedArray.changingConfigurations
        }
    }

    fun readFloat(
        typedArray: TypedArray,
        attrName: String,
        resId: Int,
        default: Float,
    ): Float {
        return TypedArrayReader.readNamedFloat(
            typedArray,
            parser,
            attrName,
            resId,
            default,
        ).also {
            changingConfigurations = changingConfigurations or typedArray.changingConfigurations
        }
    }

    fun readBoolean(
        typedArray: TypedArray,
        attrName: String,
        resId: Int,
        default: Boolean,
    ): Boolean {
        return TypedArrayReader.readNamedBoolean(
            typedArray,
            parser,
            attrName,
            resId,
            default,
        ).also {
            changingConfigurations = changingConfigurations or typedArray.changingConfigurations
        }
    }

    fun getFloat(
        typedArray: TypedArray,
        index: Int,
        default: Float,
    ): Float {
        // Reads straight from the array by index, with no parser or attribute name, yet still
        // records the array's configurations like the named reads.
        return typedArray.getFloat(index, default).also {
            changingConfigurations = changingConfigurations or typedArray.changingConfigurations
        }
    }

    fun getInt(
        typedArray: TypedArray,
        index: Int,
        default: Int,
    ): Int {
        return typedArray.getInt(index, default).also {
            changingConfigurations = changingConfigurations or typedArray.changingConfigurations
        }
    }

    fun getString(
        typedArray: TypedArray,
        index: Int,
    ): String? {
        // The result may be null, and the mask is updated either way.
        return typedArray.getString(index).also {
            changingConfigurations = changingConfigurations or typedArray.changingConfigurations
        }
    }

    fun getDimension(
        typedArray: TypedArray,
        index: Int,
        default: Float,
    ): Float {
        return typedArray.getDimension(index, default).also {
            changingConfigurations = changingConfigurations or typedArray.changingConfigurations
        }
    }

    fun readComplexColor(
        typedArray: TypedArray,
        theme: Resources.Theme?,
        attrName: String,
        resId: Int,
        default: Int,
    ): ComplexColor {
        // Unlike the other reads, this one also needs the theme, which is passed through to the
        // lookup.
        return TypedArrayReader.readNamedComplexColor(
            typedArray,
            parser,
            theme,
            attrName,
            resId,
            default,
        ).also {
            changingConfigurations = changingConfigurations or typedArray.changingConfigurations
        }
    }

    fun readColorStateList(
        typedArray: TypedArray,
        theme: Resources.Theme?,
        attrName: String,
        resId: Int,
    ): ColorStateList? {
        return TypedArrayReader.readNamedColorStateList(
            typedArray,
            parser,
            theme,
            attrName,
            resId,
        ).also {
            changingConfigurations = changingConfigurations or typedArray.changingConfigurations
        }
    }

    /**
     * Equality depends on both the parser and the current mask, so two wrappers around one parser
     * stop being equal once their reads have collected different bits.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is VectorResourceParser) {
            return false
        }
        if (parser != other.parser) {
            return false
        }
        return changingConfigurations == other.changingConfigurations
    }

    override fun hashCode(): Int {
        // Uses the same two fields as equals, so equal objects hash alike. Because the mask
        // changes with reads, a read can change an instance's hash after it is stored in a
        // hash-based collection.
        var result = parser.hashCode()
        result = 31 * result + changingConfigurations
        return result
    }

    override fun toString(): String {
        // The mask is printed as a decimal Int.
        return "AndroidVectorParser(xmlParser=$parser, config=$changingConfigurations)"
    }
}
