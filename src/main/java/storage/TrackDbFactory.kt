/*
 * Converts track points, tracks and detailed tracks between Android Cursor rows and ContentValues,
 * in both directions. Reads use column-index holders (TrackPointColumns, TrackColumns) or look up
 * indexes by name, and skip a column that is absent (index -1) or NULL so the target keeps its
 * default. Writes usually put an explicit NULL for an unset optional value. Extra data is sent
 * through TrackCipher when the entry is read-only, so rw_mode must be read before the extra_data
 * blob. trackToValues stores a track's first point in the track's own row, and it must set "time"
 * before calling putTrackPointValues so that the point's time is not written.
 */
package storage
import o.StringUtils

import android.content.ContentValues
import android.database.Cursor
import com.dradenia.android.library.dbPointsTracks.utils.DecryptProblemException
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import app.Logger4

/**
 * Helper class for creating database and app specific instances.
 */
object TrackDbFactory {

    // PUBLIC API

    fun readTrackPoint(c: Cursor, columns: TrackPointColumns): TrackPoint {
        // Builds a point from the cursor's current row. Each optional column is skipped when its
        // index is negative (not in the projection) or its value is NULL, so the TrackPoint keeps
        // its default for that field.
        val tp = TrackPoint()

        if (!(columns.id < 0 || c.isNull(columns.id))) {
            tp.id = c.getLong(columns.id)
        }
        if (!(columns.provider < 0 || c.isNull(columns.provider))) {
            tp.provider = c.getString(columns.provider)
        }
        // Longitude and latitude are only checked for NULL because TrackPointColumns resolves them
        // with getColumnIndexOrThrow, so their indexes are never negative.
        if (!c.isNull(columns.longitude)) {
            tp.longitude = c.getDouble(columns.longitude)
        }
        if (!c.isNull(columns.latitude)) {
            tp.latitude = c.getDouble(columns.latitude)
        }
        if (!(columns.time < 0 || c.isNull(columns.time))) {
            tp.time = c.getLong(columns.time)
        }
        if (!(columns.elevation < 0 || c.isNull(columns.elevation))) {
            tp.elevation = c.getDouble(columns.elevation)
        }
        if (!(columns.speed < 0 || c.isNull(columns.speed))) {
            tp.speed = c.getFloat(columns.speed)
        }
        if (!(columns.bearing < 0 || c.isNull(columns.bearing))) {
            tp.bearing = c.getFloat(columns.bearing)
        }
        if (!(columns.accuracy < 0 || c.isNull(columns.accuracy))) {
            tp.accuracy = c.getFloat(columns.accuracy)
        }
        if (!(columns.sensorHeartRate < 0 || c.isNull(columns.sensorHeartRate))) {
            // The value is read as Int and narrowed with toShort, so anything outside the Short
            // range wraps: for example 40000 becomes -25536.
            tp.sensorHeartRate = c.getInt(columns.sensorHeartRate).toShort()
        }
        if (!(columns.sensorCadence < 0 || c.isNull(columns.sensorCadence))) {
            tp.sensorCadence = c.getInt(columns.sensorCadence).toShort()
        }
        if (!(columns.sensorSpeed < 0 || c.isNull(columns.sensorSpeed))) {
            tp.sensorSpeed = c.getFloat(columns.sensorSpeed)
        }
        if (!(columns.sensorPower < 0 || c.isNull(columns.sensorPower))) {
            tp.sensorPower = c.getFloat(columns.sensorPower)
        }
        if (!(columns.sensorStrides < 0 || c.isNull(columns.sensorStrides))) {
            tp.sensorStrides = c.getInt(columns.sensorStrides)
        }
        if (!(columns.sensorTemperature < 0 || c.isNull(columns.sensorTemperature))) {
            tp.sensorTemperature = c.getFloat(columns.sensorTemperature)
        }

        // return result
        return tp
    }

    /**
     * The _id is written only when positive, so a point with id 0 leaves the key out. It is
     * followed by the full value set, including provider and sensor columns.
     */
    fun trackPointToValues(tp: TrackPoint): ContentValues {
        val cv = ContentValues()
        if (tp.id > 0) {
            cv.put("_id", tp.id)
        }
        putTrackPointValues(cv, tp, false)

        // return result
        return cv
    }

