package o

/**
 * Text of an error for the user.
 */
object ErrorMessages {

    fun format(error: Throwable): String = error.message ?: error.javaClass.simpleName

    /** Title of [result] for the user. */
    fun title(result: ErrorResult): CharSequence = result.title

    /** Message of [result] for the user. */
    fun message(result: ErrorResult): CharSequence = result.message
}
