package o

/**
 * New points of the map selection (to be read from stored data).
 */
object RoutePointFactory {

    /** An empty point: not active, at no location yet. */
    @JvmStatic
    fun create(): RoutePoint = RoutePoint()
}
