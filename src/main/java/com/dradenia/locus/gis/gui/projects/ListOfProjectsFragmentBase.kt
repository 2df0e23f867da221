package com.dradenia.locus.gis.gui.projects

import o.show
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.features.export.project.ExportProjectCsvDialog
import com.dradenia.locus.gis.features.export.project.ExportProjectKmlDialog
import com.dradenia.locus.gis.features.export.project.ExportProjectQgisDialog
import com.dradenia.locus.gis.features.export.project.ExportProjectShpDialog
import com.dradenia.locus.gis.features.export.project.ExportProjectTemplateDialog
import com.dradenia.locus.gis.features.export.project.ExportProjectZipDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import common.ActivityLauncher2
import o.AppActions
import o.AppContext
import app.NetworkUtils as ConnectionUtils
import app.DialogBuilder as CoreDialog
import app.DialogBuilder
import o.ErrorLogger
import o.EventBusEvents
import o.FileUtils
import o.FloatingActionMenu
import o.ProjectsActivity
import o.IconLoader
import common.ImportFileTypes
import o.InfoPanelView
import common.Instance
import common.IntentBuilder
import common.LL
import common.LimitHelper
import o.MenuAdapter
import o.MenuListBuilder
import o.ChangeEvents
import o.Project
import common.ProjectListItems
import o.ProjectsManager as ProjectManager
import common.ProjectOpener
import o.ProjectImportController as ProjectScreenModel
import o.SpinnerItem
import o.ThemeColors
import o.ResourceUtils

import o.gone
import o.visible
import o.setVisible as visibleOrGone
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * List of available projects for the current installation.
 */
open class ListOfProjectsFragmentBase : BaseFragment() {

    /** List of project items. */
    private val items = mutableListOf<SpinnerItem>()

    /** Recycler view instance. */
    private lateinit var recyclerView: RecyclerView

    /** Panel info - when project list is empty then promotion panel is displayed. */
    private lateinit var panelInfo: InfoPanelView

    /** Project that is being opened and for which [pendingAction] waits. */
    private var currentProject: Project? = null

    /** Action to be run when the project is opened. `null` if no action. */
    private var pendingAction: (() -> Unit)? = null

