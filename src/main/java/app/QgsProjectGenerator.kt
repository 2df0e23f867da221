package app

import o.ProjectSource
import o.QgisProjectExporter
import java.io.File

/**
 * Generator of the QGIS project file (.qgs) of a project: the project's layers, each named with
 * its data source, the project's database ([o.QgisProjectExporter] writes the document).
 */
class QgsProjectGenerator @Throws(java.io.IOException::class, ClassNotFoundException::class) constructor(
        config: ProjectSource
) {

    private val exporter = QgisProjectExporter(config)

    /** Writes the project file into [targetDir]; null when it could not be written. */
    fun generate(targetDir: File): File? = exporter.exportTo(targetDir)
}
