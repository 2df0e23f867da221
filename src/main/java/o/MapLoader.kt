package o

import com.dradenia.locus.core.R
import java.io.File
import app.Logger4
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Class that implements map service that will help us load auto maps to current layer.
 */
object MapLoader : CoroutineScope by CoroutineScope(Dispatchers.Default) {

    /**
     * Method called when drawing is completed. Based on [drawWaiting] parameter we
     * could decide if we want to trigger new auto-loading of current maps.
     * @param layer requested layer
     * @param drawWaiting parameter which tells us if framework is waiting for new drawing
     * of screen
     */
    fun onDrawCompleted(layer: MapLayerLocal, drawWaiting: Boolean) {
        logDebug { "onDrawCompleted($layer, $drawWaiting)" }

        // check if we want to auto-load maps and we have current map
        if (drawWaiting && !layer.mapFileState().status().isLoaded && layer.currentMap() != null) {
            // The timestamp is stored before the launch, so a run that finds nothing still blocks
            // another attempt for the next 2.5 seconds.
            val cur = System.currentTimeMillis()
            // run auto-loading at most once per 2.5 seconds
            if (cur - lastAutoLoad < 2500L) {
                return
            }
            lastAutoLoad = cur

            // launch auto-loading
            launch {
                // The current map is read again inside the coroutine because it may have changed
                // since the check above; if it is now null, nothing is loaded.
                layer.currentMap()?.apply {
                    when(this) {
                        is MapFileV3 -> autoLoadMapFileV3(layer, this)
                        is MapFileV4 -> autoLoadMapFileV4(layer, this)
                        else -> autoLoadMapFile2(layer, this)
                    }
                }
            }
        }
    }

    /**
     * Try to auto-load maps for [MapFileBase].
     */
    private fun autoLoadMapFile2(layer: MapLayerLocal, mapFile: MapFileBase) {
        // load type of auto-load
        val loadMode = AppPreferences.mapAutoLoadMode().read()
        var mapType = mapFile.config().mapType
        val mapPath = mapFile.parentPath().absolutePath

        // skip if auto-load is disabled
        if (loadMode == ResourceReader.getInteger(R.integer.VALUE_MAP_AUTO_LOAD_NO)) {
            return
        }

        // fill correct map types
        if (loadMode == ResourceReader.getInteger(R.integer.VALUE_MAP_AUTO_LOAD_WHATEVER)) {
            // In the "whatever" mode the current map's type is replaced by the fixed type 6 for
            // the search below.
            mapType = 6
        }

        // generate new list of maps for auto-loading
        val cache = MapSourceFilter {
            it.setRange(layer.mapFileState().viewport().bounds(), MapSourceFilter.Mode.COVERAGE)
            it.setFlagA(false)
            it.setFlagB(false)
            it.setTypes(intArrayOf(mapType))
            // Throws if the layer has no map bounds. For example, a width of 800 and zoom 10 give
            // the centre pair (400.0, 30.0).
            val mBounds = layer.mapBounds()!!
            it.setCenter(Pair(mBounds.width() / 2.0, layer.zoom() * 3.0))
            it.setSortRules(listOf(
                    object : MapSourceFilter.SortRule() {
                        // Throws if the current map's parent path has no parent directory.
                        private val parentDir = mapFile.parentPath().parentFile!!
                        override fun compare(i1: MapSourceInfo, i2: MapSourceInfo,
                                             bounds: Geometry): Int {

                            val i1InSameDir = parentDir == File(i1.path()).parentFile
                            if (i1InSameDir) {
                                logDebug { " map ${i1.path()} in same dir" }
                            }

                            val i2InSameDir = parentDir == File(i2.path()).parentFile
                            if (i2InSameDir) {
                                logDebug { " map ${i2.path()} in same dir" }
                            }

                            // Candidates in the same directory as parentDir sort first. A tie
                            // returns 0, so the primary and secondary rules decide.
                            return when {
                                i1InSameDir && !i2InSameDir -> -1
                                !i1InSameDir && i2InSameDir -> 1
                                else -> 0
                            }
                        }
                    },
                    MapSourceFilter.SortRules.primary(),
                    MapSourceFilter.SortRules.secondary()))
        }.search()

        logDebug { "autoLoadMaps(), found ${cache.size} candidates" }
        val maps = ArrayList<MapFileBase>()
        for (candidate in cache) {
            // do not try to load current map
            if (mapPath == candidate.path()) {
                continue
            }
            logDebug { "  testing: ${candidate.name()}" }

            // check if already loaded
            var isNewlyLoaded = false
            // A candidate already held by the layer is reused instead of loaded twice. If loading
            // fails, the candidate is skipped.
            val mapNew: MapFileBase = layer.maps().firstOrNull {
                it.parentPath().absolutePath == candidate.path()
            } ?: (MapManager.load(candidate.path()) ?: continue).also { mapTmp ->
                // reachable when it is not already loaded
                logDebug { "    new map `${mapTmp.name()}` loaded" }
                isNewlyLoaded = true
            }

            // if map can fill hole, add it!
            if (layer.addMap(mapNew)) {
                logDebug { "    map `${mapNew.name()}` can fill gap, using" }
                maps.add(mapNew)
                // At most 5 maps are collected per pass, so the cost of loading stays bounded.
                if (maps.size >= 5) {
                    break
                }
            } else if (isNewlyLoaded) {
                // if tested map was loaded, destroy it
                logDebug { "    map `${mapNew.name()}` useless, destroy" }
                // Only maps opened in this pass are closed here. Maps that were already in the
                // layer are not closed here.
                mapNew.close()
            } else {
                logDebug { "    map `${mapNew.name()}` used, but will be destroyed" }
            }
        }

        // set loaded maps
        layer.setMaps(maps)

        // force draw
        layer.mapFileState().requestDraw()
    }

