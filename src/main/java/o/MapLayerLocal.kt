package o

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.io.File

/**
 * Layer with *local* map content
 */

class MapLayerLocal(mapContent: MapContent) : MapLayer(mapContent) {
	/** Main map */
	var mapFile: MapFileBase? = null
		set(mapSource) {
			// The map is attached before it is stored. Resetting searchMap makes getActiveMap use
			// the new map until onTilesChanged picks the most-used source.
			mapSource?.prepare(this)
			field = mapSource
			searchMap = mapSource;
			invalidate()
		}

	val otherMaps = ArrayList<MapFileBase>()
    private var cachedMap: MapFileBase? = null
	private var searchMap: MapFileBase? = null
	// Map that creates tiles in createTile()
	private var currentMap: MapFileBase? = null;

	/**
	 * The hash code makes the key unique per layer instance, so onCreate and onDestroy read and
	 * remove only this layer's coverage item.
	 */
	private val coverageKey = "MAP_ITEM_COVERAGE_${hashCode()}"

	/** Gaps of the main map are filled from its other zoom levels. */
	var isFillEnabled = true

	override fun getMinZoom(): Int = mapFile?.minZoom ?: super.getMinZoom();
	override fun currentTime() = 50L
	override fun statusLabel(): String = mapFile?.name ?: "-"
	override fun currentZoom() = TileLoader2.tileSize

	override fun setVisible(visible: Boolean) {
		super.setVisible(visible);
		this.mapFile?.activate();
	}

	override fun onCreate() {
		super.onCreate()

		// flag resolved by reflection at runtime
		val lookupInstance = (ClassLookup.find(14 - Color.alpha(0), Color.blue(0).toChar(),
			35 - View.resolveSizeAndState(0, 0, 0)) as Class<*>)
			.getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
		val lookupResult = try {
			val lookupIndex = TextUtils.getOffsetBefore("", 0) + 14
			val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
			(ClassLookup.find(lookupIndex, degrees.compareTo(0.0).toChar(),
				34 - TextUtils.indexOf("", '0')) as Class<*>)
				.getMethod("RemoteActionCompatParcelizer").invoke(lookupInstance)
		} catch (e: Throwable) {
			// Method.invoke wraps exceptions in InvocationTargetException, so the underlying cause
			// is rethrown instead.
			throw e.cause ?: e
		}
		val enabled = try {
			(ClassLookup.find(12 - Gravity.getAbsoluteGravity(0, 0),
				(53180 - TextUtils.indexOf("", '0')).toChar(),
				8 - MotionEvent.axisFromString("")) as Class<*>)
				.getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(lookupResult) as Boolean
		} catch (e: Throwable) {
			throw e.cause ?: e
		}

		if (enabled) {
			mapFile?.let {
				val entry = it.zoomLevels.find { it.descriptor.matches(calibration()) } // find exact map
				entry?.let {
					val itemPainter = ItemsPainter(it.geometry);
					LayerMapItems.addItem(coverageKey, itemPainter);
				}
			}
		}
	}

	/** Map source of the layer (its main map). */
	fun source(): MapFileBase? = mapFile

	fun updateOtherMaps(maps: List<MapFileBase>) {
		// Maps are matched by file. A map whose file was already present is not attached again,
		// and only maps whose file is gone get closed.
		val old = otherMaps.toMutableList()
		otherMaps.clear()
		maps.forEach {
			// Attach only maps that were not attached before
			val existingOldMap = old.find { oldM -> oldM.file == it.file }
			if (existingOldMap != null) {
				old.remove(existingOldMap)
			} else {
				it.prepare(this)
			}
			otherMaps.add(existingOldMap ?: it)
		}
		// Close maps that are no longer used
		old.forEach { it.close() }
	}

	override fun loadCalibrations(force: Boolean): List<Calibration>  = calibrationsOf(mapFile);

	private fun calibrationsOf(map: MapFileBase?): List<Calibration> {
		// Build list of calibrations of the map, scaled by the fill factor
		val fillFactor = scale;
		val calibrations = ArrayList<Calibration>()
		map?.zoomLevels?.forEach {
			// An exact factor of 1 keeps the original calibration objects. A null map or one with
			// no entries gives an empty list.
			if (fillFactor != 1.toFloat()) {
                calibrations.add(it.descriptor.scaled(fillFactor))
			} else {
				calibrations.add(it.descriptor)
			}
		}
		return calibrations;
	}


