/*
 * Shows store items on a map and lets the user open one of them. The view model's items LiveData
 * feeds applyResult, which updates the loading icon and info card. On success it hands the list to
 * loadItemsToMap, which builds a layer off the main thread in buildMapItems and puts it under one
 * fixed key in the map's item manager. Map area changes reach refreshData through
 * MapPanelController, and refreshData asks the model for the visible area only when zoomed in far
 * enough and nothing is selected. Taps go through the store listener to openItem, which stores
 * selectedItem so the layer's onDraw paints its area via drawArea. A loaded detail comes back as
 * an event bus event, and clearSelection undoes the selection.
 */
package com.dradenia.locus.features.store.gui.map

import o.hide
import o.show
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.R
import com.dradenia.locus.features.store.gui.StoreFragmentBase
import o.MapFragment as MapViewFragment
import com.dradenia.locus.maps.gui.MapItemsSelectedDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import o.ViewAnimation as AnimationType
import o.AppContext
import o.BitmapHelper
import o.CoordinateTransform
import o.DisplayUtils
import o.ErrorMessages
import o.FabHelper
import o.MapItemLayer as FileLinkInfo
import o.TrackPoint as GeoLocation
import o.GeometryAnimation
import o.GeometryUtils
import app.ImageDownloader
import o.InfoCardView
import o.ItemDetailController
import o.ItemSelectionHelper
import o.KeyboardHelper
import o.OverlayGroup as LayerGroup
import o.LayerHolder
import o.LoadState
import o.CameraAnimator as LocationAnimation
import o.LogLevel
import o.MapIcons
import o.FeatureQuery
import app.MapTapHandler
import o.Geometry2
import o.MapPanelController
import o.MapContent
import o.MapContent.Snapshot as MapSelectionState
import o.animateTo
import app.settings
import o.StoreItemsListener
import o.ValueParser as ParseUtils
import o.PerformanceTrace
import o.Element as PointBase
import o.ClusterOverlay as PointsLayer
import o.ViewportTransform
import o.Size
import o.StoreItemBase as StoreDataItem
import o.StoreDataItemDetail
import o.StoreEvents
import o.StoreFragmentMapModel
import o.StoreItemUtils
import o.StringUtils
import o.TextPaints
import o.GeoDataStyleFactory as TrackStyles
import o.ScreenMetrics as UnitsConverter
import o.UtilsImages
import o.ResourceUtils
import o.Track as Waypoint
import o.CoursePointUtils
import o.ZoomValue
import o.setGone
import o.setImage
import o.setInvisible
import o.setVisible
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.locationtech.jts.geom.Geometry
import java.util.ArrayList
import o.LogCategory
import app.Logger4

/**
 * onAttach must run before onCreateView and onResume, because both use model, and onCreateView
 * initialises every lateinit view field that the UI helpers below touch.
 */
class StoreFragmentMap : StoreFragmentBase() {

    // view model
    private lateinit var model: StoreFragmentMapModel

    private lateinit var tvTopInfo: TextView

    private lateinit var cardView: InfoCardView

    private lateinit var imageIcon: ImageView

    private lateinit var mapFragment: MapViewFragment

    private lateinit var itemDetail: ItemDetailController

    /**
     * Camera snapshot taken only when an item without detail is opened; clearSelection consumes it
     * once to fly back, then clears it.
     */
    private var previousSelectionState: MapSelectionState? = null

    /**
     * While non-null, refreshData returns without reloading, so the shown set stays stable, and
     * the points layer draws this waypoint's area on every redraw.
     */
    private var selectedItem: Waypoint? = null

    /**
     * Lets drawArea animate to the area bounds just once per selection, even though onDraw calls
     * it on every frame; openItem and clearSelection reset it.
     */
    private var areaCentered: Boolean = false

    /**
     * Never reset, so the delayed first refresh is scheduled only on the first onResume of this
     * instance.
     */
    private var refreshScheduled: Boolean = false

    /**
     * Nullable because it is created in onCreateView while onDestroy unregisters it; the safe call
     * skips it if it was never created.
     */
    private var mapPanelController: MapPanelController? = null

    // minimal zoom for displaying store content
    private val zoomThreshold = 16

    /**
     * Base marker for grouping items, resized once per fragment to the SIZE_56 width;
     * buildMapItems tints it per item and writes the item name on it.
     */
    private val groupingSymbol = UtilsImages.getImageB(R.drawable.var_grouping_symbol)
            .let { BitmapHelper.resize(it, Size.SIZE_56.widthPx()) }

