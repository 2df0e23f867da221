package o

/**
 * Track recording: the profile new recordings use.
 */
object TrackRecording {

    /** Key of the ID of the active recording profile. */
    private const val KEY_ACTIVE_PROFILE = "KEY_I_TRACK_REC_ACTIVE_PROFILE"

    /** `true` while a track is being recorded. */
    @JvmStatic
    val enabled: Boolean
        get() = ActivityCallbacks.isRecording

    /** The profile recordings use now (the setting of [TrackRecordingProfilePreference]; the first one while none was chosen). */
    @JvmStatic
    fun current(): TrackRecordProfile =
            TrackRecordProfile(PrefsRegistry.trackRecordActiveProfile.valueAsInt())

    /** Makes the profile with [profileId] the one recordings use (stored when it differs). */
    @JvmStatic
    fun setActiveProfile(profileId: Int) {
        if (AppSettings.getString(KEY_ACTIVE_PROFILE) != profileId.toString()) {
            AppSettings.put(KEY_ACTIVE_PROFILE, profileId.toString())
        }
    }
}
