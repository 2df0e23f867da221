package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import com.dradenia.locus.core.R
import o.ActivityItem as Shortcut
import o.ActivityRegistry as ActivityTypes
import o.AppSettings as Settings
import o.AppSettings.getBool
import o.IconFactory as IconLoader
import o.ResourceUtils.getString
import o.TrackDefaults as DefaultLineStyle

/**
 * Class representing track recording profile.
 */
class TrackRecordProfile(val profileId: Int) {

    /** list of all possible keys for setting  */
    private val activityTypeKey = "KEY_I_TRACK_REC_${profileId}_ACTIVITY_TYPE"
    /**
     * Every key embeds profileId, so each profile keeps its own values. Any key added here must
     * also be removed in removeSettings.
     */
    val profileNameKey = "KEY_S_TRACK_REC_${profileId}_PROF_NAME"
    private val preferredFolderKey = "KEY_L_TRACK_REC_${profileId}_PROF_PREFERRED_FOLDER"
    private val autoSaveKey = "KEY_B_TRACK_REC_${profileId}_AUTO_SAVE"
    private val visibleAfterSaveKey = "KEY_B_TRACK_REC_${profileId}_VISIBLE_AFTER_SAVE"
    val minStepDistKey = "KEY_S_TRACK_REC_${profileId}_MIN_STEP_DIST"
    val minStepTimeKey = "KEY_S_TRACK_REC_${profileId}_MIN_STEP_TIME"
    val maxAccuracyKey = "KEY_S_TRACK_REC_${profileId}_MAX_ACCURACY"
    private val autoPauseKey = "KEY_B_TRACK_REC_${profileId}_AUTO_PAUSE"
    val movingOnlyKey = "KEY_B_TRACK_REC_${profileId}_MOVING_ONLY"
    val cellIdAlsoKey = "KEY_S_TRACK_REC_${profileId}_CELL_ID_ALSO"
    val conditionsKey = "KEY_S_TRACK_REC_${profileId}_CONDITIONS"
    val lineStyleKey = "KEY_S_TRACK_REC_${profileId}_LINE_STYLE"
    val limitPointsOnMapKey = "KEY_B_TRACK_REC_${profileId}_LIMIT_POINTS_ON_MAP"
    val limitPointsCountKey = "KEY_S_TRACK_REC_${profileId}_LIMIT_POINTS_COUNT"
    private val autoExportKey = "KEY_S_TRACK_REC_${profileId}_AUTO_EXPORT"
    private val hwDeviceAutostartKey = "KEY_S_TRACK_REC_${profileId}_HW_DEVICE_AUTOSTART"
    /**
     * Only the V2 key is read (see idList). The older key is still cleared in removeSettings.
     */
    private val hwDeviceAutostartV2Key = "KEY_S_TRACK_REC_${profileId}_HW_DEVICE_AUTOSTART_V2"
    private val liveTrackingAutostartKey =
        "KEY_S_TRACK_REC_${profileId}_LIVE_TRACKING_AUTOSTART"
    private val trainingEventAutostartKey =
        "KEY_S_TRACK_REC_${profileId}_TRAINING_EVENT_AUTOSTART"

    // ACTIVITY TYPE
    var activityType: Int = Settings.prefs().get(activityTypeKey, 0)
        set(value) {
            field = value
            // Setters write through to preferences at once, so the field and the stored value stay
            // equal.
            Settings.prefs().put(activityTypeKey, value)
        }

    // full NAME SETTING
    var name: String = Settings.prefs().get(profileNameKey, defaultName)
        get() {
            return field
        }
        set(value) {
            field = value
            Settings.prefs().put(profileNameKey, value)
        }

    // minimal distance between two consequent GPS points
    var minStepDist: Float = NumberParser.parseFloat(Settings.prefs().get(minStepDistKey, "25.0f"))
        get() {
            return field
        }
        set(minStepDist) {
            field = minStepDist
            // Stored as text and parsed back on load. For example, 25.0 is saved as "25.0".
            Settings.prefs().put(minStepDistKey, minStepDist.toString())
        }

