package common

import o.BaseActivity
import o.Project
import o.ProjectsActivity
import o.ProjectsManager
import o.ProjectImportController

/**
 * Opens a project from the list of projects: it becomes the active project of the app.
 */
object ProjectOpener {

    /**
     * Open [project] (another opened project is closed first, its changes stored); once it is
     * opened and [closeScreen], the projects screen returns to the map.
     */
    fun open(project: Project, host: BaseActivity, model: ProjectImportController, closeScreen: Boolean = true) {
        val opened = ProjectsManager.getInstance().openedProject()
        if (opened != null && opened !== project) {
            opened.closeProject(true)
        }
        model.onClickedProject(project.id) {
            if (closeScreen) {
                if (host is ProjectsActivity) {
                    host.finish()
                } else {
                    host.supportFragmentManager.popBackStack()
                }
            }
        }
    }
}
