package o

internal object LogFormatter {

    fun format(category: LogCategory, message: String?): String {
        // Label and message are joined with no separator; a null message is replaced by
        // SafeLog.nameOf(0).
        return "${category.label}${message ?: SafeLog.nameOf(0)}"
    }
}
