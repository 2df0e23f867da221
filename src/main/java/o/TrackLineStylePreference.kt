package o

/**
 * Display line style.
 */
class TrackLineStylePreference(
        title: Int,
        summary: Int,
        stylePlan: LineStyle
) : ByteDataPreference(
        title,
        summary,
        "KEY_ST_TRACK_DEF_LINE_STYLE",
        stylePlan) {

    /**
     * Called when user changed selected option
     */
    override fun onChanged() {
        // change info in tracks engine
        AppContext.tracksEngine().refresh()
    }
}
