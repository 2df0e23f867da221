/*
 * Parses a ServiceIdentification block into title, abstract, fees, access constraints, service
 * type and version, exposes four of them through getters, and persists all six. isValid fails and
 * records an error on the document when no title was found.
 */
package o

/** The service info of a WMTS document (WsMapDetailsDialog): its identification. */
typealias WmtsServiceInfo = ServiceIdentificationParser

/**
 * Web service identification parser.
 */
class ServiceIdentificationParser(doc: CapabilitiesDocument) : AbstractParser<CapabilitiesDocument>(doc) {

    /**
     * Every field starts empty, so elements absent from the node read back as empty strings.
     */
    private var title = ""
    private var abstractText = ""
    private var serviceType = ""
    private var serviceTypeVersion = ""
    private var fees = ""
    private var accessConstraints = ""

    fun getTitle(): String {
        return title
    }

    fun getAbstract(): String {
        return abstractText
    }

    fun feesValue(): String {
        return fees
    }

    fun getAccessConstraints(): String {
        return accessConstraints
    }

    override fun isValid(): Boolean {
        // A whitespace-only title counts as missing.
        if (title.isBlank()) {
            document.addError("ServiceIdentification", "invalid title")
            return false
        }
        return true
    }

    override fun parse(node: Node) {
        // Each child is checked against the known names in turn; a repeated element overwrites the
        // earlier one, so the last occurrence wins, and unknown children are ignored.
        node.forEachChild("ServiceIdentification") { nodeCur, key ->
            if (NodeNames.matches("Abstract", key)) {
                abstractText = nodeCur.value()
            } else if (NodeNames.matches("AccessConstraints", key)) {
                accessConstraints = nodeCur.readText("AccessConstraints")
            } else if (NodeNames.matches("Fees", key)) {
                fees = nodeCur.value()
            } else if (NodeNames.matches("ServiceType", key)) {
                serviceType = nodeCur.value()
            } else if (NodeNames.matches("ServiceTypeVersion", key)) {
                serviceTypeVersion = nodeCur.value()
            } else if (NodeNames.matches("Title", key)) {
                title = nodeCur.value()
            }
        }
    }

    override fun getVersion(): Int {
        return 1
    }

    /**
     * Version 0 records hold only the first three strings; the other three then keep their empty
     * defaults or whatever this instance already held.
     */
    override fun readObject(version: Int, input: ObjectReader) {
        title = input.readString()
        serviceType = input.readString()
        serviceTypeVersion = input.readString()

        if (version > 0) {
            abstractText = input.readString()
            accessConstraints = input.readString()
            fees = input.readString()
        }
    }

    /**
     * Always writes the version 1 layout, in the same order readObject reads it.
     */
    override fun writeObject(output: ObjectWriter) {
        output.writeString(title)
        output.writeString(serviceType)
        output.writeString(serviceTypeVersion)
        output.writeString(abstractText)
        output.writeString(accessConstraints)
        output.writeString(fees)
    }

    companion object
}
