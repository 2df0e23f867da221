package o

import org.greenrobot.eventbus.EventBus
import android.graphics.Bitmap
import com.dradenia.locus.core.gis.R
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

/**
 * Manager used for handling of projects and layers
 */
class ProjectsManager private constructor() : SessionCallbacks {

    enum class SortOrder {
        RECENTLY_USED,
        BY_NAME
    }

    companion object {

        // unique key for project manager
        private const val UNIQUE_KEY = "ProjectsManager"

        private var INSTANCE: ProjectsManager? = null

        private val lastActiveProjectId = LongPreference(
                "KEY_L_LAST_ACTIVE_PROJECT", -1L)

        fun getInstance(): ProjectsManager {
            if (INSTANCE == null) {
                synchronized(UNIQUE_KEY) {
                    // The check is repeated inside the lock because another thread may have
                    // created the instance while this one waited.
                    if (INSTANCE == null) {
                        // The exception only captures the call site for the debug log and is never
                        // thrown.
                        val trace = Exception()
                        val logConfig = LogCategory.default
                        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(trace, LogFormatter.format(logConfig, null),
                                    "getInstance(), creating new")
                        }
                        INSTANCE = ProjectsManager()
                    }
                }
            }
            return INSTANCE!!
        }

        /**
         * The manager (as the main screen's panels read it).
         */
        val current: ProjectsManager
            get() = getInstance()

        /**
         * The manager (callers' other names for [getInstance]).
         */
        fun get(): ProjectsManager = getInstance()

        fun current(): ProjectsManager = getInstance()

