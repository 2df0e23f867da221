package o

import android.graphics.PointF
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.sin
import kotlin.math.tan

/**
 * State of the main map: where it is centred, at which zoom and rotation, how large its view is,
 * how locations map to the view, and who must hear of its changes. Zoom is counted as the map code
 * counts it: at zoom z the world is 2^z pixels wide (zoom 8 is one tile of 256 px).
 */
open class MapContent {

    /** What the map is used for. */
    enum class Mode {
        NORMAL
    }

    /** How the map follows the current location. */
    enum class LocationMode {
        FREE,
        CENTER,
        CENTER_ROTATE,
        CENTERING,
        CENTERING_ROTATE,
        ROTATE
    }

    /** Listener of changes of the map content. */
    fun interface Listener {
        fun onMapContentChanged(content: MapContent)
    }

    private val listeners = ArrayList<Listener>()

    private val tasks = ArrayList<AbstractTask>()

    /** Center of the map. */
    private var center = Location2(0.0, 0.0)

    /** Zoom level, 2^zoom px for the whole world. */
    @get:JvmName("zoom")
    var zoom: Int = 8
        set(value) {
            field = value.coerceIn(MIN_ZOOM, MAX_ZOOM)
            notifyChanged()
        }

    /** Rotation of the map in degrees, clockwise. */
    var rotation: Float = 0f
        set(value) {
            field = ((value % 360f) + 360f) % 360f
            notifyChanged()
        }

    var mode: Mode = Mode.NORMAL

    var locationMode: LocationMode = LocationMode.FREE

    /** Width of the view in px. */
    var viewWidth: Int = 0
        private set

    /** Height of the view in px. */
    var viewHeight: Int = 0
        private set

    /** Last location given to the map. */
    var location: Location2? = null
        private set

    /** Online map drawn as the base of the map, `null` for none. */
    var onlineMap: OnlineMapProvider? = null
        private set

    /** Set when the map has to be drawn again. */
    var isInvalid: Boolean = true
        private set

    /** Conversion between locations and points of the view. */
    @get:JvmName("projection")
    val projection: Projection = Projection()

    fun getProjection(): Projection = projection

    /** Scale the map's objects (icons, texts, lines) are drawn at; 1 draws them at their own size. */
    var objectScale: Float = 1f

    fun getScale(): Float = objectScale

    fun getCenter(): Location2 = Location2(center)

    /** Center of the map (as [getCenter]). */
    fun center(): Location2 = getCenter()

    /**
     * True when the map is moved freely, its center detached from the current location.
     */
    fun isCenterDetached(): Boolean = locationMode == LocationMode.FREE || locationMode == LocationMode.ROTATE

    fun setCenter(location: Location2) {
        center = Location2(location)
        notifyChanged()
    }

    fun getZoom(): Int = zoom

    /**
     * Scale the map is drawn at relative to the scale of its zoom level; sizes given for the
     * level (line widths) are multiplied by it. The map is drawn at whole zoom levels, so it is 1.
     */
    val zoomFactor: Float
        get() = 1.0f

