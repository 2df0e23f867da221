package o

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.dradenia.locus.maps.services.Type
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.io.File
import java.io.InvalidObjectException
import java.util.Locale
import app.Logger4

/**
 * Provider for loading maps from Web Map Tile Service.
 */
class WmtsProvider : CapabilitiesDocument {

    companion object {

        const val FORMAT_VERSION = 8
    }

    /**
     * Loading constructor.
     *
     * @param uniqueId unique provider ID
     */
    @Throws(InvalidObjectException::class)
    constructor(uniqueId: String) {

        load(uniqueId)
    }

    /**
     * Loading constructor.
     *
     * @param data provider data
     * @param userName used user name (if required)
     * @param userPass used user password (if required)
     */
    @Throws(InvalidObjectException::class, IllegalAccessException::class, NoSuchFieldException::class)
    constructor(data: ByteArray, userName: String, userPass: String) {

        load(data, userName, userPass)
    }

    /**
     * Variable indicating if whole document is loaded.
     */
    fun isReady(): Boolean {
        return mIsReady
    }

    /**
     * Variable indicating if whole document is loaded.
     */
    private var mIsReady: Boolean = false

    /**
     * Class for handling operation metadata parameters. Can be used for determining
     * different urls by operation etc.
     */
    private var mOperationsMetadata: OperationsMetadataParser? = null

    /**
     * Direct setter for operations metadata.
     */
    fun setOperationsMetadata(operationsMetadata: OperationsMetadataParser?) {
        mOperationsMetadata = operationsMetadata
    }

    /**
     * Provider type.
     */
    override fun type(): Type {
        return Type.WMTS
    }

    override fun serviceUrl(): String {
        val serviceUrl: String = rawServiceUrl
        // When the raw URL is blank, the service identification title is returned, or an empty
        // string if that is also missing.
        if (!serviceUrl.isBlank()) {
            return serviceUrl
        } else {
            // try to create them from service identification
            var title: String? = null
            if (mServiceIdentification != null) {
                title = mServiceIdentification!!.getTitle()
            }
            if (title == null) {
                title = ""
            }
            return title
        }
    }

    /**
     * Bounds of the map, taken from the tile matrix of the active tile matrix set.
     */
    fun mapBounds(): RectD? {
        // the corners of the last matrix in its CRS: its top left corner and its size in tiles
        return mTileMatrixSet?.matrices?.lastOrNull()?.let {
            val resolution = it.scaleDenominator * 0.00028
            RectD(it.topLeft.first, it.topLeft.second - resolution * it.tileHeight * it.matrixHeight,
                    it.topLeft.first + resolution * it.tileWidth * it.matrixWidth, it.topLeft.second)
        }
    }

    private var mServiceIdentification: ServiceIdentificationParser? = null

    /**
     * Direct getter for service parsed identification object.
     */
    fun getServiceIdentification(): ServiceIdentificationParser? {
        return mServiceIdentification
    }

    private var mServiceProvider: ServiceProviderElement? = null

    /**
     * Direct getter for service parsed provider object.
     */
    fun getServiceProvider(): ServiceProviderElement? {
        return mServiceProvider
    }

    /**
     * Factory contents containing a description of the data layers available in the service
     * and the TileMatrixSets available for use in requests to the service.
     */
    private var mContents: WmtsContentsParser? = null

    /**
     * Getter for contents handler object.
     */
    fun getContents(): WmtsContentsParser? {
        return mContents
    }

    // LAYER VARIABLES
    /**
     * Currently used layer. Use "setActiveLayer" for writing dedicated values.
     */
    private var mLayer: WmtsLayer? = null

    /**
     * Getter for current active layer.
     */
    fun getLayer(): WmtsLayer? {
        return mLayer
    }

    /**
     * Currently used TileMatrixSet. Use "setActiveLayer" for writing dedicated values.
     */
    private var mTileMatrixSet: TileMatrixSetHandler? = null

    val tileMatrixSet: TileMatrixSetHandler?
        get() = mTileMatrixSet