    /**
     * Fill building track point values.
     */
    private fun putTrackPointValues(cv: ContentValues, tp: TrackPoint, skipProvider: Boolean) {
        // When skipProvider is true (the track-row mode used by trackToValues), the provider
        // column and every sensor column are left out.
        if (!skipProvider) {
            cv.put("provider", tp.provider)
        }

        // fill track point coordinates
        cv.put("longitude", tp.longitude)
        cv.put("latitude", tp.latitude)

        // fill other values
        if (!cv.containsKey("time")) {
            cv.put("time", tp.time)
        }
        // Each value is chosen by its has* flag. A missing value becomes an explicit NULL, so an
        // update clears the stored value instead of keeping it.
        if (tp.hasElevation) {
            cv.put("elevation", tp.elevation)
        } else {
            cv.putNull("elevation")
        }
        if (tp.hasSpeed) {
            cv.put("speed", tp.speed)
        } else {
            cv.putNull("speed")
        }
        if (tp.hasBearing) {
            cv.put("bearing", tp.bearing)
        } else {
            cv.putNull("bearing")
        }
        if (tp.hasAccuracy) {
            cv.put("accuracy", tp.accuracy)
        } else {
            cv.putNull("accuracy")
        }
        // In track-row mode, stop here so that no sensor columns reach the track row.
        if (skipProvider) {
            return
        }

        // sensor values
        if (tp.hasSensorHeartRate) {
            cv.put("sensor_heart_rate", tp.sensorHeartRate)
        } else {
            cv.putNull("sensor_heart_rate")
        }
        if (tp.hasSensorCadence) {
            cv.put("sensor_cadence", tp.sensorCadence)
        } else {
            cv.putNull("sensor_cadence")
        }
        if (tp.hasSensorSpeed) {
            cv.put("sensor_speed", tp.sensorSpeed)
        } else {
            cv.putNull("sensor_speed")
        }
        if (tp.hasSensorPower) {
            cv.put("sensor_power", tp.sensorPower)
        } else {
            cv.putNull("sensor_power")
        }
        if (tp.hasSensorStrides) {
            cv.put("sensor_strides", tp.sensorStrides)
        } else {
            cv.putNull("sensor_strides")
        }
        if (tp.hasSensorTemperature) {
            cv.put("sensor_temperature", tp.sensorTemperature)
        } else {
            cv.putNull("sensor_temperature")
        }
    }

    /**
     * Builds both column holders on every call. For many rows, building them once and calling
     * readTrackWithColumns avoids repeated lookups. Construction throws if _id, rw_mode, name,
     * longitude or latitude is missing.
     */
    fun readTrack(c: Cursor): Track {
        val columns = TrackColumns(c)

        // create tracks from cursor objects
        return readTrackWithColumns(c, columns, TrackPointColumns(c))
    }

    /**
     * Reads the track's own columns and then its first point from the same row, using holders
     * built by the caller for this cursor.
     */
    fun readTrackWithColumns(c: Cursor, columns: TrackColumns, pointColumns: TrackPointColumns): Track {
        val t = Track()

        if (!(columns.id < 0 || c.isNull(columns.id))) {
            t.id = c.getLong(columns.id)
        }
        // The read-only flag must be set before readOptionalBlob, because that flag decides
        // whether the blob is decrypted. Only the exact string "READ_ONLY" gives true. Any other
        // non-null value gives false.
        if (!(columns.readOnly < 0 || c.isNull(columns.readOnly))) {
            t.isReadOnly = c.getString(columns.readOnly) == "READ_ONLY"
        }
        if (!(columns.name < 0 || c.isNull(columns.name))) {
            // The non-null assertion is backed by the isNull check just before it.
            t.name = c.getString(columns.name)!!
        }
        // A missing or NULL creation time becomes 0. trackToValues later replaces 0 with the first
        // point's time.
        if (!(columns.timeCreated < 0 || c.isNull(columns.timeCreated))) {
            t.timeCreated = c.getLong(columns.timeCreated)
        } else {
            t.timeCreated = 0
        }
        if (!(columns.time < 0 || c.isNull(columns.time))) {
            t.timeUpdated = c.getLong(columns.time)
        }
        readOptionalBlob(c, t, columns.extraData)
        if (columns.gc >= 0 && !c.isNull(columns.gc)) {
            t.gc = c.getBlob(columns.gc)
        }
        // If decodeGcSimpleData returns null, eventData keeps whatever value the Track already
        // had.
        if (columns.gcSimple >= 0 && !c.isNull(columns.gcSimple)) {
            val gcData = decodeGcSimpleData(c.getBlob(columns.gcSimple))
            if (gcData != null) {
                t.eventData = gcData
            }
        }

        // read first track point (regardless if that exists)
        val tp = readTrackPoint(c, pointColumns)
        // The point's id is cleared because TrackPointColumns picks up the same "_id" column.
        // Without this the embedded point would carry the track's id.
        tp.id = 0
        t.trackPoint = tp

        // read icon data
        val icon = if (columns.extraIcon >= 0) c.getString(columns.extraIcon) else null
        val style = if (columns.extraStyle >= 0) c.getBlob(columns.extraStyle) else null
        t.setIcon(icon, style)

        // check privacy
        if (columns.privacy >= 0 && !c.isNull(columns.privacy)) {
            val value = c.getString(columns.privacy)
            t.privacy = EntryBuilder.Privacy.values().firstOrNull { it.name == value }
                ?: t.privacy
        }

        // return result
        return t
    }