    fun setViewSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        notifyChanged()
    }

    /**
     * New current location. In the centering modes the map moves onto it.
     */
    fun setLocation(location: Location2) {
        this.location = Location2(location)
        if (locationMode == LocationMode.CENTER || locationMode == LocationMode.CENTER_ROTATE
            || locationMode == LocationMode.CENTERING || locationMode == LocationMode.CENTERING_ROTATE) {
            setCenter(location)
        } else {
            notifyChanged()
        }
    }

    fun setOnlineMap(provider: OnlineMapProvider?) {
        onlineMap = provider
        provider?.let { MapHistory.add(MapHistory.Custom(it.getId())) }
        // the chosen online map is the base map the view draws
        provider?.let { setBaseLayer(OnlineMapLayer(this, it)) }
        if (provider == null && baseLayer is OnlineMapLayer) setBaseLayer(null)
        notifyChanged()
    }

    /**
     * The online map may not be used (its use was not confirmed): the map no longer draws it.
     */
    fun onOnlineMapRejected() {
        if (onlineMap != null) {
            onlineMap = null
            if (baseLayer is OnlineMapLayer) setBaseLayer(null)
            notifyChanged()
        }
    }

    fun addListener(listener: Listener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    fun removeListener(listener: Listener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    /** Memory is low: the cached tiles of the map are dropped. */
    fun onTrimMemory() = clearCache()

    /**
     * Map content changed: it must be drawn again and the listeners hear of it.
     */
    /** Counts the changes of the map ([notifyChanged]). */
    var revision: Int = 0
        private set

    fun notifyChanged() {
        isInvalid = true
        revision++
        val copy = synchronized(listeners) { ArrayList(listeners) }
        for (listener in copy) {
            listener.onMapContentChanged(this)
        }
    }

    fun invalidate() {
        notifyChanged()
    }

    /** Name of the coordinate system the map is shown in, `null` while none is set. */
    var crsName: String? = null
        private set

    /** Transform between the coordinates of [crsName] and the map's pixels. */
    var crsViewport: MapViewport? = null
        private set

    /**
     * Show the map in the coordinate system [name], its coordinates placed on the map's pixels by
     * [viewport]; the map is drawn again.
     */
    fun setCrs(name: String, viewport: MapViewport) {
        crsName = name
        crsViewport = viewport
        notifyChanged()
    }

    fun redraw() {
        notifyChanged()
    }

    /** The map content is ready once its view has a size: a map can be set on it. */
    fun isReady(): Boolean = viewWidth > 0 && viewHeight > 0

    /** A map may be set on this content once it is ready ([isReady]); [online] tells an online map. */
    fun canUseMap(mapId: Int, online: Boolean): Boolean = isReady()

    /** The main map draws vector maps with the user's map themes. */
    fun usesThemes(): Boolean = mode == Mode.NORMAL

    /** Box of the part of the world the view shows now (its four corners). */
    fun getViewport(): MapArea {
        val w = viewWidth.toFloat()
        val h = viewHeight.toFloat()
        val corners = listOf(projection.fromScreen(0f, 0f), projection.fromScreen(w, 0f),
            projection.fromScreen(w, h), projection.fromScreen(0f, h))
        return MapArea(corners.minOf { it.lon }, corners.minOf { it.lat },
            corners.maxOf { it.lon }, corners.maxOf { it.lat })
    }

    /** Same as [getViewport]: the box the view shows. */
    fun getVisibleArea(): MapArea = getViewport()

    private val centerController = MapCenterController(this)

    /** Moves the map's center. */
    fun getCenterController(): MapCenterController = centerController

    /** Whether the map is picking a place (a selection is going on). */
    private val selectionState = java.util.concurrent.atomic.AtomicBoolean(false)

    fun getSelectionState(): java.util.concurrent.atomic.AtomicBoolean = selectionState

    /** Key handler of the screen that shows this map; SearchKeyHandler passes it the keys. */
    var keyEventHandler: KeyEventHandler? = null

    fun interface KeyEventHandler {
        /** @return true when the key was used */
        fun handleKeyEvent(event: android.view.KeyEvent): Boolean
    }

    /** Zoom level, as the map code counts it (same as [zoom]). */
    fun zoomLevel(): Int = zoom

    /** The view must be drawn again (same as [invalidate]). */
    fun invalidateView() {
        invalidate()
    }

    /** Draw the map again after [delayMs] milliseconds. */
    fun redrawDelayed(delayMs: Long) {
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({ redraw() }, delayMs)
    }

    /** State of the map's view: frozen or not, and its density. */
    inner class ViewState {

        /** While frozen the map shows what it has and loads nothing new. */
        @Volatile
        var frozen: Boolean = false

        fun isFrozen(): Boolean = frozen

        /** Density of the screen (px per dp). */
        fun density(): Float = AppContext.get().resources.displayMetrics.density

        /** Items the map shows: the children of its item layers ([NearestItemFinder] reads it). */
        val itemCount: Int
            get() = getItemManager().itemsWithChildren().sumOf { it.children.size }
    }

    private val viewState = ViewState()

    fun viewState(): ViewState = viewState

    /** State of the map's view (see [viewState]). */
    fun state(): ViewState = viewState

    /** Finder of the items near a point of this map's view, and of the view's corners. */
    val itemFinder: NearestItemFinder by lazy { NearestItemFinder(this) }

    /** Items drawn on the map, by key. */
    fun mapItems(): LayerMapItems = LayerMapItems

    /** The map's item of points and tracks in [mapItems]. */
    inner class TrackItems {

        /** Key of the item. */
        fun mediaMetadata(): String = "MAP_ITEM_BASIC_POINTS"
    }

    fun ratingState(): TrackItems = TrackItems()

    fun refresh() {
        notifyChanged()
    }

    /** Drop what is drawn, so the whole map is drawn again. */
    fun clearCache() {
        notifyChanged()
    }

    /** Drop the drawn map tiles after a style change ([clearCache]). */
    fun clearMediaItem() = clearCache()

    /** Draws the map again ([refresh]). */
    fun refreshMap() = refresh()

    /** What the map showed when it was last drawn. */
    class Snapshot(
        val center: Location2,
        val zoom: Int,
        val rotation: Float,
        val width: Int,
        val height: Int,
    )

    private var snapshot: Snapshot? = null

    /** What the map showed when it was last drawn, `null` while it was never drawn. */
    fun snapshot(): Snapshot? = snapshot

    /** The map was drawn. */
    fun onDrawn() {
        isInvalid = false
        snapshot = Snapshot(Location2(center), zoom, rotation, viewWidth, viewHeight)
    }

    /** Memory was trimmed: what is drawn must be drawn again. */
    fun onTrimFlagChanged() {
        notifyChanged()
    }

    /**
     * Start a task on the map.
     *
     * @return `false` if the task can't be started
     */
    fun runTask(task: AbstractTask): Boolean {
        synchronized(tasks) {
            tasks.add(task)
        }
        if (!task.start(this)) {
            synchronized(tasks) {
                tasks.remove(task)
            }
            return false
        }
        return true
    }

    fun onTaskFinished(task: AbstractTask) {
        synchronized(tasks) {
            tasks.remove(task)
        }
        notifyChanged()
    }

    /** The map moves by a task of its own (an animation runs): same as [hasRunningTasks]. */
    fun isAnimating(): Boolean = hasRunningTasks()

    /** Cancels the map's running tasks (its animations); the map stays where they left it. */
    fun stopAnimations() {
        val copy = synchronized(tasks) { ArrayList(tasks) }
        for (task in copy) {
            task.cancel()
            onTaskFinished(task)
        }
    }

    /** The map turns with the device's heading: the orientation sensor is needed. */
    fun isSensorEnabled(): Boolean = locationMode == LocationMode.ROTATE
        || locationMode == LocationMode.CENTER_ROTATE || locationMode == LocationMode.CENTERING_ROTATE

    /** Starts an animation of the map (a task of it, see [runTask]). */
    fun addAnimation(animation: AbstractTask): Boolean = runTask(animation)

    /** True for the content of the main map ([instance]). */
    fun isMainMap(): Boolean = this === instance

    /** Same as [isReady]: the view has a size. */
    fun isInitialized(): Boolean = isReady()

    /** Heading of the device in degrees, as the orientation sensor gave it last. */
    var heading: Float = 0f
        private set

    /** Pitch of the device in degrees, as the orientation sensor gave it last. */
    var pitch: Float = 0f
        private set

    /** New device orientation: [heading] and [pitch] of the device, [rotation] of the map. */
    fun setOrientation(heading: Float, pitch: Float, rotation: Float) {
        this.heading = heading
        this.pitch = pitch
        this.rotation = rotation
    }

    fun hasRunningTasks(): Boolean = synchronized(tasks) { tasks.any { it.isRunning } }

    /** Camera of the map: where it looks, at which scale and rotation, on which screen size. */
    private val camera = MapCamera()

    fun camera(): MapCamera = camera

    /** Items drawn over this map (one manager for each content, see [itemManagerOf]). */
    fun getItemManager(): MapItemManager = itemManagerOf(this)

    /** Selection of points, lines and areas on this map (of its session, see [sessionOf]). */
    fun getSelection(): MapSelection = sessionOf(this).selection

    /** Map drawn as the base of the map, `null` while none is set. */
    private var baseLayer: MapLayer? = null

    /** Maps drawn over the base map. */
    private val overlays = java.util.concurrent.CopyOnWriteArrayList<MapLayer>()

    /** Base map shown now, `null` while none is set. */
    fun currentMap(): MapLayer? = baseLayer

    /** Shows [layer] as the base map; the map is drawn again. */
    fun setBaseLayer(layer: MapLayer?) {
        baseLayer = layer
        layer?.onCreate()
        notifyChanged()
    }

    /** Draws [layer] over the base map. */
    fun addOverlay(layer: MapLayer) {
        if (overlays.addIfAbsent(layer)) layer.onCreate()
        notifyChanged()
    }

    fun removeOverlay(layer: MapLayer) {
        if (overlays.remove(layer)) {
            notifyChanged()
        }
    }

    /** Calls [action] on the base map, then on each map drawn over it. */
    fun forEachLayer(action: (MapLayer) -> Unit) {
        baseLayer?.let(action)
        overlays.forEach(action)
    }

    /** 0 for the base map, 1 and up for the maps drawn over it, -1 for a map not shown. */
    fun layerIndex(layer: MapLayer?): Int =
        if (layer != null && layer === baseLayer) 0 else overlays.indexOf(layer).let { if (it < 0) -1 else it + 1 }

    /** True for the base map: it is drawn opaque and moved by the map offset. */
    fun isLayerVisible(layer: MapLayer): Boolean = layer === baseLayer

    /** True for a map drawn over the base map, with its own opacity and offset. */
    fun isLayerHidden(layer: MapLayer): Boolean = overlays.contains(layer)

    /** Draws the map of a web service [layer] over the base map (MapProviderManager); [top] is unused. */
    fun showLayer(layer: MapLayer, top: Boolean) = addOverlay(layer)

    /** Stops drawing [layer] over the base map; nothing for null. [redraw] is unused. */
    fun hideLayer(layer: MapLayer?, redraw: Boolean) {
        if (layer != null) removeOverlay(layer)
    }

    /** The map drawn over the base map whose status label is [name], null for none. */
    fun findLayer(name: String): MapLayer? = overlays.firstOrNull { it.statusLabel() == name }

    /**
     * Draws the map on [canvas], a view of [width] x [height] px: the base map and the maps over
     * it (unless [mode] is ONLY_DATA), then the items, level by level (unless [mode] is ONLY_MAP).
     */
    fun draw(mode: MapDataCanvasView.Mode, width: Int, height: Int, canvas: android.graphics.Canvas) {
        // the camera looks where the map is centred, at the scale of its zoom
        camera.setPosition(center.lon, center.lat)
        camera.setScale(MapScale().resolution())
        camera.setScreenSize(width, height)
        val transform = projection.viewportFor(camera)
        if (mode != MapDataCanvasView.Mode.ONLY_DATA) {
            baseLayer?.drawMap(canvas, transform.getMatrix())
            overlays.forEach { it.drawMap(canvas, transform.getMatrix()) }
        }
        val items = getItemManager()
        if (mode != MapDataCanvasView.Mode.ONLY_MAP && items.prepare(this, transform)) {
            items.collectIds().sorted().forEach { items.drawPlastic(canvas, this, transform, it) }
            // the labels the items collected go over all of them
            LabelRenderer.drawLabels(canvas, items.measureState)
        }
        onDrawn()
    }

    /**
     * The map drawn (as [draw]) into a new bitmap of [width] x [height] px, at [scale] times its
     * size on the screen; `null` while the map has no size.
     */
    fun render(width: Int = viewWidth, height: Int = viewHeight, scale: Float, mode: MapDataCanvasView.Mode): android.graphics.Bitmap? {
        if (width <= 0 || height <= 0) return null
        val bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        canvas.scale(scale, scale)
        draw(mode, (width / scale).toInt(), (height / scale).toInt(), canvas)
        return bitmap
    }

    /** The layer's calibration (its zoom level) changed: the map is drawn again. */
    fun onCalibrationChanged(layer: MapLayer) {
        notifyChanged()
    }

    /** Part of the world the camera shows: its screen corners as locations. */
    inner class ViewBounds(private val corners: Array<Location2>) {

        /** Polygon of the four screen corners (longitude as x, latitude as y). */
        fun geometry(): org.locationtech.jts.geom.Geometry =
            DoubleArray(8) { if (it % 2 == 0) corners[it / 2].lon else corners[it / 2].lat }.toGeometry().toJts()

        /**
         * Two opposite corners of the box around the view: the north-west one (smallest
         * longitude, largest latitude) and the south-east one.
         */
        fun corners(): Array<Location2> = arrayOf(
            Location2(corners.maxOf { it.lat }, corners.minOf { it.lon }),
            Location2(corners.minOf { it.lat }, corners.maxOf { it.lon }))
    }

    /** What the camera shows now. */
    fun viewBounds(): ViewBounds {
        val transform = projection.viewportFor(camera)
        val w = camera.getWidth().toDouble()
        val h = camera.getHeight().toDouble()
        return ViewBounds(arrayOf(
            transform.locationAt(0.0, 0.0), transform.locationAt(w, 0.0),
            transform.locationAt(w, h), transform.locationAt(0.0, h)))
    }

    /**
     * Conversion between locations (WGS84) and points of the map view (Web Mercator at the map's
     * zoom, centred on the map's center, turned by its rotation).
     */
    inner class Projection {

        /** Kotlin callers write both `projection` and `projection()`: the call gives the same. */
        operator fun invoke(): Projection = this

        /** Size of the world in px at the current zoom. */
        fun worldSize(): Double = 256.0 * Math.pow(2.0, (zoom - 8).toDouble())

        /** Position of the location in px of the whole world at the current zoom. */
        fun project(location: Location2): PointF {
            val size = worldSize()
            val x = (location.lon + 180.0) / 360.0 * size
            val latRad = Math.toRadians(location.lat.coerceIn(-MAX_LAT, MAX_LAT))
            val y = (1.0 - ln(tan(latRad) + 1.0 / cos(latRad)) / PI) / 2.0 * size
            return PointF(x.toFloat(), y.toFloat())
        }

        /** Location at the given px of the whole world at the current zoom. */
        fun unproject(x: Double, y: Double): Location2 {
            val size = worldSize()
            val lon = x / size * 360.0 - 180.0
            val n = PI - 2.0 * PI * y / size
            val lat = Math.toDegrees(atan(0.5 * (exp(n) - exp(-n))))
            return Location2(lat, lon)
        }

        /** Point of the view where the location is drawn. */
        fun toScreen(location: Location2): PointF {
            val c = project(center)
            val p = project(location)
            val dx = (p.x - c.x).toDouble()
            val dy = (p.y - c.y).toDouble()
            val rad = Math.toRadians(rotation.toDouble())
            val rx = dx * cos(rad) - dy * sin(rad)
            val ry = dx * sin(rad) + dy * cos(rad)
            return PointF((viewWidth / 2.0 + rx).toFloat(), (viewHeight / 2.0 + ry).toFloat())
        }

        /** Location drawn at the point of the view. */
        fun fromScreen(x: Float, y: Float): Location2 {
            val c = project(center)
            val dx = x - viewWidth / 2.0
            val dy = y - viewHeight / 2.0
            val rad = Math.toRadians(-rotation.toDouble())
            val rx = dx * cos(rad) - dy * sin(rad)
            val ry = dx * sin(rad) + dy * cos(rad)
            return unproject(c.x + rx, c.y + ry)
        }

        /** Point of the view [point] as it would lie with the map not turned (about the view's centre). */
        fun toUnrotated(point: PointF): PointF {
            val dx = point.x - viewWidth / 2.0
            val dy = point.y - viewHeight / 2.0
            val rad = Math.toRadians(-rotation.toDouble())
            return PointF((viewWidth / 2.0 + dx * cos(rad) - dy * sin(rad)).toFloat(),
                (viewHeight / 2.0 + dx * sin(rad) + dy * cos(rad)).toFloat())
        }

        /** Location drawn at the point of the view, as longitude (x) and latitude (y). */
        fun toCoords(x: Float, y: Float): Geometry2.Bounds {
            val location = fromScreen(x, y)
            return Geometry2.Bounds(location.lon, location.lat)
        }

        /** Longitudes [xs] and latitudes [ys] turned in place into px of the whole world ([project]). */
        fun toMapUnits(xs: DoubleArray, ys: DoubleArray) {
            for (i in xs.indices) {
                val p = project(Location2(ys[i], xs[i]))
                xs[i] = p.x.toDouble()
                ys[i] = p.y.toDouble()
            }
        }

        /** Px of the whole world [xs], [ys] turned in place into points of the view (as [toScreen]). */
        fun toScreen(xs: DoubleArray, ys: DoubleArray) {
            val c = project(center)
            val rad = Math.toRadians(rotation.toDouble())
            for (i in xs.indices) {
                val dx = xs[i] - c.x
                val dy = ys[i] - c.y
                xs[i] = viewWidth / 2.0 + dx * cos(rad) - dy * sin(rad)
                ys[i] = viewHeight / 2.0 + dx * sin(rad) + dy * cos(rad)
            }
        }

        fun toLocation(x: Float, y: Float): Location2 = fromScreen(x, y)

        /** Web Mercator world placed on the map's pixels, for a map shown without its own system. */
        private val mercatorViewport by lazy { CurveFitter.calibrationFor(3857) ?: MapViewport() }

        /**
         * Transform between locations, the map's pixels and the screen of [camera], in the map's
         * coordinate system ([crsName], Web Mercator while none is set).
         */
        fun viewportFor(camera: MapCamera): ViewportTransform = ViewportTransform(
            camera, CrsHelper.sourceCrs(), crsName ?: CrsHelper.mercator(), crsViewport ?: mercatorViewport)

        /** Metres on the ground of one px of the view at the map's center. */
        fun metersPerPixel(): Double {
            return cos(Math.toRadians(center.lat)) * 2.0 * PI * EARTH_RADIUS / worldSize()
        }

        /** Px of the view for one metre on the ground at the map's center. */
        fun pixelsPerMeter(): Float = (1.0 / metersPerPixel()).toFloat()

        /** Point of the view at longitude [lon], latitude [lat] (as [toScreen]). */
        fun toPixels(lon: Double, lat: Double): PointF = toScreen(Location2(lat, lon))
    }

    companion object {

        const val MIN_ZOOM = 0
        const val MAX_ZOOM = 30

        private const val MAX_LAT = 85.05112878
        private const val EARTH_RADIUS = 6378137.0

        /** Lock for changes of the main map from other threads. */
        @JvmField
        val lock = Any()

        /** Content of the main map. */
        @JvmStatic
        val instance: MapContent by lazy { MapContent() }

        @JvmStatic
        fun instance(): MapContent = instance

        @JvmStatic
        fun get(): MapContent = instance

        /** Content of the main map, the one shown now. */
        @JvmStatic
        fun current(): MapContent = instance

        /** Content of the main map (same as [current]). */
        @JvmStatic
        fun getDefault(): MapContent = instance

        /** A new location for the map. */
        @JvmStatic
        fun handleLocation(content: MapContent, location: Location2) {
            content.setLocation(location)
        }
    }

    /** Moves and zooms this map by the view's gestures ([measurement]). */
    fun getMover(): Measurement = measurement

    /** Same as [getMover]. */
    fun getMapMover(): Measurement = measurement

    /** Moves, zooms and centers this map, as the tasks of other apps ask (see [MapTaskState]). */
    val measurement: Measurement by lazy { Measurement(this) }

    /** Screen that shows this map (its popups and controls), `null` while no view shows it. */
    private var mapScreen: MapScreen.Host? = null

    fun getMapScreen(): MapScreen.Host? = mapScreen

    fun setMapScreen(screen: MapScreen.Host?) {
        mapScreen = screen
    }

    /** Actions run on the items whose labels are closed with their action. */
    private val actions = MapActions()

    fun getActions(): MapActions = actions

    /** True while the map is moved in flow mode (no such mode: [Mode] has only NORMAL). */
    fun isFlowMode(): Boolean = mode != Mode.NORMAL

    /** Text the view draws over the map, `null` for none. */
    var overlayText: String? = null

    /** What the map asks of the orientation sensor. */
    inner class SensorSettings {
        /** The map turns by the sensor's heading ([isSensorEnabled]). */
        fun isSensorRequired(): Boolean = isSensorEnabled()
    }

    fun getSensorSettings(): SensorSettings = SensorSettings()

    /** How this map is shown: its display ([Config.getDisplay]). */
    inner class Config {

        fun getDisplay(): Display = Display()

        /** The area the map is shown on. */
        inner class Display {
            /** Size of the map's view in px: its smaller side. */
            fun getPixelSize(): Int = minOf(viewWidth, viewHeight)
        }
    }

    fun getConfig(): Config = Config()

    // ---- drawing off screen (a map and one item into a bitmap, see OverviewRenderer) ----

    /** Mode code of a content drawn off screen (the screen's map keeps its own [mode]). */
    var renderMode: Int = 0
        private set

    /** Sets the mode code; [notify] tells the listeners. */
    fun setMode(mode: Int, notify: Boolean) {
        renderMode = mode
        if (notify) notifyChanged()
    }

    /** Size of the drawn view. */
    inner class ViewSize {
        fun setSize(width: Int, height: Int) = setViewSize(width, height)
    }

    fun viewport(): ViewSize = ViewSize()

    /** Runs [task] (e.g. a calibration that centers and zooms) on this content. */
    fun attach(task: AbstractTask): Boolean = runTask(task)

    /** Scale of the map now. */
    inner class MapScale {
        /** Pixels per meter at the center. */
        fun value(): Float = projection.pixelsPerMeter()
        fun state(): MapScale = this
        /**
         * Camera scale of the zoom (as ZoomValue counts it: doubles each level, 0.711... at level
         * 8, 91.02... at level 15).
         */
        fun resolution(): Double = 0.7111112916177831 * Math.pow(2.0, (zoom - 8).toDouble())
    }

    fun scale(): MapScale = MapScale()

    /** Drops what this content holds: tasks, listeners, cached drawing. */
    fun release() {
        stopAnimations()
        synchronized(listeners) { listeners.clear() }
        clearCache()
    }
}
