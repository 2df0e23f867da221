package o

import app.LayerDb
import app.Logger4

/**
 * Writes the features [items] read by [DataImporter] into the table of [layer] of the project
 * database [store], whose columns [scheme] gives.
 */
class ItemsWriter(private val store: SpatialiteDb, private val layer: LayerDb, private val scheme: LayerScheme,
                  private val items: List<GeoItem>) {

    /**
     * Makes the layer's table match [scheme] (creates it or adds the columns it lacks); a failed
     * result (a code other than the successful one) holds the error.
     */
    fun prepare(): ErrorResult {
        return try {
            layer.setScheme(scheme)
            store.refreshLayer(layer)
            ErrorResult.success()
        } catch (e: Exception) {
            Logger4.e(e, "prepare(${layer.getId()})")
            ErrorResult.create(0, e.message ?: e.toString(), e)
        }
    }

    /** Stores the features in the table [tableName]; [progress] hears the count written. */
    fun writeItems(tableName: String, progress: LayerImporter.Listener?) {
        require(tableName == layer.getId()) { "table $tableName is not the table of ${layer.getId()}" }
        var count = 0
        for (item in items) {
            if (store.saveItem(layer, item)) {
                count++
                progress?.onIndex(count)
            }
        }
    }
}
