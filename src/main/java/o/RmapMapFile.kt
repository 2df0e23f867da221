/*
 * Reads raster map files that begin with a fixed text signature. writeLevels parses the
 * little-endian binary header, the colour palette, the table of zoom levels and the text metadata
 * at the map data offset, and builds one Calibration per level. loadTile then decodes single tiles
 * on demand. Every read goes through readBytes on the one RandomAccessFile that writeLevels opens,
 * so writeLevels must run before any tile is loaded. The inflater and the pixel buffer are shared
 * by all tiles, so tile reads are serialized on the map instance.
 */
package o

import android.graphics.Bitmap
import android.graphics.Color
import com.dradenia.locus.core.R
import com.dradenia.locus.utils.exceptions.InitializingProblemException
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.io.StringReader
import java.util.Arrays
import java.util.Locale
import java.util.zip.Inflater
import android.content.res.Configuration
import o.StringUtils as Splitter
import app.Logger4

class RmapMapFile(file: File):

	MapFileBase(100601, file) {
		
	/**
	 * Created on first use and reset before each tile, so it carries no state from one tile to the
	 * next; only readTile touches it, inside its lock.
	 */
	private val inflater: Inflater by lazy { Inflater() }
	/**
	 * ARGB buffer for one tile, sized from the header's tile width and height and reused by every
	 * decodeImage call.
	 */
	private var pixels: IntArray = IntArray(0)
	/**
	 * Levels in file order; a level's index in this list is the zoom handed to createCalibration.
	 */
	private val levels: ArrayList<ZoomLevel> = ArrayList()
	/**
	 * Stays empty when the header has no palette, and then every palette-index tile fails with
	 * "palette not ready".
	 */
	private var palette: IntArray = IntArray(0)
	/**
	 * Opened by writeLevels; close checks whether it is initialized, so closing before writeLevels
	 * is a no-op.
	 */
	private lateinit var randomAccessFile: RandomAccessFile
	private val defaultOpacity: Float = MapController.defaultOpacity()
	private var transparent: Boolean = false

	override fun iconResId(): Int {
		return R.drawable.ic_custom_map_rmap
	}

	/**
	 * Parses the whole header and metadata in one pass and adds one level per zoom to
	 * calibrations; the writer is not used. Any format problem throws before a level is added.
	 */
	override fun writeLevels(calibrations: MutableList<MapFileBase.Level>, writer: ByteArrayWriter) {
		randomAccessFile = RandomAccessFile(file(), "r")
		// The first 5000 bytes hold every field up to the level offsets and are read in sequence
		// from this reader; if the file is shorter, readBytes leaves the rest of the array zero.
		val reader = buffer(0L, 0x1388)
		val expectedPrefix = "CompeGPSRasterImage".toByteArray(Charsets.UTF_8)
		val prefixBytes = ByteArray(expectedPrefix.size)
		reader.readFully(prefixBytes)
		val prefix = String(prefixBytes, Charsets.UTF_8)
		if (!prefix.equals("CompeGPSRasterImage", ignoreCase = true)) {
			throw InitializingProblemException(
				"Invalid header, contain:" + prefixBytes + ", should contain: " + "CompeGPSRasterImage"
			)
		}

		// Variant 5 has no extra fields and 9 is rejected. Any other variant has two more ints,
		// which are skipped before the width.
		val variant = reader.readInt()
		when (variant) {
			5 -> Unit
			9 -> throw InitializingProblemException("Unsupported map file (encrypted)")
			else -> {
				reader.readInt()
				reader.readInt()
			}
		}

		val mapWidth = reader.readInt()
		// Heights are stored negated, as are the level and tile heights. Negating all of them
		// keeps the ratios in createCalibration positive.
		val mapHeight = -reader.readInt()
		val bitsPerPixel = reader.readInt()
		reader.readInt()
		val tileSize = reader.readInt()
		val tileHeight = reader.readInt()
		val mapDataOffset = reader.readLong()
		val paletteEntries = reader.readInt()
		// More than 4096 entries is rejected before anything is allocated.
		if (paletteEntries > 0x1000) {
			throw InitializingProblemException("RMAP format with palette size $paletteEntries is not supported.")
		}

		if (paletteEntries > 0) {
			// every palette entry takes four bytes, the last one holds the inverted alpha
			val encodedColors = reader.readBytes(paletteEntries shl 2)
			palette = IntArray(paletteEntries)
			for (index in 0 until paletteEntries) {
				val offset = index shl 2
				val alpha: Int
				val red: Int
				val green: Int
				val blue: Int =
					when (bitsPerPixel) {
						8 -> {
							alpha = 0xFF - (encodedColors[offset + 3].toInt() and 0xFF)
							red = encodedColors[offset + 2].toInt() and 0xFF
							green = encodedColors[offset + 1].toInt() and 0xFF
							encodedColors[offset + 0].toInt() and 0xFF
						}
						24 -> {
							alpha = 0xFF - (encodedColors[offset + 3].toInt() and 0xFF)
							red = encodedColors[offset + 0].toInt() and 0xFF
							green = encodedColors[offset + 1].toInt() and 0xFF
							encodedColors[offset + 2].toInt() and 0xFF
						}
						else -> {
							// Other depths give transparent black (argb value 0), which
							// decodeImage draws the same as a cleared pixel.
							alpha = 0
							red = 0
							green = 0
							0
						}
					}
				palette[index] = Color.argb(alpha, red, green, blue)
			}
		}

		pixels = IntArray(tileSize * tileHeight)
		val zoomLevelCount = reader.readInt()
		// More than 100 levels is treated as a broken file.
		if (zoomLevelCount > 0x64) {
			throw InitializingProblemException(ResourceUtils.getString(R.string.map_format_problem))
		}

		levels.clear()
		for (index in 0 until zoomLevelCount) {
			val level = ZoomLevel()
			level.offset = reader.readLong()
			levels.add(level)
		}

		// Checked only after the level offsets are read, so an empty level table is rejected here
		// rather than in the loop above.
		if (mapDataOffset <= 0L || mapDataOffset > file().length() || levels.isEmpty()) {
			throw InitializingProblemException(
				"Invalid data, mapDataOffset: $mapDataOffset, zoomLevels: ${levels.size}"
			)
		}

		for (level in levels) {
			level.readTable()
		}

		// The 4 bytes at mapDataOffset are skipped. The int after them is the text's length, and
		// checkLength keeps the text inside the file.
		val metaLength = buffer(mapDataOffset + 4L, 4).readInt()
		val metadata = String(readBytes(mapDataOffset + 8L, checkLength(mapDataOffset + 8L, metaLength)), Charsets.UTF_8)
		val metadataReader = BufferedReader(StringReader(metadata))

		var calibrationMode: Boolean
		var projectionParts: List<String>?
		var datum: String?
		var crs: String?
		var coordinates: Int
		val calibrationPoints: MutableList<CalibrationPoint> = ArrayList()
		calibrationMode = false
		projectionParts = null
		datum = null
		crs = null
		// With no coordinates line, the calibration points count as latitude/longitude and are
		// projected below.
		coordinates = 1

		while (true) {
			val line = metadataReader.readLine() ?: break
			// Each line is lowercased, so keys match in any case; values are lowercased too, which
			// is why later comparisons ignore case.
			val trimmedLine = line.trim { it <= ' ' }.lowercase(Locale.ROOT)
			if (trimmedLine.startsWith("version") ||
				trimmedLine.startsWith("vercompegps")
			) {
				continue
			}

			if (trimmedLine.startsWith("projection")) {
				// substring(11) drops the ten letters of the key plus one separator character; the
				// rest is split on commas.
				projectionParts = Splitter.split(trimmedLine.substring(11), ",")
				continue
			}

			if (trimmedLine.startsWith("coordinates")) {
				coordinates = NumberParser.parseInt(trimmedLine.substring(12))
				continue
			}

			if (trimmedLine.startsWith("datum")) {
				datum = trimmedLine.substring(6)
				continue
			}

			if (trimmedLine.startsWith("bitmap") ||
				trimmedLine.startsWith("bitsperpixel") ||
				trimmedLine.startsWith("bitmapwidth") ||
				trimmedLine.startsWith("bitmapheight")
			) {
				continue
			}

			// A second calibration block replaces the points of the first.
			if (trimmedLine.startsWith("<calibration>")) {
				if (calibrationPoints.size > 0) {
					Logger4.d("  line with calibrations, but points are already loaded")
				}
				calibrationPoints.clear()
				calibrationMode = true
				continue
			}

			if (trimmedLine.startsWith("</calibration>")) {
				calibrationMode = false
				continue
			}

			// For "p0=120,340,x,45.5,7.25", x is 120, y is 340, the third field is passed as is,
			// latitude is 45.5 and longitude is 7.25. A point with both coordinates zero is
			// dropped.
			if (calibrationMode && trimmedLine.startsWith("p") && trimmedLine.length > 2) {
				val separatorIndex = trimmedLine.indexOf("=")
				val pointParts = Splitter.split(trimmedLine.substring(separatorIndex + 1), ",")
				val x = NumberParser.parseFloat(pointParts[0])
				val y = NumberParser.parseFloat(pointParts[1])
				val lat = NumberParser.parseDouble(pointParts[3])
				val lng = NumberParser.parseDouble(pointParts[4])
				if (lng != 0.0 || lat != 0.0) {
					calibrationPoints.add(CalibrationPoint(x.toDouble(), y.toDouble(), lat, lng, pointParts[2]))
				}
				continue
			}

			if (trimmedLine.startsWith("m")) {
				continue
			}
		}

		IoUtils.closeQuietly(metadataReader)
		// Missing projection, datum or points ends the load with an IOException rather than
		// InitializingProblemException.
		if (projectionParts == null || projectionParts.isEmpty() || datum == null || calibrationPoints.size == 0) {
			throw IOException(
				"Invalid data, projs: $projectionParts, datum: $datum, calPoints: ${calibrationPoints.size}"
			)
		}

		// crs is the Proj.4 datum text derived from the metadata datum. Cases 1, 3, 4, 14 and 184
		// and the projection step use it.
		crs = ProjectionStrings.datum(datum!!)
		// The projection's first comma field chooses the case; the fields after it are that
		// projection's parameters.
		val projectionCode = NumberParser.parseInt(projectionParts[0])
		val projectionDefinition: String? =
			when (projectionCode) {
				0 -> {
					// A third field gives the UTM zone; a fourth field of "s" selects the southern
					// hemisphere.
					if (projectionParts[0].equals("automatic", ignoreCase = true) || projectionParts[0].equals("lat/long", ignoreCase = true)) {
						CrsHelper.localizedName()
					} else if (projectionParts.size >= 3 && projectionParts[1].equals("UTM", ignoreCase = true)) {
						val southern = if (projectionParts.size >= 4) projectionParts[3].equals("s", ignoreCase = true) else false
						ProjectionStrings.utm(NumberParser.parseInt(projectionParts[2]), southern)
					} else {
						null
					}
				}
				1 -> CrsHelper.fromName(crs!!)
				2 -> ProjectionStrings.latLon()
				// Fields 2 to 6 are read as latitude, longitude, scale, false northing and false
				// easting, and are passed on with easting before northing.
				3 -> {
					if (projectionParts[1].equals("Transversal Mercator", ignoreCase = true)) {
						val latitude = NumberParser.parseDouble(projectionParts[2])
						val longitude = NumberParser.parseDouble(projectionParts[3])
						val scale = NumberParser.parseDouble(projectionParts[4])
						val falseNorthing = NumberParser.parseDouble(projectionParts[5])
						val falseEasting = NumberParser.parseDouble(projectionParts[6])
						ProjectionStrings.transverseMercator(latitude, longitude, falseEasting, falseNorthing, scale, crs)
					} else if (projectionParts[1].equals("UTM", ignoreCase = true)) {
						ProjectionStrings.utm(NumberParser.parseInt(projectionParts[2]))
					} else {
						null
					}
				}
				// Fields 2 to 7 go straight into a Lambert conformal conic definition: two
				// standard parallels, origin latitude, origin longitude, false easting and false
				// northing.
				4 -> {
					if (projectionParts.size >= 8) {
						"+proj=lcc +lat_1=" + projectionParts[2] +
							" +lat_2=" + projectionParts[3] +
							" +lat_0=" + projectionParts[4] +
							" +lon_0=" + projectionParts[5] +
							" +x_0=" + projectionParts[6] +
							" +y_0=" + projectionParts[7] +
							" " + ProjectionStrings.datum(crs!!) +
							" +units=m +no_defs"
					} else {
						null
					}
				}
				// EPSG lookups give null when the CRS database is not open, and that null ends in
				// the unknown-projection error below.
				6 -> CrsHelper.factory().repository().epsg(27700)
				8 -> CrsHelper.factory().repository().epsg(27571)
				9 -> CrsHelper.factory().repository().epsg(27572)
				12 -> "+proj=lcc +lat_1=46.8 +lat_0=46.8 +lon_0=0 +k_0=0.99987742 +x_0=600000 +y_0=2200000 +a=6378249.2 +b=6356515 +pm=paris +units=m +no_defs"
				14 -> ProjectionStrings.named(crs!!)
				30 -> ProjectionStrings.latLon()
				184 -> ProjectionStrings.normalize(ProjectionStrings.datum(crs!!))
				else -> null
			}

		// Any case that yields null, including unlisted codes, fails the load here.
		val resolvedProjection = projectionDefinition ?: throw InitializingProblemException("Unknown projection: ${projectionParts.toString()}")
		// Points are projected in place, so every level's calibration below starts from the
		// projected values.
		if (coordinates == 1) {
			MapDescriptorParser.addProjection(calibrationPoints, crs!!, resolvedProjection)
		}

		for (zoom in levels.indices) {
			val calibration = createCalibration(zoom, resolvedProjection, tileSize, tileHeight, mapWidth, mapHeight, calibrationPoints)
			calibrations.add(MapFileBase.Level.create(calibration))
		}
	}

	/**
	 * The level is found by its width, matched against the calibration's xMax (which
	 * createCalibration sets to the level width). If no level matches or any read fails, the error
	 * is logged and TileContent.create is returned instead of throwing.
	 */
	override fun loadTile(request: TileImageRequest): TileContent {
		try {
			// the request's zoom is the map's zoom, not the index of the level: the level is the one of its calibration's width
			return levels.first { it.width.toLong() == request.calibration?.xMax }.readTile(request)
		} catch (ex: Exception) {
			Logger4.e(ex, "loadRequestPrivate($request)")
		}
		return TileContent.create(request.tileId)
	}

	private fun createCalibration(zoom: Int, projection: String, tileWidth: Int, tileHeight: Int, mapWidth: Int, mapHeight: Int, calibrationPoints: MutableList<CalibrationPoint>): Calibration {
		// zoom indexes levels, so it must be below levels.size; writeLevels only passes valid
		// indices.
		val level = levels[zoom]
		val calibration = Calibration()
		calibration.setProjection(projection)
		calibration.setWidth(level.width.toLong())
		calibration.setHeight(level.height.toLong())
		calibration.setTileWidth(tileWidth.toFloat())
		calibration.setTileHeight(tileHeight.toFloat())
		calibration.setZoom(zoom)
		val pointCount = calibrationPoints.size
		for (index in 0 until pointCount) {
			val point = CalibrationPoint(calibrationPoints[index])
			// Points are given in full-map pixels and scaled to this level. With a map 8000 px
			// wide and a level 2000 px wide, sx is 0.25 and x 4000 becomes 1000. Each point is
			// copied first, so the shared list keeps full-map values for the next level.
			val sx = level.width.toFloat() / mapWidth.toFloat()
			val sy = level.height.toFloat() / mapHeight.toFloat()
			point.x = point.x * sx.toDouble()
			point.y = point.y * sy.toDouble()
			calibration.addPoint(point)
		}
		// An IOException here aborts writeLevels partway, after the levels before this one were
		// added to the list.
		if (!calibration.isValid()) {
			throw IOException("Invalid map config for: proj: $projection, tile: $tileWidth, $tileHeight, map: $mapWidth, $mapHeight, calPoints: ${calibrationPoints.size}")
		}
		return calibration
	}

	/**
	 * Adds nothing; writeLevels builds all levels from the file itself.
	 */
	override fun readLevels(list: MutableList<MapFileBase.Level>, reader: RandomAccessReader) {
	}

	override fun isTransparent(): Boolean {
		return transparent
	}

	override fun opacity(): Float {
		return defaultOpacity
	}

	override fun close() {
		if (this::randomAccessFile.isInitialized) {
			// Locks the same object as readBytes, so the file is not closed in the middle of a
			// seek and read.
			synchronized(randomAccessFile) {
				IoUtils.closeQuietly(randomAccessFile)
			}
		}
	}

	/** File the map is read from (same as [file]). */
	private fun file(): File = file

	/**
	 * Calibration points given in latitude/longitude are projected to the map's projection, so
	 * the map's image is fitted to them in its own coordinates (see [Calibration.confirmLoad]).
	 */
	private object MapDescriptorParser {
		fun addProjection(points: MutableList<CalibrationPoint>, datum: String, projection: String) {
			// Builds a transformer from CrsHelper.parse() to the map projection. Each point's lon
			// and lat are replaced by the projected x and y.
			val transformer = AppContext.projectionFactory().createTransformer(CrsHelper.parse(), projection)
			for (point in points) {
				val p = Geometry2.Point(point.lon, point.lat)
				ProjectionStrings.project(transformer, p)
				point.lon = p.x
				point.lat = p.y
			}
		}
	}

	/**
	 * Returns an in-memory little-endian reader over the bytes at offset. The optional block runs
	 * on it before it is returned, which lets readTable fill fields in one call.
	 */
	private fun buffer(offset: Long, length: Int, block: ((RandomAccessReader) -> Unit)? = null): RandomAccessReader {
		val reader = RandomAccessReader(readBytes(offset, length))
		reader.setByteOrder(EncodingConfig.ByteOrder.LITTLE_ENDIAN)
		block?.invoke(reader)
		return reader
	}

	private fun checkLength(offset: Long, length: Int): Int {
		// With a file of 1000 bytes, offset 900 and length 200, only 100 bytes remain, so this
		// throws.
		if (length < 0 || offset < 0L || length > randomAccessFile.length() - offset) {
			throw IOException("invalid data length: $length at $offset")
		}
		return length
	}

	private fun readBytes(offset: Long, length: Int): ByteArray {
		val data = ByteArray(length)
		val file = randomAccessFile

		// seek and read must run as one step, because tile reads on other threads share the file
		// pointer.
		synchronized(file) {
			file.seek(offset)
			file.read(data)
		}
		return data
	}

	/**
	 * offset points at a 16-byte header (width, negated height, columns, rows), followed by the
	 * tile offset table.
	 */
	inner class ZoomLevel {
		var offset: Long = 0
		var width: Int = 0
		var height: Int = 0
		private var columns: Int = 0
		private var rows: Int = 0

		fun readTable() {
			buffer(offset, 16) {
				width = it.readInt()
				height = -it.readInt()
				columns = it.readInt()
				rows = it.readInt()
			}
		}

		// the tile table follows the 16 byte header, one 8 byte offset per tile
		private fun tileOffset(tileX: Int, tileY: Int): Long {
			// Tiles are stored row by row. With 5 columns, tile (2, 3) is entry 17, read at offset
			// + 16 + 136.
			return buffer(offset + 16 + ((tileY * columns + tileX) shl 3), 8).readLong()
		}


		fun readTile(request: TileImageRequest): TileContent {
			// Locking the outer map serializes the use of the shared inflater, the pixel buffer
			// and the file.
			synchronized(this@RmapMapFile) {
				val tileOffset = tileOffset(request.tileX(), request.tileY())
				if (tileOffset <= 0) {
					throw IOException("invalid offset: $tileOffset")
				}

				// 2 = deflated palette indexes, 7 = raw image data
				val tileMarker = buffer(tileOffset, 4).readInt()
				when (tileMarker) {
					7 -> {
						// The int at +4 is the length of the image bytes stored from +8, and those
						// bytes are passed to TileContent.fromBytes without decoding.
						val lengthReader = buffer(tileOffset + 4L, 4)
						return TileContent.fromBytes(
							request.tileId,
							readBytes(tileOffset + 8L, checkLength(tileOffset + 8L, lengthReader.readInt()))
						)
					}
					2 -> {
						if (this@RmapMapFile.palette.isEmpty()) {
							throw IOException("palette not ready")
						}
						// The 12 bytes at +4 hold the data width, the negated data height and the
						// compressed length. The compressed bytes start at +16.
						val header = buffer(tileOffset + 4L, 12)
						val dataWidth = header.readInt()
						val dataHeight = -header.readInt()
						val limit = header.readInt()
						// Data larger than the requested tile would not fit in the tile-sized
						// pixel buffer.
						if (dataWidth <= 0 || dataHeight <= 0 ||
							dataWidth > request.tileWidth() || dataHeight > request.tileHeight()
						) {
							throw IOException("invalid tile size: $dataWidth, $dataHeight")
						}
						val compressed = readBytes(tileOffset + 16L, checkLength(tileOffset + 16L, limit))
						inflater.reset()
						inflater.setInput(compressed)
						// One palette index per pixel; decodeImage rejects any size other than
						// width times height.
						val rawData = ByteArray(dataWidth * dataHeight)
						inflater.inflate(rawData)
						val tileBitmap = Bitmap.createBitmap(
							decodeImage(rawData, dataWidth, dataHeight, request.tileWidth(), request.tileHeight()),
							request.tileWidth(),
							request.tileHeight(),
							Bitmap.Config.ARGB_8888
						) ?: throw IOException("problem with loading of images")

						var morphBitmap = tileBitmap

						// Bitmap.createBitmap from an int array returns an immutable bitmap, so
						// dark mode gets a mutable copy.
						if (AppSettings.style().isDark) {
							morphBitmap = tileBitmap.copy(Bitmap.Config.ARGB_8888, true)
						}

						return TileContent.fromBitmap(request.tileId, morphBitmap, true)
					}
					else -> return TileContent.failed(request.tileId)
				}
			}
		}

		private fun decodeImage(
			byteArray: ByteArray,
			requestedWidth: Int,
			requestedHeight: Int,
			tileWidth: Int,
			tileHeight: Int
		): IntArray {
			if (byteArray.size != requestedWidth * requestedHeight) {
				throw IOException("createImage, wrong data:${byteArray.size}, width:$requestedWidth, height:$requestedHeight")
			}
			// Clearing stops the previous tile's colours from showing where this tile has no data,
			// such as at a right or bottom edge.
			Arrays.fill(pixels, 0)
			// Applies only to narrower edge tiles. With a level 1000 px wide and 256 px tiles,
			// 1000 % 256 is 232; data 232 px wide gives a margin of 0 and a stride of 232.
			val marginX = if (requestedWidth != tileWidth) width % tileWidth - requestedWidth else 0
			val marginY = if (requestedHeight != tileHeight) height % tileHeight - requestedHeight else 0
			val stride = requestedWidth + marginX
			for (y in 0 until requestedHeight + marginY) {
				for (x in 0 until stride) {
					val index = y * stride + x
					if (index < 0 || index >= byteArray.size) {
						continue
					}
					val opacity = byteArray[index].toInt() and 0xFF
					// Indexes outside the palette are skipped, so the pixel stays transparent.
					if (opacity >= palette.size) {
						continue
					}
					val color = palette[opacity]
					val destX = x
					val destY = y
					// Black in a row's last column is skipped and left transparent.
					if (destX == stride - 1) {
						if (color == Color.BLACK) {
							continue
						}
					}
					// Rows are placed at the tile width, so data narrower than the tile fills its
					// top-left corner.
					val pixelIndex = destY * tileWidth + destX
					if (pixelIndex < 0 || pixelIndex >= pixels.size) {
						continue
					}
					pixels[pixelIndex] = color
				}
			}
			return pixels
		}
	}
}

