package o

import java.util.Date

/**
 * Returns formatted date, or empty string if value is not a [Date].
 */
internal object DateOnlyFormatter : (Any?, FormatOptions?) -> String {
    /**
     * Non-Date values and a null formatOrNull result both give an empty string.
     */
    override fun invoke(value: Any?, options: FormatOptions?) =
        (value as? Date)?.let { DisplayFormatter.DATE_FORMAT.formatOrNull(it.time) }
            .orEmpty()

}