    // minimal time between two consequent GPS points
    var minStepTime: Int = NumberParser.parseInt(Settings.prefs().get(minStepTimeKey, "5"))
        get() {
            return field
        }
        set(minStepTime) {
            field = minStepTime
            Settings.prefs().put(minStepTimeKey, minStepTime.toString())
        }

    // required accuracy to record point
    var maxAccuracy: Float = NumberParser.parseFloat(Settings.prefs().get(maxAccuracyKey, "100.0f"))
        get() {
            return field
        }
        set(maxAccuracy) {
            field = maxAccuracy
            Settings.prefs().put(maxAccuracyKey, maxAccuracy.toString())
        }

    // auto pause of recording
    @Suppress("unused")
    private val autoPause: Boolean = Settings.prefs().get(autoPauseKey, false)

    // whether moving-only recording should be enabled
    var movingOnly: Boolean = Settings.prefs().get(movingOnlyKey, false)
        get() {
            return field
        }
        set(movingOnly) {
            field = movingOnly
            Settings.prefs().put(movingOnlyKey, movingOnly)
        }

    // whether Cell ID is also recorded
    val cellIdAlso: Boolean = Settings.prefs().get(cellIdAlsoKey, false)

    // recording conditions
    val conditions: Int = NumberParser.parseInt(Settings.prefs().get(conditionsKey, "0"))

    // line style

    var lineStyle: GeoDataStyle =
        Settings.prefs().getBytes(lineStyleKey).takeIf { it.isNotEmpty() }?.let {
            // A missing or empty byte array falls back to DefaultLineStyle.
            GeoDataStyle().also { s -> s.read(it) }
        } ?: DefaultLineStyle.get()
        get() {
            return field
        }
        set(lineStyle) {
            field = lineStyle
            // Saved as serialized bytes so the initializer can restore it with read().
            Settings.prefs().put(lineStyleKey, lineStyle.getAsBytes())
        }

    // whether we should store only certain amount of points on map
    val limitPointsOnMap: Boolean = Settings.prefs().get(limitPointsOnMapKey, false)

    // maximal amount of point on map
    val limitPointsCount: Int = NumberParser.parseInt(Settings.prefs().get(limitPointsCountKey, "100"))

    // training event autostart
    @Suppress("unused")
    private val trainingEventAutostart: String = Settings.prefs().get(trainingEventAutostartKey, "-1")

    /**
     * Constructor for creation of profile with given type.
     * @param id profile ID
     * @param act activity type
     */
    constructor(id: Int, act: Int) : this(id) {
        // Both setters persist, so this constructor overwrites any values already stored for this
        // id.
        name = getString(ActivityTypes.byId(act).nameRes)
        activityType = act
    }

    /**
     * defaultName is resolved before the first instance's name initializer reads it.
     */
    companion object {

        // default profile name
        val defaultName: String = getString(R.string.my_profile)
    }

    fun idList(): LongArrayList? {
        // Reads the V2 autostart list, which may be null.
        return readLongList(Settings.prefs(), hwDeviceAutostartV2Key)
    }

    // preferred ID for storing folder
    fun preferredFolderId(): Long {
        // check if point/track database is allowed
        if (!getBool(R.bool.param_allow_point_track_db)) {
            // -1 means there is no usable folder. isRecordingAllowed relies on this.
            return -1
        }

        val folderId: Long = Settings.prefs().get(preferredFolderKey, -1L)
        // A stored folder id that no longer exists in the tracks database becomes -1, not a stale id.
        return folderId.takeIf { TrackDatabases.DATABASE.getFolderById(it) != null }
            ?: -1
    }

    // whether auto save is enabled
    private val autoSave: Boolean
        get() = Settings.prefs().get(autoSaveKey, false)

    /* PUBLIC INTERFACE */

    @get:DrawableRes
    val iconRes: Int
        get() {
            val shortcut: Shortcut = ActivityTypes.byId(activityType)
            // Activity types without a resource use the generic track-record icon.
            return if (0 == shortcut.iconRes) R.drawable.ic_track_record else shortcut.iconRes
        }

