package o

import android.widget.EditText
import com.dradenia.locus.core.R

/** Checks the texts typed into fields. */
object FieldValidator {

    private val notAllowed = Regex("[\\\\/:*?\"<>|]")

    /**
     * The text of [edit] as a name of files, trimmed; null (and the field marked) when it is empty
     * or holds characters that files may not hold.
     */
    fun validate(edit: EditText): String? {
        val text = edit.text.toString().trim()
        if (text.isEmpty() || notAllowed.containsMatchIn(text)) {
            edit.error = edit.context.getString(R.string.export_name_invalid)
            return null
        }
        edit.error = null
        return text
    }
}

/** True if nothing but blanks is typed into this field. */
fun EditText.isEmpty(): Boolean = text.isNullOrBlank()
