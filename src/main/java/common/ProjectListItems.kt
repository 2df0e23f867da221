package common

import o.Project
import o.SpinnerItem

/**
 * Rows of the list of projects.
 */
object ProjectListItems {

    /** Add the row of [project] (its ID, name, description and icon) to [items]. */
    fun addProject(items: MutableList<SpinnerItem>, project: Project) {
        items.add(SpinnerItem(project.id) {
            name = project.name
            value = project
            setSubtitle(project.getTitle(true))
            icon = project.icon
        })
    }
}
