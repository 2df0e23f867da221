package o

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/** The activity this context is, or wraps; null when there is none. */
fun android.content.Context.findOwner(): android.app.Activity? = when (this) {
    is android.app.Activity -> this
    is android.content.ContextWrapper -> baseContext.findOwner()
    else -> null
}

/** Show [dialog] under [tag] in this activity's fragment manager. */
fun FragmentActivity.showDialog(dialog: DialogFragment, tag: String) {
    dialog.show(supportFragmentManager, tag)
}