    /**
     * Returns null for a null or empty array without parsing. Any exception from read is logged at
     * error level, when the default category allows that level, and also yields null, so a corrupt
     * blob does not abort reading the track.
     */
    fun decodeGcSimpleData(data: ByteArray?): GcSimpleData? {
        if (data == null || data.isEmpty()) {
            return null
        }
        try {
            val result = GcSimpleData()
            result.read(data)
            return result
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "createGcSimpleData($data)")
            }
            return null
        }
    }

    /**
     * Unlike trackPointToValues, here an id of 0 is also written, because the check is >= 0.
     */
    fun trackToValues(t: Track, parentId: Long, iconName: String?, iconElement: String?): ContentValues {
        val cv = ContentValues()

        // track ID
        if (t.id >= 0) {
            cv.put("_id", t.id)
        }

        // general data
        cv.put("parent_id", parentId)
        if (t.isReadOnly) {
            cv.put("rw_mode", "READ_ONLY")
        } else {
            cv.putNull("rw_mode")
        }
        cv.put("name", t.name)
        // Stores the display form from trackDisplayName: the event name if present, with
        // apostrophes removed.
        cv.put("name_testing", trackDisplayName(t))
        // A creation time of 0 falls back to the first point's time. For example 0 and 1000 store
        // 1000, while 0 and 0 store 0.
        var timeCreated = t.timeCreated
        if (timeCreated == 0L && t.trackPoint.time > 0) {
            timeCreated = t.trackPoint.time
        }
        cv.put("time_created", timeCreated)
        // This must come before putTrackPointValues, whose containsKey check then keeps the
        // point's time out of this column.
        cv.put("time", t.timeUpdated)

        // icon handling
        putTrackIcon(cv, t, iconName, iconElement)

        // extra data
        putEntryBlob(t, cv, "extra_data")
        // GC data
        putGcSimple(cv, t)

        // first track point
        putTrackPointValues(cv, t.trackPoint, true)

        // privacy
        cv.put("privacy", t.privacy.name)

        // return result
        return cv
    }

    /**
     * Produces only the icon columns, passing this method's parentId and iconName straight
     * through, and it also updates t's icon name.
     */
    fun buildTrackValues(t: Track, parentId: String, iconName: String): ContentValues {
        val result = ContentValues()
        putTrackIcon(result, t, parentId, iconName)
        return result
    }

    /**
     * Chooses extra_icon by one of three branches. With eventData, it uses TrackIcon.forTrack, or
     * null if that finds none. Without parentId, it uses the track's own icon name with a "db:"
     * prefix stripped. Otherwise it uses parentId. A name equal to iconName is stored as NULL.
     * extra_style is then cleared and refilled only when needStyle is set. Finally t's icon name
     * is synced to the stored extra_icon.
     */
    private fun putTrackIcon(cv: ContentValues, t: Track, parentId: String?, iconName: String?) {
        // prepare variables
        var needStyle = false
        val style = t.style
        if (t.eventData != null) {
            // resolve event icon
            val ti = TrackIcon.forTrack(t)
            cv.put("extra_icon", ti?.name)
        } else if (parentId.isNullOrEmpty()) {
            // check if style is not defined
            val uid = t.iconName
            // A track with no icon name of its own needs a style instead.
            if (!uid.isNullOrEmpty()) {
                // check if we don't have default element
                val uidLegacy = if (uid.startsWith("db:")) {
                    uid.substring(3)
                } else {
                    uid
                }
                // For example, with iconName "x", both "db:x" and "x" store NULL, while "db:y"
                // stores "y".
                if (uidLegacy == iconName) {
                    // use default element
                    cv.putNull("extra_icon")
                } else {
                    // store also element code
                    cv.put("extra_icon", uidLegacy)
                    // check resolving
                    if (AttributeUtil.resolve(uidLegacy) == null) {
                        // An icon name that AttributeUtil cannot resolve is kept, but a style is
                        // also stored.
                        needStyle = true
                    }
                }
            } else {
                needStyle = true
            }
        } else {
            // use parent one
            if (parentId == iconName) {
                // A parent value equal to iconName is stored as NULL instead of the name.
                cv.putNull("extra_icon")
            } else {
                cv.put("extra_icon", parentId)
            }
        }

        // remove style
        cv.putNull("extra_style")

        // add style if needed
        if (needStyle) {
            // The do-while(false) acts as a breakable block. A style is written only when a
            // background exists, its name is non-empty and the style's colorName differs from
            // iconName.
            do {
                if (style?.background == null) {
                    break
                }
                val hasStyle = style.pattern != null || t.styleOverride != null
                val uid = style.background?.name
                if (!(uid.isNullOrEmpty() || style.colorName == iconName)) {
                    // A plain background (type -1, opacity 0.0, no pattern, no override) that
                    // BackgroundValidator accepts is stored by name in extra_icon instead of as a
                    // style blob.
                    if (!hasStyle && style.background?.type == -1
                        && style.background?.opacity == 0.0
                    ) {
                        if (t.style?.background?.let { BackgroundValidator.isValid(it) } == true) {
                            cv.put("extra_icon", uid)
                            cv.putNull("extra_style")
                            break
                        }
                    }
                    do {
                        // raw style usage
                        val raw = t.styleData
                        // Raw style data of 2 bytes or fewer is not stored. In that case
                        // extra_style stays NULL and extra_icon keeps its earlier value.
                        if (raw == null || raw.size <= 2) {
                            break
                        }
                        cv.putNull("extra_icon")
                        cv.put("extra_style", raw)
                    } while (false)
                }
            } while (false)
        }

        // ContentValues.get returns null both for a missing key and for an explicit NULL, so
        // either case resets the icon name.
        val reProcessIcon = cv.get("extra_icon")
        if (reProcessIcon != null) {
            t.setIconName(cv.getAsString("extra_icon"))
        } else {
            t.resetIconName()
        }
    }

    /**
     * Writes nothing without eventData, or when the gc array is null or at most 1 byte long. In
     * that case neither key is put, so an update leaves the stored columns as they were.
     * extra_gc_simple is only ever written together with extra_gc.
     */
    private fun putGcSimple(cv: ContentValues, t: Track) {
        if (t.eventData == null) return
        val ed = t.eventData!!
        TrackLogger.log(ed.timestamp)

        // extract gc data
        var gc = t.gc
        if (gc != null && gc.size <= 1) {
            gc = null
        }
        if (gc == null) {
            return
        }

        cv.put("extra_gc_simple", GcSimpleData.encode(t.eventData))
        cv.put("extra_gc", gc)
    }

    /**
     * Get Track name for database storage, with all "'" characters removed.
     */
    fun trackDisplayName(t: Track): String {
        // Prefers the event's name when StringUtils.hasText accepts it, otherwise the track name.
        // Apostrophes are removed, so "Hill's loop" becomes "Hills loop", and a null name gives
        // "".
        val name1 = if (t.eventData != null) t.eventData!!.name else null
        val name = if (!StringUtils.hasText(name1)) t.name else name1
        return if (name != null) Regex("'").replace(name, "") else ""
    }

    /**
     * Reads a Track2 by name lookups. Most columns are required, and getColumnIndexOrThrow throws
     * if one is missing. extra_data, privacy and the separate statistics columns are optional.
     * timeCreated starts at 0 so the start_time fallback below can tell it was not set.
     */
    fun readTrackDetails(c: Cursor): Track2 {
        val t = Track2()
        t.timeCreated = 0
        val idIndex = c.getColumnIndexOrThrow("_id")
        if (!c.isNull(idIndex)) {
            t.id = c.getLong(idIndex)
        }
        val readOnlyIndex = c.getColumnIndexOrThrow("rw_mode")
        // Read before readOptionalBlob, which uses this flag to decide on decryption.
        if (!c.isNull(readOnlyIndex)) {
            t.isReadOnly = c.getString(readOnlyIndex) == "READ_ONLY"
        }
        val nameIndex = c.getColumnIndexOrThrow("name")
        if (!c.isNull(nameIndex)) {
            t.name = c.getString(nameIndex)!!
        }
        val timeCreatedIndex = c.getColumnIndexOrThrow("time_created")
        if (!c.isNull(timeCreatedIndex)) {
            t.timeCreated = c.getLong(timeCreatedIndex)
        }
        val timeUpdatedIndex = c.getColumnIndexOrThrow("time_updated")
        if (!c.isNull(timeUpdatedIndex)) {
            t.timeUpdated = c.getLong(timeUpdatedIndex)
        }
        val activityTypeIndex = c.getColumnIndexOrThrow("activity_type")
        if (!c.isNull(activityTypeIndex)) {
            t.activityType = c.getInt(activityTypeIndex)
        }
        val extraDataIndex = c.getColumnIndex("extra_data")
        readOptionalBlob(c, t, extraDataIndex)
        val extraStyleIndex = c.getColumnIndexOrThrow("extra_style")
        if (!c.isNull(extraStyleIndex)) {
            t.extraStyle = c.getBlob(extraStyleIndex)
        }
        val useCategoryStyleIndex = c.getColumnIndexOrThrow("use_category_style")
        if (!c.isNull(useCategoryStyleIndex)) {
            t.setUseCategoryStyle(c.getInt(useCategoryStyleIndex) == 1)
        }
        // Replaces the point list and throws DecryptProblemException when the trackpoints blob
        // cannot be decrypted.
        readTrackPoints(c, t)
        val breaksIndex = c.getColumnIndexOrThrow("breaks")
        if (!c.isNull(breaksIndex)) {
            t.breaks = c.getBlob(breaksIndex)
        }
        val storeItemIdIndex = c.getColumnIndexOrThrow("store_item_id")
        if (!c.isNull(storeItemIdIndex)) {
            t.storeItemId = c.getLong(storeItemIdIndex)
        }
        val storeVersionIdIndex = c.getColumnIndexOrThrow("store_version_id")
        if (!c.isNull(storeVersionIdIndex)) {
            t.storeVersionId = c.getLong(storeVersionIdIndex)
        }
        val privacyIndex = c.getColumnIndex("privacy")
        if (privacyIndex >= 0 && !c.isNull(privacyIndex)) {
            val value = c.getString(privacyIndex)
            t.privacy = EntryBuilder.Privacy.values().firstOrNull { it.name == value }
                ?: t.privacy
        }
        val statisticsIndex = c.getColumnIndexOrThrow("statistics")
        // The statistics blob takes priority. Only when it is NULL are the statistics rebuilt from
        // the separate optional columns.
        if (!c.isNull(statisticsIndex)) {
            t.loadStatistics(c.getBlob(statisticsIndex))
        } else {
            val stats = t.statistics
            val numPointsIndex = c.getColumnIndex("num_points")
            if (numPointsIndex >= 0 && !c.isNull(numPointsIndex)) {
                stats.numPoints = c.getInt(numPointsIndex)
            }
            val startTimeIndex = c.getColumnIndex("start_time")
            if (startTimeIndex >= 0 && !c.isNull(startTimeIndex)) {
                stats.startTime = c.getLong(startTimeIndex)
                // The creation time is pulled back to the start time when it is unset or later.
                // For example, 5000 with a start of 4000 becomes 4000. A start time of 0 changes
                // nothing.
                if (t.statistics.startTime > 0L
                    && (t.timeCreated == 0L
                            || t.timeCreated > t.statistics.startTime)
                ) {
                    t.timeCreated = t.statistics.startTime
                }
            }
            val stopTimeIndex = c.getColumnIndex("stop_time")
            if (stopTimeIndex >= 0 && !c.isNull(stopTimeIndex)) {
                stats.stopTime = c.getLong(stopTimeIndex)
            }
            val totalLengthIndex = c.getColumnIndex("total_length")
            if (totalLengthIndex >= 0 && !c.isNull(totalLengthIndex)) {
                stats.totalLength = c.getFloat(totalLengthIndex)
            }
            val totalLengthMoveIndex = c.getColumnIndex("total_length_move")
            if (totalLengthMoveIndex >= 0 && !c.isNull(totalLengthMoveIndex)) {
                stats.totalLengthMove = c.getFloat(totalLengthMoveIndex)
            }
            val totalTimeIndex = c.getColumnIndex("total_time")
            if (totalTimeIndex >= 0 && !c.isNull(totalTimeIndex)) {
                stats.totalTime = c.getLong(totalTimeIndex)
            }
            val totalTimeMoveIndex = c.getColumnIndex("total_time_move")
            if (totalTimeMoveIndex >= 0 && !c.isNull(totalTimeMoveIndex)) {
                stats.totalTimeMove = c.getLong(totalTimeMoveIndex)
            }
            val speedMaxIndex = c.getColumnIndex("speed_max")
            if (speedMaxIndex >= 0 && !c.isNull(speedMaxIndex)) {
                stats.speedMax = c.getFloat(speedMaxIndex)
            }
            val altitudeMinIndex = c.getColumnIndex("altitude_min")
            if (altitudeMinIndex >= 0 && !c.isNull(altitudeMinIndex)) {
                stats.altitudeMin = c.getFloat(altitudeMinIndex)
            }
            val altitudeMaxIndex = c.getColumnIndex("altitude_max")
            if (altitudeMaxIndex >= 0 && !c.isNull(altitudeMaxIndex)) {
                stats.altitudeMax = c.getFloat(altitudeMaxIndex)
            }
            val eleNeutralDistanceIndex = c.getColumnIndex("ele_neutral_distance")
            if (eleNeutralDistanceIndex >= 0 && !c.isNull(eleNeutralDistanceIndex)) {
                stats.eleNeutralDistance = c.getFloat(eleNeutralDistanceIndex)
            }
            val eleNeutralHeightIndex = c.getColumnIndex("ele_neutral_height")
            if (eleNeutralHeightIndex >= 0 && !c.isNull(eleNeutralHeightIndex)) {
                stats.eleNeutralHeight = c.getFloat(eleNeutralHeightIndex)
            }
            val elePositiveDistanceIndex = c.getColumnIndex("ele_positive_distance")
            if (elePositiveDistanceIndex >= 0 && !c.isNull(elePositiveDistanceIndex)) {
                stats.elePositiveDistance = c.getFloat(elePositiveDistanceIndex)
            }
            val elePositiveHeightIndex = c.getColumnIndex("ele_positive_height")
            if (elePositiveHeightIndex >= 0 && !c.isNull(elePositiveHeightIndex)) {
                stats.elePositiveHeight = c.getFloat(elePositiveHeightIndex)
            }
            val eleNegativeDistanceIndex = c.getColumnIndex("ele_negative_distance")
            if (eleNegativeDistanceIndex >= 0 && !c.isNull(eleNegativeDistanceIndex)) {
                stats.eleNegativeDistance = c.getFloat(eleNegativeDistanceIndex)
            }
            val eleNegativeHeightIndex = c.getColumnIndex("ele_negative_height")
            if (eleNegativeHeightIndex >= 0 && !c.isNull(eleNegativeHeightIndex)) {
                stats.eleNegativeHeight = c.getFloat(eleNegativeHeightIndex)
            }
        }

        return t
    }

    /**
     * Mutates t before building the values. Tracks with points are prepared and indexed, and a
     * missing style is replaced by a default. The creation time falls back to
     * statistics.startTime, and a result of 0 or less is stored as NULL.
     */
    fun trackDetailsToValues(t: Track2, parentId: Long): ContentValues {
        // prepare trackpoints and index
        if (t.trackPointsCount > 0) {
            TrackPreparer.prepare(t)
            TrackIndexer.index(t)
        }

        // create values
        val cv = ContentValues()
        if (t.id > 0) {
            cv.put("_id", t.id)
        }
        cv.put("parent_id", parentId)
        if (t.isReadOnly) {
            cv.put("rw_mode", "READ_ONLY")
        } else {
            cv.putNull("rw_mode")
        }
        cv.put("name", t.name)
        // update timestamps
        val timeCreated = if (t.timeCreated == 0L) {
            t.statistics.startTime
        } else {
            t.timeCreated
        }
        if (timeCreated > 0L) {
            cv.put("time_created", timeCreated)
        } else {
            cv.putNull("time_created")
        }
        cv.put("time_updated", t.timeUpdated)
        cv.put("activity_type", t.activityType)
        cv.put("statistics", t.statistics.asBytes)
        putEntryBlob(t, cv, "extra_data")
        // The default style is assigned to t itself before styleData is read below.
        if (t.style == null) {
            t.style = DefaultStyles.create()
        }
        run {
            val raw = t.styleData
            // Style data of 2 bytes or fewer leaves extra_style out of the map entirely, not even
            // as NULL.
            if (raw != null && raw.size > 2) {
                cv.put("extra_style", raw)
            }
        }
        cv.put("use_category_style", if (t.getUseCategoryStyle()) 1 else 0)
        // Adds the encrypted point list only for read-only tracks. Otherwise the key is absent and
        // an update keeps the stored points.
        putTrackPoints(t, cv)
        val breaks = t.breaks
        if (breaks.isNotEmpty()) {
            cv.put("breaks", breaks)
        } else {
            cv.putNull("breaks")
        }
        // The two store ids are written or cleared together, decided by storeItemId alone.
        if (t.storeItemId >= 0) {
            cv.put("store_item_id", t.storeItemId)
            cv.put("store_version_id", t.storeVersionId)
        } else {
            cv.putNull("store_item_id")
            cv.putNull("store_version_id")
        }
        cv.put("privacy", t.privacy.name)

        // return result
        return cv
    }

    // TRACK SEGMENTS

    fun readSegment(c: Cursor, indexReadOnly: Int, indexDataBlob: Int): ExtraData {
        // A NULL rw_mode leaves the builder's default read-only flag. That flag is set before the
        // blob is read, because it decides decryption.
        val builder = TrackSegmentBuilder()
        val entryReadOnly = c.getString(indexReadOnly)
        if (entryReadOnly != null) {
            builder.isReadOnly = entryReadOnly == "READ_ONLY"
        }
        readOptionalBlob(c, builder, indexDataBlob)
        return builder.build()
    }

    // PRIVATE METHODS

    /**
     * Read optional BLOB data from provided parameters.
     */
    private fun readOptionalBlob(c: Cursor, b: EntryBuilder, indexBlob: Int) {
        // Takes the plain blob when the entry is not read-only, and decrypts it when it is. A
        // missing column, a NULL value or a null result from decrypt all end in setSegment(null).
        // The builder's isReadOnly must already be set.
        if (indexBlob >= 0 && !c.isNull(indexBlob)) {
            if (!b.isReadOnly) {
                // read clear data
                b.setExtraData(c.getBlob(indexBlob))
                return
            } else {
                // read encrypted data
                val dec = TrackCipher.decrypt(c.getBlob(indexBlob))
                if (dec != null) {
                    b.setExtraData(dec)
                    return
                }
            }
        }

        // nothing to read or problem with read
        b.setSegment(null)
    }

    /**
     * Put blob data to provided content values according to entry builder
     * parameters.
     */
    private fun putEntryBlob(
        b: EntryBuilder, cv: ContentValues,
        colName: String
    ) {
        // A null or 1-byte array is stored as NULL. Otherwise the data is encrypted for read-only
        // entries and stored as-is for the rest, mirroring readOptionalBlob.
        val data = b.getExtraData()
        if (data == null || data.size <= 1) {
            // nothing to store
            cv.putNull(colName)
            return
        }

        // prepare final data to store
        if (b.isReadOnly) {
            cv.put(colName, TrackCipher.encrypt(data))
        } else {
            cv.put(colName, data)
        }
    }

    /**
     * The list is cleared first, so a missing column or an unknown format leaves it empty.
     */
    private fun readTrackPoints(c: Cursor, t: Track2) {
        t.trackPoints.clear()

        // get data
        val columnIndex = c.getColumnIndex("trackpoints")
        if (columnIndex < 0 || c.isNull(columnIndex)) {
            // nothing to read, return
            return
        }

        // get clear trackpoints data
        val rawData = TrackCipher.decrypt(c.getBlob(columnIndex))
        if (rawData == null) {
            throw DecryptProblemException(
                "Unable to decrypt trackpoints, " +
                        "probably invalid user")
        }

        // read track points
        val input = ProtoInput(rawData)

        // step I, check version
        val version = input.readInt()
        // Version 1 layout: an Int count, then for each point the longitude and latitude as
        // doubles and the elevation as a float. Only version 1 is read. Any other version logs at
        // debug level and returns.
        when (version) {
            1 -> {
                // simple version
                val size = input.readInt()
                for (i in 0 until size) {
                    val tp = TrackPoint()
                    tp.longitude = input.readDouble()
                    tp.latitude = input.readDouble()
                    // Elevation is stored as a float, so the double value read back carries only
                    // float precision.
                    tp.elevation = input.readFloat().toDouble()
                    t.trackPoints.add(tp)
                }
            }

            else -> {
                // we got unknown format!!
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null),
                        "readTrackpoints($c, $t), trackpoints version" +
                                " not supported")
                }
                return
            }
        }
    }

    /**
     * Writes the version-1 layout that readTrackPoints expects. The count comes from
     * trackPointsCount and must match the number of points iterated, or reading will misparse.
     */
    private fun putTrackPoints(t: Track2, cv: ContentValues) {
        // we don't support store of non-encrypted trackpoints
        if (!t.isReadOnly) {
            return
        }

        // transform track points into bytes
        val out = ProtoOutput()
        out.writeInt(1)
        out.writeInt(t.trackPointsCount)
        for (tp in t.trackPoints) {
            out.writeDouble(tp.longitude)
            out.writeDouble(tp.latitude)
            out.writeFloat(tp.elevation.toFloat())
        }

        // get result
        val raw = out.toByteArray()

        // finally encrypt data
        cv.put("trackpoints", TrackCipher.encrypt(raw))
    }

    /**
     * Holds column indexes for one cursor, where getColumnIndex gives -1 for an absent column.
     * Longitude and latitude are required and throw if missing. A holder is only valid for cursors
     * with the same projection.
     */
    class TrackPointColumns(c: Cursor) {
        val id = c.getColumnIndex("_id")
        val provider = c.getColumnIndex("provider")
        val longitude = c.getColumnIndexOrThrow("longitude")
        val latitude = c.getColumnIndexOrThrow("latitude")
        val time = c.getColumnIndex("time")
        val elevation = c.getColumnIndex("elevation")
        val speed = c.getColumnIndex("speed")
        val bearing = c.getColumnIndex("bearing")
        val accuracy = c.getColumnIndex("accuracy")
        val sensorHeartRate =
            c.getColumnIndex("sensor_heart_rate")
        val sensorCadence =
            c.getColumnIndex("sensor_cadence")
        val sensorSpeed =
            c.getColumnIndex("sensor_speed")
        val sensorPower =
            c.getColumnIndex("sensor_power")
        val sensorStrides =
            c.getColumnIndex("sensor_strides")
        val sensorTemperature =
            c.getColumnIndex("sensor_temperature")
    }

    /**
     * _id, rw_mode and name are required and throw if missing. The rest may be -1 and are then
     * skipped by readTrackWithColumns.
     */
    class TrackColumns(c: Cursor) {
        val id: Int = c.getColumnIndexOrThrow("_id")
        val readOnly: Int = c.getColumnIndexOrThrow("rw_mode")
        val name = c.getColumnIndexOrThrow("name")
        val timeCreated = c.getColumnIndex("time_created")
        val time = c.getColumnIndex("time")
        val extraIcon = c.getColumnIndex("extra_icon")
        val extraStyle = c.getColumnIndex("extra_style")
        val extraData = c.getColumnIndex("extra_data")
        val gc = c.getColumnIndex("extra_gc")
        val gcSimple = c.getColumnIndex("extra_gc_simple")
        val privacy = c.getColumnIndex("privacy")
    }
}
