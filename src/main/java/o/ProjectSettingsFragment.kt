/*
 * Shows and saves a project's basic settings (name, icon, description, CRS, default point
 * coordinates), both when creating a new project and when editing the one held by the model.
 * onCreateView builds the scrollable dialog-like layout and wires the confirm and discard buttons,
 * then onViewCreated fills the inputs from the model's project or from a template file and builds
 * the meta rows and template list. Confirm runs saveProject, which updates or creates the project,
 * pops the screen and, for the active project, adds the checked template tracks and map sources
 * after reloading it. Discard and the home button go through requestClose, which asks before
 * dropping edits.
 */
package o

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner
import com.dradenia.locus.core.gis.R
import java.io.File
import java.util.Locale
import app.Logger4

/**
 * Fragment representing form to make a basic settings for project.
 */
class ProjectSettingsFragment : BaseSettingsFragment() {

    // views
    private lateinit var ivwIcon: IconInputView
    /**
     * Description input; its edit text shares the same TextWatcherWrapper as the name input.
     */
    private lateinit var ivwDesc: TextInputView
    /**
     * CRS chooser; its selected id is compared with the model's CRS id in requestClose and is
     * stored on save.
     */
    private lateinit var viewCrs: ProjectCrs
    /**
     * Default point coordinates spinner; the selected row id is stored as the project's default
     * point coordinates on save.
     */
    private lateinit var spinnerDefaultPointCoo: Spinner

    // settings layout
    private lateinit var linearLayoutSettings: LinearLayout

    // templates
    private lateinit var subheaderTemplates: SubheaderView
    private lateinit var recyclerViewTemplates: BaseRecyclerView
    /**
     * Flat list for the template adapter: each template file adds one row with id 1 (folder), then
     * rows with id 2 (tracks) and id 3 (map sources). The click handler and saveProject rely on
     * this order and these ids. As a field it outlives the view, so it is reused if the view is
     * built again.
     */
    private val templateItems = mutableListOf<ListItem>()

    // listener for changes
    private var tww: TextWatcherWrapper? = null
    /**
     * Checked by hasChanges along with the text watcher's own flag.
     */
    private var isChanged: Boolean = false
    /**
     * When true, closing without saving deletes the model's project in closeScreen.
     */
    private var isCreatedFromExternal: Boolean = false

