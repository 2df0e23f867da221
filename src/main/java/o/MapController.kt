/*
 * Central singleton for choosing and showing the main map. It checks online providers for
 * readiness, leads the user through dialogs for maps outside the view, layer groups and license
 * checks, and finally installs a map as the base layer. Setting a map runs requestSetMap, then
 * LicenseVerifier with MapSetter when a license is needed, then setMap, an optional dialog or
 * layer picker, and setMapFinalBasic, which reports VALID through a SetMapCallback. Online maps
 * run showMapOnline, then OnlineMapLoader in the background, then a listener such as ShowMapAction
 * that continues in showMapSelection or handleMapCallback. It also keeps screen-dependent tile
 * scales computed once, a locked per-zoom descriptor cache, and two saved theme paths that let a
 * map's attached theme be undone.
 */
package o

import app.DialogBuilder

import android.app.Activity
import android.content.Context
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.LinearLayout
import com.dradenia.locus.core.R
import java.io.File
import java.util.Hashtable
import kotlin.jvm.internal.Ref
import app.Logger4
import app.ActivityTracker
import common.CustomDialog as AppDialog
import o.OnlineMapProvider as MapProvider
import o.VectorMapFile as VectorMap
import o.MapFileV3 as VectorMapV3
import o.MapFileV4 as VectorMapV4
import o.MapSourceGroup as MapLayer
import o.MapLayerLocal as MapRenderLayer
import o.MapHistory as MapSourceGroup
import o.LocationUtils as LocationConverter
import o.LocalThemeManager as ThemeManager
import o.MapFilesExport as FileExporter
import com.dradenia.locus.features.mapManager.details.OnlineMapDetailsDialog as MapConfirmScreen

object MapController {
    /**
     * Raster scale in steps of 256 computed by scaleFor: density 2.0 gives 2.0, density 1.5 rounds
     * down to 1.0, and any density below 2 gives 1.0.
     */
    private val scaleRaster: Float = scaleFor(256.0)
    /**
     * Vector scale in steps of 64, so in-between densities survive: 1.5 stays 1.5, 0.75 stays
     * 0.75, and density 0.2 is raised to 0.25.
     */
    private val scaleVector: Float = scaleFor(64.0)
    /**
     * Theme path the user had before a map with an attached V3 theme replaced it; blank means
     * nothing is saved (see saveCurrentTheme and restoreSavedTheme).
     */
    private val mapThemeComparerV3: StringPreference by lazy { StringPreference("KEY_S_MAPS_LAST_MFV3_THEME_PATH", "") }
    /**
     * Same saved path for V4 themes, kept separately so V3 and V4 maps never undo each other's
     * theme.
     */
    private val mapThemeComparerV4: StringPreference by lazy { StringPreference("KEY_S_MAPS_LAST_MFV4_THEME_PATH", "") }
    /**
     * Calibration descriptors by zoom, filled lazily by getDescriptor while holding this object's
     * lock.
     */
    private val mapCache: Hashtable<Int, MapDescriptor>
    private val mapCreator: MapProvider
    const val dpiValue: Int = 8

    interface SetMapCallback {
        fun onResult(result: SetMapResult)
    }

    enum class SetMapMode {
        NORMAL,
        SILENT,
        SILENT_CENTER
    }

    enum class SetMapResult {
        VALID,
        INVALID,
        INVALID_NOTIFY
    }

