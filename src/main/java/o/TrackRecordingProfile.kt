package o

import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import com.dradenia.locus.core.R

/**
 * A track recording profile as the list of profiles shows it: its ID, name, recording values
 * (minimal distance and time between points) and icon, read from the values the profile stores
 * (the keys of [TrackRecordProfile]).
 */
class TrackRecordingProfile(private val profileId: Int) {

    fun id(): Int = profileId

    /** Activity type the profile records (its stored activity type, 0 for none). */
    fun typeId(): Int = AppSettings.getInt("KEY_I_TRACK_REC_${profileId}_ACTIVITY_TYPE", 0)

    /** Name of the profile, the default profile name when it has none stored. */
    fun title(): CharSequence =
        AppSettings.getString("KEY_S_TRACK_REC_${profileId}_PROF_NAME")
            ?: ResourceUtils.getString(R.string.my_profile)

    /** Same as [title]. */
    fun getName(): CharSequence = title()

    /** Minimal distance (m) and time (s) between recorded points. */
    fun description(): CharSequence {
        val dist = NumberParser.parseFloat(AppSettings.getString("KEY_S_TRACK_REC_${profileId}_MIN_STEP_DIST") ?: "25.0f")
        val time = NumberParser.parseInt(AppSettings.getString("KEY_S_TRACK_REC_${profileId}_MIN_STEP_TIME") ?: "5")
        return ResourceUtils.getString(R.string.track_rec_profile_values, dist.toString(), time.toString())
    }

    /** Icon of the profile: the track-record icon. */
    fun icon(): Bitmap =
        Drawables.toBitmap(ContextCompat.getDrawable(AppContext.context, R.drawable.ic_track_record)!!)
}