    override fun hasChanges(): Boolean {
        // A missing watcher (before onViewCreated) counts as unchanged.
        return isChanged || tww?.hasChanged() == true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View {
        // set title
        if (getModel().getProject() == null) {
            // No project in the model means this screen creates a new one.
            getHostActivity().getTitleHelper().setTitle(R.string.new_project)
        } else {
            getHostActivity().getTitleHelper()
                .setTitle(R.string.edit_project)
        }

        // inflate and prepare final view
        val wa = DialogContentBuilder(requireContext()) {
            // Content goes into a scroll view with primary and secondary buttons, matching the two
            // buttons set below.
            it.setContentType(DialogContentBuilder.ContentType.SCROLL_VIEW)
            it.setButtonsType(DialogContentBuilder.ButtonsType.PRIM_SEC)
        }
        // Everything below looks views up through this builder, so the layout must contain all
        // these ids.
        val contentBuilder = wa.build(R.layout.project_settings_fragment)

        // get all needed layouts
        ivwIcon = contentBuilder.findView(R.id.input_text_layout_icon_name) as IconInputView
        ivwDesc = contentBuilder.findView(R.id.input_text_layout_description) as TextInputView

        // enable crs view if it's needed for device
        val subheaderCrs = contentBuilder.findView(R.id.subheader_crs_choose) as SubheaderView
        viewCrs = contentBuilder.findView(R.id.crs_choose_view) as ProjectCrs

        // One resource flag decides whether the CRS chooser is shown; the same flag controls the
        // alternative coordinates section below.
        if (ResourceUtils.getBool(R.bool.param_enable_choose_project_crs)) {
            subheaderCrs.show()
            viewCrs.show()
        } else {
            subheaderCrs.hide()
            viewCrs.hide()
        }

        // set coordinate system objects
        getModel().getCrsId().observe(getViewOwner()) {
            // Observed with the view owner, so the chooser follows each change of the model's CRS
            // id while the view exists.
            viewCrs.setCrs(it)
        }
        getModel().initProjectAltitudes()

        // init spinner with alternative coordinates
        val subheaderAlternativeCoo =
            contentBuilder.findView(R.id.subheader_alternative_coo) as SubheaderView
        spinnerDefaultPointCoo = contentBuilder.findView(R.id.spinner_alternative_coo) as Spinner

        if (ResourceUtils.getBool(R.bool.param_enable_choose_project_crs)) {
            subheaderAlternativeCoo.show()
            spinnerDefaultPointCoo.show()
        } else {
            subheaderAlternativeCoo.hide()
            spinnerDefaultPointCoo.hide()
        }
        // Fills the spinner even when it is hidden, so its selection is still read by requestClose
        // and saveProject.
        setupCrsSpinner()

        // prepare settings section (same section for project creation and editing)
        linearLayoutSettings =
            contentBuilder.findView(R.id.linear_layout_settings_meta) as LinearLayout

        // prepare template list ([panel] new project)
        subheaderTemplates = contentBuilder.findView(R.id.subheader_templates) as SubheaderView
        // Whether this list is shown is decided later in setupTemplateList.
        recyclerViewTemplates = contentBuilder.findView(R.id.recycler_view_templates) as BaseRecyclerView

        // prepare default dialog panels
        contentBuilder.getButtons()?.apply {
            setButton(DialogInterface.BUTTON_POSITIVE, R.string.confirm) {
                // Save handles validation and closing itself; on invalid input it returns early
                // and the screen stays open.
                saveProject()
                true
            }
            setButton(DialogInterface.BUTTON_NEGATIVE, R.string.discard) {
                // Discard does not close directly; it may first ask to confirm losing edits.
                requestClose()
                true
            }
        }

        return contentBuilder.getContentView()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // The flag comes from the "deleteUponDiscard" argument; with no arguments the current
        // value (false at first) is kept.
        isCreatedFromExternal = arguments?.getBoolean("deleteUponDiscard") ?: isCreatedFromExternal

        // setup basic variables
        if (getModel().getProject() != null) {
            // Editing an existing project: icon, name and description are copied from it.
            ivwIcon.getIconView().setImageBitmap(getModel().getProject()!!.getIcon())
            ivwIcon.setText(getModel().getProject()!!.getName())
            ivwDesc.setText(getModel().getProject()!!.getDescription(false))
        } else {
            ivwIcon.getIconView().setImageResource(R.drawable.ic_project_default)
            // The second argument is true only on first creation, when there is no saved state.
            ivwIcon.setText("", bundle == null)
            ivwDesc.setText("")

            // prepare default template if needed
            if (getModel().getMode() ==
                ProjectSettingsModel.Mode.NEW_TEMPLATE
            ) {
                // In NEW_TEMPLATE mode the name comes from the template file name with underscores
                // turned into spaces, for example a file road_survey.x gives "road survey".
                val file = File(getModel().getTemplatePath())
                ivwIcon.setText(
                    file.nameWithoutExtension.replace("_", " ")
                )
                // The icon name is read from the template; if the file cannot be read or the icon
                // cannot be loaded, the default project icon set above stays.
                val iconSet = IconLoader.loadIcon(TemplateFileReader.load(file)?.getIconName() ?: "")
                iconSet?.let { ivwIcon.getIconView().setImageBitmap(it) }
            }
        }

        // setup icon behaviour
        ivwIcon.setIconOnClick {
            DialogHelper.show(getHostActivity(), object : IconSelectListener {
                override fun onIconSelected(sourceIcon: IconSource) {
                    // The picked icon replaces the one shown and is read back from the icon view
                    // on save.
                    ivwIcon.setIcon(sourceIcon)
                }
            })
        }

        // setup text change listener
        tww = TextWatcherWrapper {}
        // One watcher on both inputs, so an edit to either the name or the description counts as a
        // change.
        ivwIcon.getEditText().addTextChangedListener(tww)
        ivwDesc.getEditText().addTextChangedListener(tww)

        // hide project meta section if needed and fill it with relevant items
        setupMetaSection()

        // prepare template layers (if present in templates folder)
        setupTemplateList(bundle)
    }

    /**
     * Fills the meta section with info rows; the values are read from ProjectPrefs, GeoidModels
     * and FormatUnits, not from the edited project's fields.
     */
    private fun setupMetaSection() {
        // show only if meta settings are enabled in app properties
        if (!ResourceUtils.getBool(R.bool.param_project_edit_show_meta)) {
            // Only hidden, not skipped: the rows below are still added to the hidden layout.
            linearLayoutSettings.hide()
        }

        // update all items
        UiHelper.addSection(linearLayoutSettings, R.string.settings) {
            // Distances are formatted with the current distance formatter, so the unit follows app
            // settings.
            UiHelper.addInfoRow(
                it, R.drawable.ic_arrow_complex_up,
                R.string.pole_height,
                FormatUnits.getDistanceFormatter().format(ProjectPrefs.getPoleHeight().getValue())
            )
            UiHelper.addInfoRow(
                it, R.drawable.ic_coordinates,
                R.string.coordinate_reference_system,
                ProjectPrefs.getCrs().getLabel()
            )
            UiHelper.addInfoRow(
                it, R.drawable.ic_altitude_manager,
                R.string.pref_geoid_model,
                GeoidModels.getCurrent().getName()
            )
            UiHelper.addInfoRow(
                it, com.dradenia.locus.core.R.drawable.ic_symbol_accuracy,
                R.string.min_valid_accuracy,
                FormatUnits.getDistanceFormatter().format(ProjectPrefs.getMinAccuracy().getValue())
            )
        }
    }

    /**
     * Prepare list of possible templates. Function works only if new project is created
     * and special parameter is set to true.
     */
    private fun setupTemplateList(bundle: Bundle?) {
        // check if templates can be used
        val canUseTemplates =
            (ResourceUtils.getBool(R.bool.param_project_new_layers_from_template)
                    && (getModel().getProject() == null))
        // Templates are offered only for a new project and only when the resource flag allows it.
        if (!canUseTemplates) {
            subheaderTemplates.hide()
            recyclerViewTemplates.hide()
            return
        }

        // prepare valid folder to get layers from
        val templatesFolder = File(AppContext.getDirs().getRootDir(), "templates/")
        // Templates are scanned only when templateItems is empty. Otherwise the items already in
        // templateItems are reused, and if there are none the section is hidden below.
        if (templateItems.isEmpty()) {
            // scan for template files and add their items
            FileUtils.listFiles(templatesFolder) {
                // Only files whose extension is in the template extension list are taken.
                FileFormats.getTemplateExtensions().contains(FileUtils.getExtension(it.name))
            }
                .filterNotNull()
                .sortedBy {
                    // Folders are ordered by file name ignoring case, using the root locale so the
                    // order does not depend on the device language.
                    it.name.lowercase(Locale.ROOT)
                }
                .forEach { f ->
                    // load file and get all items in it
                    val items = TemplateFileReader.load(f)?.getProject()?.getItems()?.let {
                        // A template with an empty item list is treated like an unreadable one, so
                        // it adds no folder row.
                        if (it.isEmpty()) {
                            null
                        } else {
                            it
                        }
                    }
                    items?.let {
                        // add item as folder
                        templateItems.add(ListItem(1L).also { wi ->
                            val title = f.name.uppercase(Locale.ROOT)
                                .toStyledText(
                                    typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD),
                                    color = ThemeColors.getPrimaryColor()
                                )

                            // Folder title is the file name in upper case, bold condensed, in the
                            // theme's primary color.
                            wi.setTitle(title)
                            // One item gets the layers icon, more items get the project icon.
                            wi.setIcon(if (items.size == 1)
                                R.drawable.ic_layers_triple
                            else
                                R.drawable.ic_project_default)
                            // A folder is checkable only with at least two items, which matches
                            // the click handler updating the folder only for groups of more than
                            // two rows.
                            wi.setCheckable(1 < items.size)
                        })

                        // add track items
                        items
                            .filterIsInstance<TemplateTrackItem>()
                            .forEach { trackItem ->
                                templateItems.add(ListItem(2L).also { wi ->
                                    wi.setTitle(trackItem.getName())
                                    // Tracks without their own icon get a warning icon.
                                    wi.setIcon(
                                        trackItem.getIcon() ?: com.dradenia.locus.core.R.drawable.ic_exclamation_circle)
                                    wi.setCheckable(true)
                                    // The track item is kept as row data and added to the project
                                    // in saveProject when checked.
                                    wi.setData(trackItem)
                                })
                            }

                        // add map source items
                        items.filterIsInstance<TemplateMapItem>()
                            .forEach { tileSourceItem ->
                                val itemInfo = tileSourceItem.getDefinition().split("|")
                                // The definition must split on "|" into exactly two parts, the
                                // type name and the source; for "A|B" the type is parsed from "A"
                                // and "B" becomes the source. Any other count skips the item.
                                if (itemInfo.size == 2) {
                                    // get tile source type
                                    val tst = IntParser.parseEnum(
                                        com.dradenia.locus.maps.services.Type::class.java,
                                        itemInfo[0]) ?: return@forEach

                                    // A type name that does not parse skips only this map item;
                                    // return@forEach moves on to the next one.
                                    templateItems.add(
                                        ListItem(3L).also { wi ->
                                            wi.setTitle(tileSourceItem.getName())
                                            wi.setIcon(R.drawable.ic_map)
                                            wi.setCheckable(true)
                                            wi.setData(
                                                ProviderSimple(
                                                    tst,
                                                    tileSourceItem.getName()
                                                )
                                                    .also {
                                                        // The second part of the definition becomes the
                                                        // provider's source before the provider is stored as
                                                        // row data.
                                                        it.setSource(itemInfo[1])
                                                    })
                                        })
                                }
                            }
                    }
                }
        }

        // add items
        if (templateItems.isEmpty()) {
            // Also hides the section when no template file gave any rows.
            subheaderTemplates.hide()
            recyclerViewTemplates.hide()
            return
        }
        ListItemsAdapter(requireContext()) { adapter ->
            adapter.setItems(templateItems)
            adapter.setOnItemClickListener(object : ItemsAdapter.OnItemClickListener {
                override fun onItemClick(adapter: ItemsAdapter, item: ListItem, position: Int) {
                    // Clicking a folder copies its checked state to every row after it up to the
                    // next folder. Example: rows [F, T, M, F2, T2] and a click on F at 0 check T
                    // and M at 1 and 2, then refresh 2 rows from index 1.
                    if (item.getId() == 1L) {
                        // apply state of the folder to all its items
                        val start = position + 1
                        // The range may run to the end of the list; takeWhile stops it at the next
                        // folder row.
                        val children = (start..templateItems.lastIndex)
                            .mapNotNull { adapter.getItem(it) as ListItem? }
                            .takeWhile { it.getId() != 1L }
                        children.forEach { it.setChecked(item.isChecked()) }
                        adapter.refreshItems(start, children.size)
                        return
                    }
                    // Clicking a track or map row recomputes the checked state of its folder.
                    if (item.getId() == 2L || item.getId() == 3L) {
                        // split items into groups, each starting with its folder
                        val groups = mutableListOf<MutableList<ListItem>>()
                        val allItems = (0..templateItems.lastIndex)
                            .mapNotNull { adapter.getItem(it) as ListItem? }
                        // Each file's rows start with a folder row, so groups.last() always has a
                        // folder to add to.
                        for (child in allItems) {
                            if (child.getId() == 1L) {
                                groups.add(mutableListOf(child))
                                continue
                            }
                            groups.last().add(child)
                        }

                        // folder is checked only if all its items are checked
                        groups.single { group -> group.any { adapter.indexOfItem(it) == position } }
                            .takeIf { 2 < it.size }
                            ?.let { group ->
                                group.first().setChecked(group.drop(1).all { it.isChecked() })
                                // Only the folder row is refreshed; the clicked row's own state is
                                // handled by the adapter.
                                adapter.refreshItem(adapter.indexOfItem(group.first()))
                            }
                    }
                }
            })
        }.attachTo(recyclerViewTemplates)
    }

