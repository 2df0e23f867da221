/*
 * Holds a mark's size, opacity and rotation, mapped to XML elements in the order set by @Order and
 * also stored in a versioned binary form. writeObject always emits the version 2 layout.
 * readObject also accepts version 1 streams, which lack the trailing full Mark.
 */
package o

import app.Mark
import org.simpleframework.xml.Element
import org.simpleframework.xml.Order

@Order(elements = ["Mark", "Size", "Opacity", "Rotation"])
class Graphic(
    mark: Mark = Mark(),

    @field:Element(name = "Size")
    var size: Float = 10f,

    @field:Element(name = "Opacity")
    private var opacity: Float = 1f,

    @field:Element(name = "Rotation")
    private var rotation: Float = 0f

) : SerializableBase() {

    @field:Element(name = "Mark")
    var mark: Mark = mark
        private set

    /**
     * Floats are compared with compareTo, so NaN equals NaN and 0.0 differs from -0.0. hashCode
     * matches this because Float.hashCode hashes the same bits.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Graphic) return false

        if (mark != other.mark) return false
        if (size.compareTo(other.size) != 0) return false
        if (opacity.compareTo(other.opacity) != 0) return false
        if (rotation.compareTo(other.rotation) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mark.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + opacity.hashCode()
        result = 31 * result + rotation.hashCode()
        return result
    }

    override fun toString(): String {
        return "Graphic(mark=$mark, size=$size, opacity=$opacity, rotation=$rotation)"
    }

    override fun getVersion(): Int = 2

    override fun readObject(version: Int, r: ByteReader) {
        opacity = r.readFloat()
        size = r.readFloat()
        rotation = r.readFloat()
        // These four floats are read and dropped to keep the stream aligned; writeObject fills
        // those slots with 0.5, 0.5, 0 and 0.
        r.readFloat()
        r.readFloat()
        r.readFloat()
        r.readFloat()
        // An unknown shape name falls back to CIRCLE. These three mark fields must be read to
        // advance the stream, but for version 2 the whole mark read below replaces them.
        mark.wellKnownName = IntParser.parseEnum(MarkShape::class.java, r.readString(), MarkShape.CIRCLE)
        mark.fill = r.readStorable(Fill::class.java)
        mark.stroke = r.readStorable(Stroke::class.java)

        if (version >= 2) {
            mark = r.readStorable(Mark::class.java)
        }
    }

    override fun writeObject(v: ObjectWriter) {
        v.writeFloat(opacity)
        v.writeFloat(size)
        v.writeFloat(rotation)
        v.writeFloat(.5f)
        v.writeFloat(.5f)
        v.writeFloat(0f)
        v.writeFloat(0f)
        v.writeString(mark.wellKnownName.name)
        v.writeStorable(mark.fill)
        v.writeStorable(mark.stroke)
        v.writeStorable(mark)
    }

    companion object {
        const val VERSION = 8
    }
}
