/*
 * Reads KML in two ways. parse steps a pull parser through the document and hands each feature
 * element, except NetworkLinkControl, to KmlUtils to build and walk into a TrackSink. scanFile
 * walks a file's node tree with Writer, which reports each waypoint and track it finds to a
 * ResultSink listener. Both paths register namespaces before reading starts.
 */
package o

import app.KmlUtils
import org.xmlpull.v1.XmlPullParser
import java.io.File

/**
 * Accepts XML files with 'kml' root tag.
 */
class KmlParser : FileParser() {

    override fun format() = FileParser.Format.XML

    override fun parse(document: XmlDocument, counter: TrackSink): String? {
        val reader = KmlReader(document.rootNode())
        XmlNamespaces.register(reader.parser)
        // Loops until the document ends or the closing kml tag is met, and the method returns null
        // either way.
        while (true) {
            when (reader.parser.nextToken()) {
                XmlPullParser.END_DOCUMENT -> {
                    return null
                }
                XmlPullParser.START_TAG -> {
                    // network link controls are skipped
                    val name = reader.parser.name
                    if (!name.equals("NetworkLinkControl", ignoreCase = true) && KmlUtils.isFeatureTag(name)) {
                        // A null result from createFeature skips the tag without walking it.
                        val transformer = KmlUtils.createFeature(name, reader, null)
                        if (transformer != null) {
                            KmlUtils.walkFeatures(transformer, reader, counter)
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    val name = reader.parser.name
                    // Names are compared ignoring case, so "kml" and "Kml" both end the loop.
                    if (name.equals("Kml", ignoreCase = true)) {
                        break
                    }
                }
            }
        }
        return null
    }

    override fun scanFile(r: ResultSink.Listener, path: String) {
        val doc = Node(File(path))
        XmlNamespaces.register(doc)
        doc.walk(Writer(r))
    }

    /**
     * Holds state across callbacks, so one instance serves one walk.
     */
    class Writer(private val callback: ResultSink.Listener) : Node.Listener {

        private var inMultiGeometry = false
        private var lineCount = 0

        override fun onElement(current: Node, uri: String): Boolean {
            when {
                uri.equals("MultiGeometry", ignoreCase = true) -> {
                    inMultiGeometry = true
                    lineCount = 0
                }
                // Each point reports one "wpt" item, and each polygon or gx:Track reports one
                // "trk".
                uri.equals("point", ignoreCase = true) -> {
                    callback.onItem("wpt", "")
                }
                uri.equals("LineString", ignoreCase = true) -> {
                    // only the first line of a multi geometry counts as a track
                    if (inMultiGeometry) {
                        // For a MultiGeometry holding three LineStrings, lineCount goes 1, 2, 3,
                        // and only one "trk" is reported.
                        lineCount++
                        if (lineCount == 1) {
                            callback.onItem("trk", "")
                        }
                    } else {
                        callback.onItem("trk", "")
                    }
                }
                uri.equals("polygon", ignoreCase = true) -> {
                    callback.onItem("trk", "")
                }
                uri.equals("gx:Track", ignoreCase = true) -> {
                    callback.onItem("trk", "")
                }
            }
            return true
        }

        override fun onAttribute(current: Node, uri: String): Boolean {
            // The flag clears only when an attribute callback carries "MultiGeometry". LineStrings
            // seen while it is still set count toward the same group.
            if (uri.equals("MultiGeometry", ignoreCase = true)) {
                inMultiGeometry = false
            }
            return true
        }

        override fun onEnd(done: Boolean) {
        }
    }
}
