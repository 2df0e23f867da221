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
        val db = source.getDataProvider() as? ProjectDb ?: return Outcome(0)
        if (!db.addColumn(layer.getId(), name, type)) {
            return Outcome(0)
        }
        scheme.addAttribute(SchemeAttribute(name, alias, type))
        return Outcome(1)
    }

    /**
     * Stores the column [column] of [type] labelled [name]: a new one is added to the table and
     * the scheme (an enumeration as an [EnumAttribute], a value computed by [expression] or from
     * the geometry or the layer as a [ComputedAttribute]); an existing one gets the label and
     * type. Gives the result (1 stored, 101 no column name, 0 refused) and the attribute's index.
     */
    fun saveColumn(column: String, name: String, type: AttributeType, expression: String?): Pair<Int, Int> {
        val scheme = layer.getScheme() ?: return 0 to -1
        if (column.isBlank()) {
            return 101 to -1
        }
        val index = scheme.indexOf(column)
        if (index >= 0) {
            scheme.getAttribute(index).setAlias(name)
            scheme.getAttribute(index).setType(type)
            return 1 to index
        }
        val db = source.getDataProvider() as? ProjectDb ?: return 0 to -1
        if (!db.addColumn(layer.getId(), column, type)) {
            return 0 to -1
        }
        scheme.addAttribute(when {
            type == AttributeType.ENUM -> EnumAttribute(column, name)
            expression != null || type.isComputed() || type.isLayerInfo() ->
                ComputedAttribute(column, name, type).also { it.setExpression(expression ?: "") }
            else -> SchemeAttribute(column, name, type)
        })
        return 1 to scheme.indexOf(column)
    }
}
