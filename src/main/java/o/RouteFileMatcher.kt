/*
 * Sorts file names by extension into route, track, tile and vector-map lists, and uses
 * FileExtensionSets.hasExtension for the matching. Several accessors are aliases that return the
 * same arrays: the data lists are the track list, and the personal and map-data lists are the tile
 * list. isRouteFile accepts more than route extensions, while isTrackFile checks only a short,
 * fixed set.
 */
package o

import java.util.Locale

object RouteFileMatcher {

	private val routeExtensionList =
		arrayOf("fit", "gpx", "gpz", "kml", "kmz", "zip", "loc", "ov2", "tcx", "upi")

	private val trackExtensionList =
		arrayOf("fit", "geojson", "gpx", "gpz", "kml", "kmz", "lbz", "zip", "loc", "ov2", "tcx", "upi", "txt", "dat")

	private val tileExtensionList =
		arrayOf("gemf", "mbtiles", "sqlite", "sqlitedb", "rmap", "sql", "tar")

	private val mapExtensionList =
		arrayOf("img", "map", "osm.map", "osm.db")

	fun getRouteExtensions() = routeExtensionList

	fun getTrackExtensions() = trackExtensionList

	fun getTileExtensions() = tileExtensionList

	fun getMapExtensions() = mapExtensionList

	/** Data files the import reads (tracks, routes, points). */
	fun getDataExtensions() = trackExtensionList

	/** Tile map files. */
	fun getMapDataExtensions() = tileExtensionList

	/** Extensions of the personal (raster tile) map files. */
	fun personalMapTypes() = tileExtensionList

	/** Extensions of the vector map files. */
	fun vectorMapTypes() = mapExtensionList

	const val MAX_ROUTE_SEGMENTS = 8

	fun isRouteFile(file: String): Boolean {
		if (FileExtensionSets.hasExtension(file, routeExtensionList))
			return true
		if (StringUtils.isNotEmpty(file)) {
			// strip a query part before checking the extension again
			val idx = file.indexOf('?')
			// The check idx > 0 means a name that starts with "?" is never stripped.
			// "track.gpx?dl=1" is cut to "track.gpx" and matches.
			if (idx > 0) {
				val f = file.substring(0, idx)
				if (FileExtensionSets.hasExtension(f, routeExtensionList))
					return true
			}
		}
		// Requests to this fixed router URL prefix count as routes even without an extension.
		if (file.startsWith("https://bikerouter.de/brouter-engine/brouter?"))
			return true
		if (FileExtensionSets.hasExtension(file, tileExtensionList) || FileExtensionSets.hasExtension(file, mapExtensionList) || file.startsWith("content://"))
			return true
		return false
	}

	fun isTrackFile(file: String): Boolean {
		if (!StringUtils.isNotBlank(file))
			return false
		// Only kml, kmz and lbz count, after trimming and lowercasing, and any input that fails
		// the StringUtils.isNotBlank check gives false.
		return FileExtensionSets.hasExtension(file.trim { it <= ' ' }.lowercase(Locale.ROOT), arrayOf("kml", "kmz", "lbz"))
	}
}
