package o

/**
 * Holds the service that stores points ([PointService]).
 */
class ServiceHolder private constructor() {

    private val service = PointService()

    fun get(): PointService = service

    /** [point] is stored in the points database. */
    fun isInDatabase(point: ProfileRecord?): Boolean = point != null && point.id >= 0 && service.isStored(point.id)

    companion object {
        @JvmField
        val instance = ServiceHolder()
    }
}
