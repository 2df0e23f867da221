/*
 * Reads one capabilities operation: parse takes the request type from the node's name attribute
 * and gathers GET and POST endpoint URLs, and isValid accepts the result only when both a request
 * and at least one endpoint exist.
 */
package o

/**
 * Simplified model for capabilities operation.
 */
class OperationParser(doc: CapabilitiesDocument) : AbstractParser<CapabilitiesDocument>(doc) {

    private val endpoints = ArrayList<Endpoint>()
    var request: WmsRequest? = null
        private set

    /**
     * Endpoints keep the order they were found in, so this is the first GET or POST endpoint
     * parsed.
     */
    fun firstEndpoint(): Endpoint? = endpoints.firstOrNull()

    override fun isValid(): Boolean {
        return request != null && endpoints.size > 0
    }

    override fun parse(node: Node) {
        val strRequest = node.attr("name") ?: ""
        var nameType: WmsRequest? = null
        // Takes the first WmsRequest whose requestName matches; a missing name attribute becomes
        // an empty string, and with no match request keeps its previous value.
        for (nt in WmsRequest.values()) {
            if (NodeNames.matches(nt.requestName, strRequest)) {
                nameType = nt
                break
            }
        }
        if (nameType != null) {
            request = nameType
        }

        node.forEachChild("Operation") { strNode, key ->
            if (NodeNames.matches("http", key)) {
                strNode.forEachChild("http") { nodeLeaf, keyLeaf ->
                    if (NodeNames.matches("get", keyLeaf)) {
                        // A null href adds no endpoint, which can leave isValid false for the
                        // whole operation.
                        val strUrl = nodeLeaf.attr("href", null, true)
                        if (strUrl != null) {
                            endpoints.add(Endpoint(HttpMethod.GET, strUrl))
                        }
                    } else if (NodeNames.matches("post", keyLeaf)) {
                        val strUrl = nodeLeaf.attr("href", null, true)
                        if (strUrl != null) {
                            endpoints.add(Endpoint(HttpMethod.POST, strUrl))
                        }
                    }
                }
            }
        }
    }

    override fun getVersion(): Int {
        return 0
    }

    override fun readObject(version: Int, input: ObjectReader) {

    }

    override fun writeObject(output: ObjectWriter) {

    }

    inner class Endpoint(private val method: HttpMethod, val url: String)
}
