package o

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Opens a picker of a stored track (ACTION_PICK of the track type in this app); the picked
 * track's ID comes back under "id" to [Fragment.onActivityResult].
 */
object ItemPicker {

    const val TYPE_TRACK = "vnd.android.cursor.item/vnd.dradenia.track"

    @JvmStatic
    fun startForResult(activity: Activity, fragment: Fragment, requestCode: Int) {
        val intent = Intent(Intent.ACTION_PICK).setType(TYPE_TRACK).setPackage(activity.packageName)
        fragment.startActivityForResult(intent, requestCode)
    }
}