        fun destroyInstance() {
            synchronized(UNIQUE_KEY) {
                val instance = INSTANCE
                if (instance != null) {
                    val trace = Exception()
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(trace, LogFormatter.format(logConfig, null),
                                "destroyInstance(), destruction")
                    }
                    // release() stores state and drops event registrations before the instance is
                    // cleared.
                    instance.release()
                }
                INSTANCE = null
            }
        }

        private fun compareRecent(project1: Project, project2: Project): Int {
            // Higher lastUsed sorts first, so the most recent project leads.
            if (project1.getLastUsed() > project2.getLastUsed()) {
                return -1
            } else if (project1.getLastUsed() < project2.getLastUsed()) {
                return 1
            }

            // compare by title
            return StringUtils.compare(project1.title, project2.title, true)
        }

        /** The manager, as the store of the projects (the export dialogs find projects here). */
        val db: ProjectsManager
            get() = getInstance()
    }

    /**
     * Get count of active projects.
     *
     * @param allProjects flag if accounting locked projects too
     * @return number of active projects
     */
    fun countProjects(allProjects: Boolean = true): Int {
        var count = 0
        for (p in projects) {
            if (allProjects || !p.isLocked) {
                count++
            }
        }
        return count
    }

    /**
     * List of all projects stored on device.
     */
    private val projects = mutableListOf<Project>()

    /**
     * The projects list is declared above this block, so it already exists when loadProjects()
     * runs. Kotlin runs property initializers and init blocks in declaration order.
     */
    init {
        // load all projects
        loadProjects()

        // register for required events
        EventBus.getDefault().register(this)
        AppContext.sessions.register(this)

    }

    fun openedProject(): Project? {
        for (i in 0 until projects.size) {
            if (projects[i].isOpened(false)) {
                return projects[i]
            }
        }
        return null
    }

    /**
     * The opened project, null if none is opened.
     */
    fun getActiveProject(): Project? = openedProject()

    /**
     * The opened project, null if none is opened.
     */
    fun project(): Project? = openedProject()

    /**
     * The opened project (callers' other names for [openedProject]).
     */
    fun getOpenedProject(): Project? = openedProject()

    fun activeProject(): Project? = openedProject()

    fun currentProject(): Project? = openedProject()

    /**
     * Project with the given ID (callers' other names for [findById]).
     */
    fun getProject(id: Long): Project? = findById(id)

    fun findProject(id: Long): Project? = findById(id)

    /**
     * Close and delete the project (callers' name for [removeProject]).
     */
    fun deleteProject(project: Project) = removeProject(project)

    /**
     * Projects in the given order (callers' name for [sorted]).
     */
    fun projectsSorted(sort: SortOrder): MutableList<Project> = sorted(sort).toMutableList()

    /**
     * Count of projects (callers' name for [countProjects]).
     */
    fun projectCount(allProjects: Boolean = true): Int = countProjects(allProjects)

    fun projectsDir(): File {
        return File(o.AppInfo.rootDir, "projects/")
    }

    private fun release() {
        // remove registration for required events
        EventBus.getDefault().unregister(this)
        AppContext.sessions.unregister(this)

        // store current state
        storeState()

        // set current project as opened
        openedProject()?.apply {
            setOpened(true)
        }
    }

    fun reloadProjects() {
        // reload should not happen when some project is opened
        val activeProject = openedProject()
        // Projects are never reloaded while one is opened. The call is reported and ignored.
        if (activeProject != null) {
            ErrorReporter.report("reloadProjects(), unable to reload projects " +
                    "when ${activeProject.title} is active!")
            return
        }

        // store state and reload projects
        storeState()
        projects.clear()
        loadProjects()
    }

    /**
     * Load projects into this manager.
     */
    private fun loadProjects() {
        // parse all projects in project folder
        val dirs = FileUtils2.listFiles(projectsDir())
        // A missing or unreadable projects directory leaves the list empty.
        if (dirs != null) {
            for (f in dirs) {
                addProject(f)
            }
        }
    }

    /**
     * Parse project at target folder and save it into project list.
     *
     * @param fProject root folder for project
     */
    private fun addProject(fProject: File) {
        // A folder that fails to parse is reported on its own, and the remaining folders still
        // load.
        try {
            // try to load project part
            if (isProjectFolder(fProject)) {
                insertProject(Project(fProject))
            }
        } catch (e: Exception) {
            Notifier.showError(ResourceUtils.format(
                    R.string.problem_with_loading_project_X, fProject.name))
            ErrorReporter.report(e, "addProject($fProject)")
        }
    }

    private fun insertProject(project: Project) {
        // insert project, replace any old one
        // with the same folder if is present
        for (p in projects) {
            if (p.file == project.file) {
                projects.remove(p)
                // Stop right after removing an entry. Continuing the for-each over a modified list
                // would throw ConcurrentModificationException.
                break
            }
        }

        // add new one
        projects.add(project)

        // update project modes
        updateModes()
    }

    fun createProject(
            layout: Bitmap?,
            title: String,
            scale: String,
            options: Int): Project {
        val newProject = Project(
                layout, title, scale, options)
        insertProject(newProject)
        return newProject
    }

    /**
     * @param fProject project folder to check
     * @return `True` if folder is valid
     */
    private fun isProjectFolder(fProject: File?): Boolean {
        // A folder counts as a project only when it contains config.lb.
        return fProject != null && fProject.isDirectory &&
                File(fProject, "config.lb").exists()
    }

    fun sorted(sort: SortOrder): List<Project> {
        // Sorting a copy keeps the order of the internal list unchanged.
        val result = ArrayList(projects)
        when (sort) {
            SortOrder.BY_NAME -> result.sortWith(Comparator { o1, o2 ->
                StringUtils.compare(o1.title, o2.title, true)
            })

            SortOrder.RECENTLY_USED -> result.sortWith(Comparator { o1, o2 ->
                compareRecent(o1, o2)
            })
        }
        return result
    }

    fun findById(id: Long): Project? {
        for (p in projects) {
            if (p.id == id) {
                return p
            }
        }
        return null
    }

    fun findByName(name: String): Project? {
        for (p in projects) {
            if (StringUtils.matches(p.file.name, name)) {
                return p
            }
        }
        return null
    }

    fun isDuplicate(title: String, toExclude: Project?): Boolean {
        // carefully check project name and project file name
        val destFolder = Project.toFile(title)
        for (i in 0 until projects.size) {
            val p = projects[i]

            // check against exclude
            if (toExclude != null) {
                // The excluded project is skipped so that it is not compared against its own
                // title.
                if (toExclude == p) {
                    continue
                }
            }

            // check project title
            if (StringUtils.contains(p.title, title, true)) {
                return true
            }

            // check project folder
            if (StringUtils.contains(p.file.name, destFolder.name, true)) {
                return true
            }
        }
        return false
    }

    /**
     * Remove given project from list.
     *
     * @param project project to remove
     */
    fun removeProject(project: Project) {
        // close project
        project.setOpened(false)

        // remove project folder
        FileUtils2.delete(project.file, true)

        // remove from list
        projects.remove(project)

        // update project modes
        updateModes()
    }

    /**
     * Update modes of unlocked projects, ordered by recent usage.
     */
    fun updateModes() {
        val limit = ProjectLimits.current()
        var index = 0
        // Locked projects are skipped and not counted. Example: with limit.maxCount 3 and five
        // unlocked projects, the three most recently used become FULL and the other two become
        // EXPORT.
        for (project in sorted(SortOrder.RECENTLY_USED)) {
            if (project.isLocked) {
                // untouched locked project
                continue
            }

            // check if export mode or full mode
            if (index >= limit.maxCount) {
                project.setMode(Project.Mode.EXPORT)
            } else {
                project.setMode(Project.Mode.FULL)
            }
            index++
        }
    }

    fun restoreState() {
        // check last active project
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "restoreState(), " +
                    "last: ${lastActiveProjectId.getValue()}, projects: ${projects.size}")
        }
        // The default -1 matches no project unless one actually has id -1, so with no stored id
        // nothing is restored.
        val possibleProject = projects.firstOrNull { it.id == lastActiveProjectId.getValue() }
        if (possibleProject == null) {
            return
        }

        // wake up given project
        try {
            possibleProject.load {
            }
        } catch (e: Exception) {
            Notifier.showError(ResourceUtils.format(
                    R.string.problem_with_loading_layers_for_X, possibleProject.title))
            ErrorReporter.report(e, "restoreState()")
        }
    }

    private fun storeState() {
        // if there is one active project, store it
        val activeProject: Project? = openedProject()
        val trace = Exception()
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(trace, LogFormatter.format(logConfig, null),
                    "storeState(), openedProject: $activeProject")
        }
        if (activeProject != null) {
            lastActiveProjectId.setValue(activeProject.id)
        } else {
            // there is no active project
            lastActiveProjectId.setValue(-1L)
        }
    }

    fun loadTemplate(
            activeProject: Project,
            fLoc: File
    ): ErrorResult {

        val projectTemplate = ProjectTemplates.read(fLoc)

        if (projectTemplate == null) {
            // selected file is not a project template
            return ErrorResult.create(
                    21008,
                    message = ResourceUtils.get(R.string.file_is_not_project_template_message)
            )
        }

        val templateLayers = projectTemplate.items.toList()

        // add layers and groups of the template
        for (layer2 in templateLayers) {
            if (layer2 is TemplateLayer) {
                // add single layer
                activeProject.addLayer(layer2)
            } else if (layer2 is TemplateGroup) {
                // add group
                activeProject.addGroup(layer2)
            }
        }

        // add first item of the project
        try {
            // first() throws on an empty item list. That case is caught and returned as error
            // 21010.
            activeProject.addItem(activeProject.items.first())
        } catch (e: Exception) {
            return ErrorResult.create(
                    21010,
                    cause = e
            )
        }

        // apply "enabled" state of each item
        for (item in activeProject.items) {
            activeProject.applyItem(
                    item, item.enabled ?: false)
        }

        // configurate project
        activeProject.id = projectTemplate.id
        // A template without a version falls back to the default id value.
        activeProject.setVersion(projectTemplate.version)

        activeProject.reload()

        return ErrorResult.success()
    }

    override fun onLocationChanged(loc: Location2?, fromService: Boolean) {
        super.onLocationChanged(loc, fromService)
    }

    override fun onMapLayerChanged(layer: MapLayer) {
        openedProject()?.let {
            it.onMapLayerChanged(layer)
        } ?: run {
            // Layer changes are only forwarded to an opened project. Otherwise a warning is
            // logged.
            ErrorReporter.warn("ProjectsManager",
                    "onMapLayerChanged($layer), no project is opened")
        }
    }

    override fun onLayersUpdated(resetInternal: Boolean, fromService: Boolean) {}
    override fun onLayersChanged(fromDataMgr: Boolean) {}
    override fun onSelectionChanged(byUser: Boolean) {}
    override fun onStart() {}
    override fun onStop() {}
    override fun onDestroy() {}

    /**
     * Posted to reload the opened project and store the manager's state.
     */
    class Event

    /**
     * Events are delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(evt: Event) {
        // reload project
        openedProject()?.apply {
            reload()
        }
        // State is stored after the reload so the saved id matches the project opened at that
        // point.
        storeState()
    }

    /**
     * Templates new projects can be made from: the entries of the app's "templates" folder
     * (GUESS of the folder: the list of projects opens its picker on "templates/").
     */
    fun templateFiles(): List<File> {
        val dir = File(o.AppInfo.getRootDir(), "templates")
        return FileUtils2.listFiles(dir).sortedBy { it.name.lowercase() }
    }

    /**
     * Create a new project named after the template [file] and fill it from the template.
     *
     * @return null on success, otherwise the message of the error (the new project is removed)
     */
    fun importProject(file: File): String? {
        val project = createProject(null, file.nameWithoutExtension, "", MapContent.instance().zoom)
        val result = loadTemplate(project, file)
        if (!result.isSuccess) {
            removeProject(project)
            return result.message.toString().ifEmpty { file.name }
        }
        return null
    }
}