    /**
     * Try to auto-load maps for [MapFileV3].
     */
    private fun autoLoadMapFileV3(layer: MapLayerLocal, mapFile: MapFileV3) {
        // check if application wants to autoload maps
        if (!AppPreferences.mapAutoLoadEnabled().value()
                || !mapFile.isAutoLoadable) {
            return
        }

        // get current bounds
        val bounds = layer.mapFileState().viewport().bounds()

        val cache = candidates(bounds, mapFile, 101503)

        // get maps
        if (mapFile.isAdded(cache)) {
            logDebug { "autoLoadMaps($layer, $mapFile), added ${cache.size} maps" }
            layer.refresh()
        } else {
            // when nothing was added -> set maps of current map file
            layer.setMaps(mapFile.mapFileOf())
        }
    }

    /**
     * Try to auto-load maps for [MapFileV4].
     */
    private fun autoLoadMapFileV4(layer: MapLayerLocal, mapFile: MapFileV4) {
        // check if application wants to autoload maps
        if (!AppPreferences.mapAutoLoadEnabled().value()
            || !mapFile.isAutoLoadable) {
            return
        }

        // get current bounds
        val bounds = layer.mapFileState().viewport().bounds()

        val cache = candidates(bounds, mapFile, 101603)
        logDebug { "autoLoadMaps(), testing: ${cache.joinToString { it.name() }}" }

        // get maps
        if (mapFile.isAdded(cache)) {
            logDebug { "new added, refresh" }
            layer.refresh()
        } else {
            // when nothing was added -> set maps of current map file
            layer.setMaps(mapFile.mapFileOf())
        }
    }

    /**
     * Get list of candidates from current map.
     * @param bounds current visible bounds
     * @param mapFile current map file
     * @param flags flags which are used to filter correct types of maps
     */
    private fun candidates(bounds: Geometry, mapFile: VectorMapFile, flags: Int): List<MapSourceInfo> {
        // get all candidates
        val cache = MapManager.filterSources(
                flags,
                mapFile.sourceList())

        // filter by correct type
        val cache1 = cache.filter { ms ->
            val msType = MapSourceUtils.typeOf(ms)
            // Sources must share the current map's kind: an DRADENIA map only takes DRADENIA sources,
            // and any other map only takes non-DRADENIA sources.
            if (mapFile.mode() == VectorMapFile.MapType.DRADENIA) {
                msType == VectorMapFile.MapType.DRADENIA
            } else {
                msType != VectorMapFile.MapType.DRADENIA
            }
        }

        // filter by correct bounds
        val cache2 = cache1.filter { ms ->
            JtsGeometryUtils.intersects(bounds, ms.bounds())
                    && !MapSourceUtils.isHidden(ms)
        } as MutableList<MapSourceInfo>

        // sort sources
        val referencePath = mapFile.parentPath().parentFile.absolutePath
        // With an empty reference path the sources keep the order the filters left them in.
        if (referencePath.isNotEmpty()) {
            cache2.sortWith(Comparator { ms1, ms2 ->
                compareCandidates(referencePath, ms1, ms2)
            })
        }

        return cache2
    }

