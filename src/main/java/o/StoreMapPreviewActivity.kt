/*
 * Opens a map preview of one track that is handed over through a static companion field: start
 * stores the track before it launches the activity. onCreate finishes at once when no track is
 * stored. Otherwise it sets up the layout and toolbar, and it waits for the map fragment to report
 * ready before it adds the track layer and fits the view to the track.
 */
package o

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dradenia.locus.core.R
import app.Logger4

class StoreMapPreviewActivity : BaseActivity() {

    companion object {
        private var catalog: TrackRecord? = null

        /** Opens the map preview of [area] (the outline of a store item) from [context]. */
        fun start(context: Context, area: TrackRecord) {
            catalog = area
            context.startActivity(Intent(context, StoreMapPreviewActivity::class.java))
        }
    }

    private var mapFragment: MapPreviewFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // check if we have data
        catalog ?: run {
            // The field is empty when the activity is created without start having run in the same
            // process, so there is nothing to show.
            Logger4.e(null, "onCreate(${savedInstanceState}), unable to load items")
            finish()
            return
        }

        // layout set
        setContentView(R.layout.store_items_map_preview)
        ViewHelper.applyWindowStyle(window)

        ToolbarBuilder(this).apply {
            enableHome()
            setTitle(R.string.map)
            setIcon(R.drawable.ic_map)
        }.build()

        setupMap()
    }

    override fun onDestroy() {
        super.onDestroy()

        // clear static data when finishing
        if (isFinishing) {
            // The field is cleared only on a real finish, so a configuration change that recreates
            // the activity still finds the track.
            catalog = null
        }
    }

    private fun setupMap() {
        mapFragment = supportFragmentManager
            .findFragmentById(R.id.fragment_map_view) as MapPreviewFragment?
        mapFragment!!.setReadyCallback {
            populateMap()
        }

        // add map panel
        val fabPanel = MapFabPanel(this)
        fabPanel.attach(mapFragment!!.getMapView().content)
            .setExpanded(true)
            .setVisible(true)
    }

    private fun populateMap() {
        // add layer
        mapFragment!!.getMapView().getItemLayer().addLayer("MIOT_MAP_PREVIEW", TrackMarksLayer(catalog!!, true))

        // center to layer
        val boundingBox = BoundingBox(0)
        catalog!!.locations.forEach { loc ->
            boundingBox.addPoint(loc.longitude, loc.latitude)
        }
        // Fitting is skipped when the collected locations give a box with no area.
        if (boundingBox.hasArea()) {
            mapFragment!!.getMapView().content.getCenterController().fitBounds(
                boundingBox.rect(), 10.0f
            )
        }
    }
}
