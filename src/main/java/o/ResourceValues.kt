package o

import android.text.SpannableStringBuilder
import androidx.annotation.BoolRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes

/**
 * Text of the string resource [resId] of the application.
 */
fun mr(@StringRes resId: Int): String {
    return AppContext.get().getString(resId)
}

/**
 * Value of the integer resource [resId] of the application.
 */
fun readInt(@IntegerRes resId: Int): Int {
    return AppContext.get().resources.getInteger(resId)
}

/**
 * Value of the boolean resource [resId] of the application.
 */
fun readBoolean(@BoolRes resId: Int): Boolean {
    return AppContext.get().resources.getBoolean(resId)
}

/**
 * Append [text], preceded by [separator] if the builder already holds some text.
 */
fun SpannableStringBuilder.append(text: CharSequence, separator: CharSequence): SpannableStringBuilder {
    if (isNotEmpty()) {
        append(separator)
    }
    return append(text)
}

/**
 * Values of the application's resources, under the name these callers use: [ResourceUtils].
 */
typealias ResourceValues = ResourceUtils
