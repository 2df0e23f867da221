package o

import android.app.Activity

/**
 * Shows a screen given by its fragment class name in place of the main activity's content.
 */
object FragmentLauncher {

    fun show(activity: Activity, name: String) {
        val host = activity as HostActivity
        val fragment = host.supportFragmentManager.fragmentFactory.instantiate(host.classLoader, name)
        host.showFragment(0, fragment)
    }
}
