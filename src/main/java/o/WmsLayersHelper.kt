package o

import common.CustomDialog

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.gis.R

/**
 * Only the outermost branch of each `if` is bound to the tracked layer, so a child ordered before
 * its parent ends up in a separate group.
 */
object WmsLayersHelper {

    /**
     * Open GIS Projects drawer with last selected layer if applicable.
     *
     * @param activity   The [Activity] to use for MapActivity launch.
     * @param projId     Current project ID.
     * @param layerId    Current layer ID.
     * */
    fun openProjectDrawer(
        activity: BaseActivity,
        projId: Long,
        layerId: String
    ) {
        // check if we have not activated track recording
        if (TrackRecordingState.isRecording) {
            // While recording, nothing is stored or launched.
            ToastHelper.show(R.string.track_record_is_active)
            return
        }

        // update last selected layer values
        AppSettings.edit().put("KEY_L_TRACK_REC_LAST_PROJ_ID", projId)
        AppSettings.edit().put("KEY_S_TRACK_REC_LAST_LAYER_ID", layerId)

        ActivityLauncher.launch(
            10008L,
            activity as MapActivity?,
            null,
            UiAction.GIS_PROJECT_DRAWER_MENU
        )
    }

    fun showLayersDialog(
        contact: WmsService,
        presenter: OfflineMapLayer,
        activity: Activity
    ) {
        // create container for view
        val recyclerView = View.inflate(activity, R.layout.view_recycler_view, null) as RecyclerView

        // create manager and create all items
        WmsSettingsPanel(activity, recyclerView, contact, presenter, false)

        // create dialog
        CustomDialog.Builder(activity, true)
            .setTitle(R.string.wms_layers)
            .setView(recyclerView)
            .setPositiveButton({ onLayersConfirmed(contact, it) })
            .show()
    }

    /**
     * Confirm layers state for WMS.
     *
     * @param contact WMS contact.
     */
    private fun onLayersConfirmed(
        contact: WmsService,
        di: DialogInterface?
    ) {
        contact.persistSelection()
    }

    fun groupLayers(
        contact: WmsService
    ): List<List<WmsLayer>> {
        // Obtain enabled layers.
        val layers =
            contact
                .layerNodes()
                .filter { it.isEnabled }
                .mapNotNull { it.payload() as? WmsLayer }
                .sortedWith { o1, o2 -> compareValues(o1.order(), o2.order()) }
        val groups = mutableListOf<MutableList<WmsLayer>>()

        // Add each layer to the single group that contains its parent, otherwise start a new group.
        for (layer in layers) {
            // `singleOrNull` gives null when no group holds the parent and also when several do.
            // In both cases the layer starts a new group.
            val group = groups.singleOrNull { it.contains(layer.parent()) }
            if (group != null) {
                group.add(layer)
            } else {
                groups.add(mutableListOf(layer))
            }
        }

        return groups
    }
}
