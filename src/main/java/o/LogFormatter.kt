package o

internal object LogFormatter {

    fun format(category: LogCategory, message: String?): String {
        // Label and message are joined with no separator; a null message adds nothing.
        return "${category.tagPrefix}${message ?: ""}"
    }
}