    /**
     * @return bitmap for current icon
     */
    val bitmap: Bitmap
        get() = IconLoader.load(iconRes)
            .size(IconSize.DEFAULT)
            .bitmap()

    /**
     * @return drawable for current icon
     */
    fun getDrawable(rightPadding: Boolean): Drawable {
        return if (!rightPadding) {
            bitmap.toDrawable()
        } else {
            val sourceBitmap: Bitmap = bitmap
            // padding size in pixels
            val padding = try {
                Class.forName("o.access\$300")
                    .getMethod("read", Float::class.javaPrimitiveType)
                    .invoke(null, 8f) as Float
            } catch (e: Throwable) {
                // Unwraps the reflection wrapper so callers see the exception thrown by the
                // invoked method itself.
                throw e.cause ?: e
            }.toInt()
            // The width grows by the padding and the height is kept. For example, a 48×48 icon
            // with padding 16 gives 64×48.
            val resultBitmap: Bitmap = Bitmap.createBitmap(
                sourceBitmap.width + padding, sourceBitmap.height,
                Bitmap.Config.ARGB_8888
            )
            val c = Canvas(resultBitmap)
            // Drawing at x = 0 leaves a transparent strip padding pixels wide after the
            // icon.
            c.drawBitmap(sourceBitmap, 0f, 0f, PaintStyles.bitmapPaint())
            resultBitmap.toDrawable()
        }
    }

    /**
     * Profile can be used for continual recording. This means, that all track auto save
     * settings are accessible and correctly set, so record can be started.
     *
     * @return `true` if recording is allowed
     */
    fun isRecordingAllowed(): Boolean {
        // Needs auto save enabled and a real folder. preferredFolderId returns -1 when the
        // point/track database is disabled or the folder is gone.
        return autoSave && preferredFolderId() >= 0
    }

    override fun toString(): String {
        // Calling this reads preferences and the tracks database, because of preferredFolderId and
        // autoSave.
        return "TrackRecordProfile [mId: " + profileId +
                ", mName: " + name +
                ", preferredFolderId: " + preferredFolderId() +
                ", mAutoSave: " + autoSave +
                ", mActivityType: " + activityType +
                ", mMinStepDist: " + minStepDist +
                ", mMinStepTime: " + minStepTime +
                ", mMaxAccuracy: " + maxAccuracy +
                ", mMovingOnly: " + movingOnly +
                ", recCellId: " + cellIdAlso +
                ", conditions: " + conditions +
                ", lineStyle: " + lineStyle +
                ", limitPointsOnMap: " + limitPointsOnMap +
                ", limitPointsCount: " + limitPointsCount + "]"
    }

    fun removeSettings() {
        // One editor applies all removals together. This instance's fields keep their old values
        // afterwards.
        val prefs = Settings.prefs().sharedPreferences.edit()
        prefs.remove(activityTypeKey)
        prefs.remove(profileNameKey)
        prefs.remove(preferredFolderKey)
        prefs.remove(autoSaveKey)
        prefs.remove(visibleAfterSaveKey)
        prefs.remove(minStepDistKey)
        prefs.remove(minStepTimeKey)
        prefs.remove(maxAccuracyKey)
        prefs.remove(autoPauseKey)
        prefs.remove(movingOnlyKey)
        prefs.remove(cellIdAlsoKey)
        prefs.remove(conditionsKey)
        prefs.remove(limitPointsOnMapKey)
        prefs.remove(limitPointsCountKey)
        prefs.remove(lineStyleKey)
        prefs.remove(autoExportKey)
        prefs.remove(hwDeviceAutostartKey)
        prefs.remove(hwDeviceAutostartV2Key)
        prefs.remove(liveTrackingAutostartKey)
        prefs.remove(trainingEventAutostartKey)
        // apply() writes asynchronously, so a read right after may still see old values.
        prefs.apply()
    }
}
