package o

import java.io.File

/**
 * A project as the QGIS export reads it: its name, time stamp, coordinate system and layers, and
 * its database file (the SpatiaLite file of its layers' data, which the QGIS project names as its
 * layers' data source). Made from a file alone it knows only that file.
 */
class ProjectSource(private val project: Project?, private val file: File) {

    /** Code (SRID) of the project's coordinate system. */
    val crsCode: Int
        get() = project?.projection ?: 4326

    /** Name of the project, else of its file. */
    fun name(): String = project?.name ?: file.nameWithoutExtension

    /** Time of the project's last change. */
    fun timestamp(): Long = project?.lastModified ?: file.lastModified()

    /** Database file of the project. */
    fun file(): File = file

    /** Layers of the project in their order. */
    fun layers(): List<Layer> = project?.layers.orEmpty()

    /** Name of the file. */
    fun getName(): String = file.name

    /** Makes the project ready to be read: its database open. */
    fun prepare() {
        val db = project?.getDb() ?: return
        check(db.open()) { "database of project ${name()} can't be opened" }
    }

    /** Folder of the files the project's features hold (photos and other attachments). */
    fun resourcesDir(): File = project?.attachmentsDir ?: File(file.parentFile, "attachments")

    /** Source of the project's database. */
    fun databaseSource(): ProjectSource = fromFile(file)

    companion object {

        /** The source of [project] with its database file. */
        @JvmStatic
        fun of(project: Project): ProjectSource = ProjectSource(project, project.getDb().getFile())

        /** A source that knows only [file]. */
        @JvmStatic
        fun fromFile(file: File): ProjectSource = ProjectSource(null, file)

        /** Database file of [source]. */
        @JvmStatic
        fun databaseFile(source: ProjectSource): File = source.file()
    }
}
