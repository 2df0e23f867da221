/*
 * Shows a map preview of one or more stream providers, which are handed over through a
 * companion-object field rather than the intent. The companion start fills that field and puts the
 * title, selection flag and zoom limit into the intent, then onCreate checks the field, builds the
 * toolbar and wires the map listeners. Once the map fragment loads, selectAutoMap opens a map
 * source, loadMap shows it, and showPreview draws the providers' geometries and fits the camera to
 * them. Selecting an item either opens a full map for a provider after this activity finishes, or
 * runs a runnable item.
 */
package o

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dradenia.locus.core.R
import app.Logger4

class KeyboardShortcutGroup : BaseActivity() {

    // map fragment
    private var mapFragment: MapFragment? = null

    // item selection
    private var allowSelection: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to true if the extra is absent, as when the activity is launched without going
        // through start.
        allowSelection = intent.getBooleanExtra(EXTRA_ALLOW_SELECTION, true)

        // check items
        val items = providers
        // The provider list lives only in the companion field, so a launch that skipped start, or
        // came after the field was cleared, ends here before any layout is set.
        if (items == null || items.isEmpty()) {
            ErrorLog.log("onCreate($savedInstanceState), invalid items")
            this.finish()
            return
        }

        // setup window
        setContentView(R.layout.store_items_map_preview)
        ViewHelper.setup(window)

        // setup toolbar
        ToolbarBuilder(this).apply {
            // basic setup
            setup()

            // title
            var name = this@KeyboardShortcutGroup.intent.getStringExtra(EXTRA_NAME)
            // Null and blank title extras both fall back to the pick-on-map string; for example "
            // " becomes that string, while "Route" is kept as is.
            if (name != null) {
                name = if (name.isBlank()) null else name
                if (name == null) {
                    name = ResourceHelper.getString(R.string.pick_on_map)
                }
            } else {
                name = ResourceHelper.getString(R.string.pick_on_map)
            }
            setTitle(name)

            // icon
            setIcon(R.drawable.ic_map)

            // create
            build()
        }

        // setup fragment with map
        mapFragment = supportFragmentManager.findFragmentById(R.id.fragment_map_view)!! as MapFragment
        mapFragment?.setStoreItemsListener(object : DefaultMapListener() {
            override fun onItemsLoaded(list: MutableList<FeatureQuery.Item>) {
                // check if allow selection
                if (!allowSelection) {
                    // Clears the passed list in place, removing the loaded items the map would
                    // otherwise offer.
                    list.clear()
                }
            }

            override fun onItemsSelected(k: Geometry2.Kind, list: MutableList<FeatureQuery.Item>) {
                // check size
                if (list.size == 0) {
                    return
                }

                // keep only runnable items
                run {
                    // Walks backwards so removeAt never shifts an unvisited element; with
                    // [runnable A, B, C] it drops C, then B, and keeps A.
                    var i = list.size - 1
                    while (i >= 0) {
                        if (list[i].payload() !is RunnableItem) {
                            list.removeAt(i)
                        }
                        i--
                    }
                }

                // perform selection
                MapSelectionHandler.select(k, list, object : ItemSelection.Listener {
                    // Geometry builders open a full map for the provider they read, other runnable
                    // items run themselves, and any other item is ignored.
                    override fun onSelected(kind: Geometry2.Kind, item: RecordBase?) {
                        if (item == null) {
                            ErrorLog.log("doSelection($kind, $item), invalid selected item")
                            return
                        }

                        if (item is GeometryBuilder) {
                            // Throws if read returns null or anything other than a StreamProvider.
                            val satelliteInfo = item.read()!! as StreamProvider
                            openMap(satelliteInfo)
                        } else if (item is RunnableItem) {
                            item.execute()
                        }
                    }
                })
            }
        })

        // after map is loaded
        mapFragment?.afterLoad {
            // initiate map
            selectAutoMap()

            // set max zoom
            intent.getDoubleExtra(
                    EXTRA_MAX_ZOOM_SCALE, Double.POSITIVE_INFINITY
            )?.let { maxZoomLevel ->
                mapFragment?.mapContent()?.camera()?.setZoomLimits(maxZoom = maxZoomLevel)
            }
        }