    /**
     * Compare two maps and decide, which one is better.
     * @param referencePath path of directory that contains current map
     * @param ms1 first map source for testing
     * @param ms2 second map source for testing
     * @return negative value if ms1 is better, positive if ms2 is better, 0 if are the same
     */
    private fun compareCandidates(
            referencePath: String,
            ms1: MapSourceInfo,
            ms2: MapSourceInfo): Int {

        // This is a substring match, so a source in a nested folder under referencePath also
        // counts as in the same directory.
        val ms1InSameDir = ms1.path().contains(referencePath)
        val ms2InSameDir = ms2.path().contains(referencePath)
        val ms1IsDradenia = MapSourceUtils.typeOf(ms1) == VectorMapFile.MapType.DRADENIA
        val ms2IsDradenia = MapSourceUtils.typeOf(ms2) == VectorMapFile.MapType.DRADENIA

        // The rules apply in order: same directory, then DRADENIA type, then plain path order. For
        // example, "/a/x" sorts before "/a/y" when neither rule decides.
        return when {
            // first map source is in same dir as reference
            ms1InSameDir && !ms2InSameDir -> -1
            !ms1InSameDir && ms2InSameDir -> 1

            // not 1st in same dirs, test if 1st is DRADENIA
            ms1IsDradenia && !ms2IsDradenia -> -1
            !ms1IsDradenia && ms2IsDradenia -> 1

            // both in same dir or none of them, check relative names
            else -> ms1.path().compareTo(ms2.path())
        }
    }

    /**
     * Log message created by [message], only if debug logging is enabled.
     */
    private inline fun logDebug(message: () -> String) {
        val logger = LogCategory.default
        // The message lambda is only evaluated when the level allows debug output. Because the
        // function is inline, disabled logging creates no lambda object.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), message())
        }
    }

    // temporary variables
    private var lastAutoLoad = 0L
}

/** The map auto-load settings as MapLoader reads them (the registry's [PrefsRegistry.mapAutoLoad]). */
private fun AppPreferences.mapAutoLoadMode(): PrefList = PrefsRegistry.mapAutoLoad

private fun PrefList.read(): Int = valueAsInt()

private fun AppPreferences.mapAutoLoadEnabled(): PrefBoolean = PrefsRegistry.mapAutoLoadEnabled

/** The map as the map list shows it (its type is the [MapSourceInfo.mapType]). */
private fun MapFileBase.config(): MapSourceInfo = MapSourceInfo(this)

/** The vector map can take other maps in: its renderer (V3) or layer (V4) is open. */
private val VectorMapFile.isAutoLoadable: Boolean
    get() = when (this) {
        is MapFileV3 -> hasRenderer()
        is MapFileV4 -> hasLayer()
        else -> false
    }

/** The maps of [list] were taken in by this map (same as [VectorMapFile.addMapSources]). */
private fun VectorMapFile.isAdded(list: List<MapSourceInfo>): Boolean = addMapSources(list.toMutableList())

/** Maps the layer shows with this map when none was taken in: the map itself. */
private fun VectorMapFile.mapFileOf(): List<MapFileBase> = listOf(this)

/** All maps known to the map manager, the candidates for auto-loading. */
private fun VectorMapFile.sourceList(): List<MapSourceInfo> = MapManager.getMapInfos()

/** The maps of [list] of the file type [type]. */
private fun MapManager.filterSources(type: Int, list: List<MapSourceInfo>): List<MapSourceInfo> =
    list.filter { it.mapFormat == type }

private fun MapSourceInfo.bounds(): Geometry = bounds

private fun JtsGeometryUtils.intersects(a: Geometry, b: Geometry): Boolean = a.intersects(b)
