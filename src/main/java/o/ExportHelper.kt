package o

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * Start of the export of the opened project's data from the layers screen.
 */
object ExportHelper {

    /**
     * Opens the project export dialog, started by name (app.ExportProjectDialog is built with the
     * export part).
     */
    fun start(activity: FragmentActivity) {
        try {
            val dialog = Class.forName("app.ExportProjectDialog").getDeclaredConstructor().newInstance() as DialogFragment
            dialog.show(activity.supportFragmentManager, "ExportProjectDialog")
        } catch (e: ReflectiveOperationException) {
            ErrorReporter.report(e, "ExportHelper.start($activity)")
            ErrorLogger.showGenericError()
        }
    }
}