        // prepare map FAB panel
        MapFabPanel(this)
                .setMapContent(mapFragment!!.mapContent())
                .setEnabled(true)
                .setVisible(true)
    }

    override fun onDestroy() {
        super.onDestroy()

        // clear data
        if (isFinishing) {
            // Cleared only when finishing, so an activity recreated after a configuration change
            // still finds the providers in onCreate.
            providers = null
        }
    }

    /**
     * Internal method used to select and open map.
     */
    private fun selectAutoMap() {
        // Stays true only if every provider has an end with code 57; for three providers where one
        // lacks it, the default map is chosen.
        var allHaveCode = true
        for (provider in providers!!) {
            if (!hasEndCode(provider, 57)) {
                allHaveCode = false
            }
        }

        // select map
        val mapId = if (allHaveCode) 224 else MapProviderRegistry.defaultId()
        // Requests map id 224 when all providers share that end code, otherwise the registry
        // default.
        MapController.open(
                this,
                mapId,
                true
        ) { result, onlineMap ->
            Logger4.d("performAutoMapSelection(), result: $result, map: $onlineMap")

            // check result
            val map = if (!result.isSuccess || onlineMap == null) {
                // try to fall to default map
                MapProviderRegistry.getProvider(MapProviderRegistry.defaultId())
            } else {
                onlineMap
            }
            // Reached when the requested map failed or was not returned and the default provider
            // is also unavailable; without a map there is nothing to preview on.
            if (map == null) {
                Logger4.w(null, "performAutoMapSelection(), unable to get valid online map, result: $result")
                this@KeyboardShortcutGroup.finish()
                return@open
            }

            // load map for selection
            MapController.loadMap(this@KeyboardShortcutGroup, map, mapFragment!!.mapContent(), true, MapController.Mode.NORMAL) { isOk ->
                if (isOk) {
                    // The preview is drawn only after the map has loaded successfully; a failed
                    // load closes the activity.
                    showPreview()
                } else {
                    this@KeyboardShortcutGroup.finish()
                }
            }
        }
    }

    /**
     * Check if provider has defined given end code.
     */
    private fun hasEndCode(provider: StreamProvider, endCode: Int): Boolean =
            provider.ends.any { it.code == endCode }

    /**
     * Shows the preview of the store items.
     */
    private fun showPreview() {
        // prepare
        val ol = OverlayGroup()
        // Grows with each item built from a provider geometry, so after the loop it spans every
        // drawn item.
        val bb = BoundingBox(0)

        // iterate over each item
        providers!!.forEach { connectionInfo ->
            // read geometry data
            val g = PreciseDataConnectionState.geometryOf(connectionInfo)
            // Providers without geometry, or whose map item cannot be built, are skipped without
            // logging.
            if (g != null) {
                val item = PreciseDataConnectionState.mapItemOf(connectionInfo, g, bb)

                if (item != null) {
                    ol.add(connectionInfo.key(), item)
                }
            }
        }

        // prepare preview overlay into store
        PreviewStore.put("MIOT_STORE_AREA_PREVIEWS", ol)

        // update focus
        if (bb.hasBounds()) {
            // Skipped when no item added bounds, which leaves the camera where the map load put
            // it.
            mapFragment!!.mapContent().centerController().apply {
                fit(bb.bounds(), 10f)
            }
        }
    }

    /**
     * Open map for the given item.
     *
     * @param si item selected by user
     */
    private fun openMap(si: StreamProvider) {
        // The activity finishes first and the map is started 500 ms later, using the finishing
        // activity as the context.
        finish()
        // open map with a delay
        val context = this
        handler.postDelayed({ ServiceState.startMap(context, SpatialReferenceSystem.create(si.mediaItem)) }, 500)
    }

    companion object {

        /**
         * Holds the providers between start and onCreate; it is a single field, so a second start
         * before the first activity reads it replaces the list.
         */
        private var providers: List<StreamProvider>? = null

        private const val EXTRA_NAME = "name"
        private const val EXTRA_ALLOW_SELECTION = "allowSelection"
        private const val EXTRA_MAX_ZOOM_SCALE = "maxZoomScale"

        /**
         * Wraps the single provider in a list and launches with selection disabled; the default
         * zoom limit here is Double.MAX_VALUE, while onCreate uses infinity only if the extra is
         * missing.
         */
        fun start(activity: Activity, name: String, provider: StreamProvider, maxZoomScale: Double = Double.MAX_VALUE) {
            val providers = ArrayList<StreamProvider>()
            providers.add(provider)
            start(activity, name, providers, false, maxZoomScale)
        }

        private fun start(activity: Activity, name: String?, providers: List<StreamProvider>, allowSelection: Boolean, maxZoomScale: Double) {
            // prepare intent
            val intent = Intent(activity, KeyboardShortcutGroup::class.java)
            // A null or blank name is not stored, so onCreate falls back to the default title.
            if (TextChecks.hasText(name)) {
                intent.putExtra(EXTRA_NAME, name)
            }

            // store items
            KeyboardShortcutGroup.providers = providers

            // prepare additional values
            intent.putExtra(EXTRA_ALLOW_SELECTION, allowSelection)
            intent.putExtra(EXTRA_MAX_ZOOM_SCALE, maxZoomScale)

            activity.startActivity(intent)
        }
    }
}
