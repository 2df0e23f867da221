package o

import android.os.Bundle
import com.dradenia.locus.core.R
import app.Logger4

class StoreMapPreviewActivity : BaseActivity() {

    companion object {
        /**
         * Static so it is set before this activity starts; it survives recreation and is cleared
         * only in onDestroy when finishing.
         */
        private var catalog: Catalog2? = null
    }

    private var mapFragment: MapFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // check if we have data
        catalog ?: run {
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
            catalog = null
        }
    }

    private fun setupMap() {
        mapFragment = supportFragmentManager
            .findFragmentById(R.id.fragment_map_view) as MapFragment?
        mapFragment!!.setOnReadyListener {
            // Layers and camera fitting wait until the map reports it is ready.
            populateMap()
        }

        // add map panel
        val fabPanel = MapFabPanel(this)
        fabPanel.setMapView(mapFragment!!.mapView)
            .setExpanded(true)
            .setVisible(true)
    }

    private fun populateMap() {
        // add layer
        LayerRegistry.register("MIOT_MAP_PREVIEW", TrackMarksLayer(catalog!!, true))

        // center to layer
        val boundingBox = BoundingBox(0)
        catalog!!.getLocations().forEach { loc ->
            boundingBox.extend(loc.latitude, loc.longitude)
        }
        // The camera is moved only when the box is valid; otherwise the map keeps its current
        // view.
        if (boundingBox.isValid()) {
            mapFragment!!.mapView.centerController.fitBounds(
                boundingBox.build(), 10.0f
            )
        }
    }
}
