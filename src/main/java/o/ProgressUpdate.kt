package o

import androidx.annotation.StringRes

/** Progress of an initialization: [progress] in percent and the text of the step that runs (0 for none). */
class ProgressUpdate(val progress: Float, @StringRes private val textResId: Int = 0) {

    fun textResId(): Int = textResId
}
