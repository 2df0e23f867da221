package o

import com.dradenia.locus.core.R

/**
 * Icon of a point in the lists.
 */
object ProfileIcons {

    /** @return drawable of [record]: one pin for every point */
    @JvmStatic
    fun forRecord(record: ProfileRecord): Int = R.drawable.ic_location_view

    /** The icons themselves, for callers that reach them through an instance. */
    val instance: ProfileIcons
        get() = this

    /** Icon a new point gets (the icon of a new route point). */
    fun defaultIcon(): SelectedIcon = SelectedIcon(RoutePoint().icon)
}
