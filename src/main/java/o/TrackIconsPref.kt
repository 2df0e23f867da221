package o

import com.dradenia.locus.core.R

/**
 * What marks the points of tracks on the map: nothing, dots or icons; a change draws the map again.
 */
class TrackIconsPref(
    titleRes: Int,
    descRes: Int,
    key: String,
    defaultValue: String
) : ListPrefBase(titleRes, descRes, key, defaultValue) {

    override fun getEntries(): Array<CharSequence> = arrayOf(
        ResourceHelper.getString(R.string.nothing_to_display),
        ResourceHelper.getString(R.string.dot),
        ResourceHelper.getString(R.string.icon)
    )

    override fun getEntryValues(): Array<CharSequence> = arrayOf(
        ResourceHelper.getInt(R.integer.VALUE_MAP_TRACK_ICONS_NONE).toString(),
        ResourceHelper.getInt(R.integer.VALUE_MAP_TRACK_ICONS_DOT).toString(),
        ResourceHelper.getInt(R.integer.VALUE_MAP_TRACK_ICONS_ICON).toString()
    )

    override fun onChanged() {
        AppContext.mapHolder().redraw()
    }
}
