package o

import app.Logger4
import java.io.File

/**
 * A layer of a project template: a data layer the template defines.
 */
class TemplateLayer(val layer: Layer)

/**
 * Layers of a project template that go together.
 */
class TemplateGroup(val layers: List<TemplateLayer>)

/**
 * A project template: its items ([TemplateLayer] or [TemplateGroup]), the id a project made from
 * it takes and the version of the template's project file.
 */
class ProjectTemplate(val id: Long, val version: Int, val items: List<Any>)

/**
 * Reads project templates. A template is a project folder (or its 'config.lb' file) kept in the
 * templates folder: its data layers become the template's layers.
 */
object ProjectTemplates {

    // name of the project file inside a project folder
    private const val PROJECT_FILE = "config.lb"

    /**
     * Read template from [file] (a template folder or its project file); null if it is none.
     */
    @JvmStatic
    fun read(file: File): ProjectTemplate? {
        val stateFile = if (file.isDirectory) File(file, PROJECT_FILE) else file
        if (!stateFile.isFile || stateFile.length() == 0L) {
            return null
        }
        return try {
            val template = Project(0, Project.Permission.FULL, ArrayList())
            FileUtils2.openInput(stateFile).use { template.read(ByteReader(it)) }
            val items = template.getLayers()
                .filter { it.getType() == LayerType.DATABASE }
                .map { TemplateLayer(it) }
            ProjectTemplate(template.getId(), template.getFileVersion(), items)
        } catch (e: Exception) {
            Logger4.w(e, "read($file), not a project template")
            null
        }
    }
}
