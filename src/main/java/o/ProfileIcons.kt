package o

import com.dradenia.locus.core.R

/**
 * Icon of a point in the lists.
 */
object ProfileIcons {

    /** @return drawable of [record]: one pin for every point */
    @JvmStatic
    fun forRecord(record: ProfileRecord): Int = R.drawable.ic_location_view
}
