package app

import o.Project
import java.io.File

/** Files of a project's folder. */
object ProjectFiles {

    /** Folder [name] of the project's exports ("export" in the project's folder). */
    fun exportFile(project: Project, name: String): File = File(project.projectDir, "export/$name")
}
