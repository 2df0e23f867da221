package common

import com.dradenia.locus.core.R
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
}
