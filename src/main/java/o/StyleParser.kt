package o

/**
 * Style in WMS Capabilities document.
 */
class StyleParser(document: WmsService) : AbstractParser<WmsService>(document) {

    /** Style name. */
    var name: String = ""

    /** Style title. */
    var title: String = ""

    /** URL which should provide image of style (as WMS request). */
    var url = ""
        set(value) {
            // A relative value is joined to the base URL. "?" is added only if neither part has
            // one, so "a/wms" plus "x=1" gives "a/wms?x=1".
            field = if (value.startsWith("http")) {
                // absolute URL address - can use as is
                value
            } else {
                // relative address - use base URL
                if (document.baseUrl.contains("?") || value.startsWith("?")) {
                    document.baseUrl + value
                } else {
                    document.baseUrl + "?" + value
                }
            }
        }

    override fun isValid(): Boolean {
        return !name.isBlank()
    }

    override fun parse(root: Node) {
        // parse child nodes
        root.forEachChild("Style") { node, name ->
            when (name) {
                "Name" -> this.name = node.text
                "Title" -> title = node.text
                "OnlineResource" -> url = WmsService.getHref(node) ?: ""
            }
        }
    }


    /**
     * Parser node version.
     */
    override fun getVersion(): Int = 0

    /**
     * Read in the same order writeObject writes: name, title, url.
     */
    override fun readObject(version: Int, stream: ObjectReader) {
        name = stream.readString()
        title = stream.readString()
        url = stream.readString()
    }

    override fun writeObject(stream: ObjectWriter) {
        stream.writeString(name)
        stream.writeString(title)
        stream.writeString(url)
    }
}
