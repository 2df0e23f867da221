/*
 * Holds the settings for an export and converts them to and from a JSON string. fromJson overlays
 * onto the current values whatever the JSON carries and keeps the current value for most missing
 * keys. It also copies each string, int and boolean entry into side tables. toJson writes the
 * named fields first and then replays those side entries, so keys with no matching field survive a
 * read-then-write round trip.
 */
package o

import java.io.File
import java.io.StringWriter
import java.util.Hashtable
import app.Logger4

class ExportOptions {
    var exportType = AppContext3.get().exportTypes.all[0]
    var destination = DestinationFactory.create(AppHolder.storage.root)
    var onlyVis = false
    var shareExported = false
    var exportGeneratedDesc = false
    var attachments = true
    var tracksInSingleFile = false
    var showResult = true
    var dxfDisplayAlt = true
    var dxfRealAlt = false
    var fitMode = FitMode.COURSE
    var gpxTrackAsRte = false
    var gpxVersion = defaultGpxVersion
    var gpxInclNavPoints = true
    var kmlPackAsKMZ = true
    var kmlInclNavPoints = true
    var tcxMode = TcxMode.COURSE

    private val stringValues = Hashtable<String, String>()
    private val intValues = Hashtable<String, Int>()
    private val boolValues = Hashtable<String, Boolean>()

