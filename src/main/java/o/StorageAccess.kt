package o

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Access of the application to the shared storage, where the maps and the other folders of the
 * application are: from Android 11 the "all files" (storage manager) access, before it the
 * storage permissions.
 */
object StorageAccess {

    /** Request code of the asked storage permission. */
    const val REQUEST_CODE = 12155

    /**
     * @return true if the application may read and write all files of the shared storage
     */
    @JvmStatic
    fun hasManagerPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(ResourceUtils.context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * When the application lacks the access to the shared storage, ask the user for it.
     *
     * @return true if the access was missing and the user was asked (the caller's problem comes
     * from the missing access), false if the access is there
     */
    @JvmStatic
    fun handleMissingAccess(activity: Activity): Boolean {
        if (hasManagerPermission()) {
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.packageName))
            try {
                activity.startActivity(intent)
            } catch (e: android.content.ActivityNotFoundException) {
                activity.startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
            }
        } else {
            ActivityCompat.requestPermissions(activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE)
        }
        return true
    }
}
