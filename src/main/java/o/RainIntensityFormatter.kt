package o

class RainIntensityFormatter : Hq() {
    /**
     * A negative input yields an empty string.
     */
    override fun write(f: Float): String =
        if (f < 0.0f) {
            ""
        } else if (LabelFormatter.instance.getUnits().isImperial()) {
            // Millimetres to inches: 10 mm/h gives 0.39 in/h.
            LabelFormatter.instance.write(f * 0.0393701, decimals = 2) + " in/h"
        } else {
            LabelFormatter.instance.write(f.toDouble(), decimals = 1) + " mm/h"
        }

}
