/*
 * Loads a geographic height grid from a whitespace-separated text file and answers height queries
 * by bilinear interpolation. The first line is a header parsed into Params, which checks ranges
 * and computes the column and row counts. The remaining lines hold node values that loadNodes
 * turns into NodeData sorted south to north, then west to east. The constructor only tries to
 * parse the header, and validate must succeed before getHeight returns anything but NaN. reset
 * clears both stages, so the next validate rereads the file.
 */
package o

import app.Logger4
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlin.math.roundToInt

class HeightGridFile(override val file: File) : HeightSource {

    /**
     * Parsed header, set only after Params.isValid passes, so lonCount and latCount are filled
     * whenever it is non-null.
     */
    var params: Params? = null
        private set
    /**
     * Grid nodes in row-major order from the southern row up, so the node at row r, column c sits
     * at r * lonCount + c. It stays empty until loadNodes succeeds.
     */
    private var nodes: Array<NodeData> = emptyArray()

    init {
        // The header result is ignored here. A failed parse leaves params null, and validate tries
        // it again.
        if (FileUtils2.isFileValid(file)) {
            loadHeader()
        }
    }

    /**
     * Returns the whole file decoded as UTF-8, or an empty string when FileUtils2.read yields
     * null.
     */
    override fun readContent(): String {
        return FileUtils2.read(file)?.toString(Charsets.UTF_8) ?: ""
    }

    fun description(): String {
        return params?.desc ?: ""
    }

    /**
     * Runs the two loading stages in order, since loadNodes needs params for the node count and
     * storage order. A source that is already ready returns success without touching the file.
     */
    override fun validate(): ErrorResult {
        if (isReady()) {
            return ErrorResult.success()
        }
        if (!FileUtils2.isFileValid(file)) {
            return ErrorResult.create(-1, "File is not ready")
        }
        val hr = loadHeader()
        if (hr.isError) {
            return hr
        }

        return loadNodes()
    }

    override fun isReady(): Boolean {
        return params != null && nodes.isNotEmpty()
    }

