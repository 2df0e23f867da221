package o

/**
 * Styles of the tracks the map selection shows between its points (the segments of a planned
 * route): the theme's primary colour for a segment, its highlight colour for a selected one.
 */
object TrackStyles {

    // width of a segment's line, in dp
    private const val LINE_WIDTH_DP = 6f

    /**
     * Style of a segment, its colour at [opacity] (0 transparent to 1 opaque).
     */
    fun normal(opacity: Float): GeoDataStyle = lineStyle(ThemeColors.primary(), opacity)

    /**
     * Style of a selected segment, its colour at [opacity] (0 transparent to 1 opaque).
     */
    fun selected(opacity: Float): GeoDataStyle = lineStyle(ThemeColors.highlight(), opacity)

    private fun lineStyle(color: Int, opacity: Float): GeoDataStyle = GeoDataStyle().apply {
        setLineStyle(ColorHelper.withAlpha(color, (opacity.coerceIn(0f, 1f) * 255).toInt()),
                ScreenMetrics.dpToPx(LINE_WIDTH_DP))
    }

    /** Style a track is drawn with on the map (the first commit's [getStyleForDraw]). */
    @JvmStatic
    fun styleOf(track: TrackRecord): GeoDataStyle = getStyleForDraw(track)

    /** Style of a track's start marker ([getStartStyle]). */
    fun startIcon(track: TrackRecord): GeoDataStyle = getStartStyle(track)

    /** Style of a track's finish marker ([getFinishStyle]). */
    fun endIcon(track: TrackRecord): GeoDataStyle = getFinishStyle(track)
}
