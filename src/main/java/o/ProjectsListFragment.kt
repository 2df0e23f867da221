/*
 * Lists the user's projects and the visible sample project groups as cards. Taps lead to opening,
 * switching, editing, exporting, deleting or downloading a project. The list is rebuilt from
 * ProjectManager on every resume and after each deletion, and an empty-state panel replaces it
 * when nothing is listed. Actions that need an open project park the project and the action in two
 * fields until an EventBus event reports that project as opened. File imports go through
 * FilePicker with a request code, and the result returns as an ActivityResultEvent, which reaches
 * this fragment only between its registration in onCreate and unregistration in onDestroy.
 */
package o

import app.DialogBuilder

import common.CustomDialog

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import org.greenrobot.eventbus.ThreadMode
import com.dradenia.locus.core.gis.R
import org.greenrobot.eventbus.EventBus

/**
 * UI for project management.
 */
class ProjectsListFragment : ActionItemFragment() {

    companion object {
        const val MAX_PROJECTS = 8
    }

    /**
     * Both views are assigned in onCreateView, so refreshList must not run before the view exists
     * or the lateinit access throws.
     */
    private lateinit var emptyStateView: EmptyStateView
    private lateinit var recyclerView: RecyclerView
    /**
     * refreshList clears and refills this same list in place, then notifies the adapter that was
     * given it in onCreateView.
     */
    private val projectItems = ArrayList<ListItem>()
    /**
     * Set together by confirmOpenProject and cleared together by the ProjectStateEvent handler, so
     * a non-null pendingProject always comes with the action waiting for it.
     */
    private var pendingAction: (() -> Unit)? = null
    private var pendingProject: Project? = null

    /**
     * Runs the factory's start action once the fragment attaches; NEW and an allowed NEW_WIZARD
     * return early, while a blocked wizard or a preset template or import name simply leaves the
     * list to be shown.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        when (getFactory().startAction) {
            ProjectFactory.StartAction.NEW -> {
                getMainActivity().startNewProject()
                return
            }

            ProjectFactory.StartAction.NEW_WIZARD -> {
                // Under the project limit the wizard opens; at the limit the check itself shows
                // the notice and nothing else happens.
                if (isTemplateImportAllowed()) {
                    openTemplateImportWizard()
                    return
                }
            }

            ProjectFactory.StartAction.NEW_TEMPLATE -> {
                if (getFactory().templateName.isBlank()) {
                    val zipExt = FileExtensionSets.projectTemplateExtensions()
                    val templatesDir = File("templates/").absolutePath
                    // Request code 12056 is matched in the ActivityResultEvent handler, which
                    // starts the wizard from the picked template.
                    importProject(zipExt, templatesDir, 12056)
                    return
                }
            }

            ProjectFactory.StartAction.IMPORT -> {
                if (getFactory().importName.isBlank()) {
                    val importExt = FileExtensionSets.projectImportExtensions()
                    val importDir = ResourceUtils.getString(R.string.param_new_layer_import_base_dir)
                    // Request code 12055 is matched in the ActivityResultEvent handler, which
                    // hands the picked file to the factory's importFile.
                    importProject(importExt, importDir, 12055)
                }
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration must be paired with the unregister in onDestroy, or the bus keeps a
        // reference to a destroyed fragment.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val result = inflater.inflate(R.layout.projects_list_fragment, container, false) as ViewGroup
        emptyStateView = result.findViewById(R.id.panel_info)
        val projectsAdapter = ProjectsAdapter(getMainActivity())
        projectsAdapter.setItems(projectItems, 2, true)
        projectsAdapter.setMode(ItemsAdapter.Mode.CARDS)
        projectsAdapter.setOnItemClickListener(object : ItemsAdapter.OnItemClickListener {
            override fun onItemClick(adapter: ItemsAdapter, item: ListItem, position: Int) {
                // Every card tap goes through onProjectActionResult, which first decides whether a
                // project switch must be confirmed.
                onProjectActionResult(item)
            }
        })
        projectsAdapter.setOnItemActionListener(object : ItemsAdapter.OnItemActionListener {
            override fun onActionClick(item: ListItem, view: View) {
                // Sample groups get only the remove menu; a project card whose id no longer
                // matches a managed project shows no menu at all.
                if (item.tag is ProjectGroup) {
                    showSampleActions(view, item.tag as ProjectGroup)
                    return
                }
                val project = ProjectManager.getInstance().findProjectFor(item.id)
                if (project != null) {
                    showProjectActions(view, project)
                }
            }

            // Every card shows its action button, whatever its tag.
            override fun isActionVisible(item: ListItem): Boolean {
                return true
            }
        })
        projectsAdapter.setActionsEnabled(true)
        // The RecyclerView kept here is the one attachTo returns; refreshList later shows or hides
        // it and notifies its adapter.
        recyclerView = projectsAdapter.attachTo(result, R.id.list_view)
        val fab = result.findViewById<View>(R.id.fab_add_project) as FloatingActionButton
        setupFab(fab)
        return result
    }

    /**
     * Tints the add icon with the accent colour; a tap opens the wizard only while the project
     * limit has not been reached.
     */
    private fun setupFab(fab: FloatingActionButton) {
        IconLoader.with(R.drawable.ic_add)
                .tint(ColorHelper.accent())
                .into(fab)
        fab.setOnClickListener {
            if (isTemplateImportAllowed()) {
                openTemplateImportWizard()
            }
        }
    }

