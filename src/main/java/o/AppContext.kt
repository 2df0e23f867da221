package o

import app.ExtensionManager as LinkExtensions
import app.MainMapAccess
import android.app.Application
import android.content.Context
import common.AppHolder

/**
 * Access to the application context (held by [AppHolder]) and the current activity.
 */
object AppContext {

    // application set at start
    private val application: Application?
        get() = if (AppHolder.isSet()) AppHolder.application else null

    /**
     * Context of the application.
     */
    @JvmStatic
    val context: Context
        get() = application ?: throw IllegalStateException("AppContext not initialized")

    /**
     * Activity that is currently created or resumed, `null` if none.
     */
    @JvmStatic
    var currentActivity: ActivityBase? = null

    /** The activity the user sees now ([currentActivity]). */
    fun currentActivity(): ActivityBase? = currentActivity

    /**
     * Set the application, called once on start.
     */
    @JvmStatic
    fun init(app: Application) {
        AppHolder.application = app
        ContextHolder.context = app
    }

    /**
     * `true` once the application is set.
     */
    @JvmStatic
    fun isReady(): Boolean = application != null

    /** Same as [isReady]. */
    fun isInitialized(): Boolean = isReady()

    /** This context once the application is set, `null` before. */
    fun current(): AppContext? = if (isReady()) this else null

    /** Handler of the main thread, for work posted to run later. */
    val handler: android.os.Handler by lazy { android.os.Handler(android.os.Looper.getMainLooper()) }

    /**
     * Context of the application.
     */
    @JvmStatic
    fun get(): Context = context

    /** The application's context (same as [context]). */
    val app: Context
        get() = context

    /** Whether the app is visible to the user now. */
    fun foregroundState(): ForegroundState = ForegroundState

    /** Visibility of the app to the user. */
    object ForegroundState {
        fun value(): Boolean = AppState.visibleFlag.value
    }

    /** The app's file operations (resolve, copy, delete ...). */
    @JvmStatic
    fun getFileManager(): FileUtils = FileUtils

    /**
     * State of the running application.
     */
    @JvmStatic
    val state: AppState
        get() = AppState

    /**
     * Drawer of new geometries on the main map.
     */
    @JvmStatic
    val geometryDrawer: GeometryDrawer
        get() = GeometryDrawer.main

    /**
     * Content of the main map.
     */
    @JvmStatic
    fun mapContent(): MapContent = MapContent.instance

    /** Transformers between coordinate systems. */
    @JvmStatic
    val transformerFactory: ProjTransformerFactory
        get() = ProjTransformerFactory.getInstance()

    /** Transformers between coordinate systems (same as [transformerFactory]). */
    @JvmStatic
    fun projectionFactory(): ProjTransformerFactory = ProjTransformerFactory.getInstance()

    /** The map's content (same as [mapContent]), as the layer list names it. */
    @JvmStatic
    fun getMapContent(): MapContent = MapContent.instance

    /** The map's content (same as [mapContent]), as the settings name it. */
    fun mapHolder(): MapContent = MapContent.instance

    /** The map's content (same as [mapContent]), as the map settings name it: refresh() draws it again. */
    fun mapFragment(): MapContent = MapContent.instance

    /**
     * Main activity of the application, attached to [AppCore], `null` if none.
     */
    @JvmStatic
    fun getMainActivity(): ActivityBase? = AppCore.getMainActivity() as? ActivityBase

    /**
     * Provider of the project's own items of the close dialog; adds none until the project sets
     * one.
     */
    @JvmStatic
    var closeItemsProvider: CloseItemsProvider = CloseItemsProvider { }

    /**
     * Running navigation of the application.
     */
    @JvmStatic
    fun getNavigation(): Navigation = Navigation

    /**
     * Guidance of the application.
     */
    @JvmStatic
    val guidance: GuidanceManager = GuidanceManager()

    /** Stops the navigation in progress and its guidance (before another one starts). */
    @JvmStatic
    fun stopProgress() = NavigationTasks.stopNavigation()

    /** Navigation options of the screens' menus ([NavigationOptions]). */
    fun getNavigator(): NavigationOptions = NavigationOptions

    /** The app guides (its [guidance] manager exists in every variant). */
    fun isGuidingSupported(): Boolean = true

