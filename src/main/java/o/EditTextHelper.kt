package o

import android.widget.EditText

/** Cursor of text fields. */
object EditTextHelper {

    enum class CursorPosition { END_OF_TEXT }

    /** Puts the cursor of [editText] at [position]. */
    fun moveCursor(editText: EditText, position: CursorPosition) {
        when (position) {
            CursorPosition.END_OF_TEXT -> editText.setSelection(editText.text.length)
        }
    }
}