    /**
     * Method used for parsing input string obtained from WMTS server.
     *
     * @param wmtsCaps string with Web Map Tile Service data
     * @return `true` if parsing document succeeded
     */
    override fun parse(wmtsCaps: ByteArray): Boolean {
        var serviceUrl = ""

        val root = Node(wmtsCaps)
        root.addNamespace("ows")
        root.parse(object : Node.NodeHandler {

            override fun onStartTag(node: Node, textUp: String): Boolean {
                // Tag names are lowercased with Locale.ROOT, so matching ignores case and is not
                // affected by the device locale.
                val text = textUp.lowercase(Locale.ROOT)
                when (text) {
                    "servicemetadataurl" -> {
                        val value = node.attr("href", ignoreNameSpace = true)
                        // Falls back to the node text when no value attribute is read. This URL is
                        // only used when the operations metadata gives no GetCapabilities
                        // endpoint.
                        serviceUrl = value ?: node.text
                    }
                    "serviceidentification" -> mServiceIdentification = AbstractParser.parse(node,
                            ServiceIdentificationParser(this@WmtsProvider)) as ServiceIdentificationParser?
                    "serviceprovider" -> mServiceProvider = AbstractParser.parse(node,
                            ServiceProviderElement(this@WmtsProvider)) as ServiceProviderElement?
                    "operationsmetadata" -> setOperationsMetadata(AbstractParser.parse(node,
                            OperationsMetadataParser(this@WmtsProvider)) as OperationsMetadataParser?)
                    "contents" -> mContents = AbstractParser.parse(node,
                            WmtsContentsParser(this@WmtsProvider)) as WmtsContentsParser?
                }
                return true
            }

            override fun onFinish(success: Boolean) {}

            override fun onEndTag(node: Node, textUp: String): Boolean {
                return true
            }
        })

        // check if all data were successfully loaded
        if (mServiceIdentification == null || mContents == null) {
            addError("WmtsProvider", "Invalid parameters, " +
                    "service: $mServiceIdentification, contents: $mContents")
            return false
        }
        // the service is named by its title (CapabilitiesDocument.name)
        setTitle(mServiceIdentification!!.getTitle())

        // determine target URL
        var getCapUrl: String? = null
        if (mOperationsMetadata != null) {
            val op = mOperationsMetadata!!.findOperation(WmsRequest.GET_CAPABILITIES)
            val ep = op?.firstEndpoint()
            getCapUrl = ep?.url
        }

        // The GetCapabilities endpoint href takes precedence over ServiceMetadataURL.
        rawServiceUrl = getCapUrl ?: serviceUrl

        // check service URL
        if (rawServiceUrl.isBlank()) {
            addError("WmtsProvider", "Unable to detect valid 'serviceUrl'")
            return false
        }

        // try to set active layer
        val id = mContents!!.layers.firstOrNull()?.let {
            it.identifier
        }
        setActiveLayer(id, null)
        mIsReady = true
        return true
    }