    fun fromJson(jsonStr: String?): ExportOptions {
        // A null or empty string leaves every field unchanged and returns this same object,
        // logging only when the default category allows WARN.
        if (jsonStr.isNullOrEmpty()) {
            return this.also {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null, LogFormatter.format(logger, null),
                        "readFromJSON($jsonStr), cannot read empty JSON object"
                    )
                }
            }
        }

        // If the reader returns null, an empty map is used, so the reads below fall back to their
        // defaults.
        val vm = JsonParser.read(jsonStr) ?: ValueMap()

        // The stored id is matched against the known export types, and an id with no match keeps
        // the current type. An absent key reads back the current id and so changes nothing.
        exportType = vm
            .let { it.readInt("exportFormat", exportType.id) }
            .let(ExportTypeLookup::findById) ?: exportType

        // Source 1 builds an ExportDestination whose path and dirName both take exportDirPath. Any
        // other source, including a missing value read as 0, builds a destination from that path
        // as a File.
        if (vm.containsKey("exportDirSource")) {
            val exportDirSource = vm
                .let { it.readInt("exportDirSource", 0) }
            val exportDirPath = vm
                .let { it.readString("exportDirPath") }
            destination = when (exportDirSource) {
                1 -> ExportDestination(1)
                    .also {
                        it.path = exportDirPath
                        it.dirName = exportDirPath
                    }
                else -> DestinationFactory.create(File(exportDirPath))
            }
        }

        // Checked after the pair above, so when both keys are present the exportStorageEntry map
        // decides the destination. A null map keeps whatever was set before.
        if (vm.containsKey("exportStorageEntry")) {
            vm.readMap("exportStorageEntry")?.also {
                destination = ExportDestination.fromMap(it)
            }
        }
        onlyVis = vm.readBoolean("onlyVis", onlyVis)
        shareExported = vm.readBoolean("shareExported", shareExported)
        exportGeneratedDesc = vm.readBoolean("exportGeneratedDesc", exportGeneratedDesc)
        if (vm.containsKey("exportAttachments")) {
            attachments = vm.let { it.readBoolean("exportAttachments", attachments) }
        }

        tracksInSingleFile = vm.readBoolean("tracksInSingleFile", tracksInSingleFile)
        showResult = vm.readBoolean("showResult", showResult)
        dxfDisplayAlt = vm.readBoolean("dxfDisplayAlt", dxfDisplayAlt)
        dxfRealAlt = vm.readBoolean("dxfRealAlt", dxfRealAlt)
        // An ordinal at or past the enum size leaves fitMode unchanged, e.g. 2 against ACTIVITY
        // and COURSE. A missing key reads as COURSE's ordinal and sets COURSE.
        vm.let { it.readInt("fitMode", FitMode.COURSE.ordinal) }
            .takeIf { it < FitMode.values().size }
            ?.also { fitMode = FitMode.values()[it] }

        gpxTrackAsRte = vm.readBoolean("gpxTrackAsRte", gpxTrackAsRte)
        // Read through getInt with no fallback, and only an ordinal below the number of GpxVersion
        // values replaces gpxVersion, e.g. 1 selects V11.
        vm.let { it.getInt("gpxVersion") }
            .takeIf { it < GpxVersion.values().size }
            ?.let { GpxVersion.values()[it] }
            ?.also { gpxVersion = it }
        gpxInclNavPoints = vm.readBoolean("gpxInclNavPoints", gpxInclNavPoints)
        kmlPackAsKMZ = vm.readBoolean("kmlPackAsKMZ", kmlPackAsKMZ)
        kmlInclNavPoints = vm.readBoolean("kmlInclNavPoints", kmlInclNavPoints)

        vm.let { it.readInt("tcxMode", TcxMode.COURSE.ordinal) }
            .takeIf { it < TcxMode.values().size }
            ?.also { tcxMode = TcxMode.values()[it] }

        // Every entry is copied into the side tables by its runtime type, including the named
        // fields read above, and any other value type is only logged.
        vm.keys.forEach { key ->
            vm[key]?.also { value ->
                when (value) {
                    is String -> stringValues[key] = value
                    is Int -> intValues[key] = value
                    is Boolean -> boolValues[key] = value
                    else -> {
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                            Logger4.w(null, LogFormatter.format(logger, null), "Unknown type:$key, $value")
                        }
                    }
                }
            }
        }

        return this
    }

    fun toJson(): String {
        val vm = ValueMap()
        vm.put("exportFormat", exportType.id)

        vm.put("exportStorageEntry", destination.toMap())

        vm.put("onlyVis", onlyVis)
        vm.put("shareExported", shareExported)
        vm.put("exportGeneratedDesc", exportGeneratedDesc)
        vm.put("exportAttachments", attachments)
        vm.put("tracksInSingleFile", tracksInSingleFile)
        vm.put("showResult", showResult)
        vm.put("dxfDisplayAlt", dxfDisplayAlt)
        vm.put("dxfRealAlt", dxfRealAlt)

        vm.put("fitMode", fitMode.ordinal)
        vm.put("gpxTrackAsRte", gpxTrackAsRte)
        vm.put("gpxVersion", gpxVersion.ordinal)
        vm.put("gpxInclNavPoints", gpxInclNavPoints)
        vm.put("kmlPackAsKMZ", kmlPackAsKMZ)
        vm.put("kmlInclNavPoints", kmlInclNavPoints)

        vm.put("tcxMode", tcxMode.ordinal)

        // These are written after the named fields, and a stored value under a key that a field
        // already wrote just above is skipped.
        stringValues.keys.forEach { key -> if (!vm.containsKey(key)) vm.put(key, stringValues[key]) }
        intValues.keys.forEach { key -> if (!vm.containsKey(key)) vm.put(key, intValues[key]) }
        boolValues.keys.forEach { key -> if (!vm.containsKey(key)) vm.put(key, boolValues[key]) }

        return StringWriter().also { sw ->
            sw.write(vm.toJsonString())
        }.buffer.toString()
    }

    /**
     * These three enums are stored by ordinal, so reordering constants changes how saved JSON
     * reads back.
     */
    enum class FitMode {
        ACTIVITY,
        COURSE
    }

    enum class GpxVersion {
        V10,
        V11
    }

    enum class TcxMode {
        ACTIVITY,
        COURSE
    }

    companion object {
        val defaultGpxVersion = GpxVersion.V11
    }
}
