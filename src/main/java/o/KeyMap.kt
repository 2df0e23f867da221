package o

/**
 * Maps a track preview can be drawn on (see [CoveredItemFilter], [UncoveredItemFilter]): the
 * vector map files, of both versions (OverviewRenderer picks among types 101503 and 101603).
 */
object KeyMap {

    /** True for a vector map file (see [MapInfoChecks.isVectorMap]). */
    fun isKey(info: MapSourceInfo): Boolean = MapInfoChecks.isVectorMap(info)
}

/**
 * True for a map that covers the whole world at a small scale (see [MapSourceUtils.isWorld]):
 * below zoom level 15 the preview takes such a map, from level 15 on the detailed ones.
 */
fun isCovered(info: MapSourceInfo): Boolean = MapSourceUtils.isWorld(info)
