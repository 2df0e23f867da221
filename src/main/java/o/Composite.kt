package o

import android.database.sqlite.SQLiteDatabase

/**
 * The store that holds the points (the points database), for the calls that change it.
 */
object Composite {

    @JvmStatic
    fun get(): SQLiteDatabase = DatabaseProvider.getDatabase()

    /** This object, for callers that reach it through an instance. */
    @JvmStatic
    fun getInstance(): Composite = this

    /** Dismiss the dialog fragment with [tag] shown by the activity the user sees now, if any. */
    fun dismissDialog(tag: String) {
        val activity = AppContext.currentActivity() ?: return
        val f = activity.supportFragmentManager.findFragmentByTag(tag)
        (f as? androidx.fragment.app.DialogFragment)?.dismissAllowingStateLoss()
    }
}
