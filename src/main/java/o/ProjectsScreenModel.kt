package o

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Model shared by the project screens of one host activity: the project being edited (none when
 * a new one is created), the screen mode and the project's coordinate system.
 */
class ProjectsScreenModel : ViewModel() {

    /** What the project screens were opened for. */
    enum class Mode {
        /** list of projects / a new empty project */
        NEW,
        /** a new project filled from a template file ([templatePath]) */
        NEW_TEMPLATE,
        /** edit of an existing project */
        EDIT
    }

    /** Current mode of the screens. */
    var mode: Mode = Mode.NEW

    /** Set once the first-run hint of the list of projects was shown. */
    var isFirstRunDone: Boolean = false

    /** Path of the template file a new project is created from (mode [Mode.NEW_TEMPLATE]). */
    var templatePath: String = ""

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
}
