package o

/**
 * The program's handlers that screens opened from outside hand their work to.
 */
object RouteState {

    /** The handler that opens a link in the program. */
    @JvmStatic
    fun getUriHandler(): UriHandler = UriHandler
}
