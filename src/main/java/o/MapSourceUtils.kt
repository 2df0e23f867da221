package o

/**
 * Set of helping functions, related to generic map sources.
 */
object MapSourceUtils {
    /**
     * Get source for given information.
     *
     * @param info map source information
     * @return map file source type
     */
    fun getSource(info: MapSourceInfo): VectorMapFile.Source? {
        return NumberParser.parseEnumOrNull(VectorMapFile.Source::class.java, info.getParam("loSource"))
    }

    /**
     * Simple method that determine if given map file
     * is suitable to be used as "world" map replacement.
     *
     * @return `true` if given map file is "world" type map,
     * otherwise `false`
     */
    /** Kind of the map of [info] (same as [getSource]). */
    fun typeOf(info: MapSourceInfo): VectorMapFile.Source? = getSource(info)

    /** A map auto-loading leaves out: the world map (see [isWorld]). */
    fun isHidden(info: MapSourceInfo): Boolean = isWorld(info)

    fun isWorld(info: MapSourceInfo): Boolean {
        // check for file name
        if (StringUtils.contains(info.filePath, "world.osm.map", false) ||
            StringUtils.matches(FileUtils2.getBaseName(info.filePath), "world")) {
            // A name match alone is enough, whatever the map size.
            return true
        }

        // check for map size
        return (info.items.firstOrNull()?.distance ?: Double.MAX_VALUE) <
                MapController.maxDistance() && info.bounds.area >= 32400.0
    }
}
