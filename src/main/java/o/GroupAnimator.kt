package o

import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Changes of view groups and edit fields in dialogs: taking out shown content, preparing an edit
 * field.
 */
object GroupAnimator {

    /** The helper itself, for callers that reach it through an instance. */
    val instance: GroupAnimator
        get() = this

    /** How an edit field starts. */
    enum class Mode {
        /** Shown text only. */
        VIEW,

        /** Text selected, ready to be changed. */
        EDITING
    }

    /** Setup of an edit field for [setupEditText]. */
    class EditTextConfig {
        var maxLines = -1
            private set
        var mode = Mode.VIEW
            private set
        var requestFocus = false
            private set
        var text: CharSequence? = null
            private set
        var inputType = -1
            private set
        var hint: CharSequence? = null
            private set

        fun setText(text: CharSequence?) {
            this.text = text
        }

        fun setHint(hint: CharSequence?) {
            this.hint = hint
        }

        fun setInputType(inputType: Int) {
            this.inputType = inputType
        }

        fun setMaxLines(maxLines: Int) {
            this.maxLines = maxLines
        }

        fun setMode(mode: Mode) {
            this.mode = mode
        }

        fun setRequestFocus(requestFocus: Boolean) {
            this.requestFocus = requestFocus
        }
    }

    /**
     * Takes every child view out of [group]; [animate] fades them out first.
     */
    fun detachView(group: ViewGroup, animate: Boolean) {
        if (animate && group.childCount > 0) {
            group.animate().alpha(0f).withEndAction {
                group.removeAllViews()
                group.alpha = 1f
            }.start()
        } else {
            group.removeAllViews()
        }
    }

    /**
     * Prepares [editText] as [config] says: its number of lines, its text selected for editing and
     * the focus with the keyboard shown.
     */
    fun setupEditText(editText: EditText, config: EditTextConfig) {
        if (config.text != null) {
            editText.setText(config.text)
        }
        if (config.hint != null) {
            editText.hint = config.hint
        }
        if (config.inputType >= 0) {
            editText.inputType = config.inputType
        }
        if (config.maxLines > 0) {
            editText.maxLines = config.maxLines
            if (config.maxLines == 1) {
                editText.isSingleLine = true
            }
        }
        if (config.mode == Mode.EDITING) {
            editText.setSelectAllOnFocus(true)
            editText.selectAll()
        }
        if (config.requestFocus) {
            editText.requestFocus()
            editText.post {
                val imm = editText.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)
                        as? InputMethodManager
                imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
