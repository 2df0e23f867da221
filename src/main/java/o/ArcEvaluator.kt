package o

/** Checks the points a distance is measured along before it is shown. */
class ArcEvaluator private constructor() {

    /** The first point that can't be measured from (no usable coordinates), null when all can. */
    fun evaluate(points: List<Location2>): Location2? = points.firstOrNull { !LocationUtils.isUsable(it) }

    companion object {
        @JvmStatic
        val instance = ArcEvaluator()
    }
}