    /**
     * Hides the keyboard only while a view exists, so requireView cannot fail here.
     */
    override fun onFragmentHide() {
        view?.let {
            // The keyboard is hidden through the focused view.
            UiHelper.hideKeyboard(requireView().findFocus())
        }
        super.onFragmentHide()
    }

    /**
     * Returns the edited project's default point coordinates id, or -1 with no project, which is
     * the id of the "By project" spinner row.
     */
    private fun defaultCrsId(): Int {
        val pi = getModel().getProject()
        // Compared with row ids and with the spinner's selected id, so it must use the same id
        // space as the spinner rows.
        return pi?.defaultPointCoo ?: -1
    }

    /**
     * Initialize spinner with alternative coordinates.
     */
    private fun setupCrsSpinner() {
        // prepare data
        val items = ArrayList<ListItem>().apply {
            // The first three rows are fixed; CoordinateFormats then appends its own rows after
            // them.
            add(ListItem.create(R.string.defaul))
            // Id -1 is the fallback row that setSelection picks when no row matches.
            add(ListItem(-1L) {
                it.setTitle("By project")
            })
            add(ListItem.create(com.dradenia.locus.core.R.string.special))
            CoordinateFormats.addItems(this)
        }

        // set spinner adapter
        spinnerDefaultPointCoo.setAdapter(ItemSpinnerAdapter(requireContext(), items))
        // Matches on row id, not position, because row ids are what get saved.
        val selectedItem = items.firstOrNull { it.getId() == defaultCrsId().toLong() }
        // If no row matches the stored id, indexOf gives -1 and index 1 is selected, the "By
        // project" row with id -1.
        spinnerDefaultPointCoo.setSelection(items.indexOf(selectedItem).takeIf { it >= 0 } ?: 1)
    }

