package app

import o.EmptyStateItem
import o.FileUtils2
import o.Project
import java.io.File

/**
 * Writes project templates: a template is the project's state file (its layers and their
 * settings, what ProjectTemplates.read takes back), without the project's data.
 */
object TemplateExporter {

    /**
     * Write [project] as a template into [file]; the outcome, a failure with code 20008 when the
     * file could not be written.
     */
    @JvmStatic
    fun export(project: Project, file: File): EmptyStateItem {
        return try {
            FileUtils2.writeBytes(project.getAsBytes(), file)
            EmptyStateItem.createSuccess().setTitle(file.name)
        } catch (e: Exception) {
            Logger4.e(e, "export(${project.getName()}, $file)")
            EmptyStateItem.create(20008, "Problem with writing $file")
        }
    }
}
