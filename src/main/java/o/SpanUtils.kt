package o

import android.text.SpannableStringBuilder

fun SpannableStringBuilder.appendSeparated(text: CharSequence, separator: String) {
    // Empty text adds nothing; the separator goes only between non-empty pieces, never first.
    if (text.isEmpty()) return
    if (isNotEmpty()) {
        append(separator)
    }
    append(text)
}
