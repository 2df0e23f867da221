package app

import android.content.Intent

/**
 * Actions sent by add-ons through "locus-actions:" links. No add-on action is known in this
 * build, so none is supported. (Guess from LinkHandler's use.)
 */
object UtilsLocusActions {

    fun isSupported(intent: Intent): Boolean = false
}
