package o

/**
 * Validator used to UI to double check if text is entered properly.
 */
object NoSpaceValidator {

    /**
     * Check if passed `text` is valid from different perspectives, and return response.
     *
     * @param text text do check
     * @return `true` if text is considered as "OK"
     */
    @JvmStatic
    fun isValid(text: String?): Boolean {
        // check null or empty
        if (text.isNullOrEmpty()) {
            // Null and empty text both fail. Only the plain space character is rejected; tabs
            // pass.
            return false
        }
        // check space
        return text.indexOf(' ') < 0
    }
}
