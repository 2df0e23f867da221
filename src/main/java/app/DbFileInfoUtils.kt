package app

import o.MapSourceInfo
import o.SpinnerItem

/** Rows of the personal (offline) map files, as the vector world map chooser lists them. */
object DbFileInfoUtils {

    /** A row of [info]: its title the map's title (else its name), its value the info. */
    fun toSpinnerItem(info: MapSourceInfo): SpinnerItem = SpinnerItem(0L) {
        title = info.title.ifEmpty { info.name }
        value = info
    }
}
