package o

/**
 * Groups of the activity (route) types by how one moves: by car or motorbike, by bike, on foot.
 * The ids are the activity codes of the tracks (12 driving, 13/39/40 motorcycling, 14 other motor
 * vehicle, 15 hiking, 19 walking, 25 other on foot, 20/22 cycling).
 */
object RouteTypes {

    private val CAR = setOf(12, 13, 14, 39, 40)
    private val CYCLE = setOf(20, 22)
    private val FOOT = setOf(15, 19, 25)

    /** This object, for callers that reach it as an instance. */
    val instance: RouteTypes
        get() = this

    fun isCar(typeId: Int): Boolean = typeId in CAR

    fun isCycle(typeId: Int): Boolean = typeId in CYCLE

    fun isFoot(typeId: Int): Boolean = typeId in FOOT
}
