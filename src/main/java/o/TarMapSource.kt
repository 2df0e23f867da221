package o

import o.MapFileBase.ZoomLevel as Part
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dradenia.locus.utils.exceptions.InitializingProblemException
import java.io.File
import java.io.FileNotFoundException
import app.Logger4

/**
 * Locus maps tar file map.
 */

class TarMapSource(file: File) : MapFileBase(CONTENT_TYPE_TAR, file) {

    companion object {

        // content type
        const val CONTENT_TYPE_TAR = 100104
    }

    override val scaleFactor = MapController.defaultMapScale()


    private var tarIndex: TarTileIndex? = null

    /**
     * See [MapFileBase.iconResId]. For custom map is returned one of this values:
     * [com.dradenia.locus.core.R.drawable.ic_custom_map_sql], [com.dradenia.locus.core.R.drawable.ic_custom_map_tar],
     * [com.dradenia.locus.core.R.drawable.ic_custom_map_sql_dir], [com.dradenia.locus.core.R.drawable.ic_custom_map_tar_dir]
     *
     * @return resource ID.
     */
    override fun iconResId(): Int {
        // return correct resource ID for map type
        return com.dradenia.locus.core.R.drawable.ic_custom_map_tar
    }

    /**
     * Load parts for current map source. In this method also map source validation
     * should be done. Parts should be loaded only if they will be used (zoom
     * calibrations are valid).
     *
     * @param parts   list where map parts should be added in case of success.
     * @param input    opened data file ready to read all data needed.
     */
    override fun loadFrom(parts: MutableList<Part>, input: RandomAccessReader) {
        // load bundle
        setTarIndex(readBundle(input, TarTileIndex::class.java))

        // read map part
        val part = Part.fromInput(input)
        // An unusable calibration leaves this source with no parts. The index set above is still
        // kept if its tile size was non-zero.
        if (validate(part.calibration()) == null) {
            return
        }

        // also add part to list
        parts.add(part)
    }


    /**
     * Save data to disk.
     *
     * @param output    data output.
     * @throws InitializingProblemException  in case TAR file can't be loaded.
     */
    @Throws(InitializingProblemException::class, FileNotFoundException::class)
    override fun saveTo(parts: MutableList<Part>, output: ByteArrayWriter) {
        // create tile index
        if (!setTarIndex(TarTileIndex(mapFile().absolutePath))) {
            // Raised when the index is null or reports a zero tile width or height.
            throw InitializingProblemException("Problem with loading of TAR file")
        }

        // initialize map descriptor
        val cal = validate(MapDescriptorParser.parser.parse(tarIndex!!)) ?: return

        // create part
        val part = Part.create(cal)

        // store TAR index
        writeBundle(output, tarIndex!!)

        // write data for part
        part.writeTo(output)
        // The bundle goes first and the part data second, the same order loadFrom reads them back
        // in. When validation fails above, nothing is written and no part is added.
        parts.add(part)
    }


    /**
     * Loads tile for provided request.
     *
     * @param request    request for desired source
     * @return respective tile content
     */
    override fun loadTile(request: TileImageRequest): TileContent {
        try {
            tarIndex?.let {
                // find Offset for current tile
                val zoom = request.calibration!!.yCount * request.x + request.y
                val entry = it.tileLocation(zoom)
                // No index or no matching entry falls through to an empty tile, while any
                // exception gives an invalid one.
                if (entry != null) {
                    // load bytes representing current tile
                    return TileContent.fromBytes(request.tileId, tarIndex!!.readTile(entry))
                }
            }
        } catch (e: Exception) {
            Logger4.e(e, "loadImage($request)")
            // mark tile as invalid
            return TileContent.create(request.tileId, null, false)
        } finally {
            // Runs on every exit, including the returns inside the try, so the renderer is
            // released whether the tile loads, is missing or fails.
            request.renderer().release(MapTileRenderer.Priority.default(), true)
        }

        // it got here, do not return anything
        return TileContent.createEmpty(request.tileId)
    }


    /**
     * Verify state of provided calibration object. If finds some fixable
     * problems, return modified object, otherwise return 'null'.
     *
     * @param cal calibration to verify.
     * @return ready calibration object, or 'null' if problem detected.
     */
    private fun validate(cal: Calibration?): Calibration? {
        // check we have calibration
        cal ?: return null

        // check if calibration is complete
        if (!cal.isComplete) {
            // try to fix height and width for calibration
            var bTmp: Bitmap? = null
            // The let block ends in an assignment and so yields Unit, which means the lambda after
            // the elvis runs only when there is no TAR index.
            tarIndex?.let {
                cal.width = it.tileWidth.toFloat()
                cal.height = it.tileHeight.toFloat()
            } ?: {
                try {
                    // get path for 0;0;0
                    val imagePath = File(mapFile(), tileName(0, 0, 0))
                    Logger4.d("File path: ${imagePath.absolutePath}")

                    // if image exists, decode it
                    if (imagePath.exists()) {
                        bTmp = BitmapFactory.decodeFile(imagePath.absolutePath)
                    }
                } catch (e: Exception) {
                    Logger4.e(e, "validate(), part2")
                }

                // if image was decoded, get image values, otherwise we need return
                // null, because data is wrong
                bTmp?.let {
                    cal.width = it.width.toFloat()
                    cal.height = it.height.toFloat()
                }
            }()

            // A failed decode or a zero tile size leaves a dimension at zero, and such a
            // calibration is rejected.
            if (cal.width == 0f || cal.height == 0f) {
                Logger4.w("validate() - problem")
                return null
            }
        }

        // everything ok, return calibration
        return cal
    }

