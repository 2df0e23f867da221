package o

/**
 * Target of a running guidance: what it leads to and, when it leads along tracks, the tracks in
 * the order they are followed and the one followed now.
 * @param text name of the target shown while guiding
 * @param tracks tracks followed by the guidance, empty when it leads to a point
 * @param trackIndex index in [tracks] of the track followed now
 */
open class Guide(
    val text: CharSequence,
    val tracks: List<Track2> = emptyList(),
    val trackIndex: Int = 0
) {

    /**
     * Track followed now, `null` when the guidance leads to a point.
     */
    /** The guide is the one guiding now (the guidance's active guide). */
    fun isActive(): Boolean = GuidanceManager.getInstance().getActiveTrack() === this

    fun track(): Track2? = tracks.getOrNull(trackIndex)

    /** Name of the target, as [text]. */
    fun getName(): String = text.toString()

    /**
     * Place the guidance leads to: the end of the track followed now, `null` when it has no point.
     */
    open fun location(): Location2? = track()?.getGeometry()?.lastOrNull()
}
