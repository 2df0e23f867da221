package o

import com.dradenia.locus.gis.core.MainActivityGis

/**
 * Data layer of the open project picked on the main screen for new features: the layer a geometry
 * drawn with the add control (MacAddGeomControl) is stored into, until the pick is reset.
 */
class DataLayerSelection {

    /** A picked layer. */
    class Item(private val layerId: String) {
        fun layerId(): String = layerId
    }

    private var current: Item? = null

    /** The picked layer, null while none is. */
    fun current(): Item? = current

    /** Picks the layer [layerId] of the open project. */
    fun select(layerId: String) {
        current = Item(layerId)
    }

    /** Drops the pick. */
    fun reset() {
        current = null
    }

    companion object {
        internal val main = DataLayerSelection()
    }
}

/** Data layer the main screen adds new features into. */
fun MainActivityGis.dataLayerSelection(): DataLayerSelection = DataLayerSelection.main