    /**
     * Accepts only an index with non-zero tile width and height. A null or rejected index leaves
     * the current one unchanged and returns false.
     */
    private fun setTarIndex(index: TarTileIndex?): Boolean {
        index?.let {
            // check values
            if (it.tileWidth == 0 || it.tileHeight == 0) {
                return false
            }

            // value is ok
            tarIndex = it
            return true
        }

        // unable to verify
        return false
    }

    /**
     * The TAR index is closed after the base class has closed.
     */
    override fun close() {
        super.close()

        // close TAR index
        tarIndex?.close()
    }

    /**
     * Calibration of a TAR map from the calibration file the archive holds beside its tiles, an
     * OziExplorer ".map" file (the index's format 11). Other calibration files (".xml", format 10)
     * are not read here: such a map gets no calibration.
     */
    private object MapDescriptorParser {
        val parser: MapDescriptorParser
            get() = this

        fun parse(index: TarTileIndex): Calibration? {
            if (index.format() != 11) {
                return null
            }
            val location = index.indexLocation() ?: return null
            val data = index.readTile(location) ?: return null
            return parseOziMap(String(data, Charsets.ISO_8859_1))
        }

        /**
         * Reads the title (second line), the datum (fifth line, WGS 84 only), the projection
         * ("Latitude/Longitude" or "Mercator"), the calibration points ("PointNN,xy,x,y,in,deg,
         * lat deg,lat min,N|S,lon deg,lon min,E|W,...") and the image size ("IWH,...,width,height").
         */
        private fun parseOziMap(text: String): Calibration? {
            val lines = text.lines().map { it.trim() }
            if (lines.size < 5 || !lines[0].startsWith("OziExplorer Map Data File", true)) {
                return null
            }
            val datum = lines[4].substringBefore(',').trim()
            if (!datum.equals("WGS 84", true) && !datum.equals("WGS84", true)) {
                Logger4.w("parseOziMap(), unsupported datum: $datum")
                return null
            }
            val cal = Calibration()
            cal.name = lines[1]
            for (line in lines) {
                val parts = line.split(',').map { it.trim() }
                when {
                    parts[0].equals("Map Projection", true) && parts.size > 1 -> when {
                        parts[1].equals("Latitude/Longitude", true) -> {
                            cal.proj4 = CrsHelper.WGS84
                            cal.usesProjection = false
                        }
                        parts[1].equals("Mercator", true) -> {
                            cal.proj4 = ProjectionStrings.mercator("+datum=WGS84")
                            cal.usesProjection = true
                        }
                        else -> {
                            Logger4.w("parseOziMap(), unsupported projection: ${parts[1]}")
                            return null
                        }
                    }
                    parts[0].startsWith("Point", true) && parts.size > 11 && parts[2].isNotEmpty()
                            && parts[6].isNotEmpty() && parts[9].isNotEmpty() -> {
                        val x = IntParser.parseDouble(parts[2])
                        val y = IntParser.parseDouble(parts[3])
                        var lat = IntParser.parseDouble(parts[6]) + IntParser.parseDouble(parts[7]) / 60.0
                        var lon = IntParser.parseDouble(parts[9]) + IntParser.parseDouble(parts[10]) / 60.0
                        if (parts[8].equals("S", true)) {
                            lat = -lat
                        }
                        if (parts[11].equals("W", true)) {
                            lon = -lon
                        }
                        cal.addPoint(CalibrationPoint(x, y, lon, lat))
                    }
                    parts[0].equals("IWH", true) && parts.size > 3 -> {
                        cal.xMax = IntParser.parseLong(parts[2])
                        cal.yMax = IntParser.parseLong(parts[3])
                    }
                }
            }
            return if (cal.confirmLoad()) cal else null
        }
    }

    /** Reads the stored TAR index (an object of [cls]) from the map's cached data. */
    private fun <T : SerializableBase> readBundle(input: RandomAccessReader, cls: Class<T>): T = input.readStorable(cls)

    /** Writes [bundle] (the TAR index) into the map's cached data, read back by [readBundle]. */
    private fun writeBundle(output: ByteArrayWriter, bundle: SerializableBase) = output.writeStorable(bundle)

    /**
     * Zoom is not part of the name, so tile x 3, y 5 gives "3;5".
     */
    fun tileName(tileX: Int, tileY: Int, zoom: Int): String? {
        return "$tileX;$tileY"
    }
}
