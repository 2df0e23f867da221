package app
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.AppContext
import o.StringUtils

class StyledTrackCollector(defIcon: String) : TrackCollector() {
    private var defaultStyle: PolylineStyle?

    init {
        // Falls back to the app's default icon when defIcon yields no style; defaultStyle can
        // still end up null.
        defaultStyle = MarkerFactory.createStyle(
            defIcon
        ) ?: MarkerFactory.createStyle(
            AppContext.getInstance().defaultIcon()
        )
    }

    override fun addNode(node: Node, incidental: String?) {
        val track: Track = node.track()
        // A track whose id is already collected is ignored, so the first node for each id wins.
        for (point in tracks) {
            if (point.id() == track.id()) {
                val l: LogCategory = LogCategory.default
                if (l.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(l, null),
                        "handleNode($" + node + ", " + incidental + "), point '" + track + "' already exists"
                    )
                }
                return
            }
        }
        track.setStyle(defaultStyle)
        // Naming and labelling happen only for a non-blank incidental that differs from the
        // default style's background key.
        if (incidental != null && !StringUtils.isBlank(incidental)) {
            val ts: TileSet? = defaultStyle!!.background()
            if (ts!!.key() != incidental) {
                TrackNaming.assignName(track, incidental)
                if (track.getStyle() != null) {
                    track.getStyle()!!.setLabel(node.index().toString())
                    track.getStyle()!!.setLevel(2)
                }
            }
        }
        tracks.add(track)
    }
}