    /**
     * Expects at least 12 whitespace-separated tokens: 11 numeric or boolean fields followed by a
     * description. Any exception, including the one from an empty file whose first line is null,
     * is logged and reported as an unknown problem.
     */
    private fun loadHeader(): ErrorResult {
        if (params != null) {
            return ErrorResult.success()
        }
        try {
            BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8)).use { reader ->
                val firstLine = reader.readLine()
                val parts = firstLine.split("\\s+".toRegex())
                if (parts.size < 12) {
                    return ErrorResult.create(-1, "Invalid file header: $firstLine")
                }
                val lonMin = NumberParser.parseDouble(parts[0])
                val lonMax = NumberParser.parseDouble(parts[1])
                val latMin = NumberParser.parseDouble(parts[2])
                val latMax = NumberParser.parseDouble(parts[3])
                val stepLon = NumberParser.parseDouble(parts[4])
                val stepLat = NumberParser.parseDouble(parts[5])
                val storageOrder = NumberParser.parseInt(parts[6])
                val coordinatesAtNode = NumberParser.parseBoolean(parts[7])
                val valuesPerNode = NumberParser.parseInt(parts[8])
                val precisionCode = NumberParser.parseInt(parts[9])
                val translationToGrid = NumberParser.parseInt(parts[10])
                // Splitting with a limit of 12 keeps the description's own spaces, so a header
                // ending in "0 Test grid A" yields "Test grid A" as the last part.
                val desc = firstLine.split("\\s+".toRegex(), 12)[11]
                val params = Params(lonMin, lonMax, latMin, latMax, stepLon, stepLat,
                    storageOrder, coordinatesAtNode, valuesPerNode, precisionCode, translationToGrid, desc
                )
                // isValid also computes lonCount and latCount, so params is stored only after it
                // has run.
                if (!params.isValid()) {
                    return ErrorResult.create(-1, "Invalid header parameters")
                }
                this.params = params
                return ErrorResult.success()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger4.e(e, "initialize()")
            return ErrorResult.create(-1, "Unknown problem")
        }
    }

    /**
     * Reads node lines until end of file or the first blank line, then requires exactly lonCount *
     * latCount nodes before storing them.
     */
    private fun loadNodes(): ErrorResult {
        if (isReady()) {
            return ErrorResult.success()
        }
        val params = params
        if (params == null || !params.isValid()) {
            return ErrorResult.create(-1, "Valid header is not loaded")
        }
        try {
            BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8)).use { reader ->
                reader.readLine() // skip first line - it contains params already parsed
                val nodes = ArrayList<NodeData>()
                while (true) {
                    val line = reader.readLine()?.trim()
                    if (line.isNullOrEmpty()) {
                        // For a grid of 21 columns and 11 rows, 231 nodes must have been read.
                        // Fewer or more rejects the whole file and leaves nodes empty.
                        if (nodes.size != params.lonCount * params.latCount) {
                            return ErrorResult.create(-1, "Invalid amount of nodes loaded: ${nodes.size}, " +
                                    "required: ${params.lonCount * params.latCount}, params: $params"
                            )
                        }
                        // ascending by latitude, then by longitude
                        val sorted = nodes.sortedWith { a, b ->
                            when {
                                a.lat < b.lat -> -1
                                a.lat > b.lat -> 1
                                a.lon < b.lon -> -1
                                a.lon > b.lon -> 1
                                else -> 0
                            }
                        }
                        // Sorting makes the array order independent of storageOrder, which
                        // getHeight relies on when it indexes rows from latMin.
                        this.nodes = sorted.toTypedArray()
                        println("Initialized: $params, nodes: ${this.nodes.size}")
                        break
                    }
                    val items = line.split("\\s+".toRegex())
                    Logger4.d("line, size: ${items.size}, already loaded: ${nodes.size}")
                    var index = 0
                    while (index < items.size) {
                        // With coordinates in the file, each node takes four tokens: latitude,
                        // longitude, value, and a fourth token that is skipped.
                        if (params.coordinatesAtNode) {
                            val lon = NumberParser.parseDouble(items[index + 1])
                            val lat = NumberParser.parseDouble(items[index])
                            val offset = NumberParser.parseDouble(items[index + 2])
                            nodes.add(NodeData(lon, lat, offset))
                            // Stops reading the current line once more nodes than the grid holds
                            // are collected. The count check at end of input then rejects the
                            // file.
                            if (nodes.size > params.lonCount * params.latCount) {
                                break
                            }
                            index += 4
                        } else {
                            // Without coordinates, the node's position in the file determines its
                            // location, and each node takes two tokens with the value first.
                            val pos = nodes.size
                            var lon = 0.0
                            var lat = 0.0
                            when (params.storageOrder) {
                                // Order 1 fills columns west to east, each from latMin upward.
                                // With latCount 3, pos 4 is column 1, row 1, giving lonMin +
                                // stepLon and latMin + stepLat.
                                1 -> {
                                    lon = params.lonMin + pos / params.latCount * params.stepLon
                                    lat = params.latMin + pos % params.latCount * params.stepLat
                                }
                                // Order 2 fills rows from latMax downward, each west to east.
                                2 -> {
                                    lon = params.lonMin + pos % params.lonCount * params.stepLon
                                    lat = params.latMax - pos / params.lonCount * params.stepLat
                                }
                                // Order 3 fills columns west to east, each from latMax downward.
                                3 -> {
                                    lon = params.lonMin + pos / params.latCount * params.stepLon
                                    lat = params.latMax - pos % params.latCount * params.stepLat
                                }
                                // Order 4 fills rows from latMin upward, each west to east.
                                4 -> {
                                    lon = params.lonMin + pos % params.lonCount * params.stepLon
                                    lat = params.latMin + pos / params.lonCount * params.stepLat
                                }
                            }
                            val offset = NumberParser.parseDouble(items[index])
                            nodes.add(NodeData(lon, lat, offset))
                            index += 2
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger4.e(e, "initialize()")
            return ErrorResult.create(-1, "Unknown problem")
        }
        return ErrorResult.success()
    }

    /**
     * Returns NaN when the source is not ready or the point is outside the header bounds.
     * Otherwise it blends the four surrounding nodes.
     */
    override fun getHeight(lon: Double, lat: Double): Double {
        if (!isReady()) {
            Logger4.w("getHeight($lon, $lat), input not ready")
            return Double.NaN
        }
        val params = params!!
        if (lon < params.lonMin || lon > params.lonMax || lat < params.latMin || lat > params.latMax) {
            return Double.NaN
        }
        // top-left corner (lon0, lat0)
        // top-right corner (lon1, lat0)
        // bottom-left corner (lon0, lat1)
        // bottom-right corner (lon1, lat1)
        val lonNum0 = (lon - params.lonMin) / params.stepLon
        var lonIndex0 = lonNum0.toInt()
        var lonIndex1 = lonIndex0
        // On the last column the second index stays equal to the first, so a query exactly at
        // lonMax uses that column alone.
        if (lonIndex1 < params.lonCount - 1) {
            lonIndex1++
        }
        val latNum0 = (lat - params.latMin) / params.stepLat
        var latIndex0 = latNum0.toInt()
        var latIndex1 = latIndex0
        if (latIndex1 < params.latCount - 1) {
            latIndex1++
        }
        // Because nodes run from the southern row, latIndex1 is the northern neighbour. The lat0
        // names refer to that upper row, matching the corner comments above.
        val pos_lon0_lat0 = latIndex1 * params.lonCount + lonIndex0
        val pos_lon1_lat0 = latIndex1 * params.lonCount + lonIndex1
        val pos_lon0_lat1 = latIndex0 * params.lonCount + lonIndex0
        val pos_lon1_lat1 = latIndex0 * params.lonCount + lonIndex1
        try {
            val h00 = nodes[pos_lon0_lat0].offset
            val h10 = nodes[pos_lon1_lat0].offset
            val h01 = nodes[pos_lon0_lat1].offset
            val h11 = nodes[pos_lon1_lat1].offset

            val dh0 = h00 * (1.0 - (lonNum0 % 1.0)) + h10 * (lonNum0 % 1.0)
            val dh1 = h01 * (1.0 - (lonNum0 % 1.0)) + h11 * (lonNum0 % 1.0)

            // Weights the northern row by the latitude fraction. With h00 10, h10 20, h01 0, h11
            // 4, a longitude fraction of 0.5 and a latitude fraction of 0.25, dh0 is 15, dh1 is 2,
            // and the result is 15 * 0.25 + 2 * 0.75 = 5.25.
            val dh = dh0 * (latNum0 % 1.0) + dh1 * (1.0 - (latNum0 % 1.0))

            return dh
        } catch (e: Exception) {
            // Any exception from indexing is logged with the indices and positions, and the call
            // falls through to NaN.
            Logger4.e(e, "getHeight($lon, $lat), index: $lonIndex0, $latIndex1, $lonIndex1, $latIndex0, " +
                          "pos: $pos_lon0_lat0, $pos_lon1_lat0, $pos_lon0_lat1, $pos_lon1_lat1, params: $params")
        }
        return Double.NaN
    }

    override fun reset() {
        // Clearing params as well makes the next validate reparse the header instead of reusing
        // it.
        params = null
        nodes = emptyArray()
    }

    /**
     * One grid node, whose offset is the height value that getHeight interpolates.
     */
    data class NodeData(
        val lon: Double,
        val lat: Double,
        val offset: Double
    ) {
    }
    data class Params(
        val lonMin: Double,
        val lonMax: Double,
        val latMin: Double,
        val latMax: Double,
        val stepLon: Double,
        val stepLat: Double,
        val storageOrder: Int,
        val coordinatesAtNode: Boolean,
        val valuesPerNode: Int,
        val precisionCode: Int,
        val translationToGrid: Int,
        val desc: String
    ) {
        /**
         * These counts are not constructor parameters, so they are left out of equals, hashCode
         * and toString, and they stay 0 until isValid runs.
         */
        var lonCount: Int = 0
            private set
        var latCount: Int = 0
            private set

        /**
         * Checks header values in a fixed order and logs the first failing group. A false result
         * can still leave lonCount and latCount set when the failure comes at or after the size
         * step.
         */
        fun isValid(): Boolean {
            // Bounds
            if (!JtsGeometryUtils.isValidCoordinate(lonMin, latMin) ||
                !JtsGeometryUtils.isValidCoordinate(lonMax, latMax) ||
                lonMin > lonMax || latMin > latMax
            ) {
                Logger4.w("isValid(), invalid bounds, params: $this")
                return false
            }
            // Steps
            if (!(stepLon > 0.0 && stepLon < 360.0) || !(stepLat > 0.0 && stepLat < 180.0)) {
                Logger4.w("isValid(), invalid steps, params: $this")
                return false
            }
            // Size
            lonCount = ((lonMax - lonMin) / stepLon).roundToInt() + 1
            latCount = ((latMax - latMin) / stepLat).roundToInt() + 1
            // Each count is at most 10000 by the time the product is evaluated, so the Int product
            // cannot overflow before the 10 million limit applies.
            if (lonCount > 10000 || latCount > 10000 || lonCount * latCount > 10000000) {
                Logger4.w("isValid(), invalid raster size: $lonCount, $latCount")
                return false
            }
            // Options
            if (storageOrder !in 1..4) {
                Logger4.w("isValid(), invalid 'storageOrder', params: $this")
                return false
            }
            // Only one value per node is accepted, which matches loadNodes reading a single value
            // for each node.
            if (valuesPerNode != 1) {
                Logger4.w("isValid(), invalid 'valuesPerNode', params: $this")
                return false
            }
            if (precisionCode !in 0..1) {
                Logger4.w("isValid(), invalid 'precisionCode', params: $this")
                return false
            }
            return true
        }
    }

}