    /**
     * Method used for setting current active map layer. This will ensure that only valid
     * layer will be used.
     *
     * @param layerId           desired layer to be used
     * @param tileMatrixSetName tile matrix set that should be used
     * @return `true` if requirements changed successfully
     */
    fun setActiveLayer(layerId: String?, tileMatrixSetName: String?): Boolean {
        try {
            val layer = mContents?.findLayer(layerId)
            val matrixSet = if (layer != null && mContents != null) {
                mContents!!.findTileMatrixSet(layer, tileMatrixSetName)
            } else null

            // Layer and tile matrix set are only replaced together. If either lookup fails, the
            // previous selection stays in place.
            if (matrixSet == null) {
                return false
            }

            mLayer = layer
            mTileMatrixSet = matrixSet

            return true

        } catch (e: Exception) {
            // Lookup exceptions are logged and reported as false. The previous selection is kept.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "setActiveLayer($layerId, $tileMatrixSetName)")
            }
        }
        return false
    }

    /**
     * Get area where given TileMatrix is available (visible).
     *
     * @param mat given tile matrix pyramid
     * @return valid geometry for given provider
     */
    fun geometryFor(mat: TileMatrixSetHandler.TileMatrix): Geometry? {
        var g: Geometry? = null

        if (mLayer != null) {
            val range = mLayer!!.findTileMatrixLimits(mat)
            if (range != null) {
                // create limit geometry
                val xLimits = doubleArrayOf(
                        (range.minTileCol * mat.tileWidth + 1).toDouble(),
                        ((range.maxTileCol + 1) * mat.tileWidth - 1).toDouble())
                // Limits sit one pixel inside the outer tile edges. For example, minCol 2, maxCol
                // 3 and tile width 256 give x from 513 to 1023.
                val yLimits = doubleArrayOf(
                        (range.minTileRow * mat.tileHeight + 1).toDouble(),
                        ((range.maxTileRow + 1) * mat.tileHeight - 1).toDouble())

                // project values
                val transform = mat.mapDescriptor!!.transform
                transform.mapAndInverse(xLimits, yLimits)
                g = GeometryUtils2.run { RectD(xLimits[0], yLimits[0], xLimits[1], yLimits[1]).toPolygon() }
            }
        }

        // create bbox geometry
        val bBox = mLayer?.wgs84Bounds()?.let { RectD(it.left, it.top, it.right, it.bottom) }
        val bBoxGeo = if (bBox != null) GeometryUtils2.run { bBox.toPolygon() } else null

        // try to check restrictions
        if (g != null && bBoxGeo != null) {
            // Bounding box area divided by tile-range area. For example, 150 / 100 = 1.5, so the
            // bounding box is used. At 300 / 100 = 3.0, the tile-range limits are used instead and
            // a warning is logged.
            val factor = bBoxGeo.area() / g.area()
            val useBBox = factor < 2.0

            // show warning in case of too much different limits
            if (!useBBox) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                            "getCoverage(${mat.identifier}), incorrect limits coverage detected.\n" +
                                    "Limits: $g, BBox: $bBoxGeo")
                }
            }

            return if (useBBox) bBoxGeo else g
        }

        // return whatever is available
        return g ?: bBoxGeo
    }

    // TILE RELATED STUFF
    /**
     * Creates URL for downloading required tile.
     *
     * @param request given parameters for tile request
     * @return URL for defined source
     */
    fun createTileRequest(request: TileImageRequest): CachedImage? {
        // check matrix
        val calibration = request.calibration
        // Without a calibration the tile matrix ID is unknown, so no request is built.
        if (calibration == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "createTileRequest($request), invalid config")
            }
            return null
        }

        // obtain matrix ID
        val col = request.x
        val row = request.y
        return buildTileUrl(col.toString(), row.toString(), calibration.name)
    }

    /**
     * Method for building URL for tile from given parameters.
     *
     * @param col      tile column
     * @param row      tile row
     * @param matrixId custom matrix ID (index)
     * @return request for given tile parameters
     */
    fun buildTileUrl(col: String, row: String, matrixId: String): CachedImage? {
        // check if we use resource URL
        val layer = mLayer!!
        val resourceUrl = layer.tileUrlTemplate()
        // A RESTful resource template takes precedence over KVP encoding. Placeholders are matched
        // without regard to case, and {Time} is always filled with "current".
        if (resourceUrl != null && !resourceUrl.isBlank()) {
            val url: String
            var value: String = resourceUrl
            value = Regex("(?i)\\{Style\\}").replace(value, layer.firstStyleIdentifier())
            value = Regex("(?i)\\{TileMatrixSet\\}").replace(value, mTileMatrixSet!!.identifier)
            value = Regex("(?i)\\{TileMatrix\\}").replace(value, matrixId)
            value = Regex("(?i)\\{TileCol\\}").replace(value, col)
            value = Regex("(?i)\\{TileRow\\}").replace(value, row)
            value = Regex("(?i)\\{Time\\}").replace(value, "current")
            url = value

            // add rest of parameters
            val builder = url.toHttpUrl().newBuilder()
            return CachedImage(buildUrl(builder))

        } else {
            // we have to construct url of a new standard KVP_ENCODING. Try to find
            // appropriate service call for this operation
            val getTileOp = mOperationsMetadata?.findOperation(WmsRequest.GET_TILE)
            // Without a template or a GetTile operation, no tile URL can be built and null is
            // returned.
            if (getTileOp != null) {

                // create
                val builder = getTileOp.firstEndpoint()!!.url.toHttpUrl().newBuilder()

                builder.addQueryParameter("SERVICE", "WMTS")
                builder.addQueryParameter("VERSION", "1.0.0")
                builder.addQueryParameter("REQUEST", "GetTile")
                builder.addQueryParameter("LAYER", layer.identifier)

                // STYLE is left out when the layer style is empty.
                if (layer.firstStyleIdentifier().isNotEmpty()) {
                    builder.addQueryParameter("STYLE", layer.firstStyleIdentifier())
                }
                builder.addQueryParameter("FORMAT", layer.imageFormat())
                builder.addQueryParameter("TileMatrixSet", mTileMatrixSet!!.identifier)
                builder.addQueryParameter("TileMatrix", matrixId)
                builder.addQueryParameter("TileCol", col)
                builder.addQueryParameter("TileRow", row)

                // add rest of parameters
                return CachedImage(buildUrl(builder))
            }
        }

        // unable to create request
        return null
    }

    /**
     * Saves the provider (if supported) and returns the result.
     *
     * @param file file where we want to save the object
     * @return returns `true` if object was successfully saved, `false` otherwise
     */
    fun saveToFile(file: File): Boolean {
        try {
            val writer = ByteArrayWriter()

            // write ahead some off values
            writer.writeInt(1)

            // write down data
            writer.writeString(rawServiceUrl)

            // encrypt user name and password, key bytes are resolved at runtime
            writer.writeString(OCfs.encrypt(userName,
                    (ClassLookup.find(4 - Color.green(0), Color.argb(0, 0, 0, 0).toChar(),
                            KeyEvent.normalizeMetaState(0) + 261) as Class<*>)
                            .getField("initViewTreeOwners").get(null) as ByteArray))
            val password = userPassword
            val index = (ViewConfiguration.getTapTimeout() shr 16) + 4
            // This value only feeds the key lookup below, so it has to match what loadFromFile
            // uses for the password.
            val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            writer.writeString(OCfs.encrypt(password,
                    (ClassLookup.find(index,
                            (if (convertQuartSecToDecDegrees > 0.0) 1
                            else if (convertQuartSecToDecDegrees == 0.0) 0 else -1).toChar(),
                            261 - View.resolveSize(0, 0)) as Class<*>)
                            .getField("initViewTreeOwners").get(null) as ByteArray))

            // get data and save them
            FileUtils2.writeBytes(writer.toByteArray(), file)

        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "saveProviderToBinary($file)")
            }
            return false
        }

        return true
    }

    /**
     * Initialize the provider from given file and results version.
     *
     * @param file      file where the information is saved
     */
    @Throws(InvalidObjectException::class)
    fun loadFromFile(file: File): Boolean {
        // check available file
        if (!file.exists() || file.length() == 0L) {
            return false
        }

        // Reset comes after the file checks, so a missing or empty file leaves the current state
        // untouched. Any later failure leaves the provider reset rather than half loaded.
        reset()
        var wasLoaded = false
        try {
            val byteArray = FileUtils2.readBytes(file)

            val reader = RandomAccessReader(byteArray)

            // Only format 1 is read. Any other version returns false without an exception. The
            // field order must match saveToFile: service URL, name, password.
            val version = reader.readInt()
            if (version == 1) {
                rawServiceUrl = reader.readString()

                // decrypt user name and password, key bytes are resolved at runtime
                val encodedName = reader.readString()
                val complexToFloat = TypedValue.complexToFloat(0)
                userName = (OCfs.decrypt(encodedName,
                        (ClassLookup.find((if (complexToFloat > 0.0f) 1
                        else if (complexToFloat == 0.0f) 0 else -1) + 4,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 261) as Class<*>)
                                .getField("initViewTreeOwners").get(null) as ByteArray))
                userPassword = (OCfs.decrypt(reader.readString(),
                        (ClassLookup.find(TextUtils.indexOf("", '0') + 5,
                                Drawable.resolveOpacity(0, 0).toChar(),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 261) as Class<*>)
                                .getField("initViewTreeOwners").get(null) as ByteArray))

                wasLoaded = true
            }

        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "loadProviderFromBinary")
            }
            return false
        }

        return wasLoaded
    }

    fun writeTo(writer: ByteArrayWriter) {
        // write down active layer
        writer.writeString(mLayer?.identifier ?: "")

        writer.writeString(mTileMatrixSet?.identifier ?: "")
    }

    fun readFrom(reader: RandomAccessReader) {
        // read active layer ID
        val layerId = reader.readString()

        // read used tile matrix set ID
        val setId = reader.readString()

        // try to restore previous state
        setActiveLayer(layerId, setId)
    }

    /** The request of a tile at [builder]'s address, with the user's credentials if the service needs them. */
    private fun buildUrl(builder: okhttp3.HttpUrl.Builder): okhttp3.Request {
        val request = okhttp3.Request.Builder().url(builder.build())
        if (userName.isNotBlank()) {
            request.header("Authorization", okhttp3.Credentials.basic(userName, userPassword))
        }
        return request.build()
    }

    /**
     * The tile matrices' corners of this document are given with their axes swapped: no setting
     * of this version marks a service so; the CRS rule (ZoneLabels.needsSwap) decides alone.
     */
    fun swapsAxes(): Boolean = false

    /** Forgets the document read so far. */
    private fun reset() {
        mIsReady = false
        mServiceIdentification = null
        mServiceProvider = null
        mOperationsMetadata = null
        mContents = null
        mLayer = null
        mTileMatrixSet = null
    }
}
