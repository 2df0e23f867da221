package app

import android.app.Activity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import util.removeFragment

/**
 * True when the system advises to show why [permission] is needed before asking for it (it was
 * refused once and "don't ask again" was not chosen).
 */
fun Activity.shouldShowPermissionRationale(permission: String): Boolean =
    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)

/**
 * Remove the finished [fragment] (a permissions request) from [activity].
 */
fun dismiss(activity: FragmentActivity, fragment: Fragment) {
    activity.removeFragment(fragment)
}

/**
 * Remove the fragment added to [activity] under [tag], if there is one.
 */
fun removeFragment(activity: FragmentActivity, tag: String) {
    activity.supportFragmentManager.findFragmentByTag(tag)?.let {
        activity.removeFragment(it)
    }
}