    // PUBLIC INTERFACE METHODS
    // ********************************************

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // initialize model
        @Suppress("UNCHECKED_CAST")
        val factory = object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // A missing or blank "viewId" argument gives a null region; otherwise the
                // navigator resolves it.
                val region = arguments?.getString("viewId")
                        ?.takeIf { it.isNotBlank() }
                        ?.let {
                            getStoreActivity().navigator.getView(it)
                        }

                // The factory is only asked when the provider has no model yet for this fragment,
                // so an existing model and its icon cache are reused.
                return StoreFragmentMapModel(region) as T
            }
        }
        val provider = ViewModelProvider(this, factory)
        model = provider.get(StoreFragmentMapModel::class.java)
        // The observer is bound to the fragment's lifecycle rather than the view's, and each
        // emitted state goes to applyResult.
        model.items.observe(this) { applyResult(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // create view
        val view = inflater.inflate(R.layout.store_screen_map, container, false)

        // initialize map fragment
        mapFragment = childFragmentManager.findFragmentById(R.id.map_view_fragment) as MapViewFragment
        // The content must be set before performAutoMapSelection, which passes
        // mapFragment.getMapContent() to the selection helper.
        mapFragment.setMapContent(AppContext.instance.mapContent())
        performAutoMapSelection()

        // root card view
        cardView = view.findViewById(R.id.card_view_info)

        // info view
        tvTopInfo = view.findViewById(R.id.text_view_title)
        // The loading text stays on the card until refreshData or applyResult replaces it.
        setTopInfo(ResourceUtils.getS(R.string.loading))

        // icon view
        imageIcon = view.findViewById(R.id.image_view_icon)

        // set default UI state
        setLoading(false)

        // init detail controller
        itemDetail = ItemDetailController(
                activity = getStoreActivity(),
                rootView = view.findViewById(R.id.bottom_sheet_view)
        )
        itemDetail.initialize()

        // init touch
        mapFragment.setStoreListener(object : StoreItemsListener {
            override fun onItemsSelected(p: Geometry2.Holder, data: MutableList<FeatureQuery.Item>) {
                // remove all data except Waypoints
                var i = data.size
                // Iterates backwards so removeAt does not shift entries not yet visited; with
                // three entries i takes 2, 1, 0.
                while (--i >= 0) {
                    if (data[i].entry !is Waypoint) {
                        data.removeAt(i)
                    }
                }

                // show selection dialog
                MapTapHandler.afterSelection(p, data, object : MapItemsSelectedDialog.SelectionHandler {
                    override fun onItemSelected(p: Geometry2.Holder, c: PointBase?) {
                        // Only a Waypoint can be opened; null or any other element is logged and
                        // the selection is cleared with the detail hidden.
                        if (c != null && c is Waypoint) {
                            openItem(c)
                        } else {
                            Logger4.i("StoreFragmentMap", "doSelection($p, $c), invalid selected item")
                            clearSelection(true)
                        }
                    }
                })
            }
        })

        // create panel controller
        mapPanelController = MapPanelController(
                mapContent = mapFragment.getMapContent(),
                viewAreaChangeCallback = {
                    refreshData()
                }
        )

        // init map panel
        val bottomPanel = view.findViewById<View>(R.id.map_bottom_panel_right)
        // Zoom and GPS buttons act on the same map content the panel controller listens to, so
        // zooming by button also triggers refreshData.
        FabHelper(bottomPanel)
                .attachMapContent(mapFragment.getMapContent())
                .showZoomButtons(true)
                .showGpsButton(true)

        return view
    }

    override fun onResume() {
        super.onResume()

        // Called on every resume, before the current model state is applied again.
        getStoreActivity().resetSelectedItem()

        // initial data apply
        (model.items.value.let { applyResult(it) })

        // schedule refresh
        if (!refreshScheduled) {
            refreshScheduled = true
            // The first load comes from this 500 ms delayed call, not from an area change; the
            // delay presumably lets the map settle its zoom, but refreshData reads whatever zoom
            // is current then.
            KeyboardHelper.runOnUiDelayed(500L) {
                refreshData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // remove listener
        mapPanelController?.let { it.unregister() }

        // remove map items
        if (isAdded) {
            // The isAdded check guards access to the child map fragment; the key matches the one
            // loadItemsToMap writes, so all store markers go at once.
            mapFragment.getMapContent().getItemManager().removeLayer("MIOT_STORE_AREA_PREVIEWS")
        }
    }

    // INTERNAL METHODS
    // ********************************************

    private fun performAutoMapSelection() {
        val id = AppContext.settings.selectedItemId.value
        // Restores the item saved in settings; on success w is dereferenced with !!, so a
        // successful result is expected to carry an item.
        ItemSelectionHelper.loadItem(getStoreActivity(), id, true) { resultInfo, w ->
            // check if data were loaded
            if (resultInfo.isSuccess) {
                // set item
                ItemSelectionHelper.selectItem(getStoreActivity(), w!!, mapFragment.getMapContent(), true,
                        ItemSelectionHelper.Mode.NORMAL) { result ->
                    val module = LogCategory.default
                    val tag = Logger4.callerTag(-1)
                    // Logs only when the category's minimum priority is at or below DEBUG.
                    if (module.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(module.tagPrefix + tag, "performAutoMapSelection(), result: $result")
                    }
                }
            } else {
                val module = LogCategory.default
                val tag = Logger4.callerTag(-1)
                // The failure result is logged at WARN under the same priority check, and nothing
                // else happens.
                if (module.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(module.tagPrefix + tag, "performAutoMapSelection(), result: $resultInfo")
                }
            }
        }
    }

    private fun setLoading(loading: Boolean) {
        // Posted to the UI thread so callers need not be on it; loading swaps in the animated
        // drawable, and not loading removes the icon from layout.
        KeyboardHelper.runOnUi {
            // update default icon
            if (loading) {
                imageIcon.setVisible()
                imageIcon.setImage(BitmapHelper.getLoadingDrawable(imageIcon.context))
            } else {
                imageIcon.setGone()
            }
        }
    }

    private fun setTopInfo(text: CharSequence) {
        KeyboardHelper.runOnUi {
            // Empty text hides the card with an alpha fade and leaves the old text in place, so
            // refreshData and applyResult pass "" to hide it.
            if (StringUtils.hasText(text)) {
                tvTopInfo.text = text
                cardView.setVisible(AnimationType.Type.ALPHA)
            } else {
                cardView.setInvisible(AnimationType.Type.ALPHA)
            }
        }
    }

    private fun refreshData() {
        // check selected item
        Logger4.i("StoreFragmentMap", "refreshData(), zoom: ${mapFragment.getMapContent().zoom}")
        if (selectedItem != null) {
            return
        }

        // check current zoom
        if (mapFragment.getMapContent().zoom >= zoomThreshold) {
            setTopInfo("")
            val loc = mapFragment.getMapContent().getVisibleArea()
            model.refreshItems(loc)
        } else {
            setTopInfo(ResourceUtils.getS(R.string.store_map_zoom_in_to_display_content))
        }
    }

    private fun applyResult(result: LoadState<List<StoreDataItem>>?) {
        // A null state or any other LoadState is ignored, so the icon and card keep their last
        // state.
        when (result) {
            is LoadState.Loading -> {
                setTopInfo("")
                setLoading(true)
            }
            is LoadState.Success -> {
                result.data.let {
                    loadItemsToMap(it)
                }
                setLoading(false)
            }
            is LoadState.Error -> {
                // The error message is resolved with the fragment's context, which needs the
                // fragment to be attached.
                setTopInfo(result.message.get(requireContext()))
                setLoading(false)
            }
            else -> {}
        }
    }

    @Synchronized
    private fun loadItemsToMap(items: List<StoreDataItem>) {
        // Runs on Main so map access happens on the UI thread, while bitmap work and icon
        // downloads run on IO.
        CoroutineScope(Dispatchers.Main).launch {
            val mapLayers = mapFragment.getMapContent().getItemManager()

            // get areas and geometry
            val _trace = PerformanceTrace("loadItemsToMap").start()
            val (layer, geometry) = withContext(Dispatchers.IO) { buildMapItems(items) }
            _trace.stop()

            // check already loaded
            val wasLoaded = mapLayers.hasKey("MIOT_STORE_AREA_PREVIEWS")

            // add items to map
            mapLayers.addLayer("MIOT_STORE_AREA_PREVIEWS", layer)

            // center to object if required
            if (!wasLoaded && geometry != null) {
                // Only the first load flies to the union of all geometries; later reloads, such as
                // after panning, just redraw, so the camera does not jump.
                mapFragment.getMapContent().animateTo(GeometryAnimation(geometry))
            } else {
                mapFragment.getMapContent().redraw()
            }
        }
    }

    /**
     * Create map layer with all items and compute their whole geometry.
     */
    private fun buildMapItems(items: List<StoreDataItem>): Pair<FileLinkInfo, Geometry?> {
        val layerGroup = LayerGroup()

        // create plain map item info
        val pointsLayer = object : PointsLayer(Color.RED) {
            // The selected area is drawn at any zoom, but markers only at zoom 16 or more;
            // matching uses equality with selectedItem.
            override fun onDraw(c: Canvas, cooTransform: ViewportTransform) {
                tracks().filter { it == selectedItem }
                        .forEach { drawArea(it, c, cooTransform) }
                // min. zoom for displaying store areas
                if (mapFragment.getMapContent().zoom >= zoomThreshold) {
                    super.onDraw(c, cooTransform)
                }
            }
        }
        pointsLayer.setLabelEnabled(false)
        // Labels are off and the layer mode is DISABLE; taps are handled through the store
        // listener set in onCreateView.
        pointsLayer.setMode(FileLinkInfo.Mode.DISABLE)
        layerGroup.addChild("pmi", pointsLayer)

        // go through all items
        val waypoints = ArrayList<Waypoint>()
        // Accumulates the union of every valid geometry; it stays null when no item has one.
        var wholeGeometry: Geometry? = null

        for (item in items) {
            // get geometry
            val geometry = StoreItemUtils.getGeometry(item)
            // Items without geometry are skipped, so they get no marker and add nothing to the
            // union.
            if (geometry == null) {
                Logger4.i("StoreFragmentMap", "loadItemsToMap($item), unable to load items")
                continue
            }

            // create Waypoint for this item
            val center = geometry.centroid
            // The centroid's y is passed first and x second, in the order GeoLocation's
            // constructor takes.
            val waypoint = Waypoint(item.name, GeoLocation(center.y, center.x))
            CoursePointUtils.read(waypoint, 48.toByte())
            // The waypoint id is derived from a hash of the item id's string.
            waypoint.id = DisplayUtils.hashString(item.id.toString())
            // Items that already carry detail are stored under "itemDetail" and others under
            // "item"; drawArea and openItem check "itemDetail" first.
            if (item is StoreDataItemDetail) {
                waypoint.putExtra("itemDetail", item)
            } else {
                waypoint.putExtra("item", item)
            }
            waypoint.putExtra("geometry", geometry)
            waypoints.add(waypoint)

            // handle style for the grouping item
            if (ParseUtils.parseInt(item.name) != 0) {
                val color =
                        ((DisplayUtils.hashLocation(center.y, center.x, "") % MapIcons.colorsCount).toInt())
                val symbol = MapIcons.tintBitmap(groupingSymbol, MapIcons.getColor(color))

                // enrich style with text
                with(Canvas(symbol)) {
                    val x = symbol.width / 2f
                    // The baseline sits half of textSize minus descent below the centre; with
                    // height 56, textSize 20 and descent 5, y = 28 + 7.5 = 35.5.
                    val y = symbol.height / 2f +
                            (TextPaints.labelPaint.textSize - TextPaints.labelPaint.descent()) / 2f
                    // The border paint is drawn first so the fill paint lands on top of it.
                    drawText(item.name, x, y, TextPaints.labelBorderPaint)
                    drawText(item.name, x, y, TextPaints.labelPaint)
                }

                // convert symbol and size
                waypoint.setStyle(TrackStyles.styleFromBitmap(symbol, false)?.apply {
                    applyHotSpotPreset(2)
                })
            } else {
                // load image icon
                var style = model.iconCache[item.imageUrl]
                if (style == null) {
                    ImageDownloader.download(item.imageUrl)?.let {
                        val bitmap = BitmapHelper.scale(it, Size.SIZE_48)
                        style = TrackStyles.styleFromBitmap(bitmap, false)?.apply {
                            applyHotSpotPreset(0)

                            // store to cache
                            model.iconCache[item.imageUrl] = this
                        }
                    }
                }
                waypoint.setStyle(style)
            }

            // update area of all geometries
            wholeGeometry = if (wholeGeometry == null) {
                geometry
            } else {
                // For example, two disjoint squares give a multi-part geometry whose extent covers
                // both, which loadItemsToMap then animates to.
                wholeGeometry?.union(geometry)
            }
        }

        // add all waypoints to map
        for (wpt in waypoints) {
            // Waypoints are added only after the loop, so the layer is complete before being
            // returned to the main thread.
            pointsLayer.addTrack(wpt)
        }

        return Pair(layerGroup, wholeGeometry)
    }

    /**
     * Draw area of the selected Waypoint.
     */
    private fun drawArea(waypoint: Waypoint, canvas: Canvas, transform: ViewportTransform) {
        // get item
        var isDetail = false
        // The detail extra wins when both could be present; isDetail records which branch was
        // taken.
        val item = if (waypoint.getExtra("itemDetail") != null) {
            isDetail = true
            waypoint.getExtra("itemDetail") as StoreDataItemDetail
        } else {
            waypoint.getExtra("item") as StoreDataItem
        }
        // Empty geometry is treated like a missing one: logged and nothing drawn.
        val geometry = (waypoint.getExtra("geometry") as Geometry?)?.takeIf { it.numPoints != 0 }
        if (geometry == null) {
            Logger4.w("StoreFragmentMap", "drawArea($waypoint, $canvas, $transform), invalid geometry")
            return
        }
        // Items without detail draw no area; it appears after the ItemDetailLoaded event stores
        // the detail and calls openItem again.
        if (!isDetail) {
            return
        }
        if (geometry.numPoints == 1) {
            // singular point, no area to draw
            return
        }

        // construct layer
        val bounds = LayerHolder(0)
        val layer = StoreItemUtils.createAreaLayer(item, geometry, bounds, Runnable {
            getStoreActivity().navigator.openItem(item)
        })

        // draw area
        layer?.drawContent(canvas, transform)

        // move to content only once
        if (!areaCentered) {
            areaCentered = true

            // center on bounds of the area
            GeometryAnimation(GeometryUtils.fromBounds(bounds.area)).apply {
                setScale(.9f)
                setDuration(LocationAnimation.Duration.LONG)
                setPadding(UnitsConverter.dpToPixels(128f).toInt())
                mapFragment.getMapContent().animateTo(this)
            }
        }
    }

    /**
     * Open specified item on a map.
     *
     * @param wpt item to open
     */
    private fun openItem(wpt: Waypoint) {
        // get item
        val item = if (wpt.getExtra("itemDetail") != null) {
            // The same key order as drawArea, so a waypoint updated by the event bus is opened as
            // a detail item.
            wpt.getExtra("itemDetail") as StoreDataItemDetail
        } else {
            wpt.getExtra("item") as StoreDataItem
        }

        // check item type
        if (ParseUtils.parseInt(item.name) != 0) {
            // Grouping items are never selected; selection is cleared and the camera zooms in two
            // levels, capped at MAX_ZOOM, so zoom 15 becomes 17.
            clearSelection(true)

            // zoom in to the grouping item
            val zoom = ZoomValue.of(Math.min(mapFragment.getMapContent().zoom + 2, MapContent.MAX_ZOOM))
            val loc = LocationAnimation(wpt.location, zoom).apply {
                setDuration(LocationAnimation.Duration.LONG)
            }
            mapFragment.getMapContent().animateTo(loc)
            return
        }

        // store selected item
        selectedItem = wpt
        areaCentered = false
        updateItemDetail(item)

        // loading extended informations
        val isDetail = item is StoreDataItemDetail
        // Items with detail show no loading icon; others show it until the model's result arrives.
        setLoading(!isDetail)

        // backup current map selection
        if (!isDetail) {
            // The camera is saved before the fit-to-area animation moves it, so clearSelection can
            // return to it.
            previousSelectionState = mapFragment.getMapContent().snapshot()
            model.loadItemDetail(item)
        }

        // trigger refresh
        mapFragment.getMapContent().redraw()
    }

    private fun updateItemDetail(item: StoreDataItem) {
        itemDetail.setItem(item)
        itemDetail.show()
    }

    /**
     * Also called from the tap handler on invalid selections; hideDetail false keeps the bottom
     * sheet open while resetting the map.
     */
    fun clearSelection(hideDetail: Boolean) {
        selectedItem = null
        areaCentered = false

        // restore selection state
        previousSelectionState?.let {
            // The snapshot is cleared before animating, so a second call only redraws.
            previousSelectionState = null

            // center on previous selection
            mapFragment.getMapContent().animateTo(LocationAnimation(it.center, ZoomValue.of(it.zoom)).apply {
                setDuration(LocationAnimation.Duration.LONG)
            })
        } ?: run {
            // force redraw
            mapFragment.getMapContent().redraw()
        }

        // hide detail
        if (hideDetail) {
            itemDetail.hide()
        }
    }

    // EVENT BUS
    // ********************************************

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusEvent(event: StoreEvents.ItemDetailLoaded) {
        // update detail of the selected item
        selectedItem?.let { waypoint ->
            if ((waypoint.getExtra("item") as StoreDataItem?)?.id != event.itemDetail.id) {
                // Events for another item are ignored, matched by the id of the waypoint's "item"
                // extra against the loaded detail's id.
                return
            }

            // re-assign item detail
            waypoint.putExtra("itemDetail", event.itemDetail)

            // update geometry
            val geometry = StoreItemUtils.getGeometry(event.itemDetail)
            geometry?.let {
                // The old geometry is kept when the detail has none.
                waypoint.putExtra("geometry", it)
            }

            // update UI and map selection
            openItem(waypoint)
        }
    }

    /**
     * Present with no members.
     */
    companion object
}
