package o

import com.dradenia.locus.core.R
import java.io.File
import app.Logger4
import o.TextEscaper as ValueEscaper

class GridDataReader(private val source: MbTilesSource) {

    companion object {

        /**
         * Check if this source has available required sub-template.
         *
         * @param params loaded data results
         * @return `true` if this data have required part available
         */
        fun hasTeaser(params: Array<String>?): Boolean {
            return hasPart(params, 2)
        }

        /**
         * Check if this source has available required sub-template.
         *
         * @param params loaded data results
         * @return `true` if this data have required part available
         */
        fun hasFull(params: Array<String>?): Boolean {
            return hasPart(params, 3)
        }

        /**
         * Check if this source has available required sub-template.
         *
         * @param params loaded data results
         * @param id     data index
         * @return `true` if this data have required part available
         */
        private fun hasPart(params: Array<String>?, id: Int): Boolean {
            return params != null && params.size > id && params[id].isNotEmpty()
        }

        /**
         * Get teaser from loaded data.
         *
         * @param params parameters with data
         * @return simple string with teaser
         */
        fun getTeaser(params: Array<String>?): String {
            return if (params != null && params.size > 2) {
                params[2]
            } else {
                getString(R.string.unknown)
            }
        }

        /**
         * Check if the loaded data have a teaser to show (see [hasTeaser]).
         */
        fun isValid(params: Array<String>?): Boolean = hasTeaser(params)

        /**
         * Teaser of the loaded data (see [getTeaser]).
         */
        fun format(params: Array<String>?): String = getTeaser(params)

        /**
         * Open the detail of the loaded data (see [showDetail]).
         */
        fun clear(params: Array<String>) = showDetail(params)

        /**
         * Show detailed info.
         *
         * @param params parameters with data
         */
        fun showDetail(params: Array<String>) {
            // check if required info are available
            if (!hasFull(params)) {
                return
            }

            // prepare data
            var title: String = params[2]
            if (title.isNullOrEmpty()) {
                title = getString(R.string.unknown)
            }

            // show detail
            val act = ActivityProvider.currentActivity()
            HtmlDialog.show(act, title, params[3], "file://" + File(params[0]).parent)
        }

        // text of the string resource [resId]
        private fun getString(resId: Int): String = ResourceUtils.getString(resId)
    }

    /**
     * Get grid data from database.
     *
     * @param x        world X minimum
     * @param y        world Y minimum
     * @param uzoom    zoom
     * @return string array with informations, null otherwise
     */
    fun getGridData(x: Double, y: Double, uzoom: Calibration): Array<String>? {
        try {
            // check if data are available
            if (!source.database.isAvailable) {
                return null
            }

            // calculate row and column
            val ct = CoordinateTransform(uzoom)
            val posX = doubleArrayOf(x)
            val posY = doubleArrayOf(y)
            ct.transform(posX, posY)

            val col = Math.floor(posX[0] / uzoom.cellWidth).toInt()
            val row = Math.floor(posY[0] / uzoom.cellHeight).toInt()

            // read grid data
            val zoom = uzoom.zoom()
            val compressed = source.database.loadGrid(
                source.tileIndex(col, zoom),
                source.tileRow(row, zoom),
                source.tableName(zoom)
            )
            if (compressed == null || compressed.isEmpty()) {
                logError("getGridData($x, $y) no grid data")
                return null
            }

            // get JSON model
            val json = ByteUtils.decompressToString(compressed)
            val data: JsonObject? = JsonParser.parse(json)

            // get grid section
            val grid: JsonArray = data?.getArray("grid") ?: JsonArray()
            val cellWidth = 256 / grid.size
            var xTest = (posX[0] - col * uzoom.cellWidth).toDouble() / cellWidth.toDouble()
            var yTest = (posY[0] - row * uzoom.cellHeight).toDouble() / cellWidth.toDouble()
            var gridIndex = grid[(yTest).toInt()]
                .toString()[(xTest).toInt()]
            if (gridIndex.code >= 93) {
                gridIndex--
            }
            if (gridIndex.code >= 35) {
                gridIndex--
            }
            gridIndex -= 32

            // get grid data
            val keys: JsonArray = data?.getArray("keys") ?: JsonArray()
            if (gridIndex.code >= keys.size) {
                logWarning("getGridData(), no data on current pixel")
                return null
            }
            val itemId = NumberUtils.toInt(keys[gridIndex.code])

            // read data of the grid item
            val gridData = source.database.readGrid(
                source.tileIndex(col, zoom),
                source.tileRow(row, zoom),
                source.tableName(zoom),
                itemId
            )
            val itemJson: JsonObject? = JsonParser.parse(gridData)
            if (itemJson == null || itemJson.size == 0) {
                logError("getGridData($x, $y) problem with parsing grid data")
                return null
            }

            // prepare results
            val params = Array(4) { "" }
            params[0] = source.file.absolutePath
            params[1] = ""
            params[2] = applyValues(formatTemplate("teaser"), itemJson)
            params[3] = applyValues(formatTemplate("full"), itemJson)
            return params
            // catch any exception
        } catch (e: Exception) {
            logException(e, "getGridData($x, $y)")
            return null
        }
    }

