package o

import app.LayerDb
import com.dradenia.locus.gis.core.MainActivityGis

/**
 * Editing of a feature's geometry on the main screen's map: the feature picked to be edited
 * ([editGeometry]) and the layer it belongs to, until the editing ends ([finish]).
 */
class EditController {

    /** Layer of the feature being edited, null while none is. */
    var layerId: String? = null
        private set

    /** Feature whose geometry is being edited, null while none is. */
    var feature: GeoItem? = null
        private set

    fun isEditing(): Boolean = feature != null

    /** Starts editing of the geometry of [feature] of the layer [layerId]. */
    fun editGeometry(layerId: String, feature: GeoItem) {
        this.layerId = layerId
        this.feature = feature
        MapContent.instance.refresh()
    }

    /** Ends the editing. */
    fun finish() {
        layerId = null
        feature = null
        MapContent.instance.refresh()
    }

    companion object {
        internal val main = EditController()
    }
}

/** Editing of geometries on the main screen's map. */
fun MainActivityGis.editController(): EditController = EditController.main
