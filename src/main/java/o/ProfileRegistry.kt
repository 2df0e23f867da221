package o

/**
 * The stored track recording profiles.
 */
object ProfileRegistry {

    /** Key of a profile's name; every stored profile has one. */
    private val NAME_KEY = Regex("KEY_S_TRACK_REC_(\\d+)_PROF_NAME")

    /** All stored profiles by ID; the default profile (ID 0) when none is stored. */
    @JvmStatic
    fun loadProfiles(): List<TrackRecordProfile> {
        val ids = AppSettings.sharedPreferences.all.keys
            .mapNotNull { NAME_KEY.matchEntire(it)?.groupValues?.get(1)?.toIntOrNull() }
            .sorted()
        return (ids.ifEmpty { listOf(0) }).map { TrackRecordProfile(it) }
    }
}

/** Minimal distance (m) and time (s) between the points the profile records. */
fun TrackRecordProfile.description(): CharSequence = ResourceUtils.getString(
    com.dradenia.locus.core.R.string.track_rec_profile_values, minStepDist.toString(), minStepTime.toString())
