package o

/**
 * The base of a unit, such as [DistanceUnitInfo]: converts the span from start to end into the
 * given format.
 */
abstract class UnitBase {

    abstract fun convert(i: Int, start: Double, end: Double): Int
}
