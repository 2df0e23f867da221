package o

import com.dradenia.locus.core.R
import com.dradenia.locus.utils.exceptions.ReadingDataException
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.math.min
import app.Logger4

/**
 * Utility class for parsing data file of common format.
 */
abstract class DataParser {

    /** Get description of data format that this parser operates with. */
    open val format: DataFormat = DataFormat.BINARY

    /**
     * Class for defining data format type
     */
    enum class DataFormat {
        XML, BINARY
    }

    /**
     * Main routine for parsing data source.
     * @param src source feature that will be parsed
     * @param parserCallback optional callback which receives temporal
     * messages during parsing
     * *
     * @return message that is handed to the callback as the parsing result
     */
    @Throws(ReadingDataException::class, IOException::class)
    protected abstract fun parse(src: ImportSource, parserCallback: ImportCallback?): String

    /**
     * Parse given source and report the result to the callback.
     * @param source source feature that will be parsed
     * @param callback callback which receives temporal
     * messages during parsing
     */
    fun write(source: ImportSource, callback: ImportCallback) {
        // Assigned on both paths below, so onParsed always receives a message, whether parsing
        // succeeds or fails.
        var errMsg: String

        // initialize sub operation
        val src = source.file
        // Reported before parsing starts; the output target is null when the source has no file.
        callback.onSource(src?.absolutePath, source.type,
                if (src != null)
                    OutputTarget(src.absolutePath)
                else
                    null)

        // write data
        try {
            errMsg = parse(source, callback)
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "parse($source, $callback)")
            }
            // Name the file in the message when one is known, otherwise use the generic failure
            // text.
            errMsg = if (src == null)
                ResourceUtils.get(R.string.process_unsuccessful)
            else
                ResourceUtils.format(R.string.problem_with_file_X, src.name)
        }

        // fill results
        callback.onParsed(errMsg)
    }

    /**
     * Analyze result and return only important information.
     * @param writer output writer
     * @param errMsg error message that happened during analyze
     */
    abstract fun analyze(writer: OutputTarget.Writer, errMsg: String)

    /**
     * Write class into output object.
     * @param value value to be added
     */
    fun write(writer: OutputTarget.Writer, value: String) {
        // Failures in analyze are only logged; the caller gets no signal that analysis failed.
        try {
            // analyze result
            analyze(writer, value)
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "analyze($value)")
            }
        }

    }

    companion object {

        @JvmStatic
        fun read(): ParseSession {
            val session = ParseSession()
            session.start = 0L
            return session
        }

        @JvmStatic
        fun read(file: File?): DataParser? {
            // A null or missing file gets no parser, and its content is not sniffed.
            if (file == null || !file.exists()) {
                return null
            }

            // check basic filename suffix
            val aPath = file.absolutePath.lowercase(Locale.getDefault())
            if (aPath.endsWith("fit")) {
                return FitParser()
            } else if (aPath.endsWith("geojson")) {
                return GeoJsonParser()
            } else if (aPath.endsWith("gpx")) {
                return GpxParser()
            } else if (aPath.endsWith("kml")) {
                return KmlParser()
            } else if (aPath.endsWith("loc")) {
                return LocParser()
            } else if (aPath.endsWith("ov2")) {
                return Ov2Parser()
            } else if (aPath.endsWith("tcx")) {
                return TcxParser()
            } else if (aPath.endsWith("upi")) {
                return UpiParser()
            }

            // read first 1000 bytes of file and try to analyze with More details
            val bufContent = FileUtils2.read(file, 1000) ?: return null
            // A multibyte character cut off at byte 1000 decodes to a replacement character, which
            // does not affect the tag search.
            val aTxt = String(bufContent, Charsets.UTF_8).lowercase(Locale.getDefault())
            return fromContent(aTxt)
        }

        fun fromContent(textContent: String?): DataParser? {
            var parser: DataParser? = null
            if (textContent.isNullOrEmpty()) {
                return null
            } else if (textContent.contains("<kml")) {
                parser = KmlParser()
            } else if (textContent.contains("<gpx")) {
                parser = GpxParser()
            } else if (textContent.contains("<tcx")) {
                parser = TcxParser()
            } else {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    // Logs at most the limit: 250 characters give 100, and 5
                    // characters give 5. The parser stays null.
                    Logger4.w(null, LogFormatter.format(logger, null),
                            "Unknown data type for data that starts with: " +
                                    "'${textContent.substring(0, min(textContent.length, 100))}'")
                }
            }

            return parser
        }
    }
}
