package o

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

/**
 * Puts fragments in and out of a container of a screen.
 */
object FragmentSwitcher {

    /**
     * Puts [fragment] in the container [containerId] of [activity] under [tag] (its class name for
     * null); [animate] fades it in; [addToBackStack] keeps the change on the back stack, named by
     * the container's id.
     */
    fun replace(activity: FragmentActivity, containerId: Int, fragment: Fragment, tag: String?,
            animate: Boolean, addToBackStack: Boolean) {
        val transaction = activity.supportFragmentManager.beginTransaction()
        if (animate) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        }
        transaction.replace(containerId, fragment, tag ?: fragment.javaClass.name)
        if (addToBackStack) {
            transaction.addToBackStack(containerId.toString())
        }
        transaction.commit()
    }

    /**
     * Takes the fragment in the container [containerId] of [activity] out, if it holds one.
     */
    fun remove(activity: FragmentActivity, containerId: Int) {
        val fm = activity.supportFragmentManager
        val fragment = fm.findFragmentById(containerId) ?: return
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }
}
