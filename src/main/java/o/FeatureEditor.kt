package o

import app.LayerDb

/**
 * The last feature stored from the feature screen for each layer, so a new feature of the layer
 * can start with its values ("metadata feature", ItemDetailActivity.addNew). Kept while the app
 * runs.
 */
object FeatureEditor {

    private val lastIds = HashMap<String, Long>()

    /** Keeps [feature] (stored, with its id) as the last one of [layer]. */
    fun store(layer: LayerDb, feature: GeoItem) {
        if (feature.id >= 0) {
            synchronized(lastIds) { lastIds[layer.getId()] = feature.id }
        }
    }

    /** Id of the last feature stored for [layer], -1 if none. */
    fun lastMetadataFeatureId(layer: LayerDb): Long = synchronized(lastIds) { lastIds[layer.getId()] ?: -1L }
}
