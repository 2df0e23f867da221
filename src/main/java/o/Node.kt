package o

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.regex.Pattern
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import app.Logger4

/**
 * Wraps an XmlPullParser; the first bytes of the input are scanned for an encoding declaration
 * before parsing starts.
 */
class Node{

        companion object {
        }
        private lateinit var parser: XmlPullParser
        private var currentPrefix: String = ""
        private var namespaces: MutableList<String>? = null
        private var input: InputStream? = null

        @JvmOverloads
        constructor(bytes: ByteArray?, namespaceAware: Boolean = false) {
            // Inputs shorter than 5 bytes are rejected before any stream is opened.
            if (bytes == null || bytes.size < 5) throw IllegalArgumentException("Cannot create parser for empty data")
            var openStream = ByteArrayInputStream(bytes)
            // Without a UTF-8 BOM, readBom has closed the stream after consuming up to three
            // bytes, so a fresh stream restarts at byte 0; with a BOM the stream continues just
            // past it.
            if (!readBom((openStream))) {
                app.closeQuietly(openStream)
                openStream = ByteArrayInputStream(bytes)
            }
            initParser(
                openStream,
                String(bytes, 0, bytes.size.coerceAtMost(1000)), namespaceAware
            )
        }

        @JvmOverloads
        constructor(file: File?, namespaceAware: Boolean = false) {
            if (file == null || !file.exists() || file.length() < 5) throw IllegalArgumentException("Cannot create parser for non-existing file")
            var openStream = FileInputStream(file)
            if (!readBom(openStream)) {
                app.closeQuietly(openStream)
                openStream = FileInputStream(file)
            }
            // These bytes serve only the encoding lookup; the parser reads from openStream.
            val bytes: ByteArray = app.readBytes(file, 1000)
            if (bytes.isEmpty()) throw IllegalArgumentException("Cannot create parser for empty loaded data")
            initParser(openStream, String(bytes), namespaceAware)
        }

        constructor(
            inputStream: InputStream,
            startData: String? = null,
            namespaceAware: Boolean = false
        ) {
            initParser(inputStream, startData, namespaceAware)
        }

        private fun initParser(
            inputStream: InputStream,
            startData: String?,
            namespaceAware: Boolean
        ) {
            var encoding: String? = startData?.let { findEncoding(it) }
            // UTF-16 text puts a zero byte beside each ASCII character, so the declaration only
            // matches once NULs are stripped.
            if (encoding == null && !startData.isNullOrBlank()) {
                // Retry the encoding lookup with all NUL bytes removed
                val bytes = startData.toByteArray()
                val filteredStart = ByteArray(bytes.size)
                var count = 0
                for (b in bytes) {
                    if (b != 0.toByte()) {
                        filteredStart[count] = b
                        count++
                    }
                }
                // All-NUL input leaves encoding null.
                if (count > 0) {
                    encoding = findEncoding(String(filteredStart, 0, count))
                }
            }
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = namespaceAware
            parser = factory.newPullParser()

            this.input = BufferedInputStream(inputStream)
            // A null encoding lets the parser detect the encoding itself.
            parser.setInput(this.input, encoding)
            currentPrefix = ""
            // Prefixes start empty, so localName returns raw tag names until addNamespace is
            // called.
            namespaces = mutableListOf()
        }

        private fun readBom(openStream: InputStream): Boolean {
            return try {
                val bom = ByteArray(3)
                // A short read leaves zero bytes, which never match the BOM.
                openStream.read(bom)
                if (bom[0] == 0xEF.toByte() && bom[1] == 0xBB.toByte() && bom[2] == 0xBF.toByte()) {
                    true
                } else {
                    app.closeQuietly(openStream)
                    false
                }
            } catch (e: Exception) {
                app.closeQuietly(openStream)
                false
            }
        }