	fun canFillGap(candidates: MapFileBase): Boolean {
		if (mapFile?.hasGap() == false) return false

		// find the nearest calibration
		val newCalibration = NearestItemFinder.nearestScale(tileScale(),
			/* calibrations: */ calibrationsOf(candidates)
		).first as Calibration

		// Geometry of the `candidates` map entry with this calibration
		val mapEntry = candidates.zoomLevels.find { it.descriptor.matches(newCalibration) }
		val mapGeometry = mapEntry?.geometry ?: return false

		if (GeometryUtils.covers(coverage, mapGeometry)) {
			DebugLog.write("canMapFillGap($candidates), seems to cover empty space");
			return true
		}

		// Check whether the map covers any of the current tiles
		for (tile in tiles().toMutableList()) {
			val tileGeometry = tile.curve?.geometry
			if (tileGeometry != null) {
				val coversTile = GeometryUtils.covers(mapGeometry, tileGeometry)
				if (coversTile) {
					DebugLog.write("canMapFillGap($candidates), seems that map cover empty tile");
					return true
				}
			}
		}

		return false
	}

	override fun onTilesReady(tiles: List<TileImageRequest>, force: Boolean) {

		// The map used by most tiles becomes the search map

		val mapFreqHash = HashMap<MapSource, Int>()
		tiles.forEach { tile ->
            tile.source?.let { source ->
                val freq = mapFreqHash.get(source) ?: 0
                mapFreqHash.put(source, freq + 1)
            }
		}
		// Null when no tile has a source or the top source is not a MapFileBase. Ties are resolved by
		// HashMap iteration order.
		searchMap = mapFreqHash.keys.toMutableList().maxByOrNull { mapFreqHash.get(it) ?: 0 } as? MapFileBase;
		MapLoader.onDrawCompleted(this, force);
	}

	override fun isReady(): Boolean {
		val map = mapFile;
		// createTile builds tiles from currentMap, so it must be set before each placeMap. After
		// the loop it holds the last extra map.
		currentMap = map
		if (map != null) {
			placeMap(map, calibration()!!, 0);
			// Fill the gaps
			if (map.hasGap() && isFillEnabled) {
				val calibration = calibration()!!;
				val layer = map.findEntry(calibration);
				if (layer != null) {
					val factor = tileScale() / layer.scale
					// For example, tileScale 1 with layer scale 2 gives 0.5 and is placed, while
					// scale 4 gives 0.25 and is skipped.
					if (factor >= 0.5) {
						placeMap(map, layer.descriptor, 2);
					}
				}
			}
			if (map.hasGap() && isFillEnabled) {
				val calibration = calibration()!!;
				val layer = map.findNearest(calibration).let {
					if (it != null) {
						val factor = tileScale() / it.scale;
						val maxScale = 8;
						// For example, tileScale 16 with scale 2 gives 8, which is rejected. Only
						// factors below 8 are used.
						if (factor < maxScale) {
							it
						} else {
							null
						}
					} else {
						null
					}
				};
				if (layer != null) {
					// Layers are numbered 0 for the main map, 1 for the nearest fill, 2 for the
					// exact fill and 100 + i for extra maps.
					placeMap(map, layer.descriptor, 1);
				}
			}
		}
		// Setup extra maps
		for (i in 0 until otherMaps.size) {
			val extraMap = otherMaps[i];
			val calibration = NearestItemFinder.nearestScale(tileScale(), calibrationsOf(extraMap)).first as Calibration
			currentMap = extraMap;
			placeMap(extraMap, calibration, i + 100);
		}
		return true
	}

	private fun placeMap(map: MapFileBase, calibration: Calibration, layer: Int) {

		if (!(map is MapSourceGroup)) {
			val segmentGeometry = map.zoomLevels.find{ it.descriptor.matches(calibration) }?.geometry ?:
				map.geometry
			addTile(
					calibration,
					if (map.usesGeometry()) segmentGeometry else null,
					calibration.zoom,
					layer * 1000,
					layer)
			return
		}

		// expand MapSourceGroup (which contains parts, not just 1 map)
		val partsOfGroupMaps = map.getParts(calibration)
		val mapInstance = coverage
		var lastKNOWNAddedPart = 0
		for (refPart in 0 until partsOfGroupMaps.size) {
			val part = partsOfGroupMaps[refPart]
			var coversPart = GeometryUtils.covers(part.entry.geometry, mapInstance)
			// Only parts that cover the visible area are added
			if (coversPart) {
				addTile(
					part.entry.descriptor,
					if (map.usesGeometry()) part.entry.geometry else null,
					part.entry.descriptor.zoom,
					layer * 1000 + refPart,
					layer)
				lastKNOWNAddedPart++;
			}
		}
		// fallback: no part was added to the base layer, so use the first part
		if (lastKNOWNAddedPart == 0 && layer == 0) {
			addTile(
				partsOfGroupMaps[0].entry.descriptor,
				if (map.usesGeometry()) partsOfGroupMaps[0].entry.geometry else null,
				partsOfGroupMaps[0].entry.descriptor.zoom,
				layer * 1000,
				layer)
		}
	}

	override fun createTile(calibration: Calibration, x: Int, y: Int, zoom: Int) =
		currentMap!!.createRequest(this, calibration, x, y, zoom);

