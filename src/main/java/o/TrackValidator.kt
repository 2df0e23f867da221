package o

/**
 * Checks of a place before it's kept (see [RecentlyUsedLocations.add]).
 */
object TrackValidator {

    /** A place is kept when it has a name to list it by. */
    @JvmStatic
    fun isValidTrack(track: ProfileRecord): Boolean = track.name.isNotBlank()
}
