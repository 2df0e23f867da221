/*
 * Gathers stateless helper routines for GIS layer handling in one singleton: building list
 * entries, showing a layer-status warning dialog, resolving charsets, converting symbol sizes to
 * pixels, storing and reloading attachment files, deriving column names, summarising track point
 * quality and mapping geometries to types and icons. The methods do not depend on one another's
 * call order, except that attachmentFile and loadAttachments share the attachments directory and
 * its ".media" suffix, and geometryIcon goes through geometryType. The only shared state is the
 * LogBuffer that backs the LogSink delegation, created once with the object.
 */
package o

import android.content.Context
import com.dradenia.locus.core.gis.R
import app.DialogBuilder
import common.CustomDialog
import common.CustomDialog.OnButtonClick as ActionListener
import o.GeometryType
import o.Symbolizer.Mode as DistanceUnit
import o.SpinnerItem as Message
import java.io.IOException
import java.io.InputStream
import java.io.File
import java.nio.charset.Charset
import java.nio.charset.IllegalCharsetNameException
import java.nio.charset.UnsupportedCharsetException
import app.Logger4

object LayerHelper : LogSink by LogBuffer() {

    /**
     * If StorageStatus reports a non-null status, three entries (a heading, the formatted status
     * and another heading) come first; otherwise the list holds only the predefined entries from
     * addMessages.
     */
    fun buildMessages(): List<Message> {
        val messages = ArrayList<Message>()

        StorageStatus.get().check()?.also { status ->
            messages.add(Message.fromResource(R.string.project))
            messages.add(ErrorFormatter.create(status).format())
            messages.add(Message.fromResource(R.string.tab_basic))
        }

        addMessages(messages)

        return messages
    }

    /**
     * Appends five entries in a fixed order, codes 500, 501, 502, 503 and then 1; the `!!` makes
     * any null returned by CoordinateProjections.create throw a NullPointerException before
     * anything after it is added.
     */
    fun addMessages(msgs: MutableList<Message>) {

        // predefined entries
        var msg = CoordinateProjections.create(500)
        msgs.add(msg!!.build())
        msg = CoordinateProjections.create(501)
        msgs.add(msg!!.build())
        msg = CoordinateProjections.create(502)
        msgs.add(msg!!.build())
        msg = CoordinateProjections.create(503)
        msgs.add(msg!!.build())
        msg = CoordinateProjections.create(1)
        msgs.add(msg!!.build())
    }

    /**
     * isLocked picks the message text only; cancel just dismisses, while the positive button hands
     * control to the caller's listener to change the layer status.
     */
    fun showLockedLayerWarning(ctx: Context, isLocked: Boolean, actionListener: ActionListener) {
        DialogBuilder(ctx, DialogBuilder.DialogType.WARNING)
                .setMessage(if (isLocked) R.string.layer_is_locked else R.string.layer_is_readonly)
                .setNegative(R.string.cancel, CustomDialog.DISMISS)
                .setPositive(R.string.layer_status_change, actionListener)
                .show()
    }

    /**
     * Try to get charset instance from input encoding string.
     *
     * @param encoding encoding string
     * @return charset instance or null
     */
    fun charsetOrNull(encoding: String): Charset? {
        try {
            return Charset.forName(encoding)
        } catch (e: IllegalCharsetNameException) {
            Logger4.w(e, "")
            return null
        } catch (e: UnsupportedCharsetException) {
            Logger4.w(e, "")
            return null
        }
    }

    /**
     * Unlike charsetOrNull, which goes through Charset.forName and so accepts aliases, this
     * matches canonical names exactly and case-sensitively, and falls back to the platform default
     * instead of returning null, so callers always get a usable Charset.
     */
    fun findCharset(encoding: String): Charset {
        return Charset.availableCharsets().values.firstOrNull { it.name() == encoding } ?: Charset.defaultCharset()
    }

    /**
     * Drops every UTF-16 surrogate unit, so characters outside the Basic Multilingual Plane, such
     * as most emoji, vanish entirely instead of being replaced.
     */
    fun stripSurrogates(text: String) = text.filterNot { it.isHighSurrogate() or it.isLowSurrogate() }

    /**
     * PIXEL input is treated as density-independent units; METER input is scaled by the current
     * map projection, so 10 meters at 2.5 pixels per meter gives 25 pixels and the result changes
     * with zoom.
     */
    fun toPixels(input: Float, unit: DistanceUnit): Float {
        return when (unit) {
            DistanceUnit.PIXEL -> ScreenSize.dpToPx(input)
            DistanceUnit.METER -> AppContext.mapContent().getProjection().pixelsPerMeter() * input
        }
    }

