package o

/*
 * Names the main screen's label (LabelInfoView) reads from the location and GNSS state, the map
 * and its view, joined to the classes that hold them.
 */

/** Last location of a GNSS fix, `null` without a valid fix. */
fun LocationTracker.gpsLocation(): Location2? = locationOrNull()

/** Last usable location (a fix or a usable location), `null` while none is known. */
fun LocationTracker.knownLocation(): Location2? = validLocation()

/** Counts of the satellites of the current source: used in the fix and seen. */
fun GpsSourceManager.satellites(): GnssStatus.SatelliteCounts = satelliteCounts()

/** Satellites seen (same as [GnssStatus.SatelliteCounts.total]). */
val GnssStatus.SatelliteCounts.visible: Int
    get() = total

/** Listener of the map shown in a map view: its centre, its map and its drawing. */
interface MapListener {

    /** The map's centre moved to [center]; [byUser] when the user moved it. */
    fun onMapCenterChanged(center: Location2, byUser: Boolean) {}

    /** The map shows another [map]. */
    fun onMapSourceChanged(map: MapSource) {}

    /** The map was drawn again. */
    fun onMapRefreshed(first: Boolean, second: Boolean) {}

    /** The user started moving the map. */
    fun onMapMoveStarted() {}

    /** The map must be drawn again. */
    fun onMapInvalidated() {}

    /** The user stopped moving the map. */
    fun onMapMoveFinished() {}

    /** A mode of the map was turned on or off. */
    fun onMapModeChanged(enabled: Boolean) {}

    /** The state of the map was turned on or off. */
    fun onMapStateChanged(enabled: Boolean) {}
}

/** Index of the selected point of the selection, -1 while none is selected. */
val MapSelection.selected: Int
    get() = selectedPoint

/** Number of points of the selection (same as [MapSelection.pointCount]). */
fun MapSelection.size(): Int = pointCount()

/** Most points the selection takes (its options' maxPoints), read through `value`. */
val MapSelection.maxPoints: Lazy<Int>
    get() = lazyOf(options.maxPoints)

/** A recording runs or is paused (same as [TrackRecLayoutHelper.isActive]). */
val TrackRecLayoutHelper.isRecording: Boolean
    get() = isActive

/** The recording is paused. */
val TrackRecLayoutHelper.isPaused: Boolean
    get() = state == TrackRecLayoutHelper.RecState.PAUSED

/**
 * Map source of the map shown now: the file of a local map, an [OnlineMap] of an online map (one a
 * provider), `null` for other maps or none.
 */
fun MapContent.mapSource(): MapSource? = when (val map = currentMap()) {
    is MapLayerLocal -> map.source()
    is OnlineMapLayer -> synchronized(onlineMaps) { onlineMaps.getOrPut(map.provider) { OnlineMap(map.provider) } }
    else -> null
}

/** Sources of the online maps shown, one a provider. */
private val onlineMaps = java.util.WeakHashMap<OnlineMapProvider, OnlineMap>()

/**
 * Names of the shown map at [point] (x the longitude, y the latitude): the grid data of an
 * MBTiles map there (see [GridDataReader]), `null` if it has none.
 */
fun MapContent.namesAt(point: Location2): Array<String>? {
    val layer = currentMap() as? MapLayerLocal ?: return null
    val source = layer.source() as? MbTilesSource ?: return null
    val calibration = layer.calibration() ?: return null
    return source.gridReader.getGridData(point.lon, point.lat, calibration)
}

/** The main map screen, as the views of an activity reach it ([MainMapScreen]). */
val BaseActivity.mapScreen: MainMapScreen
    get() = MainMapScreen

/**
 * The main map as the views of a screen reach it: its view tells the [MapListener]s added to it
 * when the main map content changes (centre moved, other map shown, drawn again). Changes are
 * told as not made by the user.
 */
object MainMapScreen {

    // listeners added, with the content listener that tells each of them
    private val bridges = HashMap<MapListener, MapContent.Listener>()

    /** The view of the main map. */
    fun mapView(): MainMapScreen = this

    /** Tell [listener] about the changes of the main map until it is removed; added once. */
    fun addListener(listener: MapListener) {
        val content = MapContent.instance
        val bridge = synchronized(bridges) {
            if (bridges.containsKey(listener)) {
                return
            }
            var lastCenter = content.center()
            var lastSource = content.mapSource()
            val created = MapContent.Listener { changed ->
                val center = changed.center()
                if (center.lat != lastCenter.lat || center.lon != lastCenter.lon) {
                    lastCenter = center
                    listener.onMapCenterChanged(center, false)
                }
                val source = changed.mapSource()
                if (source !== lastSource) {
                    lastSource = source
                    if (source != null) {
                        listener.onMapSourceChanged(source)
                    }
                }
                listener.onMapRefreshed(false, false)
            }
            bridges[listener] = created
            created
        }
        content.addListener(bridge)
    }

    /** Stop telling [listener] about the changes of the main map. */
    fun removeListener(listener: MapListener) {
        val bridge = synchronized(bridges) { bridges.remove(listener) } ?: return
        MapContent.instance.removeListener(bridge)
    }
}
