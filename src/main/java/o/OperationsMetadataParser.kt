/*
 * Collects the valid operations under an OperationsMetadata node and lets callers look one up by
 * request type; isValid is always true, so an empty list is accepted.
 */
package o

class OperationsMetadataParser(doc: CapabilitiesDocument) : AbstractParser<CapabilitiesDocument>(doc) {

    private val operations = ArrayList<OperationParser>()

    fun findOperation(request: WmsRequest): OperationParser? {
        for (i in operations) {
            // Identity comparison works because WmsRequest values are enum constants; when two
            // operations share a request, the first one parsed is returned.
            if (i.request === request) {
                return i
            }
        }
        return null
    }

    override fun parse(node: Node) {
        node.forEachChild("OperationsMetadata") { nodeEl, str ->
            if (NodeNames.matches("Operation", str)) {
                val am = AbstractParser.parse(nodeEl, OperationParser(document))
                if (am != null) {
                    operations.add(am)
                }
            }
        }
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun getVersion(): Int {
        return 0
    }

    override fun readObject(version: Int, input: ObjectReader) {

    }

    override fun writeObject(output: ObjectWriter) {

    }
}
