package common

/**
 * Keys by which a project is looked up in the projects store
 * (`ProjectManager.db.findProject(ProjectQuery.ID.query(text))`).
 */
enum class ProjectQuery {

    /** By the project's id. */
    ID;

    /** The id written in [value]; [default] if it is not a number. */
    @JvmOverloads
    fun query(value: String, default: Long = -1L): Long = value.trim().toLongOrNull() ?: default
}
