/*
 * Subclass of UnitBase whose convert override returns zero whatever its arguments.
 */
package o

/**
 * Unit for distance.
 */
class DistanceUnitInfo : UnitBase() {

    override fun convert(i: Int, start: Double, end: Double): Int {
        return 0
    }
}
