package o

/**
 * Places of the shop that a feature's id leads to (the shop's categories of items, e.g. 7 the
 * icon packs of map cursors, 8 those of navigation cursors).
 */
object FeatureIds {

    /**
     * A place of the shop, by its [id].
     */
    class Feature(val id: Int)

    /**
     * The place of the shop with [id].
     */
    @JvmStatic
    fun getFeature(id: Int): Feature = Feature(id)
}