        /**
         * Matches a declaration such as <?xml version="1.0" encoding="UTF-8"?> followed by
         * whitespace, yielding UTF-8. Exactly one space must come before encoding=, otherwise the
         * result is null.
         */
        private fun findEncoding(startData: String): String? {
            val matcher =
                Pattern.compile("<?xml version\\S+ encoding=[\",'](\\S+)[\",']").matcher(startData)
            return if (matcher.find()) {
                matcher.toMatchResult().group(1)
            } else {
                null
            }
        }

        fun close() {
            this.input?.let { app.closeQuietly(it) }
        }

        fun addNamespace(namespace: String) {
            if (namespace.isBlank()) return
            // Prefixes are stored with a trailing colon: "android" becomes "android:".
            val ns = if (namespace.endsWith(":")) namespace else "$namespace:"
            if (!namespaces!!.contains(ns)) namespaces!!.add(ns)
        }

        fun removeNamespace(namespace: String) {
            if (namespace.isBlank()) return
            // Removal matches the stored form, so the colon must be included.
            namespaces!!.remove(namespace)
        }

        fun notifyUnknownTag(tag: String) {
            Logger4.d("notifyUnknownTag($tag), > line:${lineNumber()}, depth:${depth()}")
        }

        fun lineNumber(): Int {
            return parser.lineNumber
        }

        fun depth(): Int {
            return parser.depth
        }

        /**
         * onFinish receives true when END_DOCUMENT was reached and false when a handler returned
         * false.
         */
        fun parse(tagHandler: NodeHandler): Node {
            var stopTheParser = false
            while (true) {
                // nextToken also yields comments, text and other tokens; only start and end tags
                // reach the handler.
                val event = nextToken()
                when (event) {
                    XmlPullParser.END_DOCUMENT -> break
                    XmlPullParser.START_TAG -> {
                        stopTheParser = !tagHandler.onStartTag(this, localName())
                        if (stopTheParser) break
                    }

                    XmlPullParser.END_TAG -> {
                        stopTheParser = !tagHandler.onEndTag(this, localName())
                        if (stopTheParser) break
                    }
                }
            }
            tagHandler.onFinish(!stopTheParser)
            return this
        }

        /**
         * Runs block on this node for every start tag at any depth until the first end tag named
         * child_name_holder, compared case-insensitively, or the end of the document.
         */
        fun child(child_name_holder: String, block: Node.(child_name: String) -> Unit): Node {
            this.parse(object : NodeHandler {
                override fun onStartTag(xml: Node, tagName: String): Boolean {
                    this@Node.block(tagName)
                    return true
                }

                override fun onEndTag(xml: Node, tagName: String): Boolean {
                    return !tagName.equals(child_name_holder, ignoreCase = true)
                }
            })
            return this
        }

        /**
         * [child] with the node handed to block as its first argument, the tag name as its second.
         */
        fun forEachChild(child_name_holder: String, block: (Node, String) -> Unit): Node =
            child(child_name_holder) { block(this, it) }

        /** Same as [forEachChild]. */
        fun parseChildren(child_name_holder: String, block: (Node, String) -> Unit): Node =
            forEachChild(child_name_holder, block)

        /** Text content of the current tag (reads up to its end tag). */
        val text: String
            get() = nextText()

        /** Text content of the current tag, as [text]. */
        fun value(): String = nextText()

        /** Content of the current tag up to its end tag named tag, markup kept (see [innerXml]). */
        fun readText(tag: String): String = innerXml(tag)

        /** Value of the attribute name, `null` if the tag has none (see [attributeValue]). */
        fun attr(name: String, namespace: String? = null, ignoreNameSpace: Boolean = false): String? =
            attributeValue(name, namespace, ignoreNameSpace)

        /** Goes through the elements of a document ([read]). */
        interface Visitor {

            /** End of the element [name] ([node] stands on it): false stops the reading. */
            fun skip(node: Node, name: String): Boolean

