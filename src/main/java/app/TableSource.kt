package app

import o.Location2
import o.SchemeAttribute

/**
 * Where the features of a data layer are kept (the project database): reads and counts them for
 * the layer and tells the map when they change.
 */
interface TableSource {

    /** Scheme of the source's table, null when the source has none yet. */
    val schemeDef: TableScheme?

    /** Bounding box of the features of [layer] (two corners), null when it has none. */
    fun loadLocations(layer: LayerDb): Array<Location2>?

    /** Reads values of the features of a layer. */
    fun getDataProvider(): DataProvider

    /** Scheme of the table of [layer] as the source has it, null when it has no such table. */
    fun readScheme(layer: LayerDb): TableScheme?

    /** Reads the features of [layer] again before they are shown. */
    fun reload(layer: LayerDb)

    /** Draws the content of the source again. */
    fun refreshContent()

    /** Reads values of the features of a layer. */
    interface DataProvider {

        /** Number of features of [layer]. */
        fun countItems(layer: LayerDb): Int

        /** Highest stored value of each of [fields] in [layer], null when it can't be read. */
        fun queryValues(layer: LayerDb, fields: List<SchemeAttribute>): Table?
    }
}