    /**
     * The getter runs on every access, rebuilding the path and ensuring the directory exists each
     * time.
     */
    val attachmentsDir get() = File("${AppDirs.getDirCache(AppDirs.CacheDir.TRACK_REC).path}/attachments/").also {
        FileUtils2.ensureDirectory(it)
    }

    fun attachmentFile(media: String): File {
        val mbr = FileUtils2.getExtension(media).let { extension ->
            if (!StringUtils.isEmpty(extension)) {
                StringUtils.concat(media, "." + extension)
            } else {
                media
            }
        }

        // Only the last path component is kept, so directories in the media path are dropped; the
        // ".media" suffix is what loadAttachments filters on.
        return File(attachmentsDir, "${File(mbr).name}.media")
    }

    fun loadAttachments(): List<Attachment> {
        val result = mutableListOf<Attachment>()
        // walk() recurses into subdirectories and also yields the directory itself, which the
        // extension check skips; each matching file is read fully and deserialized, and any read
        // failure propagates.
        attachmentsDir.walk().forEach {
            if (FileUtils2.getExtension(it.path) == "media") {
                result.add(SerializableBase.read(Attachment::class.java, ByteReader(FileUtils2.readBytes(it))))
            }
        }

        return result
    }

    /**
     * For "ELEV_05" the prefix is "ELEV_", 5 becomes 6 and is formatted by LabelFormatter after
     * the prefix; 99 or more returns null; a value of zero or less, or no underscore after the
     * first character, falls through to the fallback.
     */
    fun generateColumnName(input: String): String? {
        // try to append prefix slightly modified original column
        val index = input.indexOf("_")
        if (index > 0) {
            val prefix = input.substring(0, index + 1)
            val valueString = input.substring(index + 1)
            var valueInt = IntParser.parse(valueString)

            // check if we have certain size
            if (valueInt >= 99) {
                Logger4.w("generateNewColumnName($input), integer already too big!")
                return null
            } else if (valueInt > 0) {
                valueInt += 1
                return prefix + LabelFormatter.format(valueInt.toDouble(), 2, 0)
            }
        }

        // when all another fails, create basic column name
        var res = input
        // Names longer than 10 characters are cut to 8, so "VERYLONGNAME1" gives "VERYLONG_01"; a
        // name of exactly 10 characters keeps its full length.
        if (input.length > 10) {
            res = res.substring(0, 8)
        }
        return res + "_01"
    }

    data class ComputedStaticAttributes(
            val gnssQuality: String? = null,
            val gnssWorstQuality: String? = null,
            val gnssBestQuality: String? = null,
            val gnssNumOfSats: Int? = null,
            val gnssHdop: Double? = null,
            val gnssPdop: Double? = null,
            val gnssMaximalPdop: Double? = null,
            val gnssVdop: Double? = null,

            val accuracyHorMin: Double? = null,
            val accuracyHorMax: Double? = null,
            val accuracyHorAvg: Double? = null,

            val accuracyVerMin: Double? = null,
            val accuracyVerMax: Double? = null,
            val accuracyVerAvg: Double? = null,

            val projectName: String? = null,
            val layerName: String? = null
    )

