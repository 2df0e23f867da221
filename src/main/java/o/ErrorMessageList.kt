package o

/**
 * Messages in order of preference, the preferred one first.
 */
class ErrorMessageList(private val items: List<ErrorMessage>) {

    operator fun get(index: Int): ErrorMessage = items[index]
}
