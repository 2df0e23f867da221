package o

import com.dradenia.locus.core.R

/** Sizes of the app's dialogs. */
object SeekBarHelper {

    /** Listener of a seek bar set up by [ViewExtensions.setupSeekBar], with the text of a value. */
    interface SeekBarCallback : android.widget.SeekBar.OnSeekBarChangeListener {

        /** Text describing the bar at [sliderValue]. */
        fun getLabel(sliderValue: Int): String
    }

    /** Widest a dialog's content gets, in px. */
    val maxWidth: Int
        get() = ResourceUtils.getDimensionPx(R.dimen.dialog_max_width)
}
