package o

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Model shared by the project screens of one host activity: the project being edited (none when
 * a new one is created), the screen mode and the project's coordinate system.
 */
class ProjectsScreenModel(state: SavedStateHandle) : ViewModel() {

    /** What the project screens were opened for. */
    enum class Mode {
        /** list of projects / a new empty project */
        NEW,
        /** a new project filled from a template file ([templatePath]) */
        NEW_TEMPLATE,
        /** edit of an existing project */
        EDIT,
        /** the list of projects only */
        LIST
    }

    /**
     * Current mode of the screens, from the "mode" extra of the projects screen's intent (see
     * ProjectsActivity: 1 new project, 2 new project by the wizard, 3 new project from the
     * template "file_path"); the list of projects without one.
     */
    var mode: Mode = when (state.get<Int>("mode")) {
        1, 2 -> Mode.NEW
        3 -> Mode.NEW_TEMPLATE
        else -> Mode.LIST
    }

    /** Set once the first-run hint of the list of projects was shown. */
    var isFirstRunDone: Boolean = false

    /** Path of the template file a new project is created from (mode [Mode.NEW_TEMPLATE]). */
    var templatePath: String = if (mode == Mode.NEW_TEMPLATE) state.get<String>("file_path") ?: "" else ""

    /** Project shown by the screens, null for a new project. */
    var project: Project? = null

    /** ID of [project] (-1 if none); setting it picks the project of this ID from the manager. */
    var projectId: Long
        get() = project?.id ?: -1L
        set(value) {
            project = ProjectsManager.getInstance().findById(value)
        }

    /** Coordinate system (SRID) of the project, as loaded by [loadCrs]. */
    val crsLiveData = MutableLiveData<Int>()

    /** Load the coordinate system of the project (the default one for a new project). */
    fun loadCrs() {
        crsLiveData.value = project?.projection ?: LayerScheme.DEFAULT_CRS
    }

    /**
     * Select the project of [id] and open it; [onLoaded] runs once it is opened.
     */
    fun loadProject(id: Long, onLoaded: () -> Unit) {
        projectId = id
        val p = project ?: return
        p.load { success ->
            if (success) {
                onLoaded()
            }
        }
    }

    /**
     * Download the sample project [sample] (the samples are offered by the maker's server,
     * not available here: nothing is downloaded).
     */
    fun downloadSample(sample: com.dradenia.locus.gis.gui.projects.SampleProjectEnum) {
        app.Logger4.w("downloadSample($sample), sample projects are not available")
    }

    /**
     * Import the project of the ZIP [file], as the project ZIP export packs it (the content of the
     * project's folder: its file config.lb and one database at the top), into a new project folder
     * named after that database, and read the projects again (the first commit's
     * ProjectImportController.importProjectZip on the build's project manager).
     */
    fun importProject(file: java.io.File) {
        val manager = ProjectsManager.getInstance()
        try {
            // unpack into an emptied folder of the app's temp folder
            val tempDir = java.io.File(AppDirs.getDirCache(AppDirs.CacheDir.TEMP), "project_import")
            FileUtils2.delete(tempDir, true)
            tempDir.mkdirs()
            com.dradenia.android.library.core.utils.io.zip.UtilsZip.unzip(file, tempDir)

            // the project file and the only database of the archive's top level
            val config = java.io.File(tempDir, "config.lb")
            val db = FileUtils2.listFiles(tempDir) { it.isFile && it.extension.equals("db", true) }
                .singleOrNull()
            if (!config.exists() || db == null) {
                ErrorLogger.show(com.dradenia.locus.core.gis.R.string.archive_isnt_valid_project, ErrorLogger.Duration.LONG)
                return
            }

            // a project of that folder is not overwritten
            val target = java.io.File(manager.projectsDir(), db.nameWithoutExtension)
            if (target.exists()) {
                ErrorLogger.show(com.dradenia.locus.core.gis.R.string.project_name_already_exists, ErrorLogger.Duration.LONG)
                return
            }
            FileUtils2.copyDirectory(tempDir, target)
            manager.reloadProjects()
        } catch (e: Exception) {
            app.Logger4.e(e, "importProject($file)")
            ErrorLogger.show(file.name)
        }
    }
}
