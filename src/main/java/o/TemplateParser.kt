package o

import app.Logger4
import java.io.File

/**
 * Reads what a new project takes from a project template (written from the calls of
 * [ProjectImportController]).
 */
object TemplateParser {

    /**
     * Coordinate system (SRID) of the project template [file] (a template folder or its project
     * file, as [ProjectTemplates] reads it); null if it is no template.
     */
    fun parse(file: File): Int? {
        val stateFile = if (file.isDirectory) File(file, "config.lb") else file
        if (!stateFile.isFile || stateFile.length() == 0L) {
            return null
        }
        return try {
            val template = Project(0, Project.Permission.FULL, ArrayList())
            FileUtils2.openInput(stateFile).use { template.read(ByteReader(it)) }
            template.projection
        } catch (e: Exception) {
            Logger4.w(e, "parse($file), not a project template")
            null
        }
    }
}
