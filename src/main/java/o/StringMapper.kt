package o

/**
 * Maps one string to another; null may pass in and out.
 */
interface StringMapper {
    fun map(value: String?): String?
}