    /**
     * Runs after scaleRaster and scaleVector are set, because property initialisers and init
     * blocks execute in declaration order, so the log line shows their final values; density and
     * DPI are read here only for that log line.
     */
    init {
        val density: Float = try {
            // display density (the shrinker's name of the density helper)
            ResourceUtils.resources.displayMetrics.density
        } catch (e: Throwable) {
            // Rethrows the underlying cause when the failure wraps one, otherwise the failure
            // itself; the same pattern recurs below.
            throw e.cause ?: e
        }
        val dpi: Int = try {
            ResourceUtils.resources.displayMetrics.densityDpi
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        Logger4.d(null, LogFormatter.format(LogCategory.default, null), "scaling set to raster: $scaleRaster, vector: $scaleVector, density: $density, DPI: $dpi")
        // mapCache and mapCreator have no initialisers, so this block must assign both before any
        // other member can use them.
        this.mapCache = Hashtable()
        // Anonymous MapCreator whose scale is only an in-memory field starting at 1.0; it builds
        // the calibrations that getDescriptor caches.
        this.mapCreator = object : MapCreator(6) {
            private var scale: Float = 1.0f

            override fun setScale(scale: Float) {
                this.scale = scale
            }

            override fun getScale(): Float {
                return this.scale
            }
        }
    }

    // rounds the scale down to a whole multiple of the given tile size
    private fun scaleFor(tileSize: Double): Float {
        val density: Float = try {
            // display density (the shrinker's name of the density helper)
            ResourceUtils.resources.displayMetrics.density
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Steps the scaled pixel size down to a whole multiple of tileSize. Example, density 1.5
        // with tile 64: floor(384 / 64) * 64 = 384, giving 1.5. The max keeps the result at least
        // tileSize / 256 (1.0 for 256, 0.25 for 64), so a small density never yields zero.
        return (Math.max(tileSize, Math.floor(density * 256.0 / tileSize) * tileSize) / 256.0).toFloat()
    }

    fun scaleRasterMax(): Float {
        // Uses the raster scale only while the raster scaling preference is on; with it off tiles
        // stay at 1.0.
        return if (MapPrefs.rasterScaling().get()) scaleRaster else 1.0f
    }

    fun scaleRasterHalf(): Float {
        // Half the raster scale but never below 1.0: scale 3.0 gives 1.5, while 2.0 or 1.0 gives
        // 1.0.
        return if (MapPrefs.rasterScaling().get()) Math.max(scaleRaster / 2.0f, 1.0f) else 1.0f
    }

    fun scaleRasterDouble(): Float {
        // Twice the raster scale, e.g. 2.0 becomes 4.0; still 1.0 when scaling is off.
        return if (MapPrefs.rasterScaling().get()) scaleRaster * 2.0f else 1.0f
    }

    /** Scale of a raster map file's tiles on this screen (same as [scaleRasterMax]). */
    fun defaultMapScale(): Float = scaleRasterMax()

    /**
     * Unlike the raster variants, this ignores the raster scaling preference.
     */
    fun scaleVectorValue(): Float {
        return scaleVector
    }

    /**
     * Looks up and checks the online provider mapId in the background, then calls listener with
     * the check's result and the provider, which may be null. With runDirectly no progress dialog
     * is shown. The action is started through TaskRunner.runOnUi.
     */
    fun showMapOnline(
        activity: BaseActivity,
        mapId: Int,
        runDirectly: Boolean = false,
        listener: (ErrorResult, MapProvider?) -> Unit
    ) {
        val loader = OnlineMapLoader(mapId, listener)
        val action = SetOnlineMapAction(runDirectly, loader, activity)
        TaskRunner.runOnUi { action() }
    }

    fun isMapReadyForUse(provider: MapProvider?): ErrorResult {
        val info = LogCategory.default
        // Logs only when the default category's minimum priority lets DEBUG through; the same
        // guard precedes each log call in this file.
        if (info.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(info, null), "isMapReadyForUse($provider)")
        }
        // Returns the first failure in a fixed order. 12590 or 12591 comes from verifyOnlineMap,
        // 12592 means locked, 12596 means rejected by the instance check, and 12593 means not
        // confirmed. 12594 means neither prefs nor fallback has a remote, and 12595 means
        // subscribed without a valid purchase. handleMapCallback turns these codes into follow-up
        // screens.
        val isValid: ErrorResult = verifyOnlineMap(provider, MapProvider.Mode.ONLINE)
        if (!isValid.isSuccess) {
            val info2 = LogCategory.default
            if (info2.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(info2, null), "isMapReadyForUse($provider), map verify failed: $isValid")
            }
            return isValid
        }
        // verifyOnlineMap already turned a null provider into 12590, so the provider is non-null
        // from here.
        val map = provider!!
        if (map.isLocked()) {
            val info3 = LogCategory.default
            if (info3.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(info3, null), "isMapReadyForUse($map), map is locked")
            }
            val message = TextRes.getString(R.string.online_provider_locked)
            return ErrorResult.create(12592, message)
        }
        val instance: Any? = map.getInstance()
        // Reflective check on the provider's instance; false ends in 12596, while a thrown failure
        // propagates instead of becoming an ErrorResult.
        val booleanValue: Boolean = try {
            val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            (ClassResolver.resolve(
                12 - (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1),
                (53181 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                View.MeasureSpec.makeMeasureSpec(0, 0) + 9
            ) as Class<*>)
                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(instance) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (!booleanValue) {
            val message = TextRes.getString(R.string.map_cannot_be_selected)
            return ErrorResult.create(12596, message)
        }
        if (!map.isConfirmed()) {
            val info4 = LogCategory.default
            if (info4.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(info4, null), "isMapReadyForUse($map), map is not confirmed")
            }
            return ErrorResult.create(12593, "T:Map not confirmed")
        }
        // Fails only when both the provider's own prefs and its fallback report a remote of 0; one
        // non-zero remote is enough to continue.
        if (map.getPrefs().getRemote() == 0 && map.getFallback().getRemote() == 0) {
            val info5 = LogCategory.default
            if (info5.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(info5, null),
                    "isMapReadyForUse(${map.getId()}), storeId: ${map.getStoreId()}, map without possibility for online and offline usage")
            }
            val message = TextRes.getString(R.string.map_cannot_be_selected)
            return ErrorResult.create(12594, message)
        }
        // Unsubscribed maps are ready at this point; only subscribed ones also need a valid
        // purchase.
        if (!map.getPrefs().isSubscribed()) {
            return ErrorResult.success()
        }
        if (!StoreManager.hasValidPurchase(map.getPrefs())) {
            val info6 = LogCategory.default
            if (info6.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(info6, null), "isMapReadyForUse($map), map not subscribed (or too old)")
            }
            return ErrorResult.create(12595, "T:Item not subscribed")
        }
        return ErrorResult.success()
    }

    /**
     * Answers whether provider mapId can be used, and on every false path tells the user why,
     * either through a dialog or by opening the store. A missing provider asks the user to select
     * an online map first.
     */
    fun isOnlineMapUsable(activity: AppActivity, mapId: Int): Boolean {
        val provider: MapProvider? = MapProviderRegistry.get(mapId)
        var usable = false
        if (provider == null) {
            DialogBuilder(activity as Context, DialogBuilder.DialogType.INFO)
                .setMessage(R.string.select_online_map_first).show()
            return false
        }
        // Any provider with id 0 or 2 skips to the final cannot-be-downloaded dialog and false.
        if (provider.getId() != 0 && provider.getId() != 2) {
            if (!verifyOnlineMap(provider, MapProvider.Mode.ONLINE).isSuccess) {
                DialogBuilder(activity as Context, DialogBuilder.DialogType.INFO)
                    .setMessage(R.string.problem_with_map).show()
                return false
            }
            // An available fallback needs nothing more and reaches the final true; only an
            // unavailable one is examined.
            if (!provider.getFallback().isAvailable()) {
                // A subscribed fallback is usable only with a valid purchase; otherwise the store
                // download for its first item id opens, so itemIds() must not be empty here.
                if (provider.getFallback().isSubscribed()) {
                    if (StoreManager.hasValidPurchase(provider.getFallback())) {
                        usable = true
                    } else {
                        val itemId = provider.getFallback().itemIds()[0]
                        StoreManager.showDownload(LabelFormatter.getLabel(provider, true), StoreItemId.of(itemId))
                    }
                    return usable
                }
                // An unsubscribed fallback with a positive remote is accepted. With remote 0 or
                // less, the user goes to the provider's store page when it has a store id, or is
                // told the map cannot be downloaded.
                if (provider.getFallback().getRemote() <= 0) {
                    if (provider.getStoreId() != null) {
                        StoreScreen.open(activity as Activity, provider.getStoreId()!!)
                    } else {
                        DialogBuilder(activity as Context, DialogBuilder.DialogType.INFO)
                            .setMessage(R.string.selected_map_cannot_be_downloaded).show()
                    }
                    return false
                }
            }
            return true
        }
        DialogBuilder(activity as Context, DialogBuilder.DialogType.INFO)
            .setMessage(R.string.selected_map_cannot_be_downloaded).show()
        return false
    }

    /**
     * Returns 12590 with a user message for null, and 12591 when the provider is still not ready
     * for mode after one refresh; success otherwise.
     */
    fun verifyOnlineMap(provider: MapProvider?, mode: MapProvider.Mode): ErrorResult {
        if (provider == null) {
            val info = LogCategory.default
            if (info.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(info, null), "verifyOnlineMap($provider, $mode), map instance is null")
            }
            val message = TextRes.getString(R.string.problem_with_map)
            return ErrorResult.create(12590, message)
        }
        // One refresh attempt before giving up, so a provider that only needs reloading still
        // passes.
        if (!provider.isReady(mode)) {
            provider.refresh()
        }
        return if (!provider.isReady(mode)) {
            ErrorResult.create(12591, "map $provider is not ready")
        } else {
            ErrorResult.success()
        }
    }

    /**
     * Reports through callback whether the map may be shown in state; only a rejection by
     * state.canUseMap reports false. A provider without an area, or with one inside the viewport,
     * reports true at once. Outside the viewport, SILENT_CENTER recentres quietly, while NORMAL
     * and SILENT both ask the user.
     */
    fun showMapSelection(
        activity: BaseActivity,
        provider: MapProvider,
        state: MapState = MapContent.current(),
        online: Boolean = true,
        mode: SetMapMode = SetMapMode.NORMAL,
        callback: (Boolean) -> Unit
    ) {
        if (!state.canUseMap(provider.getId(), online)) {
            callback(false)
            return
        }
        val area: MapArea? = provider.getArea()
        if (area != null) {
            if (state.getViewport().contains(area)) {
                callback(true)
            } else if (mode == SetMapMode.SILENT_CENTER) {
                val controller: MapCenterController = state.getCenterController()
                val latitude = area.centerLatitude()
                val longitude = area.centerLongitude()
                controller.centerTo(Location2(latitude, longitude))
                callback(true)
            } else {
                val point = Location2(area.centerLatitude(), area.centerLongitude())
                DialogBuilder(activity as Context, DialogBuilder.DialogType.QUESTION)
                    .setMessage(R.string.selected_map_out_of_current_view)
                    .setPositiveListener { dialog, view, which -> centerMapAndConfirm(state, point, callback, dialog, view, which) }
                    .setNegativeListener { dialog, view, which -> showMapSelectionNo(callback, dialog, view, which) }
                    .show()
            }
        } else {
            callback(true)
        }
    }

    /**
     * Recentres on the area's centre before calling back with true.
     */
    private fun centerMapAndConfirm(state: MapState, point: Location2, callback: (Boolean) -> Unit, dialog: DialogBuilder?, view: View?, which: Int): Boolean {
        state.getCenterController().centerTo(point)
        callback(true)
        return true
    }

    /**
     * Declining keeps the current view but still reports true, so the map is shown anyway.
     */
    private fun showMapSelectionNo(callback: (Boolean) -> Unit, dialog: DialogBuilder?, view: View?, which: Int): Boolean {
        callback(true)
        return true
    }

    /**
     * Turns an isMapReadyForUse failure into a follow-up. 12593 opens the confirmation screen, and
     * 12594 opens the store download when the provider has a store id. 12595 opens the download
     * for the prefs' first item id, and 12596 makes a reflective call with the instance. Every
     * other code ends in Notifier.showError. Codes 12593 to 12596 require a non-null provider, and
     * 12593 also requires a current activity.
     */
    fun handleMapCallback(result: ErrorResult, provider: MapProvider?) {
        if (result.code == 12593) {
            val activity = ActivityTracker.currentActivity()!!
            MapConfirmScreen.show(activity, provider!!.getId(), 1)
            return
        }
        // Without a store id this falls through the later checks to Notifier.showError.
        if (result.code == 12594) {
            if (provider!!.getStoreId() != null) {
                StoreManager.showDownload(LabelFormatter.getLabel(provider, true), provider.getStoreId()!!)
                return
            }
        }
        if (result.code == 12595) {
            val itemId = provider!!.getPrefs().itemIds()[0]
            StoreManager.showDownload(LabelFormatter.getLabel(provider, true), StoreItemId.of(itemId))
            return
        }
        if (result.code == 12596) {
            val instance: Any? = provider!!.getInstance()
            try {
                // The five arguments line up with the five parameter types passed to getMethod;
                // invoke with a null receiver requires the looked-up method to be static.
                val args = arrayOfNulls<Any>(5)
                args[4] = null
                args[3] = 2
                args[2] = null
                args[1] = "12596"
                args[0] = instance
                (ClassResolver.resolve(
                    ExpandableListView.getPackedPositionType(0L) + 12,
                    (53181 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                    9 - TextUtils.indexOf("", "")
                ) as Class<*>)
                    .getMethod(
                        "IconCompatParcelizer",
                        ClassResolver.resolve(
                            Gravity.getAbsoluteGravity(0, 0) + 12,
                            (53180 - Process.getGidForName("")).toChar(),
                            9 - TextUtils.indexOf("", "", 0, 0)
                        ) as Class<*>,
                        String::class.java,
                        BaseActivity::class.java,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    ).invoke(null, *args)
                return
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        Notifier.showError(result)
    }

    /**
     * Returns true once the file loaded and the set request started, not when the map is shown: a
     * license check or dialog may still follow, and the outcome goes to callback. On load failure
     * a problem message appears only when StorageAccess.handleMissingAccess returns false.
     */
    fun setMapFromPath(state: MapState, path: String, mode: SetMapMode = SetMapMode.NORMAL, callback: SetMapCallback? = null): Boolean {
        val map: MapSource? = MapManager.loadMap(File(path))
        if (map == null) {
            if (!StorageAccess.handleMissingAccess(ActivityTracker.currentActivity() as Activity)) {
                Notifier.showProblem(path, TextRes.getString(R.string.problem_with_map))
            }
            return false
        }
        requestSetMap(state, map, mode, callback)
        return true
    }

    /**
     * A null callback becomes DefaultSetMapCallback. Maps whose license must be checked go through
     * LicenseVerifier with cached results first. MapSetter continues with setMap on success, while
     * a failure only shows the error and callback is never called.
     */
    fun requestSetMap(state: MapState, map: MapSource, mode: SetMapMode = SetMapMode.NORMAL, callback: SetMapCallback? = null) {
        var resultCallback = callback
        if (resultCallback == null) {
            resultCallback = DefaultSetMapCallback()
        }
        if (map.getInfo().getLicense().isRequired()) {
            LicenseVerifier.verify(20294, MapSetter(state, map, mode, resultCallback), cacheMode = LicenseVerifier.CacheMode.CACHED)
            return
        }
        setMap(state, map, mode, resultCallback)
    }

    /**
     * Needs a ready state, otherwise it reports INVALID_NOTIFY, which the default callback shows
     * as an error. NORMAL sets the map at once when its bounds touch the viewport, opens the layer
     * picker for a MapLayer, and otherwise asks whether to centre on the map. SILENT sets it at
     * the current centre. SILENT_CENTER sets it, then offers the layer picker or moves to the
     * map's centre.
     */
    internal fun setMap(state: MapState, map: MapSource, mode: SetMapMode, callback: SetMapCallback) {
        if (!state.isReady()) {
            val info = LogCategory.default
            if (info.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(info, null),
                    "setMap($state, $map, $mode, $callback), map content $state, is not yet ready")
            }
            callback.onResult(SetMapResult.INVALID_NOTIFY)
            return
        }
        when (mode) {
            SetMapMode.NORMAL -> {
                // Intersection, not containment: a map only partly in view is set without asking.
                if (isInViewport(state, map)) {
                    setMapFinalBasic(state, map, state.getCenter(), callback)
                    return
                }
                // A layer group outside the view lets the user pick one of its maps to centre on
                // instead of the yes/no question.
                if (map is MapLayer) {
                    showLayerSelection(state, map, mode, callback)
                    return
                }
                // Yes centres on the map's own centre and No keeps the current centre; both
                // answers set the map.
                val centerOnMapListener = DialogBuilder.OnClickListener { dialog, view, which ->
                    centerOnMap(state, map, callback, dialog, view, which)
                }
                val keepCenterListener = DialogBuilder.OnClickListener { dialog, view, which ->
                    keepCurrentCenter(state, map, callback, dialog, view, which)
                }
                // Requires a current activity; the non-null assertion throws when none is tracked.
                val activity = ActivityTracker.currentActivity()!!
                DialogBuilder(activity as Context, DialogBuilder.DialogType.QUESTION)
                    .setMessage(R.string.selected_map_out_of_current_view)
                    .setPositiveListener(centerOnMapListener)
                    .setNegativeListener(keepCenterListener)
                    .show()
            }
            SetMapMode.SILENT -> {
                // No viewport or layer check here: the map is set even when it lies far from the
                // view, and a layer group is set without picking a map.
                setMapFinalBasic(state, map, state.getCenter(), callback)
                return
            }
            SetMapMode.SILENT_CENTER -> {
                // Passes no callback, so VALID is reported only once, after the recentring or
                // layer choice below.
                setMapFinalBasic(state, map, state.getCenter(), null)
                if (map is MapLayer) {
                    showLayerSelection(state, map, mode, callback)
                    return
                }
                state.getCenterController().centerTo(map.getCenter())
                callback.onResult(SetMapResult.VALID)
                return
            }
        }
    }

    private fun centerOnMap(state: MapState, map: MapSource, callback: SetMapCallback, dialog: DialogBuilder?, view: View?, which: Int): Boolean {
        setMapFinalBasic(state, map, map.getCenter(), callback)
        return true
    }

    private fun keepCurrentCenter(state: MapState, map: MapSource, callback: SetMapCallback, dialog: DialogBuilder?, view: View?, which: Int): Boolean {
        setMapFinalBasic(state, map, state.getCenter(), callback)
        return true
    }

    // puts back the theme that was in use before a map with an attached theme was shown
    private fun restoreSavedTheme(map: MapSource) {
        // The V3 branch never reaches the V4 one. Restoring clears the saved value, so the next
        // themed map saves the user's theme afresh.
        if (map is VectorMapV3) {
            if (!mapThemeComparerV3.resolveValue().isBlank()) {
                MapPrefs.themeV3().setThemePath(mapThemeComparerV3.resolveValue())
                mapThemeComparerV3.setValue("")
                return
            }
        } else if (map is VectorMapV4 && !mapThemeComparerV4.resolveValue().isBlank()) {
            MapPrefs.themeV4().setThemePath(mapThemeComparerV4.resolveValue())
            mapThemeComparerV4.setValue("")
        }
    }

    // remembers the current theme, unless one is already remembered
    private fun saveCurrentTheme(map: MapSource) {
        // Keeps only the first saved path. With user theme A, a map with theme B saves A. A later
        // map with theme C leaves A saved. A vector map without a theme then restores A.
        if (map is VectorMapV3) {
            if (mapThemeComparerV3.resolveValue().isBlank()) {
                mapThemeComparerV3.setValue(MapPrefs.themeV3().getThemePath())
                return
            }
        } else if (map is VectorMapV4 && mapThemeComparerV4.resolveValue().isBlank()) {
            mapThemeComparerV4.setValue(MapPrefs.themeV4().getThemePath())
        }
    }

    /**
     * When state uses themes and map is a vector map, a found attached theme replaces the V3 or V4
     * path after the old one is saved. A theme that cannot be found only shows a message, and no
     * attached theme restores the saved path. Then the map is installed as the base layer and
     * centred on center, and VALID goes to callback if one is given. map must also be a
     * MapFileBase, or the cast below throws ClassCastException.
     */
    internal fun setMapFinalBasic(state: MapState, map: MapSource, center: Location2, callback: SetMapCallback?) {
        if (state.usesThemes() && map is VectorMap) {
            val themeRef = map.getTheme()
            if (themeRef != null) {
                val theme = ThemeManager.findTheme(themeRef.getId())
                if (theme != null) {
                    saveCurrentTheme(map)
                    if (map is VectorMapV3) {
                        MapPrefs.themeV3().setThemePath(theme.getPath())
                    } else if (map is VectorMapV4) {
                        MapPrefs.themeV4().setThemePath(theme.getPath())
                    }
                } else {
                    val info = LogCategory.default
                    if (info.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(info, null),
                            "setMapFinalBasic($state, $map, $center, $callback), problem with attached map theme: $themeRef")
                    }
                    val message = TextRes.getString(R.string.problem_with_X, themeRef.getName())
                    Notifier.showMessage(message)
                }
            } else {
                // No attached theme: the user's saved theme, if any, comes back.
                restoreSavedTheme(map)
            }
        }
        // The layer gets its map and becomes the base layer before the view is centred, and the
        // callback is called only after all of it.
        val layer = MapRenderLayer(state)
        layer.mapFile = map as MapFileBase
        MapManager.setActiveMap(map)
        state.setBaseLayer(layer)
        state.getCenterController().centerTo(center)
        callback?.onResult(SetMapResult.VALID)
    }

    /**
     * Lists the group's maps in a dialog; picking one goes to SetMapDownloadHandler. The Skip
     * button, offered only in NORMAL mode, sets the group at the current centre, so SILENT_CENTER
     * callers must pick a map.
     */
    private fun showLayerSelection(state: MapState, layer: MapLayer, mode: SetMapMode, callback: SetMapCallback) {
        val activity = ActivityTracker.currentActivity()!!
        val items = ArrayList<ListItem>()
        for (map in layer.getMaps()) {
            // Each item's id is its list index, the same position SetMapDownloadHandler reads back
            // from items.
            val item = ListItem(items.size)
            item.setTitle(map.name)
            item.setIcon(map.getIcon())
            item.setData(map)
            items.add(item)
        }
        val context = activity as Context
        val builder = AppDialog.Builder(context, false)
        builder.setTitle(R.string.center_map, R.drawable.ic_center_to)
        // The click handler receives this reference before the dialog exists; it is filled after
        // build and before the dialog is shown, so it is set by the time any click arrives.
        val dialogRef = Ref.ObjectRef<AppDialog>()
        val listView = ItemListView(context)
        listView.setItems(items)
        listView.setCompactMode()
        listView.setFullWidth()
        listView.setOnItemClickListener(SetMapDownloadHandler(state, items, layer, callback, dialogRef))
        builder.setContent(listView.getView(), true)
        if (mode == SetMapMode.NORMAL) {
            builder.addButton(R.string.skip) { dialog, view, which ->
                skipLayerSelection(state, layer, callback, dialog, view, which)
            }
        }
        dialogRef.element = builder.build(AppDialog.Size.MIDDLE)
        dialogRef.element.show()
    }

    private fun skipLayerSelection(state: MapState, layer: MapLayer, callback: SetMapCallback, dialog: AppDialog?, view: View?, which: Int): Boolean {
        setMapFinalBasic(state, layer, state.getCenter(), callback)
        return true
    }

    /**
     * Shows every provider from MapProviderRegistry.getListItems(true) under a use-on-own-risk
     * header. A click reloads the map file at path, assigns it the chosen provider id and resets
     * the map state (see MapReinitCallback).
     */
    fun chooseMapSource(activity: AppActivity, path: String) {
        val items = MapProviderRegistry.getListItems(true)
        val dialogRef = Ref.ObjectRef<AppDialog>()
        val context = activity as Context
        val handler: (ItemListView) -> Unit = ReinitDialogHandler(items, path, dialogRef)
        val (view, recyclerView) = ItemListView(context, handler).createViews()
        val layout = LinearLayout(context)
        TextRowBuilder.addTo(layout) { builder -> OwnRiskTextSetter(builder) }
        val adapter = recyclerView.adapter!!
        (adapter as ItemListAdapter).addHeaderView(layout)
        dialogRef.element = AppDialog.Builder(context, true)
            .setTitle(R.string.choose_source).setContent(view, true).build()
        dialogRef.element.show()
    }

    /**
     * Half a pixel inside the tile's top-left corner: with width 256 and x 3, the pixel is 768.5.
     */
    fun tileStart(descriptor: MapDescriptor, x: Int, y: Int): Location2 {
        return LocationConverter.toLocation(descriptor.getProjection()
            .fromPixels(x * descriptor.getTileWidth() + 0.5,
                y * descriptor.getTileHeight() + 0.5))
    }

    /** A task that changes the maps begins (it ends with [ErrorLogger.endTask]). */
    fun beginTask() = ErrorLogger.beginTask()

    /** Same as [tileStart]. */
    fun topLeft(descriptor: MapDescriptor, x: Int, y: Int): Location2 = tileStart(descriptor, x, y)

    /** Same as [tileEnd]. */
    fun bottomRight(descriptor: MapDescriptor, x: Int, y: Int): Location2 = tileEnd(descriptor, x, y)

    /** Scale of raster map tiles for the display's density (same as [scaleRasterMax]). */
    fun density(): Float = scaleRasterMax()

    /** Default scale of the raster maps' tiles (see [scaleRasterMax]). */
    fun defaultScale(): Float = scaleRasterMax()

    /**
     * Centre of the tile's last pixel: with width 256 and x 3, the pixel is 768 + 255.5 = 1023.5.
     */
    fun tileEnd(descriptor: MapDescriptor, x: Int, y: Int): Location2 {
        return LocationConverter.toLocation(descriptor.getProjection()
            .fromPixels(x * descriptor.getTileWidth() + (descriptor.getTileWidth() - 0.5),
                y * descriptor.getTileHeight() + (descriptor.getTileHeight() - 0.5)))
    }

    /**
     * Adds half the tile size in Float before widening: width 256 and x 3 give 896, and an odd
     * width 255 gives a .5 offset of 127.5.
     */
    fun tileCenter(descriptor: MapDescriptor, x: Int, y: Int): Location2 {
        return LocationConverter.toLocation(descriptor.getProjection()
            .fromPixels((x * descriptor.getTileWidth() + descriptor.getTileWidth() / 2.0f).toDouble(),
                (y * descriptor.getTileHeight() + descriptor.getTileHeight() / 2.0f).toDouble()))
    }

    /** Centre of the tile [x], [y] of [descriptor] as a point (see [tileCenter]). */
    fun tileToLocation(descriptor: MapDescriptor, x: Int, y: Int): TrackPoint = TrackPoint(tileCenter(descriptor, x, y))

    /**
     * Integer division: zoom 10 with divisor 4 gives 256, while zoom 1 with divisor 4 gives 0.
     * zoom must stay within 0..30 for 1 shl zoom to be a positive Int, and divisor 0 throws
     * ArithmeticException.
     */
    fun tileCountAt(zoom: Int, divisor: Int): Int {
        return (1 shl zoom) / divisor
    }

    /**
     * True on any overlap between the viewport bounds and the map bounds.
     */
    private fun isInViewport(state: MapState, map: MapSource): Boolean {
        return BoundsUtils.intersects(state.getViewport().getBounds(), map.getBounds())
    }

    /** Calibration of the tile grid at the zoom [level] (same as [getDescriptor]). */
    fun calibration(level: Int): Calibration = getDescriptor(level)

    /**
     * Highest camera scale the first level of a map standing for the whole world may have
     * ([MapSourceUtils.isWorld]; a map's levels are rated by their camera scales, see
     * [MapSourceInfo] and [MapSourceFilter]): the scale of zoom 8 (level 16), where the detail maps
     * begin.
     */
    fun maxDistance(): Double = ZoomValue.zoomToScale(ZoomValue.BASE_LEVEL + 8)

    /** Same as [calibration]. */
    fun calibrationAt(index: Int): Calibration = getDescriptor(index)

    /**
     * Each zoom's descriptor is created at most once and later calls return the cached one.
     * Creation runs while the lock is held, so concurrent callers wait for it instead of building
     * duplicates.
     */
    fun getDescriptor(zoom: Int): MapDescriptor {
        val descriptor: MapDescriptor?
        synchronized(this) {
            val hashtable = mapCache
            descriptor = hashtable[zoom]
            if (descriptor == null) {
                val created = mapCreator.getCalibration(zoom)
                hashtable[zoom] = created
                return created
            }
        }
        return descriptor!!
    }

    /**
     * Judges a path by folder prefix, matching either the folder's default config path or its
     * preference folder. Anything under the online folder is accepted. Under the personal folder
     * only directories or personal map types pass, and under the vector folder only directories or
     * vector map types. An empty path or any other location is rejected. The online folder is
     * checked first, so a path matching several folders is judged as online.
     */
    fun isImportedMapValid(path: String): Boolean {
        if (!TextValidator.isNotEmpty(path)) {
            return false
        }
        val file = File(path)
        val inOnlineFolder = StringMatcher.matchesPrefix(path, ConfigPaths.getPath("KEY_S_DEFAULT_FOLDER_MAPS_ONLINE_2"))
                || StringMatcher.matchesPrefix(path, MapPrefs.onlineMapsFolder().getDir().getPath() ?: "")
        if (inOnlineFolder) {
            return true
        }
        val inPersonalFolder = StringMatcher.matchesPrefix(path, ConfigPaths.getPath("KEY_S_DEFAULT_FOLDER_MAPS_PERSONAL_2"))
                || StringMatcher.matchesPrefix(path, MapPrefs.personalMapsFolder().getDir().getPath() ?: "")
        if (inPersonalFolder) {
            return file.isDirectory || FileExtensionSets.matches(path, RouteFileMatcher.personalMapTypes())
        }
        val inVectorFolder = StringMatcher.matchesPrefix(path, ConfigPaths.getPath("KEY_S_DEFAULT_FOLDER_MAPS_VECTOR"))
                || StringMatcher.matchesPrefix(path, MapPrefs.vectorMapsFolder().getDir().getPath() ?: "")
        return inVectorFolder && (file.isDirectory || FileExtensionSets.matches(path, RouteFileMatcher.vectorMapTypes()))
    }

    /**
     * Called after a map is deleted or bound to another provider (DeleteMapAction,
     * MapReinitCallback), so providers, loaded maps and the default state pick up the change.
     */
    fun resetMapState() {
        MapProviderRegistry.reset()
        MapManager.reload(null, true, null, null)
        MapState.getDefault().invalidate()
        MapRefresher.refresh()
    }

    /**
     * Exports the map file together with its .info and .db side files when those exist. Formats
     * 101401, 101503 and 101603 go under mapsVector, keeping the subfolder below the vector maps
     * folder; every other format goes to maps.
     */
    fun addMapDependencies(activity: AppActivity, sourceInfo: MapSourceInfo) {
        val files = ArrayList<FileEntry>()
        val entry = FileEntry(sourceInfo.name)
        files.add(entry)
        addExistingSideFile(files, entry, "info")
        addExistingSideFile(files, entry, "db")
        val sourceId: Int = sourceInfo.mapFormat
        if (sourceId != 101401 && sourceId != 101503 && sourceId != 101603) {
            FileExporter.export(activity, files, "maps")
            return
        }
        val vectorDir: FileEntry = MapPrefs.vectorMapsFolder().getDir()
        val entryPath: String = entry.getPath()!!
        val vectorPath: String? = vectorDir.getPath()
        // Example with vector folder V: file V/europe/a.map has parent V/europe, relative part
        // /europe and target mapsVector/europe. A file directly in V gives an empty relative part
        // and the target mapsVector/.
        val isInVectorDir = entryPath.startsWith(vectorPath ?: "")
        var target = "mapsVector"
        if (isInVectorDir) {
            val parent: FileEntry = entry.getParent()!!
            val parentPath: String? = parent.getPath()
            val relativePath: String? = if (parentPath != null) {
                parentPath.substring(vectorDir.getPath()!!.length)
            } else {
                null
            }
            // Adds the separator only when the relative part lacks one, as when the vector folder
            // path itself ends with a slash.
            if (!relativePath!!.startsWith("/")) {
                target = "mapsVector/"
            }
            target += relativePath
        }
        FileExporter.export(activity, files, target)
    }

    /**
     * Adds the sibling named after entry plus a dot and suffix (a.map gives a.map.info), only when
     * both entry and that sibling pass FileChecks.isValid. Null or empty input is only logged at
     * debug level.
     */
    private fun addExistingSideFile(list: MutableList<FileEntry>?, entry: FileEntry?, suffix: String) {
        var sideFile: FileEntry? = null
        if (list != null && entry != null && TextValidator.isNotEmpty(suffix)) {
            if (FileChecks.isValid(entry)) {
                val parent = entry.getParent()
                if (parent != null) {
                    sideFile = parent.child(entry.getName() + "." + suffix)
                }
                if (FileChecks.isValid(sideFile)) {
                    list.add(sideFile!!)
                }
            }
            return
        }
        val info = LogCategory.default
        if (info.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(info, null),
                "addExistingSideFile($list, $entry, $suffix), invalid parameters")
        }
    }

    /**
     * Asks for confirmation first. On Yes, the file's absolute path goes to deleteMapPath with the
     * map state reset, and onDeleted runs once that work completes.
     */
    @JvmOverloads
    fun deleteMapFile(activity: AppActivity, message: CharSequence, file: File, onDeleted: (() -> Unit)? = null) {
        DialogBuilder(activity as Context, DialogBuilder.DialogType.DELETE)
            .setMessage(message)
            .setPositiveListener { dialog, view, which -> deleteConfirmed(activity, file, onDeleted, dialog, view, which) }
            .show()
    }

    private fun deleteConfirmed(activity: AppActivity, file: File, onDeleted: (() -> Unit)?, dialog: DialogBuilder?, view: View?, which: Int): Boolean {
        val path = file.absolutePath
        if (!deleteMapPath(activity, path, onDeleted = onDeleted)) {
            Notifier.showGenericError()
        }
        return true
    }

    /**
     * Returns true as soon as the work is handed to ProgressRunner; [onDeleted] runs on the main
     * thread once the work is done.
     */
    @JvmOverloads
    fun deleteMapPath(activity: AppActivity, path: String, resetState: Boolean = true, onDeleted: (() -> Unit)? = null): Boolean {
        // DeleteMapAction resets the map state after deleting when resetState is true.
        ProgressRunner.run(activity as BaseActivity, DeleteMapAction(path, resetState), onDeleted)
        return true
    }

    /**
     * Uses the second history entry and does nothing with fewer than two. A Custom entry is loaded
     * as an online provider by id, with ShowMapAction handling the result. A Default entry is a
     * file path, set silently at the current centre.
     */
    fun showMapMenu() {
        val entries: List<MapSourceGroup.Entry> = MapSourceGroup.getEntries()
        if (entries.size > 1) {
            val entry = entries[1]
            if (entry is MapSourceGroup.Custom) {
                val activity = ActivityTracker.currentActivity()!!
                showMapOnline(activity as BaseActivity, entry.getId(), listener = ShowMapAction)
                return
            }
            if (entry is MapSourceGroup.Default) {
                val state: MapState = MapContent.current()
                setMapFromPath(state, entry.getPath(), SetMapMode.SILENT)
            }
        }
    }

    fun referenceScale(): Double {
        return 1456.3559252332198
    }

    /** Switches the main map to the one shown before the current one (as [showMapMenu]). */
    fun toggleLast() = showMapMenu()

    /** This controller, for callers that reach it as an instance. */
    val instance: MapController
        get() = this

    /** Factor raster maps are scaled by on this screen ([scaleRasterMax]). */
    val scaleFactor: Float
        get() = scaleRasterMax()
}
