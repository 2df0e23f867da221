package app

import android.widget.CompoundButton

/** Small helpers for text views and check boxes. */
object TextViewHelper {

    /** Sets the checked state of [view]; its change listener runs as for a tap. */
    @JvmStatic
    fun setChecked(view: CompoundButton, checked: Boolean) {
        view.isChecked = checked
    }
}
