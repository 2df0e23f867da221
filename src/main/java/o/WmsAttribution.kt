/*
 * Holds the title and online-resource link of a WMS attribution read from an Attribution node, and
 * saves both as two plain strings through writeObject and readObject. Relative links are resolved
 * against the document's base URL in setOnlineResource, so the saved string is already the
 * combined one.
 */
package o

class WmsAttribution(document: WmsService) : AbstractParser<WmsService>(document) {
    private var title = ""
    private var onlineResource = ""

    fun setTitle(title: String) {
        this.title = title
    }

    fun setOnlineResource(value: String) {
        var online = value
        // Values starting with "http" are kept as given; anything else is appended to
        // document.baseUrl.
        if (!online.startsWith("http")) {
            // A "?" is inserted only when neither side supplies one: base "svc" with "a=1" gives
            // "svc?a=1", and base "svc" with "?a=1" also gives "svc?a=1".
            if (document.baseUrl.contains("?") ||
                online.startsWith("?")
            ) {
                online = document.baseUrl + online
            } else {
                online = document.baseUrl + "?" + online
            }
        }
        this.onlineResource = online
    }

    override fun isValid(): Boolean {
        // Validity depends only on the title; the link may be empty.
        return !title.isBlank()
    }

    override fun parse(node: Node) {
        // Only Title and OnlineResource children are read; a missing href becomes "", which
        // setOnlineResource still prefixes with the base URL.
        node.forEachChild("Attribution") { child, key ->
            when (key) {
                "Title" -> setTitle(child.text)
                "OnlineResource" -> setOnlineResource(
                    WmsService.getHref(child) ?: ""
                )
            }
        }
    }

    override fun readObject(v: Int, r: ByteReader) {
        title = r.readString()
        // The stored value was already rewritten when set, so it is restored as-is.
        onlineResource = r.readString()
    }

    override fun writeObject(v: ByteWriter) {
        v.writeString(title)
        v.writeString(onlineResource)
    }

    override fun getVersion(): Int {
        return 0
    }
}
