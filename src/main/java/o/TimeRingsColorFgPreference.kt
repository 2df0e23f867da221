package o

/**
 * Settings preference for the foreground color of time rings.
 */
class TimeRingsColorFgPreference(titleId: Int, summaryId: Int, defaultValue: Int):
        IntColorPreferenceBase(titleId, summaryId, "KEY_I_TIME_RINGS_COLOR_FG", defaultValue) {

    /**
     * Refreshes MapStyles, not the dashed overlay, after the color changes.
     */
    override fun onChanged() {
        MapStyles.refresh()
    }
}
