package o

import android.app.Activity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * Showing of dialog fragments.
 */
object FragmentUtils {

    /**
     * Show [dialog] in [activity] under [tag], in place of a dialog shown there under the same
     * tag. Nothing is shown if the activity is gone or has saved its state.
     */
    @JvmStatic
    fun show(dialog: DialogFragment, activity: Activity?, tag: String) {
        val act = activity as? FragmentActivity ?: return
        if (act.isFinishing) {
            return
        }
        val fm = act.supportFragmentManager
        if (fm.isStateSaved) {
            return
        }
        val ft = fm.beginTransaction()
        fm.findFragmentByTag(tag)?.let { ft.remove(it) }
        dialog.show(ft, tag)
    }

    @JvmStatic
    fun show(activity: Activity?, dialog: DialogFragment, tag: String) = show(dialog, activity, tag)

    @JvmStatic
    fun showDialog(dialog: DialogFragment, activity: Activity?, tag: String) = show(dialog, activity, tag)

    @JvmStatic
    fun showDialog(activity: Activity?, dialog: DialogFragment, tag: String) = show(dialog, activity, tag)
}