/* Calibration, request, tile and coordinate-system members under the names this map uses them. */

/** Proj.4 definition of the map's coordinate system (same as [Calibration.proj4]). */
private fun Calibration.setProjection(projection: String) {
	proj4 = projection
}

/** Width of the level's whole image in px (same as [Calibration.xMax]). */
private fun Calibration.setWidth(width: Long) {
	// loadTile matches this value against the level width to choose the level for a tile.
	xMax = width
}

/** Height of the level's whole image in px (same as [Calibration.yMax]). */
private fun Calibration.setHeight(height: Long) {
	yMax = height
}

/** Width of a tile in px (same as [Calibration.xStepValue]). */
private fun Calibration.setTileWidth(width: Float) {
	xStepValue = width
}

/** Height of a tile in px (same as [Calibration.yStepValue]). */
private fun Calibration.setTileHeight(height: Float) {
	yStepValue = height
}

/**
 * Index [zoom] of the level in the file. It is not a zoom of the map: the map's zoom is found
 * when the image is fitted to its points (see [Calibration.confirmLoad]), so nothing is set.
 */
@Suppress("UNUSED_PARAMETER")
private fun Calibration.setZoom(zoom: Int) {
}

/** The calibration's points fit and its tile sizes are known (see [Calibration.confirmLoad]). */
private fun Calibration.isValid(): Boolean = confirmLoad() && isReady()

