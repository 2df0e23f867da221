package o

import android.app.Activity
import common.CustomDialog
import java.io.File

/**
 * Helpers of a project's layers for the feature screen ([ItemDetailActivity]): the GNSS metadata
 * of recorded points, the attachments cached while a feature was recorded, the icon of a
 * geometry's kind and the notice of a locked layer.
 */
object LayerTools {

    /**
     * GNSS metadata of a recorded feature, from its points: accuracy (min, max, average,
     * horizontal and vertical), fix quality (of the last, worst and best point), satellites,
     * DOP values; the project and layer it goes to. A value none of the points has is NaN
     * (numbers), null (texts) or `Int.MAX_VALUE` (satellites).
     */
    class RecordMetadata(
        private val points: List<Location2>,
        private val projectName: String,
        private val layerName: String,
    ) {
        private fun values(has: (Location2) -> Boolean, value: (Location2) -> Double): List<Double> =
            points.filter(has).map(value)

        private fun hor() = values({ it.hasAccuracy() }, { it.accuracy.toDouble() })
        private fun ver() = values({ it.hasAccuracyAlt() }, { it.accuracyAlt.toDouble() })

        fun accuracyHorMin(): Double = hor().minOrNull() ?: Double.NaN
        fun accuracyHorMax(): Double = hor().maxOrNull() ?: Double.NaN
        fun accuracyHorAvg(): Double = hor().takeIf { it.isNotEmpty() }?.average() ?: Double.NaN
        fun accuracyVerMin(): Double = ver().minOrNull() ?: Double.NaN
        fun accuracyVerMax(): Double = ver().maxOrNull() ?: Double.NaN
        fun accuracyVerAvg(): Double = ver().takeIf { it.isNotEmpty() }?.average() ?: Double.NaN

        private fun qualities() = points.filter { it.hasFixQuality() }.map { it.fixQuality.toInt() }

        /** Fix quality of the last point that has one. */
        fun gnssQuality(): String? = qualities().lastOrNull()?.toString()

        /** Worst fix quality of the points (the lowest code). */
        fun gnssWorstQuality(): String? = qualities().minOrNull()?.toString()

        /** Best fix quality of the points (the highest code). */
        fun gnssBestQuality(): String? = qualities().maxOrNull()?.toString()

        /** Satellites used by the last point that tells them, `Int.MAX_VALUE` when none does. */
        fun satellites(): Int? = points.lastOrNull { it.hasSatellites() }?.satellites?.toInt() ?: Int.MAX_VALUE

        fun hdop(): Double = points.lastOrNull { it.hasDopH() }?.dopH?.toDouble() ?: Double.NaN
        fun pdop(): Double = points.lastOrNull { it.hasDop() }?.dop?.toDouble() ?: Double.NaN
        fun maxPdop(): Double = values({ it.hasDop() }, { it.dop.toDouble() }).maxOrNull() ?: Double.NaN
        fun vdop(): Double = points.lastOrNull { it.hasDopV() }?.dopV?.toDouble() ?: Double.NaN

        fun projectName(): String = projectName
        fun layerName(): String = layerName
    }

    @JvmStatic
    fun collectMetadata(points: List<Location2>, projectName: String, layerName: String): RecordMetadata =
        RecordMetadata(points, projectName, layerName)

    /** Folder of the files attached while a feature is recorded, before it is stored. */
    @JvmStatic
    fun cacheDir(): File = File(AppContext.get().cacheDir, "attachments").apply { mkdirs() }

    /** Files attached while recording (in [cacheDir]), oldest first. */
    @JvmStatic
    fun cachedAttachments(): List<Attachment2> =
        cacheDir().listFiles()?.filter { it.isFile }?.sortedBy { it.lastModified() }?.map {
            Attachment2(url = it.absolutePath, name = it.name, type = Attachment2.Type.fromValue(it.name), created = it.lastModified())
        } ?: emptyList()

    /** The cached file at [path] (in [cacheDir]). */
    @JvmStatic
    fun cacheFileFor(path: String): File = File(cacheDir(), File(path).name)

    /** Kind of the icon of [geometry]: its geometry type, POINT when there is none. */
    @JvmStatic
    fun geometryIcon(geometry: Geometry?): GeometryType =
        geometry?.geometryType()?.single() ?: GeometryType.POINT

    /** Tells that the layer can't be edited ([lockInfo]); [onUnlock] asks for access. */
    @JvmStatic
    fun showLocked(activity: Activity, lockInfo: CharSequence, onUnlock: CustomDialog.OnButtonClick) {
        CustomDialog.Builder(activity, true)
            .setMessage(lockInfo)
            .setPositiveButton(ResourceUtils.getString(com.dradenia.locus.core.gis.R.string.request_access), onUnlock)
            .show()
    }
}
