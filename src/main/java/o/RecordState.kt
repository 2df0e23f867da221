package o

/**
 * State of the track recording as requests from other apps check it.
 */
object RecordState {

    /** True while a recording runs or is paused. */
    val isRunning: Boolean
        get() = TrackRecLayoutHelper.isActive

    /** True while the recording is paused. */
    val isPaused: Boolean
        get() = TrackRecLayoutHelper.state == TrackRecLayoutHelper.RecState.PAUSED

    /** The recording profiles, found by name. */
    val profiles: Profiles = Profiles

    object Profiles {

        /** True if a stored profile is named [name]. */
        fun exists(name: String): Boolean =
            ProfileRegistry.loadProfiles().any { it.name == name }

        /** True if the profile recordings use now is named [name]. */
        fun isActive(name: String): Boolean =
            TrackRecording.current().name == name
    }
}
