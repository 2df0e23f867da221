package o

/**
 * Writes the values of a summary of statistics (of one or more tracks) into their views.
 */
object StatsBinder {

    /** Shows the values of [summary] in [views], by statistic ID. */
    @JvmStatic
    fun bind(summary: RideSummary, views: LruTileMap<StatView<*>>) {
        val track = TrackRecord()
        track.stats = summary
        StatsDataLoader.instance.load(track, views)
    }
}
