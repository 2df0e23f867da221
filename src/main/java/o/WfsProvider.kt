/*
 * Holds a WFS capabilities document. parse walks the XML tree and hands the FeatureTypeList,
 * OperationsMetadata and ServiceIdentification elements to their own parsers, storing each result
 * in a nullable field. parse succeeds only when all three are present; it then takes the service
 * URL from the first endpoint of the GetCapabilities operation. The name prefers the unique id and
 * falls back to the service title. Both constructors pass their input to load, while file reading
 * and the object hooks do nothing.
 */
package o

import app.Logger4
import com.dradenia.locus.maps.services.Type
import java.io.File
import java.io.InvalidObjectException

/**
 * Main class instance for handling WFS document.
 */
class WfsProvider : CapabilitiesDocument {

    companion object

    // service identification
    private var serviceIdentification: ServiceIdentificationParser? = null

    // service operation
    private var operationsMetadata: OperationsMetadataParser? = null

    // feature type list
    private var featureTypes: FeatureTypeListParser? = null

    // layer name
    override val name: String
        get() {
            // A null or blank unique id falls through to the service title, and then to an empty
            // string.
            return uniqueId()
                    ?.let { if (!it.isBlank()) it else null }
                    ?: serviceIdentification?.getTitle()
                    ?: ""
        }

    // requested type
    override val type: Type
        get() = Type.WFS

    /**
     * read and loadFile both return false without reading the file.
     */
    override fun read(file: File) = false

    override fun loadFile(file: File) = false

    fun readObject(input: RandomAccessReader) {
    }

    fun writeObject(output: ByteArrayWriter) {
    }

    /**
     * Create provider based on unique ID.
     */
    @Throws(InvalidObjectException::class)
    constructor(uniqueId: String) {
        load(uniqueId)
    }

    /**
     * Initialize object
     */
    @Throws(InvalidObjectException::class, IllegalAccessException::class, NoSuchFieldException::class)
    constructor(data: ByteArray, userName: String, userPass: String) {
        load(data, userName, userPass)
    }

    override fun parse(data: ByteArray): Boolean {
        // parse document
        val root = Node(data)
        root.addNamespace("ows")

        // Both callbacks return true, so every element is visited. A repeated section tag replaces
        // the parser stored from the earlier one.
        root.parse(object : Node.NodeHandler {
                override fun onStartTag(node: Node, name: String): Boolean {
                    // what tag we are processing
                    when (name) {
                        "FeatureTypeList" -> featureTypes = AbstractParser.parse(node, FeatureTypeListParser(this@WfsProvider))
                        "OperationsMetadata" -> operationsMetadata = AbstractParser.parse(node, OperationsMetadataParser(this@WfsProvider))
                        "ServiceIdentification" -> serviceIdentification = AbstractParser.parse(node, ServiceIdentificationParser(this@WfsProvider))
                    }

                    // continue with parsing next element
                    return true
                }

                override fun onEndTag(node: Node, name: String): Boolean {
                    return true
                }
            })

        // check for integrity
        if (serviceIdentification == null
                || operationsMetadata == null
                || featureTypes == null) {
            // The message shows which of the three parts stayed null.
            Logger4.e(null, "WfsProvider", "Invalid parameters, " +
                    "service: $serviceIdentification, " +
                    "operation: $operationsMetadata, " +
                    "features: $featureTypes")
            // A document missing any part is rejected before the service URL is set.
            return false
        }

        // the service is reached at its GetCapabilities operation (its id, as for WMTS)
        rawServiceUrl = operationsMetadata!!.findOperation(WmsRequest.GET_CAPABILITIES)?.firstEndpoint()?.url ?: ""

        // load successfully
        return true
    }
}
