package o

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File

/**
 * Model of the projects screen ([ProjectsActivity]): what the screen was started for (the "mode"
 * extra of its intent, see ProjectsActivity's launch functions) and the state of the list of
 * projects it shows.
 */
class ProjectsViewModel : ViewModel() {

    /**
     * What the screen was opened for; the intent's "mode" extra is the ordinal (0 = list; the
     * numbers as the project import of the first commit reads them: 1 new, 2 new by the wizard,
     * 3 new from the template "file_path", 4 import of the project ZIP "file_path").
     */
    enum class Mode {
        /** list of projects */
        LIST,
        /** mode 1: create a new project */
        NEW,
        /** mode 2: create a new project by the wizard */
        NEW_WIZARD,
        /** mode 3: a new project from the template file of "file_path" */
        NEW_TEMPLATE,
        /** mode 4: import the project ZIP of "file_path" */
        IMPORT
    }

    /** State of the list of projects. */
    val state = ProjectsState()

    /** Mode of the last handled intent. */
    var mode: Mode = Mode.LIST
        private set

    /** Name of the template a new project is made from (mode [Mode.NEW_TEMPLATE]), blank if none. */
    var templateName: String = ""
        private set

    /** File handed over by the last intent ("file_path"), null if none or already used. */
    var pendingFile: File? = null
        private set

    /**
     * Read what the screen was started for from [intent] and load the list of projects.
     */
    fun handleIntent(intent: Intent) {
        val modeId = intent.getIntExtra("mode", 0)
        mode = Mode.values().getOrElse(modeId) { Mode.LIST }
        pendingFile = intent.getStringExtra("file_path")?.let { File(it) }
        templateName = if (mode == Mode.NEW_TEMPLATE) pendingFile?.nameWithoutExtension ?: "" else ""
        load()
    }

    /**
     * Use [file] as the picked file (the user agreed to overwrite the project of its name).
     */
    fun selectFile(file: File) {
        pendingFile = file
        load()
    }

    /** Drop the handed over file and show the list again. */
    fun clearPending() {
        pendingFile = null
        load()
    }

    /** Load the list of projects into [state]. */
    fun load() {
        val projects = ProjectsManager.getInstance().sorted(ProjectsManager.SortOrder.BY_NAME)
        state.value = if (projects.isEmpty()) Projects.Empty else Projects.Success(projects)
    }
}

/**
 * Live state of the list of projects; it always holds a state (at first [Projects.Loading]).
 */
class ProjectsState : MutableLiveData<Projects>(Projects.Loading) {

    override fun getValue(): Projects = super.getValue() ?: Projects.Loading
}

/**
 * State of the list of projects of [ProjectsViewModel].
 */
sealed class Projects {

    /** Projects are being read. */
    object Loading : Projects()

    /** There is no project. */
    object Empty : Projects()

    /** The projects, sorted by name. */
    class Success(val projects: List<Project>) : Projects()

    /**
     * Reading or importing failed: [info] says what went wrong; [cause] is the project file the
     * error is about (code 21003: a project of that name already exists), null if none.
     */
    class Error(val info: StatusInfo, val cause: ProjectFile? = null) : Projects()

    /** A project file and the name of the project it holds. */
    class ProjectFile(val name: String, val file: File)

    /** An error code and its message. */
    class StatusInfo(val code: Int, val message: CharSequence)
}
