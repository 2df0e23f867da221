package app

import com.dradenia.locus.core.R
import o.ErrorLogger

/** Messages about maps that can't be used. */
object MapErrors {

    /** Tells the user that the map file picked for a layer can't be found or loaded. */
    fun showMissingFile() = ErrorLogger.showError(R.string.file_missing)
}