    // =========================================================================
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // if user created first project, start with project setup
        if (model.mode == ProjectScreenModel.ImportMode.NEW && !model.isFirstRunDone) {
            // remember that first run was done
            model.isFirstRunDone = true

            // display dialog for project name
            if (canCreateProject()) {
                showNewProjectDialog()
            }
        }
    }

    // =========================================================================
    // BaseFragment overrides
    // =========================================================================
    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        // Registration lasts from onCreate to onDestroy, so events are also received while the
        // fragment is paused. The subscriber without a thread mode runs on the posting thread.
        EventBus.getDefault().register(this)
    }

    /** Unregister self from events. */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /** Whether this fragment requires an opened project. */
    override fun requiresProject(): Boolean = false

    /**
     * Inflate the projects list layout and configure the RecyclerView, FABs, and info panel.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View {
        val vgMain = inflater.inflate(
            R.layout.projects_list_fragment, container, false
        ) as ViewGroup

        // find panel info
        this.panelInfo = vgMain.findViewById(R.id.panel_info)

        // create ListView
        val builder = MenuListBuilder(hostActivity)
        // The builder keeps this same list instance. refreshProjectList refills it in place, so
        // the field must never be reassigned.
        builder.build(items, 2, true)
        builder.style(MenuAdapter.ViewStyle.CARDS)
        builder.setItemClickListener(
            object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    this@ListOfProjectsFragmentBase.onItemSelected(item)
                }
            }
        )
        builder.setItemMenuListener(
            object : MenuAdapter.ItemMenuListener {
                override fun onItemMenuClick(item: SpinnerItem, view: View) {
                    val value = item.value
                    // Sample rows carry a SampleProjectEnum and get their own menu. Other rows are
                    // looked up by id, and no menu is shown if the project no longer exists.
                    if (value is SampleProjectEnum) {
                        showSampleMenu(view, value)
                    } else {
                        ProjectManager.get().getProject(item.id)?.let {
                            showProjectMenu(view, it)
                        }
                    }
                }

                override fun onItemLongClick(item: SpinnerItem): Boolean {
                    // The long click is consumed without any action.
                    return true
                }
            }
        )
        builder.setShowHeaders(true)

        // set list to layout
        this.recyclerView = builder.findList(vgMain, R.id.list_view)

        // show FAB button for adding new project, or a menu when imports are enabled
        if (!ResourceUtils.getBoolean(R.bool.param_enable_import_project_template)
            && !ResourceUtils.getBoolean(R.bool.param_enable_import_project_zip)
        ) {
            val button = vgMain.findViewById<FloatingActionButton>(R.id.fab_add_project)
            setupFab(button)
        } else {
            val menu = vgMain.findViewById<FloatingActionMenu>(R.id.fam_add_project)
            setupFloatingMenu(menu)
        }

        return vgMain
    }

    private fun setupFab(fabButton: FloatingActionButton) {
        fabButton.visibleOrGone(true)
        IconLoader.load(
            R.drawable.ic_add
        ).tint(
            ThemeColors.accent()
        ).into(fabButton)
        fabButton.setOnClickListener {
            if (canCreateProject()) {
                showNewProjectDialog()
            }
        }
    }

    private fun setupFloatingMenu(floatingMenu: FloatingActionMenu) {
        floatingMenu.visibleOrGone(true)

        // add menu items
        floatingMenu.addItem(0, ResourceUtils.getS(R.string.new_project), R.drawable.ic_add)

        if (ResourceUtils.getBoolean(R.bool.param_enable_import_project_template)) {
            floatingMenu.addItem(3, ResourceUtils.getS(R.string.new_project_from_template), R.drawable.ic_add)
        }

        if (ResourceUtils.getBoolean(R.bool.param_enable_import_project_zip)) {
            floatingMenu.addItem(1, ResourceUtils.getS(R.string.project_import), R.drawable.ic_import)
        }

        // setup listener
        floatingMenu.onClickListener = { menu, id ->
            when (id) {
                0 -> {
                    if (canCreateProject()) {
                        showNewProjectDialog()
                    }
                }

                // Importing a project counts against the same project limit as creating one.
                1 -> {
                    if (canCreateProject()) {
                        openImportDialog(
                            ImportFileTypes.PROJECTS,
                            ResourceUtils.getS(R.string.param_new_layer_import_base_dir),
                            REQUEST_CODE_IMPORT
                        )
                    }
                }

                3 -> {
                    if (canCreateProject()) {
                        val dir = File("templates/").absolutePath
                        openImportDialog(ImportFileTypes.TEMPLATES, dir, REQUEST_CODE_IMPORT_TEMPL_PROJ)
                    }
                }
            }
            // close menu
            menu.close(true)
        }
    }

    /**
     * Launch an activity to select and import files into the project folder.
     *
     * @param dirs    available types to import
     * @param default default open directory
     * @param resCode resulting call code
     */
    private fun openImportDialog(dirs: Array<String>, default: String, resCode: Int) {
        val builder = IntentBuilder(
            resCode, ActivityLauncher2.defaultSource()
        )
        builder.setMulti(true)
        builder.setTypes(dirs)
        builder.setTag("SK_IMPORT")
        // A blank default opens the picker without a start directory. Otherwise the directory
        // under app storage is created first so the picker can open it.
        if (!default.isBlank()) {
            builder.setFile(File(o.AppStorage.getRootDir(), default).also {
                FileUtils.createDirs(it)
            })
        }
        ActivityLauncher2.start(Instance.getCurrentActivity(), builder)
    }

    // =========================================================================
    // BaseFragment - additional methods for Fragment
    // =========================================================================
    override fun onResume() {
        super.onResume()

        // The list is rebuilt on every resume, so projects changed on other screens show up on
        // return.
        refreshProjectList();
    }

    // =========================================================================
    // REFRESH
    // =========================================================================

    /**
     * Refresh project list with updated data.
     */
    fun refreshProjectList() {
        // fill again items
        this.items.clear();
        // This must run only after onCreateView, because recyclerView and panelInfo are lateinit
        // and are assigned there.
        this.items.addAll(buildItemList());

        // call update to list
        (this.recyclerView.adapter)?.notifyDataSetChanged();

        // if itemList is empty, show panel information
        if (items.size != 0) {
            this.panelInfo.gone()
            this.recyclerView.visible();
        } else {
            this.panelInfo.setContent(
                R.drawable.var_panel_info_empty_01,
                ResourceUtils.getS(R.string.no_project_exists),
                ResourceUtils.getSwithImage(R.string.no_project_exists_desc, R.drawable.ic_add)
            )

            this.panelInfo.visible()
            this.recyclerView.gone()
        }
    }

    // =========================================================================
    // MENU
    // =========================================================================

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        hostActivity.getToolbar().setTitle(R.string.projects);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    // =========================================================================
    // INTERNAL ACTIONS MANAGEMENT
    // =========================================================================

    /**
     * An item from the list of projects has been selected. If this project is the
     * active one, close the session. Otherwise ask to switch projects, or open the
     * selected item directly when no project is active.
     *
     * @param item selected item
     */
    private fun onItemSelected(item: SpinnerItem) {
        val current = ProjectManager.get().currentProject()
        if (current != null) {
            val itemValue = item.value
            val project = (itemValue as? Project)
            // Samples are not a Project, so picking a sample while a project is open always goes
            // through the switch dialog. Picking the open project itself closes the session and
            // the screen.
            if (project != null && project.id == current.id) {
                // The session is closed before the screen is closed.
                AppContext.getSession()?.close()
                AppActions.close(hostActivity)
            } else {
                val dialog = DialogBuilder(hostActivity, DialogBuilder.DialogType.QUESTION)
                dialog.setMessage(
                    ResourceUtils.getS(R.string.switch_projects, current.name, ResourceUtils.getS(item.name.toString()))
                ).setPositiveButton(
                    object : CoreDialog.OnClickListener {
                        override fun onClick(dialog: CoreDialog, v: View, which: Int): Boolean {
                            // The currently open project is marked active before the selected item
                            // is opened. The same step comes before opening in runWhenProjectOpen.
                            current.isActive = true
                            selectItem(item)
                            return true
                        }
                    }).show()
            }
        } else {
            selectItem(item)
        }
    }

    private fun selectItem(item: SpinnerItem) {
        // check if item is sample
        if (item.value is SampleProjectEnum) {
            confirmDownloadSample(item.value as SampleProjectEnum)
            return
        }

        // load or create project
        val project = item.value as Project
        ProjectOpener.open(project, hostActivity, model)
    }

    /**
     * Display menu to work with a specific project.
     *
     * @param v       the view to be used for anchoring
     * @param project project for which menu should be displayed
     */
    open fun showProjectMenu(v: View, project: Project) {
        val menu = PopupMenuEx(
            hostActivity, v
        )
        // This menu adds no CSV, KML, KMZ or SHP entry. Those branches are reached only when an
        // override adds them through addProjectMenuItem.
        addProjectMenuItem(menu, project, CMD_PROJECT_ZIP_EXPORT)
        addProjectMenuItem(menu, project, CMD_PROJECT_QGIS_EXPORT)
        addProjectMenuItem(menu, project, CMD_PROJECT_TEMPLATE_EXPORT)
        addProjectMenuItem(menu, project, CMD_PROJECT_EDIT)
        addProjectMenuItem(menu, project, CMD_PROJECT_CLOSE)
        addProjectMenuItem(menu, project, CMD_PROJECT_DELETE)

        // setup menu listener
        menu.setFilter { aItem ->
            handleMenuAction(
                aItem, project
            ); true
        }

        // finally show menu
        menu.show()
    }

    /**
     * Verify if user can create a new project. Validate amount of existing projects
     * against the current limit.
     *
     * @return `true` if user can create project
     */
    private fun canCreateProject(): Boolean {
        val manager = ProjectManager.get()
        // Strict less-than: with a limit of 5, a user with 4 projects may create one more, while a
        // user with 5 sees the limit screen instead.
        if (manager.projectCount(false) < LL.limits().maxProjects()) {
            return true
        }

        // limit reached
        LimitHelper.get().showLimit("LIMIT_PROJECTS", hostActivity)
        return false
    }

    /**
     * Display new project dialog to user.
     */
    open fun showNewProjectDialog() {
        // refresh all files
        val dirs = ProjectManager.get().templateFiles()
        // With no templates, the dialog would offer only the blank option. So it goes straight to
        // the same action as picking id 2 below.
        if (dirs.isEmpty()) {
            hostActivity.finishFragmentOrAction()
            return
        }

        // create items
        val items = mutableListOf<SpinnerItem>()
        items.add(SpinnerItem.headerFromRes(R.string.new_project_from_template))
        for (dir in dirs) {
            // Every template row shares id 1L and carries its File in value, while the blank
            // project row is 2L. onSelect relies on these ids, and header rows match neither.
            val item = SpinnerItem(1L)
            item.name = (dir.name)
            item.value = (dir)
            items.add(item)
        }
        items.add(SpinnerItem.headerFromRes(R.string.new_project))
        val item = SpinnerItem(2L)
        item.name = (ResourceUtils.getS(R.string.new_project))
        items.add(item)

        // build dialog
        val db = CoreDialog.Builder(requireContext(), true)
            .setTitle(R.string.create_new, R.drawable.ic_add)

        // we have show the dialog to user for selection options
        CoreDialog.show(db, items, object : CoreDialog.ItemSelection {
            override fun onSelect(item: SpinnerItem): Boolean {
                if (item.id == 1L) {
                    // The open project is marked active before the import, as is done before every
                    // other project switch on this screen.
                    ProjectManager.get().currentProject()?.isActive = true

                    // create new project from selected item
                    val errMsg = ProjectManager.get().importProject(item.value as File)
                    // importProject returns null on success and an error message otherwise.
                    if (errMsg == null) {
                        ErrorLogger.showSuccess()

                        // refresh project list
                        this@ListOfProjectsFragmentBase.refreshProjectList()
                    } else {
                        ErrorLogger.show(errMsg, ErrorLogger.Duration.LONG)
                    }
                } else if (item.id == 2L) {
                    this@ListOfProjectsFragmentBase.hostActivity.finishFragmentOrAction()
                }
                return true
            }
        })
    }

    /**
     * Add menu to [Project].
     *
     * @param menu the menu to add item to
     * @param project current project
     * @param cmd    action ID
     */
    fun addProjectMenuItem(menu: PopupMenuEx, project: Project, cmd: Long) {
        // common icon identifier
        val icon = R.drawable.ic_export

        // prepare menu item
        if (cmd == CMD_PROJECT_ZIP_EXPORT) {
            // export project as ZIP
            if (ResourceUtils.getBoolean(R.bool.param_enable_export_project_zip)) {
                // A missing export permission disables the entry but keeps it visible, while a
                // disabled config flag hides it entirely. KML, KMZ and SHP entries have no config
                // flag.
                menu.addItem(
                    cmd,
                    R.string.project_export, icon
                ).isEnabled = (project.permissions.canExport)
            }
        } else if (cmd == CMD_CSV_EXPORT) {
            // CSV export
            if (ResourceUtils.getBoolean(R.bool.param_enable_export_csv)) {
                menu.addItem(
                    cmd,
                    R.string.export_csv, icon
                ).isEnabled = (project.permissions.canExport)
            }
        } else if (cmd == CMD_KML_EXPORT) {
            // KML export
            menu.addItem(
                cmd,
                R.string.export_kml, icon
            ).isEnabled = (project.permissions.canExport)
        } else if (cmd == CMD_KMZ_EXPORT) {
            // KMZ export
            menu.addItem(
                cmd,
                R.string.export_kmz, icon
            ).isEnabled = (project.permissions.canExport)
        } else if (cmd == CMD_PROJECT_QGIS_EXPORT) {
            // QGIS export
            if (ResourceUtils.getBoolean(R.bool.param_enable_export_qgis)) {
                menu.addItem(
                    cmd,
                    R.string.qgis_export, icon
                ).isEnabled = (project.permissions.canExport)
            }
        } else if (cmd == CMD_SHP_EXPORT) {
            // Shape file export
            menu.addItem(
                cmd,
                R.string.export_shp, icon
            ).isEnabled = (project.permissions.canExport)
        } else if (cmd == CMD_PROJECT_TEMPLATE_EXPORT) {
            // Template export
            if (ResourceUtils.getBoolean(R.bool.param_enable_export_project_template)) {
                menu.addItem(
                    cmd,
                    R.string.export_as_template, icon
                ).isEnabled = (project.permissions.canExport)
            }
        } else if (cmd == CMD_PROJECT_EDIT) {
            // edit project
            menu.addItem(
                cmd,
                R.string.edit_project,
                R.drawable.ic_edit
            ).isEnabled = (project.permissions.canEdit)
        } else if (cmd == CMD_PROJECT_CLOSE) {
            // close project - only for opened project
            if (project.isOpen(false)) {
                // Close is offered only for an open project, using the same isOpen(false) test as
                // runWhenProjectOpen.
                menu.addItem(
                    cmd,
                    ResourceUtils.getS(R.string.close_project), R.drawable.ic_cross
                )
            }
        } else if (cmd == CMD_PROJECT_DELETE) {
            // delete project
            menu.addItem(
                cmd,
                R.string.delete_project,
                R.drawable.ic_delete
            )
        }
    }

    /**
     * Handle menu action for selected item.
     *
     * @param item selected menu item
     * @param project current project
     */
    fun handleMenuAction(item: SpinnerItem, project: Project) {
        when (item.id) {
            CMD_PROJECT_EDIT -> {
                ProjectsActivity.editProject(hostActivity, project)
            }

            CMD_PROJECT_CLOSE -> {
                hostActivity.closeProject(project)
            }

            CMD_PROJECT_DELETE -> {
                confirmDeleteProject(project)
            }

            CMD_PROJECT_TEMPLATE_EXPORT -> {
                // export project as template
                ExportProjectTemplateDialog.show(hostActivity, project)
            }

            // ZIP and template exports run on a closed project too; QGIS, SHP, KML, KMZ and CSV go
            // through runWhenProjectOpen.
            CMD_PROJECT_ZIP_EXPORT -> {
                // export project as ZIP
                ExportProjectZipDialog.show(hostActivity, project)
            }

            CMD_PROJECT_QGIS_EXPORT -> {
                // export project to QGIS
                runWhenProjectOpen(project) {
                    // QGIS export is available only when project is opened
                    ExportProjectQgisDialog.show(hostActivity, project)
                }
            }

            CMD_SHP_EXPORT -> {
                // export project as SHP
                runWhenProjectOpen(project) {
                    // SHP export is available only when project is opened
                    ExportProjectShpDialog.show(
                        hostActivity,
                        project
                    )
                }
            }

            CMD_KML_EXPORT -> {
                // export project as KML
                runWhenProjectOpen(project) {
                    ExportProjectKmlDialog.show(hostActivity, project, false)
                }
            }

            CMD_KMZ_EXPORT -> {
                // export project as KMZ
                runWhenProjectOpen(project) {
                    ExportProjectKmlDialog.show(hostActivity, project, true)
                }
            }

            CMD_CSV_EXPORT -> {
                // export project as CSV
                runWhenProjectOpen(project) {
                    // CSV export is available only when project is opened
                    ExportProjectCsvDialog.show(
                        hostActivity,
                        project
                    )
                }
            }
        }
    }

    /**
     * Check if project is currently open, otherwise ask user if project should be open.
     *
     * @param project project for check
     * @param action action that will be run when project is ready
     */
    private fun runWhenProjectOpen(project: Project, action: () -> Unit) {
        // An open project runs the action immediately. Otherwise the action waits for the panel
        // event after the user agrees to open it.
        if (project.isOpen(false)) {
            action.invoke()
        } else {
            val dialog = DialogBuilder(hostActivity, DialogBuilder.DialogType.QUESTION)
            dialog.setMessage(
                ResourceUtils.getS(R.string.open_project_to_perform_action)
            ).setPositive(R.string.open_project, object : CoreDialog.OnClickListener {
                    override fun onClick(dialog: CoreDialog, v: View, which: Int): Boolean {
                        // Both fields are set before ProjectOpener.open so the OPENED panel event
                        // can match this project. That event may arrive while open is still
                        // running.
                        this@ListOfProjectsFragmentBase.currentProject = project
                        this@ListOfProjectsFragmentBase.pendingAction = action
                        ProjectManager.get().currentProject()?.isActive = (true)
                        ProjectOpener.open(project, hostActivity, model, false)
                        return true
                    }
                }).setNegative(R.string.cancel, CoreDialog.CLICK_CANCEL)
                .show()
        }
    }

    /**
     * Confirm with user removal of project.
     *
     * @param project project to remove
     */
    private fun confirmDeleteProject(project: Project) {
        val dialog = DialogBuilder(hostActivity, DialogBuilder.DialogType.DELETE)
        dialog.setTitle(project.name)
            .setIcon(R.drawable.ic_warning, ResourceUtils.getS(R.string.all_data_will_be_removed))
            .setPositiveButton(
                object : CoreDialog.OnClickListener {
                    override fun onClick(dialog: CoreDialog, v: View, which: Int): Boolean {
                        ProjectManager.get().deleteProject(project)
                        // The list is rebuilt right after deletion so the removed project is not
                        // shown.
                        this@ListOfProjectsFragmentBase.refreshProjectList()
                        return true
                    }
                }
            ).show()
    }

    /**
     * Build list of items for this screen.
     */
    private fun buildItemList(): MutableList<SpinnerItem> {
        val resList = mutableListOf<SpinnerItem>()

        // prepare list of sample projects
        val samples = mutableListOf<SpinnerItem>()
        for (p in SampleProjectEnum.values()) {
            // Unavailable samples and those whose toItem returns null are left out. The samples
            // section is therefore empty when none remain.
            if (!p.isAvailable()) {
                continue
            }
            p.toItem()?.let { samples.add(it) }
        }

        // whether a header above the list of other projects is needed
        var textRecent = false
        if (samples.size > 0) {
            // The header is placed first within the samples block, which as a whole ends up last
            // in the list.
            samples.add(0, SpinnerItem.headerFromRes(R.string.sample_projects))
            textRecent = true
        }

        // first part of list consists of recently opened files projects
        val listRecent = ProjectManager.get().projectsSorted(ProjectManager.SortOrder.RECENTLY_USED)

        // list all other projects in other part of list
        val listOther = ProjectManager.get().projectsSorted(ProjectManager.SortOrder.BY_NAME)

        // resList is still empty here, so rootCount is 0 and the "recently used" header goes to
        // the very top. Samples are appended only at the end.
        val rootCount = resList.size
        if (ProjectManager.get().projectCount() > 0) {
            // at first create a list of recently used projects
            var i = 0
            // The cap counts entries in resList, not projects, so at most three recent entries are
            // added before the other projects. Projects never opened (lastOpened is 0) are skipped
            // and do not count toward the cap.
            while (i < listRecent.size && resList.size < 3) {
                val recent = listRecent[i]
                if (recent.lastOpened() != 0L) {
                    ProjectListItems.addProject(resList, recent)
                    // Each recent project is removed from the by-name list so it is not listed
                    // twice. This relies on listOther being a mutable list that matches the same
                    // project instance.
                    listOther.remove(recent)
                }
                i++
            }

            if (resList.size > rootCount) {
                val text = ResourceUtils.getS(R.string.recently_used)
                // The header is inserted only after the loop, and only if at least one recent
                // project was added, so an empty section never gets a header.
                resList.add(rootCount, SpinnerItem.header(text))
                textRecent = true
            }
        }

        // add the other part of projects
        if (listOther.isNotEmpty()) {
            // The "projects" header is needed only when a section sits above or below it. That
            // means sample projects exist or a recent section was added. Otherwise the plain list
            // stands without headers.
            if (textRecent) {
                val text = ResourceUtils.getS(R.string.projects)
                resList.add(SpinnerItem.header(text))
            }
            for (project in listOther) {
                ProjectListItems.addProject(resList, project)
            }
        }

        // finally add samples to the list
        resList.addAll(samples)

        return resList
    }

    // =========================================================================
    // SAMPLE PROJECT
    // =========================================================================

    /**
     * Ask user about download sample project.
     *
     * @param sample which sample should be downloaded
     */
    private fun confirmDownloadSample(sample: SampleProjectEnum) {
        val dialog = DialogBuilder(hostActivity, DialogBuilder.DialogType.QUESTION)
        dialog.setMessage(R.string.download_sample_project)
            .setPositive(
                R.string.download, object : CoreDialog.OnClickListener {
                    override fun onClick(b: CoreDialog, v: View, which: Int): Boolean {
                        // Connectivity is checked when the user confirms. Offline, only a message
                        // is shown and nothing is downloaded.
                        if (ConnectionUtils.isOnline()) {
                            // trigger download sample
                            model.openProject(sample)
                        } else {
                            ErrorLogger.showNoConnection()
                        }

                        return true
                    }
                }
            ).show()
    }

    /**
     * Display menu for sample project.
     *
     * @param view input view
     * @param sample sample for which menu should be displayed
     */
    private fun showSampleMenu(view: View, sample: SampleProjectEnum) {
        val menu = PopupMenuEx(
            hostActivity, view
        )
        menu.addItem(
            CMD_PROJECT_DELETE, R.string.remove,
            R.drawable.ic_delete
        )

        // setup menu
        menu.setFilter { item ->
            if (item.id == CMD_PROJECT_DELETE) {
                val dialog = DialogBuilder(hostActivity, DialogBuilder.DialogType.REMOVE)
                dialog.setTitle(ResourceUtils.getS(sample.title))
                    .setPositiveButton(
                        object : CoreDialog.OnClickListener {
                            override fun onClick(dialog: CoreDialog, v: View, which: Int): Boolean {
                                // The list is rebuilt after removal so the sample row disappears
                                // at once.
                                sample.remove()
                                this@ListOfProjectsFragmentBase.refreshProjectList()
                                return true
                            }
                        }).show()
            }
            // Every menu click is reported as handled, including ones other than delete.
            true
        }
        menu.show()
    }

    // =========================================================================
    // EVENTS HANDLING
    // =========================================================================

    /** Result of an activity started from this screen was received. */
    @Subscribe
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        when (event.requestCode) {
            REQUEST_CODE_IMPORT -> {
                if (event.resultCode == Activity.RESULT_OK) {
                    val result = ActivityLauncher2.Result(event.resultCode, event.data)
                    if (result.isOk) {
                        // Only the first picked file is imported, even though the picker allows
                        // several.
                        model.importProjectZip(File(result.files.first().path))
                        refreshProjectList()
                    }
                }
            }

            REQUEST_CODE_IMPORT_TEMPL_PROJ -> {
                if (event.resultCode == Activity.RESULT_OK) {
                    val result = ActivityLauncher2.Result(event.resultCode, event.data)
                    if (result.isOk) {
                        ProjectsActivity.createFromTemplate(hostActivity, File(result.files.first().path))

                        // finish activity so list is updated
                        hostActivity.finish()
                    }
                }
            }
        }
    }

    /** Panel event callback. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChangeEvents.OnProjectStateChanged) {
        // Only events for the project opened from runWhenProjectOpen are handled. Any other state
        // of that project still clears the fields below, so the action runs only on OPENED and is
        // dropped otherwise.
        if (event.project != currentProject) {
            return
        }
        // The pending action runs only if the open actually completed.
        if (event.newState == ChangeEvents.OnProjectStateChanged.ProjectState.OPENED) {
            val action = pendingAction
            if (action != null) {
                action.invoke()
            }
        }

        // clear values
        this.currentProject = null
        // Clearing both fields means a pending action runs at most once, even if the same project
        // is opened again later.
        this.pendingAction = null
    }

    // =========================================================================
    // COMPANION
    // =========================================================================

    companion object {
        /**
         * Activity results arrive through a shared event, so these codes must not clash with other
         * request codes. Results with any other code are ignored here.
         */
        private const val REQUEST_CODE_IMPORT = 12055
        private const val REQUEST_CODE_IMPORT_TEMPL_PROJ = 12056

        // OPTIONS FLAGS
        private const val CMD_PROJECT_EDIT = 1002L
        private const val CMD_PROJECT_CLOSE = 1004L
        private const val CMD_PROJECT_DELETE = 1005L
        private const val CMD_PROJECT_QGIS_EXPORT = 1006L
        private const val CMD_PROJECT_ZIP_EXPORT = 1007L
        private const val CMD_PROJECT_TEMPLATE_EXPORT = 1008L
        private const val CMD_SHP_EXPORT = 1009L
        private const val CMD_CSV_EXPORT = 1010L
        private const val CMD_KML_EXPORT = 1011L
        private const val CMD_KMZ_EXPORT = 1012L
    }

    /** Read the list of projects again (the host screen's reload). */
    fun reload() = refreshProjectList()
}
