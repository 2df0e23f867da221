package o

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Opens the points screen as a point picker: the user taps a point and the screen returns its ID
 * under "id" (PointsFolderDetailFragment's pick mode). The screen, o.PointsScreenActivity, is
 * started by class name as it is not in the build.
 */
object Launcher {

    private const val ACTIVITY = "o.PointsScreenActivity"

    /**
     * Opens the picker over [activity]; the picked point comes to [fragment]'s onActivityResult
     * with [requestCode].
     */
    @JvmStatic
    fun startForResult(activity: Activity, fragment: Fragment, requestCode: Int) {
        // ACTION_PICK asks the screen for its pick mode
        val intent = Intent(Intent.ACTION_PICK).setClassName(activity, ACTIVITY)
        fragment.startActivityForResult(intent, requestCode)
    }
}
