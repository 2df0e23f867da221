package o

import java.io.File
import java.util.concurrent.atomic.AtomicLong

/**
 * Base of the parsers of import files ([GpxParser]): a parser reads an XML document into a
 * [TrackSink]. [parse] reads files for an import (MapImporter, the data import dialog): GPX files
 * with [GpxParser], others (KML) with [KmlParser].
 */
abstract class FileParser {

    enum class Format { XML, BINARY }

    /** Reads [document] into [trackSink]; an error text, null when none. */
    abstract fun parse(document: XmlDocument, trackSink: TrackSink): String?

    /** Tells [resultSink] the items of the file at [filePath] without reading them whole. */
    abstract fun scanFile(resultSink: ResultSink.Listener, filePath: String)

    abstract fun format(): Format

    companion object {
        private val ids = AtomicLong(-1L)

        /** A new id for an item read (negative: not stored yet). */
        @JvmStatic
        fun nextId(): Long = ids.getAndDecrement()

        /** Reads [files], telling [listener] each file's points and tracks, then the end. */
        @JvmStatic
        fun parse(files: Array<File>, listener: ParserListener) {
            for (file in files) {
                try {
                    val parser = if (file.extension.equals("gpx", ignoreCase = true)) GpxParser() else KmlParser()
                    val sink = TrackSink()
                    val node = Node(file)
                    XmlNamespaces.register(node)
                    val error = try {
                        parser.parse(XmlDocument(node), sink)
                    } finally {
                        node.close()
                    }
                    if (error != null) throw Exception(error)
                    listener.onFileParsed(file, sink.points, sink.tracks)
                } catch (e: Exception) {
                    listener.onFileFailed(file, e)
                }
            }
            listener.onParseEnd()
        }
    }
}
