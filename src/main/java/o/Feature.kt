package o

/**
 * A feature of a data layer as an export reads it: its attribute values by column index of the
 * layer's [scheme] and its geometry.
 */
class Feature(val item: GeoItem, private val scheme: LayerScheme) {

    /** Value of the column [index] of the scheme, null when the feature has none. */
    fun attribute(index: Int): Any? = item.getValue(scheme.getName(index))

    fun geometry(): Geometry? = item.geometry

    override fun toString(): String = "Feature(${item.id})"
}
