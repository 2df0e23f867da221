package o

/**
 * Check of the titles of map sources: a title must hold some text besides blanks.
 */
object TitleValidator {

    @JvmStatic
    fun isValid(title: String?): Boolean = !title.isNullOrBlank()
}
