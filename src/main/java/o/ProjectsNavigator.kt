package o

/**
 * Opens the projects screen ([ProjectsActivity]) for the menu actions of the projects (10301
 * "gis_projects", 10304 "gis_projects_create_new", see GisMenuItems).
 */
object ProjectsNavigator {

    /** Open the list of projects. */
    fun openProjects(activity: BaseActivity) {
        ProjectsActivity.launchDefault(activity)
    }

    /** Open the projects screen to create a new project (mode 1, as the project import reads it). */
    fun createProject(activity: BaseActivity) {
        ProjectsActivity.launchMode1(activity)
    }
}
