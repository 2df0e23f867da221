package common

import android.graphics.drawable.Drawable
import com.dradenia.locus.core.R
import icons.IconBuilder
import o.ResourceUtils

/**
 * Names of the sources of the file browser: 0 the device's storage, 1 Dropbox, 2 Google Drive,
 * 3 OneDrive.
 */
object SourceNames {

    @JvmStatic
    fun getName(source: Int): CharSequence? = when (source) {
        0 -> ResourceUtils.getString(R.string.storage_local)
        1 -> "Dropbox"
        2 -> "Google Drive"
        3 -> "OneDrive"
        else -> null
    }

    /** Icon of the [source] tinted with [color]: the device's storage or a cloud storage. */
    @JvmStatic
    fun getIcon(source: Int, color: Int): Drawable = IconBuilder.from(
        if (source == 0) R.drawable.ic_storage else R.drawable.ic_folder_external).tint(color).build()
}
