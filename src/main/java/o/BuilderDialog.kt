package o

import android.view.View
import androidx.annotation.StringRes

/**
 * Header of a content made by [LayerListBuilder]: gives it a title and shows it.
 */
class BuilderDialog(private val toolbar: ContentToolbar) {

    fun setTitle(@StringRes titleRes: Int) {
        toolbar.setTitleRes(titleRes)
    }

    fun show() {
        toolbar.visibility = View.VISIBLE
    }
}
