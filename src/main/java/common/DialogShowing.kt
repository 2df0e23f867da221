package common

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Shows this dialog in [manager] under [tag] (no tag by default).
 */
fun DialogFragment.showDialog(manager: FragmentManager, tag: String? = null) {
    show(manager, tag)
}
