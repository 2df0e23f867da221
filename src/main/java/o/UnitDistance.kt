/*
 * Converts distances given in metres into one of seven display units chosen by an index, and
 * supplies the matching symbol, decimal count and icon. Units 1, 3, 5 and 6 switch to a larger
 * unit past a threshold. toUnit, unitSymbolBase and decimalsFor repeat the same thresholds so the
 * number and its label agree. The stored unitIndex drives kind, getPrecision and the metric,
 * imperial and nautical checks, while the per-unit methods take the unit as an argument. toBase
 * reverses only the fixed-factor units.
 */
package o

import com.dradenia.android.library.core.utils.exceptions.InvalidFormatException

/**
 * Implementation for specific distance.
 */
open class UnitDistance : ExtractorFactory.ElementMapExtractor() {

    companion object {

        @JvmField
        val UNIT_COUNT = 8
    }

    /**
     * Base decimal count used by decimalsFor; it is final, so subclasses cannot override the
     * property.
     */
    final override var digits: Int

    /**
     * Index of the selected unit.
     */
    private var unitIndex: Int = 1

    init {
        // Runs during construction, so the resource reader must already be usable before any
        // instance is created.
        this.digits = ResourceReader.readInt(com.dradenia.android.library.core.R.integer.param_unit_distance_base_digits)
    }

    open fun getUnitIndex(): Int {
        return unitIndex
    }

    /**
     * There is no range check here; an index outside 0..6 makes getPrecision return 0 and all
     * three unit checks return false.
     */
    open fun setUnitIndex(index: Int) {
        unitIndex = index
    }

    /**
     * Reports the selected unit index as this extractor's kind.
     */
    override val kind: Int
        get() = getUnitIndex()

    /** Converts [src] metres to the current unit (as [toUnit]). */
    fun convert(src: Double): Double = toUnit(src)

    override fun toUnit(unit: Int, value: Double): Double {
        var value = value
        when (unit) {

            // metres
            0 ->
                // do nothing
                {
                }

            // metres or kilometres
            1 -> if (value >= 1000.0) {
                // For example, 2500 m becomes 2.5, which unitSymbolBase labels km.
                value /= 1000.0
            }

            // feet
            2 -> value *= 3.2808

            // feet or miles
            3 -> {
                // The switch to miles happens at 1000 feet: 400 m is 1312.32 ft, so the result is
                // 400 / 1609.344 ≈ 0.249 mi.
                if (value * 3.2808 >= 1000.0) {
                    value /= 1609.344
                } else {
                    value *= 3.2808
                }
            }

            // yards
            4 -> value *= 1.09361

            // yards or miles
            5 -> {
                // The threshold is one mile in metres: 1000 m gives 1093.61 yd, and 2000 m gives
                // about 1.243 mi.
                if (value >= 1609.344) {
                    value /= 1609.344
                } else {
                    value *= 1.09361
                }
            }

            // metres or nautical miles
            6 -> if (value >= 1852.0) {
                // 3704 m gives 2.0 nautical miles; below 1852 the metres are returned unchanged.
                value /= 1852.0
            }

            else -> throw InvalidFormatException("Format $unit not supported for UnitDistance")
        }
        return value
    }

    /**
     * Reverses only the fixed-factor units 0, 2 and 4; any other unit, including the switching
     * ones, throws.
     */
    override fun toBase(unit: Int, value: Double): Double {
        var value = value
        when (unit) {

            0 ->
                // do nothing
                {
                }

            2 -> value /= 3.2808

            4 -> value /= 1.09361

            else -> throw InvalidFormatException("Format $unit not supported for UnitDistance")
        }
        return value
    }

    /**
     * Must keep the thresholds used by toUnit; unit 3 tests the value in feet, while units 5 and 6
     * test metres.
     */
    override fun unitSymbolBase(unit: Int, value: Double): CharSequence {
        when (unit) {

            0 -> return "m"

            1 -> return if (value >= 1000.0) "km" else "m"

            2 -> return "ft"

            3 -> return if (value * 3.2808 >= 1000.0) "mi" else "ft"

            4 -> return "yd"

            5 -> return if (value >= 1609.344) "mi" else "yd"

            6 -> return if (value >= 1852.0) "nmi" else "m"

            else -> throw InvalidFormatException("Format $unit not supported for UnitDistance")
        }
    }

    /**
     * Adds one decimal only when the larger unit is in use and other is not at least 100, which
     * includes NaN. For unit 1 with digits 2: value 2500 with other 50 gives 3, and with other 150
     * gives 2.
     */
    override fun decimalsFor(unit: Int, value: Double, other: Double): Int {
        when (unit) {

            0 -> return digits

            1 -> return if (value >= 1000.0 && !(other >= 100.0)) digits + 1 else digits

            2 -> return digits

            3 -> return if (value * 3.2808 >= 1000.0 && !(other >= 100.0)) digits + 1 else digits

            4 -> return digits

            5 -> return if (value >= 1609.344 && !(other >= 100.0)) digits + 1 else digits

            6 -> return if (value > 1852.0 && !(other >= 100.0)) digits + 1 else digits

            else -> throw InvalidFormatException("Format $unit not supported for UnitDistance")
        }
    }

    /**
     * Reads the stored unit rather than a parameter.
     */
    fun getPrecision(): Int {
        when (getUnitIndex()) {
            2, 3 -> return 2

            4, 5 -> return 4

            else -> return 0
        }
    }

    /**
     * Only the fixed units get their own label icon; every other unit defers to the superclass.
     */
    override fun iconRes(unit: Int): Int {
        when (unit) {

            0 -> return com.dradenia.android.library.core.R.drawable.ic_label_meter

            2 -> return com.dradenia.android.library.core.R.drawable.ic_label_feet

            4 -> return com.dradenia.android.library.core.R.drawable.ic_label_yard

            else -> return super.iconRes(unit)
        }
    }

    /**
     * Check if selected unit is metric or not.
     * @return `TRUE` if is metric
     */
    fun isMetric(): Boolean {
        val unitIndex = getUnitIndex()
        // Unit 6 also shows metres below one nautical mile, but it is not counted as metric here.
        return unitIndex == 0 || unitIndex == 1
    }

    /**
     * Check if selected unit is imperial or not.
     * @return `TRUE` if is imperial
     */
    val isMiles: Boolean get() {
        val unitIndex = getUnitIndex()
        return unitIndex == 2 || unitIndex == 3
                || unitIndex == 4 || unitIndex == 5
    }

    /**
     * Check if selected unit is nautical mile or not.
     * @return `TRUE` if is nautical mile
     */
    val isNauticalMiles: Boolean get() {
        val unitIndex = getUnitIndex()
        return unitIndex == 6
    }

}
