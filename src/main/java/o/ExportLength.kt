package o

import android.text.InputType
import android.widget.EditText

/** Sets up a text field for a name of an export. */
object ExportLength {

    /** How the field is used. */
    enum class Mode {
        /** The text is edited. */
        EDITING,
        /** The text is only shown. */
        READ_ONLY
    }

    /** Options of the field. */
    class Options {
        var maxLines = 1
            private set
        var mode = Mode.EDITING
            private set
        var singleLine = true
            private set

        fun setMaxLines(lines: Int) {
            maxLines = lines
        }

        fun setMode(mode: Mode) {
            this.mode = mode
        }

        fun setSingleLine(singleLine: Boolean) {
            this.singleLine = singleLine
        }
    }

    /** Applies [options] to [edit]. */
    fun apply(edit: EditText, options: Options) {
        edit.isSingleLine = options.singleLine
        edit.maxLines = options.maxLines
        edit.isEnabled = options.mode == Mode.EDITING
        if (options.mode == Mode.EDITING) {
            edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }
    }
}