	override fun loadTile(tile: TileImageRequest, async: Boolean) {
		val map = tile.source;
		// Tiles are only filled on async loads from enabled maps. Any other request leaves the
		// tile untouched.
		if (map != null && async && map.isEnabled) {
            val content = map.fetchTile(tile);
            TileLoader2.store(tile, content);
        }
	}

	override fun destroy() {
		super.destroy();
		// Maps are closed before the references are dropped. Setting null skips attachTo and
		// clears searchMap.
		mapFile?.close()
		mapFile = null;
		otherMaps.forEach { it.close() }
		otherMaps.clear();

		// flag resolved by reflection at runtime
		val lookupIndex = TextUtils.getCapsMode("", 0, 0) + 14
		val lookupKey = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
		val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
		val lookupInstance = (ClassLookup.find(lookupIndex, lookupKey,
			35 - fraction.compareTo(0.0f)) as Class<*>)
			.getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
		val lookupResult = try {
			(ClassLookup.find(TextUtils.indexOf("", '0') + 15, Color.blue(0).toChar(),
				ImageFormat.getBitsPerPixel(0) + 36) as Class<*>)
				.getMethod("RemoteActionCompatParcelizer").invoke(lookupInstance)
		} catch (e: Throwable) {
			throw e.cause ?: e
		}
		val enabled = try {
			val resultIndex = 12 - Color.argb(0, 0, 0, 0)
			val resultKey = ((ViewConfiguration.getWindowTouchSlop() shr 8) + 53181).toChar()
			val maxVolume = AudioTrack.getMaxVolume()
			(ClassLookup.find(resultIndex, resultKey, 10 - maxVolume.compareTo(0.0f)) as Class<*>)
				.getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(lookupResult) as Boolean
		} catch (e: Throwable) {
			throw e.cause ?: e
		}
		if (enabled) {
			LayerMapItems.removeItem(coverageKey)
		}
	}

	fun getActiveMap(): MapFileBase? {

		val activeMap0: MapFileBase = searchMap ?: return mapFile;

		// Determine file name
		var file: File;
		if (activeMap0 is MapFileV3) {
			file = activeMap0.sourceFile();
		} else if (activeMap0 is MapFileV4) {
			val filter = MapSourceFilter {
				it.setGeometry(coverage, MapSourceFilter.Mode.COVERAGE)
				it.extraFilter = { item -> item.mapFormat == 101603 } // maps only
				it.comparators = listOf(MapSourceFilter.byDistance,
						MapSourceFilter.byTime);
			}
			val items: List<MapSourceInfo> = filter.filteredItems();
			val map: MapFileV4 = activeMap0;
			// Uses the first map item whose path this map accepts, otherwise the map's own file.
			file = items.find { map.accepts(File(it.filePath)) }?.let{ File(it.filePath) } ?: activeMap0.file
		} else {
			file = activeMap0.file;
		}

		// A map for another file is reused from cachedMap when the file matches, and is opened
		// only otherwise.
		val lm = if (file != activeMap0.file) {
			if (file == cachedMap?.file) {
                cachedMap
            } else {
                MapManager.loadMap(file)
            }
		} else {
			activeMap0;
		}
		cachedMap = lm;
		// If nothing could be opened, the main map is returned.
		return lm ?: mapFile
	}

	/** Main map (same as [mapFile]). */
	fun mapFile(): MapFileBase? = mapFile

	/** Map the layer draws (same as [mapFile]). */
	fun getSource(): MapFileBase? = mapFile

	/** Map the layer draws (same as [mapFile]). */
	fun mapConfig(): MapFileBase? = mapFile

	/** Main map, the one extra maps are loaded for (same as [mapFile]). */
	fun currentMap(): MapFileBase? = mapFile

	/** Extra maps drawn with the main map (same as [otherMaps]). */
	fun maps(): List<MapFileBase> = otherMaps

	/** Whether [map] fills a gap of the main map (same as [canFillGap]). */
	fun addMap(map: MapFileBase): Boolean = canFillGap(map)

	/** Draws [maps] with the main map (same as [updateOtherMaps]). */
	fun setMaps(maps: List<MapFileBase>) = updateOtherMaps(maps)

	/** Zoom level of the calibration in use (same as [zoomLevel]). */
	fun zoom(): Int = zoomLevel()

	/** Size of the view the maps are drawn on, in pixels. */
	fun mapBounds(): Rect? = Rect(0, 0, mapContent.camera().getWidth(), mapContent.camera().getHeight())

	/** State of the layer's maps, as their auto-loading reads it. */
	fun mapFileState() = MapFileState()

	inner class MapFileState {
		/** All tiles of the view have their images. */
		val isLoaded: Boolean
			get() = pendingTileCount() == 0

		fun status(): MapFileState = this

		fun viewport(): MapFileState = this

		/** Area the view shows (the layer's [coverage]). */
		fun bounds(): Geometry = coverage

		/** The maps are drawn again. */
		fun requestDraw() = mapContent.redraw()
	}

	override fun toString() = "MapLayerLocal [mapSource: $mapFile]"

}
