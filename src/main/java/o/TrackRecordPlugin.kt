/*
 * Supplies the GIS-specific parts of track recording on top of TrackRecordPluginBase: default
 * profiles and data item ids, an optional shared accuracy limit, where a recording goes and where
 * a finished track is saved. Starting reuses the layer remembered in app preferences when it is
 * still valid for the open project. Otherwise a dialog lists the project's line and polygon
 * layers, and the chosen layer's uuid is passed to TrackRecordService. Saving adds the track to
 * the given layer of the current project, through the feature manager for short tracks and through
 * TrackExporter for long ones.
 */
package o

import common.CustomDialog

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import app.Logger4

/**
 * General parent class for GIS flavor part.
 */
open class TrackRecordPlugin : TrackRecordPluginBase() {

    /**
     * Proper GUI plugin class.
     */
    override fun getGuiPluginClass(): Class<out GuiPlugin> {
        return TrackRecGuiPlugin::class.java
    }

    override fun prepareProfile(builder: TrackRecProfile) {
        super.prepareProfile(builder)

        // add advanced variables for GIS
        if (Res.getBool(R.bool.param_track_rec_global_accuracy)) {
            // The minimum accuracy comes from the shared RecordingConfig, so every prepared
            // profile gets the same value while the resource flag is on. With the flag off, the
            // builder keeps whatever super.prepareProfile set.
            builder.setMinAccuracy(RecordingConfig.getConfig().getMinAccuracy())
        }
    }

    /**
     * Returns three built-in profiles with ids 0, 1 and 2, each given only a name, a minimum
     * distance and a minimum time. The detailed profile uses 1.0 and 1, the standard one 10.0 and
     * 5, and the fast one 20.0 and 2.
     */
    override fun getDefaultProfiles(): ColorList {
        // prepare variable
        val profiles = ColorList()

        // detailed
        profiles.addItem(
            TrackRecProfile(0).apply {
                setName(Res.getString(R.string.track_rec_profile_detailed))
                setMinDistance(1.0f)
                setMinTime(1)
            }.toItem()
        )

        // standard
        profiles.addItem(
            TrackRecProfile(1).apply {
                setName(Res.getString(R.string.track_rec_profile_standard))
                setMinDistance(10.0f)
                setMinTime(5)
            }.toItem()
        )

        // accelerated
        profiles.addItem(
            TrackRecProfile(2).apply {
                setName(Res.getString(R.string.track_rec_profile_fast))
                setMinDistance(20.0f)
                setMinTime(2)
            }.toItem()
        )

        // return completed list
        return profiles
    }

    /**
     * Fixed ids are mixed with two ids read from DataItems at call time, which land at the fourth
     * and seventh positions of the eight-element array.
     */
    override fun getDefaultItemIds(): IntArray {
        return intArrayOf(5100, 1202, 1210,
            DataItems.getPrimaryItem().getId(),
            1215, 1101,
            DataItems.getSecondaryItem().getId(),
            1015)
    }

    override fun startRecord(context: Context) {
        val prefs = AppPrefs.getInstance()
        val layerId = prefs.getString(
            "KEY_S_TRACK_REC_LAST_LAYER_ID", "")
        val projectId = prefs.getLong(
            "KEY_L_TRACK_REC_LAST_PROJ_ID", -1L)

        // check if given parameters match layerID from last recording
        val pfc = ProjectManager.getInstance()
        val pe = pfc.getCurrentProject()
        // The last layer is reused only when a layer id was stored and the stored project id
        // matches the open project and the stored layer still exists in it. Otherwise the user
        // picks a layer.
        if (layerId.isNotEmpty()
            && projectId != -1L
            && pe != null
            && pe.getId() == projectId
            && (try { pe.getLayer(layerId) } catch (e: IllegalArgumentException) { null }) != null) {
            // Both start calls pass the same arguments apart from the layer id, so a remembered
            // layer and a freshly picked layer start recording the same way.
            TrackRecordService.start(context, "", "", layerId, 0, false, null, true, false)
            return
        }

        // load layers from project
        selectLayer(context, object : LayerCallback {
            override fun onLayerSelected(layer: FeatureLayer) {
                TrackRecordService.start(context, "", "", layer.getUuid(), 0, false, null, true, false)
            }
        })

    }

