package o

import java.io.File
import app.Logger4

/**
 * Class that represent one file area reprezented by lon and lat values. This areas contains values
 * if exists or empty mark if there is no data and avoid reading it in future.
 * @property lon file longitude identification
 * @property lat file latitude identification
 */
class HgtFileArea(
        val lon: Int,
        val lat: Int) {

    /**
     * Name of the area file.
     */
    val fileName: String = (if (lat >= 0) "N" else "S") +
            DisplayFormatter.formatNumber(Math.abs(lat).toDouble(), 2, 0) +
            (if (lon >= 0) "E" else "W") +
            DisplayFormatter.formatNumber(Math.abs(lon).toDouble(), 3, 0) +
            ".hgt"

    /**
     * The marker file shares the base name, so an area with no data is not read again.
     */
    private val emptyFileName: String = fileName.replace(".hgt", ".empty")

    /**
     * Reference to bulk points assigned to this area.
     */
    @JvmField
    var points: ArrayList<TrackPoint> = ArrayList<TrackPoint>()

    /**
     * The directory is resolved once, on first access; later changes to the map directory do not
     * affect this instance.
     */
    val basicFile: File by lazy {
        File(srtmDir(), fileName)
    }

    private val emptyFile: File by lazy {
        File(srtmDir(), emptyFileName)
    }

    /**
     * Helper property that returns <code>true</code> in case internal file if valid one.
     */
    val basicReady: Boolean by lazy {
        // This is true for an hgt file of valid size, or, when no hgt file exists, for an existing
        // empty marker. The result is cached after the first read.
        if (FileUtils2.instance.exists(basicFile)) {
            hasValidSize(basicFile.length())
        } else {
            emptyReady
        }
    }

    /**
     * Flag indicate if empty file exists.
     */
    val emptyReady: Boolean by lazy {
        FileUtils2.instance.exists(emptyFile)
    }

    /**
     * Tell if given file size is valid.
     */
    private fun hasValidSize(fileSize: Long): Boolean {
        // check file size
        val lengthSqrt = Math.sqrt(fileSize.toDouble() / 2)
        // Size is valid when size/2 is a perfect square, since the file is a square grid of 2-byte
        // samples. For example, 1201 * 1201 * 2 = 2,884,802 and 3601 * 3601 * 2 = 25,934,402. An
        // empty file (left by a download whose archive lacked the area's file) holds no grid.
        val valid = fileSize > 0 && lengthSqrt % 1 == 0.0

        // check invalid
        if (!valid) {
            val l = LogCategory.default
            if (l.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(null, LogFormatter.format(l, null), "hasValidSize($fileSize), invalid size detected for $basicFile")
            }
        }

        return valid
    }

    fun delete() {
        val folder = srtmDir()
        File(folder, emptyFileName).delete()
    }

    /**
     * True once the area's data is on the device: its hgt file, or the marker that it has none.
     */
    fun isProcessed(): Boolean = basicReady

    /** True if the area has no elevation data to read (no valid hgt file). */
    fun isEmpty(): Boolean = !FileUtils2.instance.exists(basicFile) || !hasValidSize(basicFile.length())

    /** Name of the area, as its file is named: "N49E016". */
    fun describe(): String = fileName.removeSuffix(".hgt")

    /** Folder of the elevation (SRTM) files: its setting, relative to the application's root folder. */
    private fun srtmDir(): File = folder()

    /** Longitude of the area (the x of its grid cell). */
    fun x(): Int = lon

    /** Latitude of the area (the y of its grid cell). */
    fun y(): Int = lat

    /** Path of the area's HGT file. */
    fun fileName(): String = basicFile.absolutePath

    /** Path of the area's HGT file (same as [fileName]). */
    fun path(): String = basicFile.absolutePath

    /** True if the area's data is on the device now: its valid HGT file or its empty marker. */
    fun isDownloaded(): Boolean =
        (basicFile.exists() && hasValidSize(basicFile.length())) || emptyFile.exists()

    /** Marks the area as one without data (its marker file), so it is not asked for again. */
    fun markEmpty() {
        emptyFile.parentFile?.mkdirs()
        emptyFile.createNewFile()
    }

    companion object {
        /** Folder of the elevation (SRTM) files: the one its folder setting sets. */
        @JvmStatic
        fun folder(): File = FolderPaths.dirOf(PrefsRegistry.dirSrtm)
    }

    override fun toString(): String {
        return "HgtFileArea [lon: " + lon + ", lat: " + lat + ", fileBasic: " + basicFile + ", fileEmptyReady: " + emptyReady + "]"
    }
}