    /**
     * Deletes the project first when the screen was opened with deleteUponDiscard, then leaves the
     * screen.
     */
    private fun closeScreen() {
        if (isCreatedFromExternal) {
            getModel().getProject()?.let {
                // Deleting uses the model's current project; with none, only the back stack is
                // popped.
                ProjectManager.getInstance().deleteProject(it)
            }
        }
        // Pops the back stack of the host activity's fragment manager.
        getHostActivity().getSupportFragmentManager().popBackStack()
    }

    /**
     * Close screen directly if nothing was changed, otherwise ask before discarding changes.
     */
    fun requestClose() {
        // The screen closes at once only if neither input changed, the CRS chooser still shows the
        // model's CRS id and the spinner still shows the stored default; anything else shows the
        // discard dialog.
        if (tww?.hasChanged() != true) {
            // Compared with the model's live value, which may be null before the CRS id is first
            // set.
            if (viewCrs.getSelectedCrs().getId() == getModel().getCrsId().getValue()) {
                // For a new project both sides are -1 unless the user picked another row.
                if (spinnerDefaultPointCoo.selectedItemId == defaultCrsId().toLong()) {
                    closeScreen()
                    return
                }
            }
        }
        // The dialog's confirm callback runs closeScreen, so deletion of an externally created
        // project also happens here.
        DiscardChangesDialog.show(getHostActivity()) {
            closeScreen()
        }
    }

