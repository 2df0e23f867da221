package o

/**
 * Settings preference for the background color of time rings.
 */
class TimeRingsColorBgPreference(titleId: Int, summaryId: Int, defaultValue: Int):
        IntColorPreferenceBase(titleId, summaryId, "KEY_I_TIME_RINGS_COLOR_BG", defaultValue) {

    /**
     * Refreshes MapStyles, not the dashed overlay, after the color changes.
     */
    override fun onChanged() {
        MapStyles.refresh()
    }
}
