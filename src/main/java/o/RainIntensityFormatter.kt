/*
 * Labels rain intensity in mm/h, or in in/h under imperial settings; negative values get an empty
 * label.
 */
package o

class RainIntensityFormatter : ValueFormatter() {
    override fun getFormattedValue(f: Float): String =
        if (f < 0.0f) {
            ""
        } else if (DisplayFormatter.settings.isImperial()) {
            // 0.0393701 converts millimetres to inches, so 10 mm/h gives 0.39 in/h.
            WeatherFormatter.formatNumber(f * 0.0393701, 2) + " in/h"
        } else {
            WeatherFormatter.formatNumber(f.toDouble(), 1) + " mm/h"
        }

}