    /**
     * The up button follows the same discard check as the discard button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            requestClose()
            // Handled here, so the default up navigation is not run.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Save project settings.
     */
    private fun saveProject() {
        // Any exception below shows a failed result and is logged; the screen stays open.
        try {
            // validate and get name
            val pojectName = ivwIcon.getValidText(true) ?: return

            // pre-validate name
            if (ProjectManager.getInstance().isNameUsed(pojectName,
                    getModel().getProject())) {

                // A used name shows an error on the name input and stops saving. The edited
                // project is passed along, null when creating.
                InputValidator.showError(ivwIcon.getEditText(),
                    ResourceUtils.getString(R.string.project_name_already_exists))
                return
            }

            // load project icon
            val projectIcon = if (ivwIcon.getIconView().drawable != null) {
                // The icon is scaled to the fixed project icon size; with no drawable the project
                // is saved without an icon.
                ivwIcon.getIconView().drawable.toScaledBitmap(IconConst.PROJECT_ICON_SIZE)
            } else {
                null
            }

            // get project description
            val projectDescription = ivwDesc.getTextValue() ?: ""

            // store project
            var isSaved = true
            // True when the saved project is the active one, or was just created; only then are
            // template items added.
            var isPrimaryActive = false
            // Set only for a new project, which is then opened in a new screen.
            var openProject = false
            // Existing project: updated in place; the identity check (===) decides whether it is
            // the active project.
            getModel().getProject()?.let { selectedPi ->
                // update existing project
                isPrimaryActive =
                    ProjectManager.getInstance().getActiveProject() === selectedPi
                val selectedSystemId = viewCrs.getSelectedCrs().getId()

                // A false result from update keeps the screen open and is logged as a warning.
                isSaved = if (selectedPi.update(pojectName, projectDescription,
                        projectIcon, selectedSystemId, spinnerDefaultPointCoo.selectedItemId.toInt())) {
                    true
                } else {
                    // log problem
                    val logger = LogCategory.default
                    // Logs only when the default category lets WARN through.
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logger, null),
                            "clickConfirm(), problem with storing a project")
                    }
                    false
                }
            } ?: run {
                // create new instance of a project
                ProjectManager.getInstance().getActiveProject()?.close(true)

                // The previous active project is closed before the new one is created and stored
                // in the model.
                getModel().setProject(ProjectManager.getInstance()
                    .createProject(projectIcon, pojectName, projectDescription,
                        viewCrs.getSelectedCrs().getId()))
                // createProject does not take the default point coordinates, so update is called
                // at once to store the spinner's choice as well.
                getModel().getProject()?.update(pojectName, projectDescription,
                    projectIcon, viewCrs.getSelectedCrs().getId(),
                    spinnerDefaultPointCoo.selectedItemId.toInt())

                // Template rows exist only for new projects, so these flags make the checked
                // templates get applied after saving.
                openProject = true
                isPrimaryActive = true
            }

            // check if we have to finish activity
            if (isSaved) {
                // Projects-changed is announced for every mode except NEW_TEMPLATE.
                if (getModel().getMode() != ProjectSettingsModel.Mode.NEW_TEMPLATE) {
                    // execute internal event
                    AppEvents.notifyProjectsChanged()
                }

                // finish settings
                getHostActivity().getSupportFragmentManager().popBackStack()

                // add checked template items to the project
                if (isPrimaryActive) {
                    // Template items are added inside the load callback, so they reach the
                    // reloaded project; with no project id, -1 is passed.
                    getModel().loadProject(
                        getModel().getProject()?.getId() ?: -1L) {

                        // Iterates a copy of the list, and only checked track (id 2) and map
                        // source (id 3) rows are added.
                        templateItems.toList().forEach {
                            if (it.getId() == 2L && it.isChecked()) {
                                getModel().getProject()?.addTrack(it.getData() as TemplateTrackItem)
                            }
                            if (it.getId() == 3L && it.isChecked()) {
                                // The stored provider is turned into a map source before it is
                                // added.
                                getModel().getProject()?.addMapSource(AppContext.getInstance(),
                                    MapSourceFactory.create(it.getData() as ProviderSimple))
                            }
                        }

                        // if we should open project as activity, we have to prepare a bit late
                        if (openProject) {
                            // Opening waits 100 ms inside the callback, then the host activity is
                            // finished.
                            UiHelper.runDelayed(100L) {
                                // The screen id and source are passed as given.
                                ScreenLauncher.open(10303L, getHostActivity(),
                                    source = MenuSource.GIS_PROJECT_DRAWER_MENU)
                                getHostActivity().finish()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // The failed result is shown before logging, whatever the logger's level.
            AppEvents.showResult(ActionResult(-1))
            val logger = LogCategory.default
            // Error logging follows the same priority check as the warning above.
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    e,
                    LogFormatter.format(logger, null),
                    "ProjectSettingsFragment - clickOk")
            }
        }
    }

    companion object {

        const val ITEM_COUNT = 8
    }
}