    /** The guidance of the app ([guidance]). */
    fun getGuidingContent(): GuidanceManager = guidance

    /**
     * Factory of the tab visibility of the screens with tabs.
     */
    @JvmStatic
    val tabVisibilityFactory: TabVisibility.Factory = TabVisibility.Factory()

    /**
     * Drop references to activities.
     */
    @JvmStatic
    fun reset() {
        currentActivity = null
    }

    /** Current time in milliseconds. */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /** Cache of loaded data kept in memory for some hours. */
    @JvmStatic
    fun cache(): MemoryCache = MemoryCache

    /** Item databases that watch for changes made by others. */
    @JvmStatic
    fun changes(): SharedDbChanges = SharedDbChanges

    /** This object, for callers that reach it as an instance. */
    @JvmStatic
    fun getInstance(): AppContext = this

    /** Handles the points that add-ons take over (o/PointIntentHandler.java). */
    fun getPointHandler(): PointHandler = pointHandler

    private val pointHandler = PointHandler()

    /** Sources that routes are computed by. */
    val navigationManager = NavigationManager()

    /** True if [activity] can take no more actions: it is finishing or gone. */
    fun isBlocked(activity: android.app.Activity?): Boolean = activity == null || activity.isFinishing

    /** Shows the geocaches [ids] (stored points) on the map and opens it. */
    fun openGeocaches(activity: android.app.Activity, ids: LongArray) {
        val db = DataManager.getInstance()
        for (id in ids) {
            val point = db.loadPoint(id) ?: continue
            val folderId = db.getFolderOf(id)
            if (folderId >= 0) common.PointsVisibility.showPoint(db, point.id, folderId, null)
        }
        AppLauncher.INSTANCE.showMap(activity)
    }

    /** This object, as the settings screens reach the app ([getApp]`.appComponent`). */
    @JvmStatic
    fun getApp(): AppContext = this

    /** Same as [getApp]. */
    val appComponent: AppContext
        get() = this

    /** The settings tree ([SettingsScreen]): its pages and the preference screens it builds. */
    val settingsManager: SettingsHelper.ScreenBuilder by lazy { SettingsScreen() }

    /** Help entries of the dialogs' menus. */
    @JvmStatic
    fun dialogButtons(): HelpButtons = HelpButtons

    /** The search types offered ([SearchType.getAll]). */
    fun searchTypeProvider(): SearchTypeProvider = SearchTypeProvider

    /** Help items of the screens' options menus. */
    fun getModuleMenu(): ModuleMenu = ModuleMenu

    /** Same as [getInstance]. */
    @JvmStatic
    fun instance(): AppContext = this

    /** This holder (same as [instance()]). */
    @get:JvmName("instanceValue")
    val instance: AppContext
        get() = this

    /** Free what the map content holds in memory, if a map is open. */
    fun onTrimMemory() {
        if (mapContent().isInitialized()) {
            mapContent().onTrimMemory()
        }
    }

    /**
     * The screen the user works in now; a screen that holds the heading of the map fixed
     * implements [FixedHeadingMode].
     */
    fun currentMode(): Any? = currentActivity()

    /** Position of the main map (center and scale). */
    fun getMapView(): MapControl = MapControl

    /** Moves and zooms the main map. */
    fun getMapControl(): MapControl = MapControl

    /** Map items of the project's layers, by key. */
    @JvmStatic
    fun getMapItemManager(): LayerMapItems = LayerMapItems

    /** Screen of the main map, for callers that refresh the map through it. */
    fun mainActivity(): AppContext = this

    /** Draws the main map again. */
    fun refreshMap() = refresh()

    /** Draws the main map again. */
    fun refresh() {
        MapContent.instance.invalidate()
    }

    /**
     * Takes the project's layers off the main map (the map items of its data layers) and draws
     * the map again; [redraw] false leaves the drawing for later.
     */
    fun resetLayers(redraw: Boolean) {
        LayerMapItems.clear()
        if (redraw) {
            refresh()
        }
    }

    /** Context of the application (as [get]). */
    @JvmStatic
    fun getApplicationContext(): Context = context

    /** Context of the application (as [get]). */
    fun context(): Context = context

    /**
     * The screen the user sees now ([currentActivity], else the main activity); throws while no
     * screen of the app is shown.
     */
    @JvmStatic
    fun activity(): BaseActivity = (currentActivity ?: getMainActivity()) as BaseActivity