    /**
     * Opens a cancelable FilePicker limited to the given extensions; the activity result comes
     * back later tagged with requestCode.
     */
    private fun importProject(extensions: Array<String>, importPath: String, requestCode: Int) {
        val importTask = ImportTask(requestCode, FilePicker.defaultFlags())
        importTask.setCancelable(true)
        importTask.setFileTypes(extensions)
        importTask.setTag("SK_IMPORT")
        // With a blank path the picker keeps its own start folder; otherwise the folder under the
        // app storage dir is created first so the picker can open in it.
        if (importPath.isNotBlank()) {
            val file = File(AppContext3.getInstance().storageDir, importPath)
            FileUtils2.ensureExists(file)
            importTask.setPath(file.absolutePath)
        }
        FilePicker.start(getMainActivity(), importTask)
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on every resume picks up projects created, imported or closed while another
        // screen was in front.
        refreshList()
    }

    /**
     * Rebuilds the items from buildProjectList and switches between the list and the empty-state
     * panel, whose description shows the add icon inline.
     */
    fun refreshList() {
        projectItems.clear()
        projectItems.addAll(buildProjectList())
        recyclerView.adapter?.notifyDataSetChanged()
        if (projectItems.size != 0) {
            emptyStateView.hide()
            recyclerView.show()
            return
        }
        emptyStateView.setContent(
                R.drawable.ill_empty,
                UiText.Action(R.string.no_project_exists),
                UiText.Action(R.string.no_project_exists_desc, UiText.ActionReceiver.Icon(R.drawable.ic_add))
        )
        emptyStateView.show()
        recyclerView.hide()
    }

    /**
     * Returning false leaves the back press to the hosting activity.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Only the project parked by confirmOpenProject is considered; its action runs just when the
     * state is OPENED.
     */
    @EventSubscriber(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ProjectEvents.ProjectStateEvent) {
        if (event.item == pendingProject) {
            if (event.state == ProjectEvents.ProjectStateEvent.State.OPENED) {
                pendingAction?.invoke()
            }
            // Any state event for the pending project clears both fields, so a failed or other
            // transition drops the action instead of running it later.
            pendingProject = null
            pendingAction = null
        }
    }

