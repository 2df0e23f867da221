package o

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Fragment transactions of the screens.
 */
object FragmentHelper {

    /**
     * Put [fragment] (tagged [tag], none if blank) into the container [containerId] of [activity];
     * [allowStateLoss] commits even after the state was saved; [addToBackStack] lets back return.
     */
    fun replace(activity: FragmentActivity, @IdRes containerId: Int, fragment: Fragment, tag: String,
                allowStateLoss: Boolean, addToBackStack: Boolean) {
        val fm = activity.supportFragmentManager
        if (fm.isStateSaved && !allowStateLoss) {
            return
        }
        val tr = fm.beginTransaction()
                .replace(containerId, fragment, tag.ifBlank { null })
        if (addToBackStack) {
            tr.addToBackStack(tag.ifBlank { null })
        }
        if (allowStateLoss) {
            tr.commitAllowingStateLoss()
        } else {
            tr.commit()
        }
    }
}
