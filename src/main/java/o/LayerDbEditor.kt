package o

import app.LayerDb
import app.TableSource

/**
 * Changes the table of a data layer together with the layer's scheme, in the project database
 * that [source] (the project) reads the layer from.
 */
class LayerDbEditor(private val source: TableSource, private val layer: LayerDb) {

    /** Result of a change: [getValue] is 1 when it was done, 0 when not. */
    class Outcome(private val value: Int) {
        fun getValue(): Any = value
    }

    fun getLayer(): LayerDb = layer

    /**
     * Adds the column [name] of [type] to the layer table and the attribute to the scheme
     * (labelled [alias]).
     */
    fun addColumn(name: String, alias: String, type: AttributeType): Outcome {
        val scheme = layer.getScheme() ?: return Outcome(0)
        val db = source.getDataProvider() as? SpatialiteDb ?: return Outcome(0)
        if (!db.addAttribute(layer.getId(), name, type, null)) {
            return Outcome(0)
        }
        scheme.addAttribute(SchemeAttribute(name, alias, type))
        return Outcome(1)
    }

    /**
     * Stores the existing column [column] again, labelled [name], of [type] (the caller keeps its
     * [expression]). Gives the result (1 stored, 0 no such column) and the attribute's index.
     */
    fun saveColumn(column: String, name: String, type: AttributeType, expression: String?): Pair<Int, Int> {
        val scheme = layer.getScheme() ?: return 0 to -1
        val index = scheme.indexOfName(column)
        if (index < 0) {
            return 0 to -1
        }
        scheme.getAttribute(index).setAlias(name)
        scheme.getAttribute(index).setType(type)
        return 1 to index
    }
}
