package o

/**
 * The track a track simulation of the GNSS screen replays: the one last picked for it.
 */
object TrackSimulationSource {

    /** Track picked for the simulation, null while none is. */
    @Volatile
    var track: TrackRecord? = null

    /** Where the simulated track starts: its first point, null without a track or points. */
    fun getStartLocation(): Location2? {
        val t = track ?: return null
        return if (t.pointsCount() > 0) Location2(t.getPoint(0)) else null
    }
}
