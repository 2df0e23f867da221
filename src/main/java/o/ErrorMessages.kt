package o

/**
 * Text of an error for the user.
 */
object ErrorMessages {

    fun format(error: Throwable): String = error.message ?: error.javaClass.simpleName
}
