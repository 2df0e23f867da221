package o

import android.app.Activity
import android.content.Intent

/**
 * Where a screen that needs an opened project hands over when none is opened: the projects
 * screen, where one is opened or created.
 */
object AutoStart {

    /** Class of the projects screen, started by name (it is built with the projects part). */
    private const val PROJECTS_SCREEN = "o.ProjectsActivity"

    /** Starts the projects screen from [activity]. */
    fun start(activity: Activity) {
        val intent = Intent().setClassName(activity, PROJECTS_SCREEN)
        try {
            activity.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            ErrorReporter.report(e, "AutoStart.start($activity)")
        }
    }

    /** Opens the list of projects, as ProjectsNavigator.openProjects once the projects screen is built. */
    fun openProjects(activity: Activity) = start(activity)
}
