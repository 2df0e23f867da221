package o

import com.dradenia.locus.core.R

/**
 * This preference is used to display items which can be displayed between
 * an user position and last current position.
 */
class MapLineToGpsAboveListPreference(titleId: Int, summaryId: Int):
        ListPreferenceBase(titleId, summaryId,
                key = "KEY_L_MAP_LINE_TO_GPS_ABOVE", defaultValue = "1") {

    /**
     * Refreshes DashedPathOverlay so the line labels follow the new choice.
     */
    override fun onChanged() {
        DashedPathOverlay.reset()
    }

    /**
     * Same labels and order as the below preference; keep them in step.
     */
    override fun entries(): Array<CharSequence> = arrayOf(
            ResourceReader.getString(R.string.nothing_to_display),
            ResourceReader.getString(R.string.distance),
            ResourceReader.getString(R.string.bearing),
            ResourceReader.getString(R.string.time_of_arrival),
            ResourceReader.getString(R.string.elevation),
            ResourceReader.getString(R.string.time_to_target),
            ResourceReader.getString(R.string.eta_time_to_target))

    /**
     * Values pair by position with entries(); the default "1" selects distance, unlike the below
     * preference.
     */
    override fun entryValues(): Array<CharSequence> = arrayOf(
            "0", "1", "2", "3", "4", "5", "6")
}
