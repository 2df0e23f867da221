/*
 * Symbolizer holding a stroke, which is serialized through an XML element annotation and a
 * versioned object reader and writer. Equality and hashing use the stroke together with the
 * inherited mode.
 */
package o

class LineSymbolizer(
    stroke: Stroke = Stroke.getDefaults()
) : Symbolizer() {

    @field:org.simpleframework.xml.Element(name = "Stroke")
    var stroke: Stroke = stroke
        private set

    override fun hashCode(): Int {
        return listOf(stroke, mode).hashCode() * 31
    }

    override fun equals(other: Any?): Boolean {
        if (other !is LineSymbolizer)
            return false

        // Equality compares stroke and mode.
        return stroke == other.stroke && mode == other.mode
    }

    override fun readObject(paramInt: Int, paramJBPObjectReader: ObjectReader) {
        stroke = paramJBPObjectReader.readStorable(Stroke::class.java)
        // When paramInt is below 2, only the stroke is read and mode keeps its current value;
        // otherwise mode is restored from its ordinal.
        if (paramInt >= 2) {
            mode = Mode.values()[paramJBPObjectReader.readInt()]
        }
    }

    override fun writeObject(paramJBPObjectWriter: ObjectWriter) {
        paramJBPObjectWriter.writeStorable(stroke)
        // Mode is stored as its ordinal, so reordering the Mode constants would change how stored
        // data reads back.
        paramJBPObjectWriter.writeInt(mode.ordinal)
    }

    override fun getVersion(): Int {
        return 2
    }

    override fun toString(): String {
        return "LineSymbolizer(stroke=$stroke)"
    }

    companion object
}
