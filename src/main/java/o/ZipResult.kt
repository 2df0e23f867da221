package o

import com.dradenia.android.library.core.utils.io.zip.UtilsZip

/**
 * Outcome of a zip operation: either empty, or a failure carrying its exception.
 */
sealed class ZipResult {
    object Empty : ZipResult()
    class Failure(
        private val error: UtilsZip.ZipException
    ) : ZipResult()
}
