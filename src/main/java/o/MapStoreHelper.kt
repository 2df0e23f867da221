package o

import android.app.Activity
import com.dradenia.locus.utils.exceptions.InvalidOperationException

/**
 * Helper class with operations related to Map Store - primarily to determine
 * whether it's accessible and active.
 */
object MapStoreHelper {

    // ---------- ACCESS STORE------------- //


    /**
     * Check if current map provider has access to Map Store.
     *
     * @param map map to be checked
     * @return `TRUE` if map provider has access to Store
     */
    @JvmStatic
    fun isStoreAvailable(map: OnlineMapProvider): Boolean {
        // Any one of the four sources is enough. openStore checks the same four, so it throws only
        // when this returns false.
        return (map.store != null || map.primary.isAvailable || map.secondary.isAvailable
                || map.secondary.isFallback)
    }

    /**
     * Get information if current map provider can be download from Map Store.
     *
     * @param map map to be checked
     * @return `TRUE` if map provider can be download from Store
     */
    @JvmStatic
    fun canOpenStore(map: OnlineMapProvider): Boolean {
        if (!isStoreAvailable(map)) {
            return false
        }

        // only primary source with defined store setting is checked against rules
        if (AppSettings.storeSetting.value != null && map.primary.isAvailable) {
            return StoreRules.allows(map.primary as MapModeParams)
        }
        // Any other available source (secondary source, store item, or primary source without
        // a store setting) is openable without rule checks.
        return true
    }

    /**
     * Open Map Store page for given map provider.
     *
     * @param map map to be checked
     * @param activity needed activity context
     */
    @JvmStatic
    fun openStore(map: OnlineMapProvider, activity: Activity) {
        // Branch order sets priority: a map with both a primary URL and a store item opens the
        // primary URL.
        when {
            map.primary.isAvailable -> {
                // Only the first read URL is used, so the list must not be empty or the index
                // access throws.
                StoreLauncher.openStore(activity, StoreItem.fromUrl(map.primary.readUrls()[0]))
            }
            map.secondary.isAvailable -> {
                StoreLauncher.openStore(activity,
                        StoreItem.fromUrl(map.secondary.readUrls()[0]))
            }
            map.secondary.isFallback -> {
                StoreLauncher.openStore(activity, StoreItem.fromUrl(map.secondary.rawUrl()))
            }
            map.store != null -> {
                StoreLauncher.openStore(activity, map.store!!)
            }
            else -> {
                throw InvalidOperationException("Current map $map does not support access to Store")
            }
        }
    }

    /**
     * Load given map over [MapController] and refresh map contents.
     *
     * @param map map to be loaded
     * @param listener listener passed to the load
     */
    @JvmStatic
    fun loadMap(map: OnlineMapProvider, listener:  DragEndListener) {
        // Order: read the map data, load it, then prepare and refresh the main content before the
        // default map content.
        map.readAll()

        // call load
        MapController.load(listener, map.isCustomRender, false)

        // refresh
        listOf(AppContext.mainContent(), MapContent.default()).forEach {
            it.prepare()
            it.refresh()
        }
    }
}
