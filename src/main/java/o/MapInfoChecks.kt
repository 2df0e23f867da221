package o

/**
 * Checks on stored map infos.
 */
object MapInfoChecks {

    /** True for the vector map files (map file versions 3 and 4+), false for tile maps. */
    fun isVectorMap(info: MapSourceInfo): Boolean = info.mapType == 101503 || info.mapType == 101603
}
