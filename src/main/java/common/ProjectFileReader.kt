package common

import java.io.File
import o.Layer
import o.ProjectTemplates
import o.TemplateLayer

/**
 * Reads the layers a project file (a template) defines.
 */
object ProjectFileReader {

    /** Content of a project file: its [layers]. */
    class ProjectFile(val layers: List<Layer>?)

    /** Read [file]; null if it is no project file. */
    fun read(file: File): ProjectFile? = ProjectTemplates.read(file)?.let { template ->
        ProjectFile(template.items.filterIsInstance<TemplateLayer>().map { it.layer })
    }
}
