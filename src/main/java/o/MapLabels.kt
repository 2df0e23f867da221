package o

import android.text.format.Formatter

/** Texts shown for a map file in the lists of maps. */
object MapLabels {

    /**
     * Description of the map under its name: its zooms (as the user counts them, see
     * MapFileBase.ZoomLevel.label) and, when known, the size of its file.
     */
    fun getDescription(info: MapSourceInfo): CharSequence {
        val zooms = "${(info.minZoom - 8).coerceAtLeast(0)} - ${(info.maxZoom - 8).coerceAtLeast(0)}"
        return if (info.size >= 0) {
            "$zooms, ${Formatter.formatFileSize(AppContext.get(), info.size)}"
        } else {
            zooms
        }
    }
}
