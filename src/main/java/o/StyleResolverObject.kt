package o

/**
 * Style of a track by its ID.
 */
object StyleResolver {

    /** @return `true` when the track with [trackId] has no style of its own */
    @JvmStatic
    fun isDefault(trackId: Long): Boolean = find(trackId)?.style == null

    /** Style the track with [trackId] is shown with. */
    @JvmStatic
    fun resolve(trackId: Long): GeoDataStyle = StyleFactory.create(find(trackId))

    private fun find(trackId: Long): Catalog2? = TrackDatabases.DATABASE.getRecorder().find(trackId, false)
}
