package o

import java.io.StringWriter
import org.xmlpull.v1.XmlPullParserFactory
import org.xmlpull.v1.XmlSerializer

/**
 * Writes XML into an in-memory StringWriter; the declaration is written on construction, before
 * any tag.
 */
class NodeExtractor constructor(customXmlDeclaration: String? = null) {

    companion object {
    }

    private val writer = StringWriter()
    private val serializer: XmlSerializer = XmlPullParserFactory.newInstance().newSerializer().apply {
            setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            setOutput(writer)
        }

    init {
        startDocument(customXmlDeclaration)
    }

    /**
     * @param customXmlDeclaration The xml declaration line; null or blank writes the default one, "empty" writes none.
     */
    private fun startDocument(customXmlDeclaration: String?) {
        if (customXmlDeclaration != null && !customXmlDeclaration.isBlank()) {
            if (customXmlDeclaration == "empty") {

            } else {
                // Written straight to the writer ahead of any serializer output, verbatim.
                writer.append(customXmlDeclaration)
            }
        } else {

            // Emits the default declaration with encoding UTF-8 and standalone set to yes.
            serializer.startDocument("UTF-8", true)
        }
    }

    fun endDocument() {
        serializer.endDocument()
    }

    /**
     * @param tag        The tag name.
     * @param namespace  Optional namespace.
     *
     */
    fun startTag(tag: String, namespace: String? = null): NodeExtractor {
        serializer.startTag(namespace, tag)
        return this
    }

    fun endTag(tag: String, namespace: String? = null): NodeExtractor {
        serializer.endTag(namespace, tag)
        return this
    }

    /**
     * Creates a tag, including open and closing tags.
     *
     * @param tag        The tag name.
     * @param attributes List of attributes to add to this tag.
     * @param namespace  Optional namespace.
     * @param body       Optional body to attach between open and close tags.
     *
     */
    fun tag(
        tag: String,
        attributes: Array<Pair<String, String>> = emptyArray(),
        namespace: String? = null,
        body: (() -> Unit)? = null
    ): NodeExtractor {
        // namespace applies only to the attributes; the start and end tags are written without
        // one.
        this.startTag(tag)
        for (attribute in attributes) {
            this.attribute(attribute.first, attribute.second, namespace)
        }
        // Attributes come first because the serializer accepts them only right after startTag;
        // tags written inside body become children.
        body?.invoke()
        this.endTag(tag)
        return this
    }

    /** Writes [tag] with its attributes and, if given, the children [block] writes (callers' name for [tag]). */
    fun read(
        tag: String,
        attributes: Array<Pair<String, String>> = emptyArray(),
        namespace: String? = null,
        block: (() -> Unit)? = null
    ): NodeExtractor = tag(tag, attributes, namespace, block)

    /** Writes [tag] with the attribute pairs given one by one and the children [block] writes. */
    fun read(
        tag: String,
        vararg attributes: Pair<String, String>,
        block: (() -> Unit)? = null
    ): NodeExtractor = tag(tag, arrayOf(*attributes), null, block)

    /** A node named [tag] with its attributes and the children [body] writes (callers' name for [tag]). */
    fun element(
        tag: String,
        attributes: Array<Pair<String, String>> = emptyArray(),
        body: (() -> Unit)? = null
    ): NodeExtractor = tag(tag, attributes, null, body)

    /** A node named [tag] with its attributes and children (callers' name for [tag]). */
    fun node(
        tag: String,
        attributes: Array<Pair<String, String>> = emptyArray(),
        body: (() -> Unit)? = null
    ): NodeExtractor = tag(tag, attributes, null, body)

    /** A node named [tag] holding the text [text]. */
    fun textElement(tag: String, text: String): NodeExtractor = element(tag, text)

    /**
     * Same as [tag] without a namespace: a node named [tag] with its attributes and children.
     */
    fun addNode(
        tag: String,
        attributes: Array<Pair<String, String>> = emptyArray(),
        body: (() -> Unit)? = null
    ): NodeExtractor = tag(tag, attributes, null, body)

    /**
     * Similar to tag, but this one uses a body text instead.
     *
     * @param tag       The tag name.
     * @param body      The body text to put between open and close tags.
     * @param namespace Optional namespace.
     * @param cdata     If true, the body will be wrapped in CDATA
     */
    fun element(
        tag: String,
        body: String,
        namespace: String? = null,
        cdata: Boolean = false
    ): NodeExtractor {
        return this.startTag(tag, namespace).text(body, cdata).endTag(tag, namespace)
    }

    /**
     * Adds plain text to the xml.
     *
     * @param body  The text containing body.
     * @param cdata If true, will wrap the body in CDATA.
     */
    fun text(body: String, cdata: Boolean = false): NodeExtractor {
        if (cdata) serializer.cdsect(body)
        else serializer.text(body)
        return this
    }

    /** Writes [value] as the text of the current tag (callers' name for [text]). */
    fun writeValue(value: String): NodeExtractor = text(value)

    /** Writes [body] as the text of the current tag (callers' name for [text]). */
    fun addText(body: String): NodeExtractor = text(body)

    /**
     * Writes an empty CRS: a spatialrefsys with empty wkt, proj4 and authid and the ids 0, as a
     * layer's metadata holds it when no CRS is set.
     */
    fun write(): NodeExtractor = tag("spatialrefsys") {
        element("wkt", "")
        element("proj4", "")
        element("srsid", "0")
        element("srid", "0")
        element("authid", "")
    }

    /**
     * Adds an attribute with value pair to the current tag.
     *
     * @param name      The name of the attribute.
     * @param value     The value of this attribute.
     * @param namespace Optional namespace.
     */
    fun attribute(name: String, value: String, namespace: String? = null): NodeExtractor {
        // Valid only directly after startTag, before any text or child tag.
        serializer.attribute(namespace, name, value)
        return this
    }

    /** The written document (callers' names for [toXmlString]). */
    fun asString(): String = toXmlString()

    fun getXml(): String = toXmlString()

    fun build(): String = toXmlString()

    fun render(): String = toXmlString()

    fun toXmlString(): String {
        // endDocument closes any tags still open and flushes, so nothing can be written
        // afterwards.
        this.endDocument()
        return writer.toString()
    }
}
