/*
 * Menu action handler for layers that needs an active project. Without one it shows a dialog
 * offering to open the project list; otherwise it opens the projects navigation.
 */
package o

import android.content.Context
import android.os.Bundle
import android.view.View

import com.dradenia.locus.core.gis.R
import common.CustomDialog as AppDialog

class LayersAction internal constructor() : MainMenuItem.ActionHandler {
    override fun onAction(
        activity: CoreActivity,
        view: View?,
        action: UiAction,
        extraParams: Bundle?
    ) {
        // check if we have active project
        val activeConfig = ProjectManager.getInstance().getActiveProject()
        if (activeConfig == null) {
            // set warning message
            AppDialog.Builder(activity as Context, true).setMessage(R.string.no_project_active)
                .setPositiveButton(R.string.projects) { _, _, _ ->
                    ProjectsNavigator.openProjects(activity)
                    // The positive listener returns true to the dialog after starting the project
                    // list.
                    true
                }
                .setNegativeButton(R.string.cancel, AppDialog.closeListener)
                .show()
            // Returning here means the navigation below is never opened while no project is
            // active.
            return
        }

        GisNavigator.projectsNav.open(activity)
    }
}
