/*
 * A list setting for what to show in the line below map items, default "0".
 */
package o

import com.dradenia.locus.core.R

class LineBelowSetting internal constructor(titleResId: Int, summaryResId: Int) : ListSetting(titleResId, summaryResId, "KEY_L_MAP_ITEMS_LINE_BLOW", "0") {

    /**
     * The order of entries matters: each one is matched by position to the value with the same
     * index.
     */
    override fun getEntries(): Array<CharSequence> = arrayOf(ResourceUtils.getString(R.string.nothing_to_display), ResourceUtils.getString(R.string.distance),
            ResourceUtils.getString(R.string.bearing), ResourceUtils.getString(R.string.time_of_arrival), ResourceUtils.getString(R.string.elevation),
            ResourceUtils.getString(R.string.time_to_target), ResourceUtils.getString(R.string.eta_time_to_target))

    /**
     * Produces "0" through "6", one value for each of the seven entries in order. For example, "4"
     * selects elevation, and the default "0" selects nothing to display.
     */
    override fun getEntryValues(): Array<CharSequence> = ('0'..'6').map(Char::toString).toTypedArray()
}
