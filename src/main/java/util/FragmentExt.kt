package util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Adds [fragment] (without a view) to this activity under [tag]. */
fun FragmentActivity.addFragment(fragment: Fragment, tag: String) {
    supportFragmentManager.beginTransaction()
        .add(fragment, tag)
        .commitAllowingStateLoss()
}

/** Removes [fragment] from this activity. */
fun FragmentActivity.removeFragment(fragment: Fragment) {
    supportFragmentManager.beginTransaction()
        .remove(fragment)
        .commitAllowingStateLoss()
}
