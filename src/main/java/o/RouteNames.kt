package o

/**
 * Names of the points of a planned route as shown to the user.
 */
object RouteNames {

    /** Name of [point]: its name, else its title (comment), else "". */
    @JvmStatic
    fun getDisplayName(point: RoutePoint): String = point.name.ifBlank { point.title }
}
