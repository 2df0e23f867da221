package o

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/** Show [dialog] under [tag] in this activity's fragment manager. */
fun FragmentActivity.showDialog(dialog: DialogFragment, tag: String) {
    dialog.show(supportFragmentManager, tag)
}
