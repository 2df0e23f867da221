package o

import org.simpleframework.xml.Element

class PointSymbolizer(
    graphic: Graphic = Graphic()
) : Symbolizer() {

    @field:Element(name = "Graphic")
    var graphic: Graphic = graphic
        private set

    /**
     * Returns version of serializable object.
     * @return version of serializable object
     */
    override fun getVersion(): Int {
        // Version 2 adds the mode ordinal after the graphic; readObject reads it only for stored
        // version 2 or later.
        return 2
    }

    override fun writeObject(v: ObjectWriter) {
        // readObject reads this int and discards it, so write and read order must stay in step.
        v.writeInt(1)
        v.writeStorable(graphic)
        v.writeInt(mode.ordinal)
    }

    override fun readObject(i: Int, w: ObjectReader) {
        w.readInt()
        graphic = w.readStorable(Graphic::class.java)
        if (i >= 2) {
            // Mode is stored by its ordinal, so reordering Mode values changes how stored data
            // reads back.
            mode = Mode.values()[w.readInt()]
        }
    }

    /**
     * Returns hash code for this object.
     * @return hash code
     */
    override fun hashCode(): Int {
        // Only graphic takes part in hash and equality; mode does not.
        return graphic.hashCode()
    }

    /**
     * Checks if this object is the same as received one `o`.
     * @param o object to check
     * @return `TRUE` in case objects are the same, `FALSE` otherwise
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is PointSymbolizer) return false
        val that = o
        if (graphic != that.graphic) return false
        return true
    }

    /**
     * Returns object's text representation.
     * @return object's text representation
     */
    override fun toString(): String {
        return "PointSymbolizer(graphic=$graphic)"
    }

    companion object {
        const val CODE = 8
    }
}
