package o

import org.simpleframework.xml.Element

class PolygonSymbolizer(
    fill: Fill = Fill.getDefaults(),
    stroke: Stroke = Stroke.getDefaults()
) : Symbolizer() {

    @field:Element(name = "Fill")
    var fill: Fill = fill
        private set

    @field:Element(name = "Stroke")
    var stroke: Stroke = stroke
        private set

    /**
     * Returns version of serializable object.
     * @return version of serializable object
     */
    override fun getVersion(): Int {
        // Version 2 appends the mode ordinal after fill and stroke; version 1 data ends after
        // stroke.
        return 2
    }

    override fun writeObject(v: ObjectWriter) {
        v.writeStorable(fill)
        v.writeStorable(stroke)
        v.writeInt(mode.ordinal)
    }

    /**
     * Values are read in the order writeObject writes them: fill, stroke, then mode.
     */
    override fun readObject(i: Int, w: ObjectReader) {
        fill = w.readStorable(Fill::class.java)
        stroke = w.readStorable(Stroke::class.java)
        if (i >= 2) {
            // Mode is stored by its ordinal, so reordering Mode values changes old data; an
            // ordinal out of range throws.
            mode = Mode.values()[w.readInt()]
        }
    }

    /**
     * Returns hash code for this object.
     * @return hash code
     */
    override fun hashCode(): Int {
        // Hash combines fill and stroke, the same fields equals compares; mode is ignored by both.
        return 31 * fill.hashCode() + stroke.hashCode()
    }

    /**
     * Checks if this object is the same as received one `o`.
     * @param o object to check
     * @return `TRUE` in case objects are the same, `FALSE` otherwise
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is PolygonSymbolizer) return false
        val that = o
        if (fill != that.fill) return false
        return if (stroke != that.stroke) false else true
    }

    /**
     * Returns object's text representation.
     * @return object's text representation
     */
    override fun toString(): String {
        return "PolygonSymbolizer(fill=$fill, stroke=$stroke)"
    }

    companion object {
        const val CODE = 8
    }
}