            /** Start of the element [name] ([node] stands on it, its attributes readable): false stops the reading. */
            fun visit(node: Node, name: String): Boolean

            /** The reading ended: [complete] true when the whole document was read. */
            fun visitEnd(complete: Boolean)
        }

        /** Reads the document from where the parser stands to its end, telling [visitor] each element's start and end. */
        fun read(visitor: Visitor) {
            var complete = true
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                val goOn = when (event) {
                    XmlPullParser.START_TAG -> visitor.visit(this, localName())
                    XmlPullParser.END_TAG -> visitor.skip(this, localName())
                    else -> true
                }
                if (!goOn) {
                    complete = false
                    break
                }
                event = parser.next()
            }
            visitor.visitEnd(complete)
        }

        fun attributeCount(): Int {
            return parser.attributeCount
        }

        fun attributeNameAt(position: Int): String {
            return parser.getAttributeName(position)
        }

        fun attributeValueAt(position: Int): String {
            return parser.getAttributeValue(position)
        }

        /**
         * Without ignoreNameSpace the lookup uses the exact namespace and name. With it, the part
         * after the last colon is compared case-insensitively and the first match wins, so
         * "android:name" matches "NAME".
         */
        fun attributeValue(name: String, namespace: String? = null, ignoreNameSpace: Boolean = false): String? {
            if(!ignoreNameSpace) return parser.getAttributeValue(namespace, name)
            for(i in 0 until attributeCount()) {
                val attributeName = attributeNameAt(i)
                val localAttributeName = attributeName.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if(localAttributeName.last().equals(name, ignoreCase = true)) {
                    return parser.getAttributeValue(i)
                }
            }
            return null
        }


        fun attribute(name: String): String? {
            return attributeValue(name)
        }

        /**
         * The first registered prefix the tag starts with is stripped and kept in currentPrefix;
         * with "a:" registered, "a:item" yields "item".
         */
        fun localName(): String {
            val tag = parser.name
            val ns = namespaces
            if (ns != null) {
                for (nsItem in namespaces!!) {
                    if (tag.startsWith(nsItem)) {
                        currentPrefix = nsItem
                        return tag.substring(nsItem.length)
                    }
                }
            }
            currentPrefix = ""
            return tag
        }

        fun nextToken(): Int {
            return parser.nextToken()
        }

        /** Moves to the next start tag, end tag or text (whitespace-only text included). */
        fun next(): Int = parser.next()

        private fun rawText(): String? {
            return parser.text
        }

        fun nextText(): String {
            return parser.nextText() ?: ""
        }

        /**
         * Rebuilds the content up to the first end tag named tag as bare tags without attributes
         * or prefixes, with text appended as is: for "<b>x</b>y</p>" and "p" it returns
         * "<b>x</b>y".
         */
        fun innerXml(tag: String): String {
            var done = false
            var event = nextToken()
            val sb = StringBuilder()
            while (!done) {
                when (event) {
                    XmlPullParser.END_DOCUMENT -> done = true
                    XmlPullParser.START_TAG -> {
                        val localTag = localName()
                        sb.append("<$localTag>")
                    }
                    XmlPullParser.TEXT, XmlPullParser.CDSECT, XmlPullParser.ENTITY_REF -> sb.append(rawText())
                    XmlPullParser.END_TAG -> {
                        val localTag = localName()
                        if (localTag.equals(tag, ignoreCase = true)) {
                            done = true
                        } else {
                            sb.append("</$localTag>")
                        }
                    }
                }
                // The matching end tag is the last token consumed; nothing after it is read.
                if (!done) {
                    event = nextToken()
                }
            }
            return sb.toString()
        }

        /** Name of the current tag (see [localName]). */
        val name: String
            get() = localName()

        /** Same as [attributeValue] of [name] in [namespace]. */
        fun getAttributeValue(namespace: String?, name: String): String? = attributeValue(name, namespace)

        /** Reads the XML and gives each start tag to [handler], until it returns false. */
        fun parse(handler: Handler): Node = parse(object : NodeHandler {
            override fun onStartTag(xml: Node, tagName: String): Boolean = handler.onStartTag(xml)
            override fun onEndTag(xml: Node, tagName: String): Boolean = true
        })

        /** Handler of the start tags only: return "false" to stop reading XML. */
        fun interface Handler {
            fun onStartTag(xml: Node): Boolean
        }

        interface NodeHandler {
            fun onStartTag(xml: Node, tagName: String): Boolean   // return "false" to stop reading XML.
            fun onEndTag(xml: Node, tagName: String): Boolean   // return "false" to stop reading XML.
            fun onFinish(wasStopped: Boolean) {
            }
        }

        /** Handler of start and end elements under the names some readers give them (see [NodeHandler]). */
        interface NodeListener : NodeHandler {
            fun onStartElement(cNode: Node, elementName: String): Boolean   // return "false" to stop reading XML.
            fun onEndElement(cNode: Node, elementName: String): Boolean   // return "false" to stop reading XML.
            override fun onStartTag(xml: Node, tagName: String): Boolean = onStartElement(xml, tagName)
            override fun onEndTag(xml: Node, tagName: String): Boolean = onEndElement(xml, tagName)
        }

        // listener that [read] hands the document to
        private var listener: NodeHandler? = null

        /** Sets the [listener] that [read] gives the document's elements to. */
        fun read(listener: NodeHandler): Node {
            this.listener = listener
            return this
        }

        /** Reads the document with the listener given to [read] (see [parse]); without one nothing is read. */
        fun read(): Node = listener?.let { parse(it) } ?: this

        /** Value of the attribute [name] of the current element, `null` if it has none (see [attribute]). */
        fun getValue(name: String): String? = attribute(name)
    
        /** Handler of [walk]: onElement at each start tag, onAttribute at each end tag (false stops), onEnd at the end. */
        interface Listener : NodeHandler {
            fun onElement(node: Node, tagName: String): Boolean
            fun onAttribute(node: Node, tagName: String): Boolean
            fun onEnd(interrupted: Boolean)
            override fun onStartTag(xml: Node, tagName: String): Boolean = onElement(xml, tagName)
            override fun onEndTag(xml: Node, tagName: String): Boolean = onAttribute(xml, tagName)
            override fun onFinish(wasStopped: Boolean) = onEnd(!wasStopped)
        }

        /** [Listener] under the GPX geocache handlers' names: [onStart] at each end tag, [onFinished] at the end. */
        interface ParseListener : Listener {
            fun onStart(node: Node, name: String): Boolean
            fun onFinished(flag: Boolean)
            override fun onAttribute(node: Node, tagName: String): Boolean = onStart(node, tagName)
            override fun onEnd(interrupted: Boolean) = onFinished(interrupted)
        }

        /** Reads on from the current tag ([parse]) with [listener]. */
        fun walk(listener: Listener): Node = parse(listener)

        /** [forEachChild] up to the end tag named [tag]. */
        fun onChild(tag: String, block: (Node, String) -> Unit): Node = forEachChild(tag, block)

        /** Value of the current tag's attribute [name], null if none. */
        fun textOf(name: String): String? = attribute(name)

        /** Text of the current tag, up to its end tag. */
        fun text(): String = nextText()

        /** Reads past the end tag named [tag]. */
        fun skip(tag: String) {
            child(tag) {}
        }

        /** Same as [skip] (the KML extended data reader's name). */
        fun skipElement(tag: String) = skip(tag)

        /** Same as [attribute] (the KML extended data reader's name). */
        fun getAttribute(name: String): String? = attribute(name)

        /** Tags with the prefix [prefix] are read without it until [removeStyle]. */
        fun addStyle(prefix: String) = addNamespace(prefix)

        fun removeStyle(prefix: String) = removeNamespace("$prefix:")
}
