package o

/**
 * Styles of tracks.
 */
object StyleFactory {

    /**
     * Style for [track] that has none set: the style it is shown with, the default track style.
     */
    @JvmStatic
    fun create(track: Catalog2?): GeoDataStyle = track?.style ?: StyleDefaults.getDefaultStyle()
}
