package o

import app.LayerDb

/**
 * A feature of a layer of the open project, as the feature screen opens it
 * ([ItemDetailActivity.start]): its geometry and its id "layerId|featureId".
 */
class DbItem(private val layer: LayerDb, private val feature: GeoItem) {

    fun geometry(): Geometry? = feature.geometry

    fun uniqueId(): String = layer.getId() + "|" + feature.id

    override fun toString(): String = "DbItem(${uniqueId()})"
}
