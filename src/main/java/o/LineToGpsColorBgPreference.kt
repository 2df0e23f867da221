package o

/**
 * Settings preference responsible for drawing background color of measured line from/to
 * current user GPS position.
 */
class LineToGpsColorBgPreference(titleId: Int, summaryId: Int, defaultValue: Int):
        IntColorPreferenceBase(titleId, summaryId, "KEY_I_LINE_TO_GPS_COLOR_BG", defaultValue) {

    /**
     * Refreshes DashedPathOverlay whenever the stored background color changes.
     */
    override fun onChanged() {
        DashedPathOverlay.reset()
    }
}
