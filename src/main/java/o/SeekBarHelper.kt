package o

import com.dradenia.locus.core.R

/** Sizes of the app's dialogs. */
object SeekBarHelper {

    /** Widest a dialog's content gets, in px. */
    val maxWidth: Int
        get() = ResourceUtils.getDimensionPx(R.dimen.dialog_max_width)
}
