package common

import o.EmptyStateItem
import o.Project
import o.QgisError

/**
 * STAND-IN for the QGIS project export engine (the first commit's o/QgisProjectExporter.kt,
 * app/QgisExporter.kt with QgsProjectGenerator and the QGIS database writer), which is still left
 * out of the build. It writes nothing and answers that the QGIS project could not be generated.
 */
class QgisProjectExporter(private val project: Project) {

    /** Export [project] as a QGIS project into [dir] (packed to a ZIP when [pack]). */
    fun exportProject(dir: String, pack: Boolean): EmptyStateItem =
        QgisError.QGIS_QGS_GENERATION_FAILED.create()
}
