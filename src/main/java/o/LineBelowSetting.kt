package o

import com.dradenia.locus.core.R

class LineBelowSetting internal constructor(titleResId: Int, summaryResId: Int) : ListSetting(titleResId, summaryResId, "KEY_L_MAP_ITEMS_LINE_BLOW", "0") {

    override fun getEntries(): Array<CharSequence> = arrayOf(ResUtils.getString(R.string.nothing_to_display), ResUtils.getString(R.string.distance),
            ResUtils.getString(R.string.bearing), ResUtils.getString(R.string.time_of_arrival), ResUtils.getString(R.string.elevation),
            ResUtils.getString(R.string.time_to_target), ResUtils.getString(R.string.eta_time_to_target))

    /**
     * Values '0'..'6' pair by index with the seven entries, and the default "0" selects the first.
     * Reordering either list remaps saved choices.
     */
    override fun getEntryValues(): Array<CharSequence> = ('0'..'6').map(Char::toString).toTypedArray()
}