    fun computeStaticAttributes(trackPoints: List<Location2>, projectName: String, layerName: String): ComputedStaticAttributes {
        /**
         * Even projectName and layerName stay null for an empty track.
         */
        if (trackPoints.isEmpty()) {
            return ComputedStaticAttributes()
        }

        var horMin: Double? = null
        var horMax: Double? = null
        var horAvg: Double? = null

        var verMin: Double? = null
        var verMax: Double? = null
        var verAvg: Double? = null

        // Accuracy
        if (AppSettings.isEnabled(R.bool.param_enable_attr_type_accuracy)) {
            trackPoints.filter { it.hasAccuracy() }.map { it.accuracy }.let {
                horMin = it.maxOrNull()?.toDouble()
                horMax = it.minOrNull()?.toDouble()
                // average() of an empty list is NaN in Kotlin, so the value is kept only when
                // NumberCheck.isValid accepts it.
                horAvg = it.average().takeIf { NumberCheck.isValid(it) }
            }

            trackPoints.filter { it.hasAccuracyAlt() }.map { it.accuracyAlt }.let {
                verMin = it.maxOrNull()?.toDouble()
                verMax = it.minOrNull()?.toDouble()
                verAvg = it.average().takeIf { NumberCheck.isValid(it) }
            }
        }

        // GNSS attributes
        var gnssQuality: String? = null

        var numOfSats: Int? = null
        var hdop: Double? = null
        var pdop: Double? = null
        var vdop: Double? = null

        var gnssWorstQuality: String? = null
        var gnssBestQuality: String? = null
        var gnssMaximalPdop: Double? = null

        val fixTypesOrdered = listOf(FixType.NO_FIX, FixType.FIX, FixType.DGPS_FIX, FixType.FLOAT_RTK, FixType.RKT)

        /**
         * The single-point and multi-point branches are mutually exclusive: one point yields its
         * own fix quality, satellites and DOP values, while several points yield only worst/best
         * quality and the maximal PDOP.
         */
        if (AppSettings.isEnabled(R.bool.param_enable_attr_type_gnss) && trackPoints.size == 1) {
            trackPoints.first().let { trackPoint ->
                gnssQuality = if (trackPoint.hasFixQuality()) FixType.fromCode(trackPoint.fixQuality).label else null
                numOfSats = if (trackPoint.hasSatellites()) trackPoint.satellites.toInt() else null
                hdop = if (trackPoint.hasDopH()) trackPoint.dopH.toDouble() else null
                pdop = if (trackPoint.hasDop()) trackPoint.dop.toDouble() else null
                vdop = if (trackPoint.hasDopV()) trackPoint.dopV.toDouble() else null
            }
        }

        if (AppSettings.isEnabled(R.bool.param_enable_attr_type_gnss) && trackPoints.size > 1) {
            trackPoints.filter { it.hasFixQuality() }.map {
                FixType.fromCode(it.fixQuality)
            }.filter {
                fixTypesOrdered.contains(it)
            }.let {
                // Rank is the position in fixTypesOrdered, so [FIX, DGPS_FIX, NO_FIX] gives worst
                // NO_FIX and best DGPS_FIX; an empty list leaves both null.
                gnssWorstQuality = it.minByOrNull { fixTypesOrdered.indexOf(it) }?.label
                gnssBestQuality = it.maxByOrNull { fixTypesOrdered.indexOf(it) }?.label
            }

            trackPoints.filter { it.hasDop() }.let {
                gnssMaximalPdop = it.maxOfOrNull { it.dop }?.toDouble()
            }
        }

        return ComputedStaticAttributes(
                gnssQuality = gnssQuality,
                gnssWorstQuality = gnssWorstQuality,
                gnssBestQuality = gnssBestQuality,
                gnssNumOfSats = numOfSats,
                gnssHdop = hdop,
                gnssPdop = pdop,
                gnssMaximalPdop = gnssMaximalPdop,
                gnssVdop = vdop,
                accuracyHorMin = horMin,
                accuracyHorMax = horMax,
                accuracyHorAvg = horAvg,
                accuracyVerMin = verMin,
                accuracyVerMax = verMax,
                accuracyVerAvg = verAvg,
                projectName = projectName,
                layerName = layerName
        )
    }

    fun geometryType(gt: Geometry?): GeometryType {
        // A null geometry throws IllegalArgumentException here; the first matching branch of the
        // when wins.
        require(gt != null) { "Invalid geometry" }
        return when (gt) {
            is GeometryPoint -> GeometryType.POINT
            is Envelope -> GeometryType.MULTIPOINT
            is LineStringGeometry -> GeometryType.LINESTRING
            is MultiLineStringGeometry -> GeometryType.MULTILINESTRING
            is GeometryContainer -> GeometryType.POLYGON
            is MultiPolygonGeometry -> GeometryType.MULTIPOLYGON
            else -> throw IllegalArgumentException("Unsupported geometry type: ${gt.type}, points:${gt.pointCount}, geoms:${gt.geometryCount}")
        }
    }

    fun geometryIcon(gt: Geometry?): Int {
        // Unsupported or null geometry throws in geometryType, so the default icon in iconFor is
        // not reached along this path.
        return iconFor(geometryType(gt))
    }

    /**
     * Single and multi variants share one icon; null or any other type gets the empty icon.
     */
    private fun iconFor(geometryType: GeometryType?): Int {
        if (geometryType != null) {
            when {
                geometryType === GeometryType.POINT || geometryType === GeometryType.MULTIPOINT -> {
                    return R.drawable.ic_geometry_point_edit
                }
                geometryType === GeometryType.LINESTRING || geometryType === GeometryType.MULTILINESTRING -> {
                    return R.drawable.ic_geometry_line_edit
                }
                geometryType === GeometryType.POLYGON || geometryType === GeometryType.MULTIPOLYGON -> {
                    return R.drawable.ic_geometry_polygon_edit
                }
            }
        }

        // Empty/Default/Unsupported
        return R.drawable.var_empty_48
    }

    /**
     * The caller owns the returned stream and must close it; a missing asset surfaces as
     * IOException.
     */
    @Throws(IOException::class)
    fun emptySpatialiteStream(): InputStream = AppContext.get().assets.open("gis/emptySpatialiteDb.zip")
}
