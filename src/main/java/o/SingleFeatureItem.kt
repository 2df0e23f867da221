package o

import app.LayerDb

/**
 * Map item of the features [ids] of one layer of a project, drawn apart from the layer (the
 * feature screen's map shows its feature so).
 */
class SingleFeatureItem(private val project: Project, private val layer: LayerDb) {

    private var ids = IdList()

    fun setIds(ids: IdList) {
        this.ids = ids
    }

    fun getIds(): IdList = ids

    fun layer(): LayerDb = layer

    /** Geometries of the item's features, as stored in the layer. */
    fun geometries(): List<Geometry> = (0 until ids.size()).map { ids[it] }.mapNotNull { project.getDb().loadItem(layer, it)?.geometry }
}
