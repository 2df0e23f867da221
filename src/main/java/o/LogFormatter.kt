package o

import app.Logger4

internal object LogFormatter {

    fun format(category: LogCategory, message: String?): String {
        // Label and message are joined with no separator; a null message is replaced by the name
        // of the calling class.
        return "${category.tagPrefix}${message ?: Logger4.callerTag(0)}"
    }
}