    // log lines of the reader
    private fun logError(msg: String) = Logger4.e(null, msg)

    private fun logWarning(msg: String) = Logger4.w(msg)

    private fun logException(e: Throwable, msg: String) = Logger4.e(e, msg)

    /**
     * Format template for special sub-template.
     * @param id requested template ID
     * @return formatted template
     */
    private fun formatTemplate(id: String): String {
        // load template
        val template = source.tilesMetadata["template"]
        if (template == null || template.isEmpty()) {
            logWarning("formatTemplate(), invalid template")
            return ""
        }

        // extract template
        val tagStart = "{{#__${id}__}}"
        val tagEnd = "{{/__${id}__}}"
        var idx1 = template.indexOf(tagStart)
        var idx2 = template.indexOf(tagEnd)
        if (idx1 < 0 || idx2 < 0) {
            logWarning("formatTemplate(), template '$id', do not exits")
            return ""
        }

        return template.substring(idx1 + tagStart.length, idx2)
    }

    /**
     * Fill values into the template.
     *
     * @param url        template text
     * @param grid       values of the grid item
     * @return filled template
     */
    private fun applyValues(url: String, grid: JsonObject): String {
        if (url.isEmpty()) {
            return ""
        }
        var filled: String

        // format full data string
        filled = url
        for (key in grid.keys) {
            val value = grid[key].toString()

            // general replace
            val pattern1 = "{{{$key}}}"
            filled = filled.replace(pattern1, value)
        }
        for (key in grid.keys) {
            val value = grid[key].toString()

            var valueClean = ValueEscaper.escapeValue(value)
            // clean string
            val pattern2 = "{{$key}}"
            filled = filled.replace(pattern2, valueClean)
        }

        // after replaces if there is any param rest, replace it to empty
        return filled.replace("\\{\\{\\w*\\}\\}".toRegex(), "")
    }
}

/** Pixel position of each location [xx], [yy] in place (see [CoordinateTransform.transformAndMap]). */
private fun CoordinateTransform.transform(xx: DoubleArray, yy: DoubleArray) = transformAndMap(xx, yy)

/** Width of the calibration's tiles in px (same as [Calibration.tileWidth]). */
private val Calibration.cellWidth: Double
    get() = tileWidth().toDouble()

/** Height of the calibration's tiles in px (same as [Calibration.tileHeight]). */
private val Calibration.cellHeight: Double
    get() = tileHeight().toDouble()

/** Zoom level of the calibration (same as [Calibration.zoom]). */
private fun Calibration.zoom(): Int = zoom
