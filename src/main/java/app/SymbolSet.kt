package app

import o.LineSymbolizer
import o.ObjectReader
import o.ObjectWriter
import o.PointSymbolizer
import o.PolygonSymbolizer
import o.SerializableBase

/**
 * Named set of the point, line and area symbolizers of a layer style, stored as one object.
 */
class SymbolSet(
    private var name: String = "",
    private var points: List<PointSymbolizer> = listOf(),
    private var lines: List<LineSymbolizer> = listOf(),
    private var areas: List<PolygonSymbolizer> = listOf()
) : SerializableBase() {

    fun getName(): String = name

    fun getPoints(): List<PointSymbolizer> = points

    fun getLines(): List<LineSymbolizer> = lines

    fun getAreas(): List<PolygonSymbolizer> = areas

    override fun getVersion(): Int = 0

    /**
     * Reads in the order writeObject writes: name, points, lines, areas.
     */
    override fun readObject(version: Int, r: ObjectReader) {
        name = r.readString()
        points = r.readList(PointSymbolizer::class.java)
        lines = r.readList(LineSymbolizer::class.java)
        areas = r.readList(PolygonSymbolizer::class.java)
    }

    override fun writeObject(w: ObjectWriter) {
        w.writeString(name)
        w.writeList(points)
        w.writeList(lines)
        w.writeList(areas)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SymbolSet) return false
        return name == other.name && points == other.points && lines == other.lines && areas == other.areas
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + points.hashCode()
        result = 31 * result + lines.hashCode()
        result = 31 * result + areas.hashCode()
        return result
    }

    override fun toString(): String {
        return "SymbolSet(name=$name, points=$points, lines=$lines, areas=$areas)"
    }
}
