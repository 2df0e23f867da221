/*
 * Stores a line-to-GPS color under a fixed key and resets the dashed path overlay after each
 * change.
 */
package o

class LineToGpsColorPreference(titleId: Int, summaryId: Int, defaultValue: Int):
        IntColorPreferenceBase(titleId, summaryId, "KEY_I_LINE_TO_GPS_COLOR", defaultValue) {

    override fun onChanged() {
        DashedPathOverlay.reset()
    }
}