    /**
     * Handles picker results for both request codes; cancelled or failed results are ignored, and
     * only the first picked file is used.
     */
    @EventSubscriber
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        val requestCode = event.requestCode
        val resultCode = event.resultCode
        val data = event.data
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode != 12055) {
            if (requestCode == 12056) {
                val importResult = FilePicker.Result(resultCode, data)
                if (importResult.isOk) {
                    // The non-null assertion throws if the picked URI has no file path.
                    val path = FileLocation(importResult.files.first().uri).path!!
                    ProjectWizard.startFromTemplate(getMainActivity(), File(path))
                }
            }
        } else {
            val importResult = FilePicker.Result(resultCode, data)
            if (importResult.isOk) {
                val projectFactory = getFactory()
                val path = FileLocation(importResult.files.first().uri).path!!
                projectFactory.importFile(File(path))
            }
        }
    }

    /**
     * Groups offer a download; anything else is cast to Project and opened through ProjectOpener
     * with this fragment's factory.
     */
    private fun onProjectSelected(item: ListItem) {
        if (item.tag is ProjectGroup) {
            showGroupActions(item.tag as ProjectGroup)
            return
        }
        val project = item.tag as Project
        ProjectOpener.openProject(project, getMainActivity(), getFactory())
    }

    /**
     * Tapping the project that is already open just closes the drawer and shows the main screen;
     * with another project open, the user confirms the switch; with none open, the item is
     * selected at once.
     */
    private fun onProjectActionResult(item: ListItem) {
        val currentProject = ProjectManager.getInstance().currentProject
        if (currentProject != null) {
            val selectedProject = item.tag as? Project
            if (selectedProject != null && selectedProject.id == currentProject.id) {
                AppContext3.getCurrentActivity()?.closeDrawer()
                MainScreen.open(getMainActivity())
                return
            }
        }
        if (currentProject != null) {
            val dialog = DialogBuilder(getMainActivity(), DialogBuilder.DialogType.QUESTION)
            val message = ResourceUtils.format(R.string.switch_projects, currentProject.name,
                    ResourceUtils.quote(item.title.toString()))
            dialog.setMessage(message)
                    .setPositive { _, _, _ ->
                        currentProject.close(true)
                        onProjectSelected(item)
                        true
                    }
                    .show()
            return
        }
        onProjectSelected(item)
    }

    /**
     * The anchored menu holds export, edit, close and delete; the export entry opens a second menu
     * instead of acting directly.
     */
    private fun showProjectActions(anchor: View, project: Project) {
        val menu = ActionMenu(getMainActivity(), anchor)
        addMenuItem(menu, project, 1001L)
        addMenuItem(menu, project, 1002L)
        addMenuItem(menu, project, 1004L)
        addMenuItem(menu, project, 1005L)
        menu.setOnItemClickListener { menuItem: ListItem ->
            onMenuItemSelected(menuItem, project)
            true
        }
        menu.show()
    }

    /**
     * Lists the individual export formats; each entry is added only if addMenuItem's configuration
     * and permission checks allow it.
     */
    private fun showExportOptions(project: Project) {
        val menu = ActionMenu(getMainActivity(), null)
        addMenuItem(menu, project, 1009L)
        addMenuItem(menu, project, 1010L)
        addMenuItem(menu, project, 1013L)
        addMenuItem(menu, project, 1011L)
        addMenuItem(menu, project, 1012L)
        addMenuItem(menu, project, 1007L)
        addMenuItem(menu, project, 1006L)
        addMenuItem(menu, project, 1008L)
        menu.setOnItemClickListener { menuItem: ListItem ->
            onMenuItemSelected(menuItem, project)
            true
        }
        menu.show()
    }

    /**
     * Adds the menu entry with the given id, if it is enabled for the project.
     */
    private fun addMenuItem(menu: ActionMenu, project: Project, id: Long) {
        val exportTitle = R.string.project_export
        val exportIcon = R.drawable.ic_export
        // Most export entries also depend on a resource flag; KML, KMZ, edit and delete are added
        // unconditionally, and every export or edit entry is disabled when the project's
        // permissions deny it.
        when (id) {
            1001L -> if (ResourceUtils.getBoolean(R.bool.param_enable_export_any)) {
                menu.addItem(1001L, exportTitle, exportIcon)
                        .setEnabled(project.permissions.canExport())
            }

            1007L -> if (ResourceUtils.getBoolean(R.bool.param_enable_export_project_zip)) {
                menu.addItem(id, exportTitle, exportIcon)
                        .setEnabled(project.permissions.canExport())
            }

            1010L -> if (ResourceUtils.getBoolean(R.bool.param_enable_export_csv)) {
                menu.addItem(id, R.string.export_csv, exportIcon)
                        .setEnabled(project.permissions.canExport())
            }

            1013L -> if (ResourceUtils.getBoolean(R.bool.param_enable_export_txt)) {
                menu.addItem(id, R.string.export_txt, exportIcon)
                        .setEnabled(project.permissions.canExport())
            }

            1011L -> menu.addItem(id, R.string.export_kml, exportIcon)
                    .setEnabled(project.permissions.canExport())

            1012L -> menu.addItem(id, R.string.export_kmz, exportIcon)
                    .setEnabled(project.permissions.canExport())

            1006L -> if (ResourceUtils.getBoolean(R.bool.param_enable_export_qgis)) {
                menu.addItem(id, R.string.qgis_export, exportIcon)
                        .setEnabled(project.permissions.canExport())
            }

            1009L -> if (ResourceUtils.getBoolean(R.bool.param_enable_export_shp)) {
                menu.addItem(id, R.string.export_shp, exportIcon)
                        .setEnabled(project.permissions.canExport())
            }

            1008L -> if (ResourceUtils.getBoolean(R.bool.param_enable_export_project_template)) {
                menu.addItem(id, R.string.export_as_template, exportIcon)
                        .setEnabled(project.permissions.canExport())
            }

            1002L -> menu.addItem(id, R.string.edit_project, R.drawable.ic_edit)
                    .setEnabled(project.permissions.canEdit())

            // Close is offered only while the project is open; isOpen is called with false here as
            // in confirmOpenProject.
            1004L -> if (project.isOpen(false)) {
                val closeTitle = ResourceUtils.getString(R.string.close_project)
                menu.addItem(id, closeTitle, com.dradenia.locus.core.R.drawable.ic_cross_2)
            }

            1005L -> menu.addItem(id, R.string.delete_project, R.drawable.ic_delete)
        }
    }

    /**
     * The format exports that read layer data go through confirmOpenProject; template and zip
     * export, edit, close and delete act on the project directly.
     */
    private fun onMenuItemSelected(menuItem: ListItem, project: Project) {
        when (menuItem.id) {
            1001L -> showExportOptions(project)
            1010L -> confirmOpenProject(project) {
                CsvExport.start(getMainActivity(), project)
            }

            1013L -> confirmOpenProject(project) {
                TxtExport.start(getMainActivity(), project)
            }

            1011L -> confirmOpenProject(project) {
                KmlExport.start(getMainActivity(), project, false)
            }

            1012L -> confirmOpenProject(project) {
                KmlExport.start(getMainActivity(), project, true)
            }

            1006L -> confirmOpenProject(project) {
                QgisExport.start(getMainActivity(), project)
            }

            1009L -> confirmOpenProject(project) {
                ShpExport.start(getMainActivity(), project)
            }

            1008L -> TemplateExport.start(getMainActivity(), project)
            1007L -> ProjectZipExport.start(getMainActivity(), project)
            1002L -> getMainActivity().editProject(project)
            1004L -> getMainActivity().closeProject(project)
            1005L -> onDeleteAction(project)
        }
    }

    /**
     * Runs the action directly for an opened project, otherwise asks to open the project first.
     */
    private fun confirmOpenProject(project: Project, action: () -> Unit) {
        if (project.isOpen(false)) {
            action()
            return
        }
        val dialog = DialogBuilder(getMainActivity(), DialogBuilder.DialogType.QUESTION)
        val message = ResourceUtils.getString(R.string.open_project_to_perform_action)
        dialog.setMessage(message)
                .setPositive(R.string.open_project) { _, _, _ ->
                    pendingProject = project
                    pendingAction = action
                    // Closing the current project first means only the target project is open when
                    // the parked export runs.
                    ProjectManager.getInstance().currentProject?.close(true)
                    ProjectOpener.openProject(project, getMainActivity(), getFactory(), false)
                    true
                }
                .setNegative(R.string.cancel, CustomDialog.DISMISS_LISTENER)
                .show()
    }

    /**
     * Deletes only after the user confirms in a delete-type dialog, then rebuilds the list so the
     * card disappears.
     */
    private fun onDeleteAction(project: Project) {
        val dialog = DialogBuilder(getMainActivity(), DialogBuilder.DialogType.DELETE)
        dialog.setTitle(project.name)
                .setIcon(R.drawable.ic_warning, ResourceUtils.getString(R.string.all_data_will_be_removed))
                .setPositive { _, _, _ ->
                    ProjectManager.getInstance().deleteProject(project)
                    refreshList()
                    true
                }
                .show()
    }

    /**
     * Builds up to three recently used projects, then the remaining projects by name, then the
     * visible sample groups; for example, with five projects of which two have a nonzero lastUsed
     * and one visible sample group, the result is the Recently used header, two projects, the
     * Projects header, three projects, the Sample projects header and one group item.
     */
    private fun buildProjectList(): List<ListItem> {
        val result = ArrayList<ListItem>()
        // Group items are collected apart and appended last, with their own header put in front of
        // them.
        val mutableList = ProjectGroup.values()
                .mapNotNull { group -> group.takeIf { it.isVisible }?.item }
                .toMutableList()
        var hasHeaders = false
        if (mutableList.size > 0) {
            mutableList.add(0, ListItem.header(R.string.sample_projects))
            hasHeaders = true
        }
        val recentlyUsed = ProjectManager.getInstance().sortedProjects(ProjectManager.SortType.RECENTLY_USED)
        val alphabetical = ProjectManager.getInstance().sortedProjects(ProjectManager.SortType.BY_NAME)
        // Position where the Recently used header is inserted once any recent project was added;
        // the result is still empty at this point, so it is zero.
        val headerPosition = result.size
        val hasProjects = ProjectManager.getInstance().count() > 0
        if (hasProjects) {
            var i = 0
            // The size check runs before any header is added, so at most three recent projects are
            // taken; projects never used (lastUsed of zero) are skipped.
            while (i < recentlyUsed.size && result.size < 3) {
                val project = recentlyUsed[i]
                if (project.lastUsed != 0L) {
                    ProjectListItem.add(result, project)
                    // Removing the recent projects from the alphabetical list keeps each project
                    // from being listed twice.
                    alphabetical.remove(project)
                }
                i++
            }
            if (result.size > headerPosition) {
                result.add(headerPosition, ListItem.headerOf(ResourceUtils.getString(R.string.recently_used)))
                hasHeaders = true
            }
        }
        if (alphabetical.isNotEmpty()) {
            // The Projects header appears only if another section has a header, so a list with
            // nothing but plain projects has no headers.
            if (hasHeaders) {
                result.add(ListItem.headerOf(ResourceUtils.getString(R.string.projects)))
            }
            for (project in alphabetical) {
                ProjectListItem.add(result, project)
            }
        }
        result.addAll(mutableList)
        return result
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        getMainActivity().titleBar.setTitle(R.string.projects)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * At or above the user's project limit, the limit notice for the "LIMIT_PROJECTS" key is
     * delivered to the main activity through reflectively resolved classes and methods, and false
     * is returned; below the limit it returns true with no side effects.
     */
    private fun isTemplateImportAllowed(): Boolean {
        if (ProjectManager.getInstance().countProjects(false) >= UserLimits.getInstance().maxProjects) {
            // the limit notice is shown through classes resolved at runtime
            val holderCode = (ViewConfiguration.getPressedStateDuration() shr 16) + 8
            val holderKey = AndroidCharacter.getMirror('0') - 48
            val uptimeMillis = SystemClock.uptimeMillis()
            val holder = (ClassLookup.find(holderCode, holderKey, uptimeMillis.compareTo(0L) + 252) as Class<*>)
                    .getField("RemoteActionCompatParcelizer").get(null)
            val limitNotifier = try {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                (ClassLookup.find(9 - elapsedRealtime.compareTo(0L), TextUtils.indexOf("", "", 0).toChar(),
                        TextUtils.getOffsetBefore("", 0) + 253) as Class<*>)
                        .getMethod("RemoteActionCompatParcelizer").invoke(holder)
            } catch (e: Throwable) {
                // Reflection wraps failures of the invoked method, so the underlying cause is
                // rethrown when one exists.
                throw e.cause ?: e
            }
            val activity = getMainActivity()
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = activity
                args[0] = "LIMIT_PROJECTS"
                val notifierCode = 12 - TextUtils.getCapsMode("", 0, 0)
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                (ClassLookup.find(notifierCode, (elapsedRealtimeNanos.compareTo(0L) + 53180).toChar(),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 9) as Class<*>)
                        .getMethod("RemoteActionCompatParcelizer", String::class.java, BaseActivity::class.java)
                        .invoke(limitNotifier, *args)
                // Reaching this line means the notice was delivered, and the caller must not open
                // the wizard.
                return false
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return true
    }

    /**
     * With both template and zip import switched off the plain wizard opens directly; otherwise
     * NewProjectChooser lets the user pick how to start.
     */
    private fun openTemplateImportWizard() {
        val enableProjectTemplate = ResourceUtils.getBoolean(R.bool.param_enable_import_project_template)
        val enableProjectZip = ResourceUtils.getBoolean(R.bool.param_enable_import_project_zip)
        if (listOf(enableProjectTemplate, enableProjectZip).none { it }) {
            ProjectWizard.start(getMainActivity())
            return
        }
        NewProjectChooser.show(requireBaseActivity())
    }

    /**
     * Asks before downloading the sample group; without a connection it shows the connection
     * dialog instead of starting the factory's download.
     */
    private fun showGroupActions(project: ProjectGroup) {
        val dialog = DialogBuilder(getMainActivity(), DialogBuilder.DialogType.QUESTION)
        dialog.setMessage(R.string.download_sample_project).setPositive(R.string.download) { _, _, _ ->
            if (!AppLauncher.isConnected()) {
                ConnectionDialog.show()
                return@setPositive true
            }
            getFactory().download(project)
            true
        }
        dialog.show()
    }

    /**
     * The only entry is remove, which asks for confirmation in a remove-type dialog before
     * deleting the group's data.
     */
    private fun showSampleActions(anchor: View, project: ProjectGroup) {
        val menu = ActionMenu(getMainActivity(), anchor)
        menu.addItem(1005L, R.string.remove, R.drawable.ic_delete)
        menu.setOnItemClickListener { menuItem: ListItem ->
            if (menuItem.id == 1005L) {
                val dialog = DialogBuilder(getMainActivity(), DialogBuilder.DialogType.REMOVE)
                dialog.setTitle(ResourceUtils.getString(project.titleRes))
                        .setPositive { _, _, _ ->
                            project.deleteData()
                            // The list is rebuilt after removal so the group item reflects the
                            // deleted data.
                            refreshList()
                            true
                        }
                        .show()
            }
            true
        }
        menu.showAnchored()
    }
}