/** Column of the requested tile (same as [TileImageRequest.x]). */
private fun TileImageRequest.tileX(): Int = x

/** Row of the requested tile (same as [TileImageRequest.y]). */
private fun TileImageRequest.tileY(): Int = y

/** Width of the requested tile in px. */
private fun TileImageRequest.tileWidth(): Int = width

/** Height of the requested tile in px. */
private fun TileImageRequest.tileHeight(): Int = height

/** Tile [id] that failed to load (same as [TileContent.Companion.withErrorBitmap]). */
private fun TileContent.Companion.failed(id: Int): TileContent = withErrorBitmap(id)

/** Fills [bytes] from the reader. */
private fun RandomAccessReader.readFully(bytes: ByteArray) {
	// Reads exactly bytes.size bytes and moves the reader past them, so the header fields that
	// follow start right after the signature.
	readBytes(bytes.size).copyInto(bytes)
}

/** Opacity of raster map overlays: opaque. */
private fun MapController.defaultOpacity(): Float = 1.0f

/** The app's current configuration (its night mode, see [isDark]). */
private fun AppSettings.style(): Configuration = ResourceUtils.resources.configuration

/** The app shows its dark (night) theme. */
private val Configuration.isDark: Boolean
	get() = uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/** Geographic coordinates on WGS84 (latitude/longitude maps). */
private fun CrsHelper.localizedName(): String = WGS84

/** Geographic coordinates on the datum [datum] (a Proj.4 datum, see [ProjectionStrings.datum]). */
private fun CrsHelper.fromName(datum: String): String = projections.fallback(datum)

/** Manager of the known coordinate systems. */
private fun CrsHelper.factory(): CrsHelper.CrsManager = crsManager

/** Known coordinate systems of the manager, `null` before the CRS database is open. */
private fun CrsHelper.CrsManager.repository(): CrsRepository? = repository

/** Proj.4 definition of the EPSG coordinate system [srid], `null` if unknown. */
private fun CrsRepository?.epsg(srid: Int): String? = this?.proj4TextOf(srid)
