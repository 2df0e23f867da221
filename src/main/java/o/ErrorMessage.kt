/*
 * Wraps a RequestError and compares, hashes and prints it by its message text, so two instances
 * with equal text are equal. empty() takes the first entry of the shared factory's fallback list.
 */
package o

class ErrorMessage(val error: RequestError) {

    constructor(languageTag: String) : this(ErrorFactories.shared().create(languageTag))

    val message: String
        get() = error.message()

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is ErrorMessage) return false
        if (this === other) return true
        return message == other.message
    }

    override fun hashCode(): Int = message.hashCode()

    override fun toString(): String = message

    companion object {
        fun empty(): ErrorMessage = ErrorFactories.shared().fallback().get(0)
    }
}