    /**
     * Always returns true; the result does not depend on the block handed to TaskRunner, whose
     * failures surface only as a log entry and an error toast. With no current project, the save
     * is skipped but the drawer still closes and MeasureState refreshes. A missing layer returns
     * from the block before those two steps.
     */
    override fun saveTrack(context: Context, track: Track2,
                           layerUuid: String, borderPoint: Boolean, isNight: Boolean): Boolean {

        // use specific layer
        TaskRunner.execute {
            val projectExtended = ProjectManager.getInstance().getCurrentProject()
            if (projectExtended != null) {

                // get specific layer
                val layer = try {
                    projectExtended.getLayer(layerUuid)
                } catch (e: IllegalArgumentException) {
                    null
                }
                if (layer == null) {
                    Logger4.e(null, "Failed to get layer saveTrackFinal() id: " +
                            projectExtended.getId() + "/" + layerUuid)
                    Toaster.showError()
                    return@execute
                }

                // add track to the layer
                if (track.getPointsCount() < 1000) {
                    (MainActivityHolder.getMainActivity() as MainActivityGis).getFeatureManager().addTrack(
                        layerUuid, layer.getDefinition().getGeometryType(),
                        track.getGeometry(), true)
                } else {
                    // Tracks of 1000 points or more go through TrackExporter with the top activity
                    // instead of the feature manager. This path relies on that activity being a
                    // CoreActivity.
                    val activity = ActivityTracker.getTopActivity() as CoreActivity
                    TrackExporter.saveToLayer(activity, layer.getUuid(), track)
                }
            }
            MainActivityHolder.getMainActivity().closeDrawer()
            MeasureState.getInstance().refresh()
        }
        return true
    }

    /**
     * Show line layers of the current project and let the user pick one.
     */
    private fun selectLayer(context: Context, listener: LayerCallback) {
        // load current project
        val pe = ProjectManager.getInstance().getCurrentProject()
        if (pe == null) {
            Toaster.show(
                com.dradenia.locus.core.gis.R.string.no_project_open, Toaster.Duration.LONG)
            return
        }
        // collect line and polygon layers of the project
        val layers = ArrayList<Any>()
        val size = pe.getLayers().size
        for (i in 0 until size) {
            // get layer
            val layer = pe.getLayers()[i]
            if (layer is FeatureLayer) {
                val lfi = layer
                // Only LINESTRING, MULTILINESTRING, POLYGON and MULTIPOLYGON layers are listed;
                // other geometry types and layers that are not FeatureLayer are skipped.
                val type = lfi.getDefinition().getGeometryType()
                if (type == Geometry.Type.LINESTRING ||
                    type == Geometry.Type.MULTILINESTRING ||
                    type == Geometry.Type.POLYGON ||
                    type == Geometry.Type.MULTIPOLYGON) {
                    // The item keeps the layer's index in the project list, and the layer itself
                    // is stored as the tag that the click handler reads back.
                    val link = LayerListItem(i)
                    lfi.fillListItem(link)
                    link.setTag(layer)
                    layers.add(link)
                }
            }
        }
        // check even if we have any layer
        if (layers.size == 0) {
            Toaster.show(
                com.dradenia.locus.core.gis.R.string.no_line_layers_in_project, Toaster.Duration.LONG)
            return
        }
        // build list and show
        val dialog = arrayOfNulls<CustomDialog>(1)
        val view: RecyclerView = ListBuilder(context) { divider ->
            showLayerList(layers, listener, dialog, divider)
        }.build()
        dialog[0] = CustomDialog.Builder(context, true).apply {
            setTitle(com.dradenia.locus.core.R.string.save_to, com.dradenia.locus.core.gis.R.drawable.ic_edit)
            setContent(view, true)
            setNegativeButton(com.dradenia.locus.core.gis.R.string.cancel, CustomDialog.CLOSE)
        }.create()
        dialog[0]?.show()
    }

    /**
     * Show created list of lines.
     */
    private fun showLayerList(layers: MutableList<Any>, listener: LayerCallback,
                              dialog: Array<CustomDialog?>, divider: ListBuilder) {
        with(divider) {
            setItems(layers)
            showDividers()
            showIcons()
            // A click passes the tagged layer to the listener first and dismisses the dialog
            // afterwards, so the callback runs while the dialog is still showing.
            setOnItemClick { v, ad, i ->
                listener.onLayerSelected(ad.getTag() as FeatureLayer)
                dialog[0]?.dismiss()
            }
        }
    }

    /**
     * The stop PendingIntent opens MainActivityGis with the track record stop action rather than
     * addressing the recording service.
     */
    override fun getStopIntent(context: Context, builder: TrackRecProfile): PendingIntent? {
        val stopIntent = Intent(context, MainActivityGis::class.java)
        stopIntent.setAction("com.dradenia.locus.gis.intent.action.ACTION_TRACK_RECORD_STOP")
        return PendingIntents.forActivity(stopIntent, context)
    }

    override fun hasExtraSettings(): Boolean {
        return false
    }

    override fun hasExtraActions(): Boolean {
        return false
    }

    internal interface LayerCallback {
        fun onLayerSelected(layer: FeatureLayer)
    }
}