    /** Zooms the main map (the zoom slider applies its scale through it). */
    @JvmStatic
    fun getZoomHandler(): Measurement = MapContent.instance.measurement

    /** The main screen as tasks from other apps reach it. */
    @JvmStatic
    fun mainHost(): MainHost = MainHost

    /** The main map as tasks from other apps and hardware keys drive it. */
    @JvmStatic
    fun measureState(): MapTaskState = MapTaskState

    /** Handler of the broadcasts and tasks the app does not know. */
    @JvmStatic
    fun externalHandler(): ExternalTaskHandler = ExternalTaskHandler

    /** Opens points in the point editor. */
    val editor: PointEditor = PointEditor

    /** Accounts of online services the app keeps in its settings (their keys). */
    fun getAccounts(): AppAccounts = AppAccounts

    /** Transformer of coordinates from the system [srcProj] to [destProj] (proj4 definitions). */
    fun lookup(srcProj: String, destProj: String): ProjTransformer =
        ProjTransformerFactory.getInstance().create(srcProj, destProj)

    /** The application object. */
    fun app(): com.dradenia.locus.core.MainApplication = context as com.dradenia.locus.core.MainApplication

    /** This holder, as the drawing helpers ([RenderUtils]) name it. */
    val I: AppContext
        get() = this

    /** Provider of the executors of a map overlay's first work (the app's executor provider). */
    fun firstExecutorFactory(): ExecutorProvider = ExecutorHolder.getExecutor()

    /** Provider of the executors of a map overlay's later work (the app's executor provider). */
    fun executorFactory(): ExecutorProvider = ExecutorHolder.getExecutor()

    /** The device's current location: the last one the location tracker has. */
    fun getCurrentLocation(): Location2 = LocationTracker.lastLocation()

    /** Actions of the tracks' lists. */
    @JvmStatic
    fun getTrackActions(): TrackListActions = TrackListActions

    /** How copies of tracks made by the user are made: as new items. */
    @JvmStatic
    fun getCopyMode(): TrackChecks.CopyMode = TrackChecks.CopyMode.NEW_ITEM

    /** What the add button of the tracks' folder list offers: a new folder (GUESS). */
    object TrackListActions {
        fun showAddOptions(activity: BaseActivity) =
            FolderEditor.open(activity, FolderRegistry.TYPE_TRACKS, 12202)
    }

    /** Installed extensions (LinkHandler). */
    val extensionManager: LinkExtensions
        get() = LinkExtensions

    /** The main map (LinkHandler). */
    @JvmStatic
    val mapManager: MainMapAccess
        get() = MainMapAccess

    /** Current time, in ms. */
    fun currentTime(): Long = System.currentTimeMillis()

    /** The add-ons that put their actions into the app's menus. */
    fun getModules(): AddonMenus = AddonMenus

    /** Makes the presenters of the point screen. */
    @JvmStatic
    fun getWaypointFactory(): WaypointPresenter.Factory = WaypointPresenter.Factory

    /** Settings and remembered places of new points. */
    @JvmStatic
    fun getCore(): PointCore = PointCore

    /** The app's parts reached from anywhere. */
    fun components(): Components = Components

    object Components {
        /** The manual (help pages). */
        fun helper(): ManualPages = ManualPages
    }

    /** External GNSS receivers the GNSS screen may choose as location source. */
    fun getExternalSources(): GpsSourceManager.ExternalSources = GpsSourceManager.ExternalSources

    /** Data files shown on the main map. */
    fun getItemsManager(): common.MapItemFiles = common.MapItemFiles

    /** The main map as screens drive it. */
    fun getMapController(): common.MapController = common.MapController

    /** Opens points and tracks of a file in their screens. */
    fun getWaypointActions(): WaypointActions = WaypointActions

    object WaypointActions {
        /** The point screen of [point]. */
        fun openPoint(activity: android.app.Activity, point: ProfileRecord) = PointEditor.show(activity, point)

        /** The track screen of [track]. */
        fun openTrack(activity: android.app.Activity?, track: TrackRecord) = TrackActivity.show(activity as BaseActivity, track, null, -1L)
    }

    /** Track a track simulation replays. */
    fun getTrackSource(): TrackSimulationSource = TrackSimulationSource
}
