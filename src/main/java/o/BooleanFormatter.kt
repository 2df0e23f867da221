/*
 * Maps a value to the localized yes or no string, reading "true"/"1" and "false"/"0" in any case
 * and falling back to the options' checked state.
 */
package o

import java.util.Locale
import app.Logger4

internal object BooleanFormatter : (Any?, FormatOptions?) -> String {
    override fun invoke(value: Any?, options: FormatOptions?): String {
        val booleanOptions = options as? BooleanOptions

        if (booleanOptions == null) {
            Logger4.w("AttributesFormatter.BOOLEAN.format() did not get valid attribute parameter." +
                    " Default boolean values might not be displayed correctly.")
        }

        // For example, " TRUE " trims and lowercases to "true", giving yes, while null becomes
        // "null" and, without BooleanOptions, gives no.
        val isTrue = when (value.toString().lowercase(Locale.ROOT).trim()) {
            "true", "1" -> true
            "false", "0" -> false
            else -> booleanOptions?.isChecked() ?: false
        }

        return ResourceUtils.get(
            if (isTrue) com.dradenia.locus.core.gis.R.string.yes
            else com.dradenia.locus.core.gis.R.string.no
        )
    }
}
