package common

import o.ProjectLimits

/**
 * Limits of the licence the app runs with.
 */
object LL {

    /** Limits of the projects (how many can be fully used). */
    fun limits(): ProjectLimits = ProjectLimits.current()
}
