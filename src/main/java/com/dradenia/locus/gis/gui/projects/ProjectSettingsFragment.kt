package com.dradenia.locus.gis.gui.projects

import o.show
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner

import com.dradenia.locus.core.gis.R
import com.dradenia.locus.utils.graphics.icons.ChooseIconDialog
import o.IconPickListener

import java.io.File

import o.UiAction as ActionSource
import o.AppContext
import o.BitmapUtils
import o.ContentBuilder
import o.CrsChooseView
import common.CustomRecyclerView
import common.DescriptionInput
import common.ErrorEntry
import o.ErrorLogger
import o.FabHelper
import common.FileTypes
import o.FileUtils
import common.GeoidHelper
import o.PreferenceDefinitions as GisPreferences
import common.IconNameInput
import common.ImageSize
import o.InfoTextView
import o.KeyboardHelper
import app.LayerDb
import o.ListSpinnerAdapter
import o.MenuListBuilder
import common.ProjectFileReader
import o.ProjectManager
import o.ProjectImportController as ProjectScreenModel
import o.ResourceUtils
import o.MenuRegistry as ScreenOpener
import common.SettingsTextWatcher
import o.SpinnerItem
import common.SpinnerItems
import o.StringUtils
import common.UnitFormatters
import common.UnsavedChangesHelper
import app.Logger4

/**
 * Fragment used for creating or editing project instance.
 */
class ProjectSettingsFragment : BaseFragment() {

    /** Icon and name input is used to display and pick icon for project */
    private lateinit var itIconName: IconNameInput

    /** Used for editing of project description */
    private lateinit var itDesc: DescriptionInput

    /** Used for editing project CRS id */
    private lateinit var crsView: CrsChooseView

    /** Used for editing alternative CRS id */
    private lateinit var spAlternativeCoo: Spinner

    /** Layout for settings meta */
    private lateinit var llSettingsMeta: LinearLayout

    /** Headline of templates subscreen */
    private lateinit var shTemplates: InfoTextView

    /** Recycler view of templates */
    private lateinit var rvTemplates: CustomRecyclerView

    /** Used for detecting project modification (before discard) */
    private var textWatcher: SettingsTextWatcher? = null

    private var backHandled: Boolean = false

    /** Set flag the use can delete project if exists */
    private var deleteUponDiscard = false

    /** List with templates */
    private val layerItems: MutableList<SpinnerItem> = mutableListOf()

    override fun requiresProject(): Boolean = backHandled

    // **********************************************
    // ************ FRAGMENT ATTACHMENT ************
    // **********************************************

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // setup default title
        if (model.project == null) {
            hostActivity.actionBarHelper.setTitle(R.string.new_project)
        } else {
            hostActivity.actionBarHelper.setTitle(R.string.edit_project)
        }

        val holder = ContentBuilder(requireContext()) {
            setScrollType(ContentBuilder.ScrollType.SCROLL_VIEW)
            setLayoutStyle(ContentBuilder.LayoutStyle.RAISED)
        }.setLayout(R.layout.project_settings_fragment)

        // add icon and name input
        itIconName = holder.findViewById(R.id.input_text_layout_icon_name)

        // add description input
        itDesc = holder.findViewById(R.id.input_text_layout_description)

        // add project crs view
        val subheaderCrs = holder.findViewById<InfoTextView>(R.id.subheader_crs_choose)
        crsView = holder.findViewById(R.id.crs_choose_view)
        // One resource flag controls the visibility of both the project CRS and the alternative
        // CRS views.
        if (ResourceUtils.getBoolean(R.bool.param_enable_choose_project_crs)) {
            FabHelper.show(subheaderCrs)
            FabHelper.show(crsView)
        } else {
            FabHelper.hide(subheaderCrs)
            FabHelper.hide(crsView)
        }
        // The observer is registered before loadCrs, so the loaded CRS reaches the view.
        // requestDiscard compares against this live value.
        model.progress.observe(viewLifecycleOwner) { crsView.setCrs(it) }
        model.onStart()

        // add alternative crs view
        val subheaderAlt = holder.findViewById<InfoTextView>(R.id.subheader_alternative_coo)
        spAlternativeCoo = holder.findViewById(R.id.spinner_alternative_coo)
        if (ResourceUtils.getBoolean(R.bool.param_enable_choose_project_crs)) {
            FabHelper.show(subheaderAlt)
            FabHelper.show(spAlternativeCoo)
        } else {
            FabHelper.hide(subheaderAlt)
            FabHelper.hide(spAlternativeCoo)
        }
        setupAlternativeCoo()

        // meta for settings
        llSettingsMeta = holder.findViewById(R.id.linear_layout_settings_meta)

        // prepare templates
        shTemplates = holder.findViewById(R.id.subheader_templates)
        rvTemplates = holder.findViewById(R.id.recycler_view_templates)

        // setup ok/reject buttons
        holder.dialog?.let {
            // set ok button
            it.setButton(DialogInterface.BUTTON_POSITIVE, R.string.confirm) {
                clickOk()
                true
            }

            // set cancel button
            it.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.discard) {
                requestDiscard()
                true
            }
        }

        // return built view
        return holder.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // check extras
        deleteUponDiscard = arguments?.getBoolean("deleteUponDiscard") ?: deleteUponDiscard

        // check parameters
        if (model.project != null) {
            // put some initialization
            itIconName.iconView.setImageBitmap(model.project!!.icon)
            itIconName.setText(model.project!!.name)
            itDesc.setText(model.project!!.getDescription(false))
        } else {
            // put default values to input
            itIconName.iconView.setImageResource(R.drawable.ic_project_default)
            itIconName.setText("", savedInstanceState == null)
            itDesc.setText("")

            // name can be prefilled from template
            if (model.mode == ProjectScreenModel.ImportMode.NEW_TEMPLATE) {
                // This overrides the empty name set above, e.g. "survey.xml" gives "survey".
                itIconName.setText(File(model.templatePath).nameWithoutExtension)
            }
        }

        // place icon callback
        itIconName.setIconOnClick {
            ChooseIconDialog.showPointsDialog(hostActivity, object : IconPickListener {
                override fun onIconPicked(icon: ChooseIconDialog.SelectedIcon) = itIconName.setIcon(icon.iconName)
            })
        }

        // add text change callback to input views
        textWatcher = SettingsTextWatcher {}.also {
            // One watcher covers both inputs, and its enabled state is what requestDiscard treats
            // as a text change.
            itIconName.textView.addTextChangedListener(it)
            itDesc.textView.addTextChangedListener(it)
        }

        // setup settings meta for project
        setupSettingsMeta()

        // setup templates
        loadTemplates(savedInstanceState)
    }

    /**
     * Setups settings meta for project.
     */
    private fun setupSettingsMeta() {
        // hide meta visibility
        if (!ResourceUtils.getBoolean(R.bool.param_project_edit_show_meta)) {
            // The meta layout is still filled below, only hidden.
            FabHelper.hide(llSettingsMeta)
        }

        // These rows show global preference values, not values stored in the project.
        KeyboardHelper.addSettingsItems(llSettingsMeta, R.string.settings) { container ->
            KeyboardHelper.addItem(container,
                    R.drawable.ic_arrow_complex_up,
                    R.string.pole_height,
                    UnitFormatters.length.format(GisPreferences.poleHeight().resolveFloat().toDouble()),
            )
            KeyboardHelper.addItem(container,
                    R.drawable.ic_coordinates,
                    R.string.coordinate_reference_system,
                    CrsChooseView.Crs(app.Settings.getDefaultCrs().getValue()).name
            )
            KeyboardHelper.addItem(container,
                    R.drawable.ic_altitude_manager,
                    R.string.pref_geoid_model,
                    FileUtils.format(GeoidHelper.getGeoid().file.name)
            )
            KeyboardHelper.addItem(container,
                    com.dradenia.locus.core.R.drawable.ic_symbol_accuracy,
                    R.string.min_valid_accuracy,
                    UnitFormatters.length.format(GisPreferences.minValidAccuracy().resolveFloat().toDouble())
            )
        }
    }

    /**
     * Load templates from folder for new project mode.
     *
     * @param savedInstanceState
     *      if fragment is loaded the second time, then this value
     *      is not null
     */
    private fun loadTemplates(savedInstanceState: Bundle?) {
        // prevent template loading for existing project or when layers are not configured
        if (!ResourceUtils.getBoolean(R.bool.param_project_new_layers_from_template) || model.project != null) {
            // Templates apply only to a new project and only when the resource flag enables them.
            FabHelper.hide(shTemplates)
            FabHelper.hide(rvTemplates)
            return
        }

        val path = File(o.AppInfo.getRootDir(), "templates/")

        // read templates unless they are already held
        if (layerItems.isEmpty()) {
            // read all templates if available
            for (file in FileUtils.listFiles(path) {
                // The dot is prepended for the lookup, e.g. "base.xml" gives "xml" and ".xml" is
                // checked against FILE_XML.
                val ext = FileUtils.extension(it.name)
                FileTypes.FILE_XML.contains(".$ext")
            }) {
                // Files that cannot be read are skipped without stopping the loop.
                val pf = ProjectFileReader.read(file) ?: continue
                // Only LayerDb layers are offered, and each starts selected.
                pf.layers?.filterIsInstance<LayerDb>()?.forEach {
                    layerItems.add(SpinnerItem {
                        title = it.getTitle()
                        name = file.name
                        value = it.getId()
                        isSelected = true
                        layer = it
                    })
                }
            }
        }

        // prepare default items
        if (layerItems.isEmpty()) {
            FabHelper.hide(shTemplates)
            FabHelper.hide(rvTemplates)
        } else {
            MenuListBuilder(requireContext()) {
                addLayers(layerItems)
            }.show(rvTemplates)
        }
    }

    override fun onPause() {
        // hide keyboard
        if (view != null) {
            // The view can already be gone when this runs, so the keyboard is hidden only while it
            // exists.
            KeyboardHelper.hide(requireView().findFocus())
        }
        super.onPause()
    }

    // ******************************************
    // ************ CLICK FUNCTIONS *************
    // ******************************************

    /**
     * Get CRS used while project will be stored.
     * @return stored ID or -1 if there is no project
     */
    private val savedCooId: Int
        get() = model.project?.coordinateReferenceSystemId ?: -1

    /**
     * Setup alternative COO used by project.
     */
    private fun setupAlternativeCoo() {
        // prepare coordinate list
        val items = mutableListOf(
                SpinnerItem.fromResource(R.string.defaul),
                SpinnerItem(-1) {
                    title = "By project"
                },
                SpinnerItem.fromResource(com.dradenia.locus.core.R.string.special)
        )
        SpinnerItems.fill(items)

        // setup adapter
        spAlternativeCoo.adapter = ListSpinnerAdapter(requireContext(), items)

        // get selected item
        val selectedItem = items.firstOrNull {
            it.id == savedCooId.toLong()
        }
        // An id with no matching item gives indexOf(null) = -1, and
        // that case falls back to index 1.
        val itemIndex = items.indexOf(selectedItem).takeIf { it >= 0 } ?: 1

        // select default item
        spAlternativeCoo.setSelection(itemIndex)
    }

    /**
     * If there are some changes, display a dialog box informing the user that changes will be discarded.
     */
    fun requestDiscard() {
        // Both branches below share this lambda. When deleteUponDiscard is set, the project is
        // removed before the back stack is popped.
        val discardFun = {
            // current project can be potentionally removed
            if (deleteUponDiscard) {
                model.project?.let {
                    ProjectManager.instance.remove(it)
                }
            }
            hostActivity.supportFragmentManager.popBackStack()
        }

        // we need to check if there is a difference
        if (textWatcher?.isEnabled() != true
                && crsView.crs.id == model.progress.value
                && spAlternativeCoo.selectedItemId == savedCooId.toLong()) {
            // discard
            discardFun()
        } else {
            // Reached when the text watcher reports edits, or either CRS choice differs from the
            // loaded value or the stored id.
            UnsavedChangesHelper.show(hostActivity) { discardFun() }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // check arrow
        if (item.itemId == android.R.id.home) {
            // The home arrow goes through the same change check as the Discard button.
            requestDiscard()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun clickOk() {
        try {
            // check mandatory field name
            val name = itIconName.getText(true) ?: return
            // A duplicate name shows the error on the name field and keeps the screen open.
            if (ProjectManager.instance.nameExists(name, model.project)) {
                StringUtils.showError(itIconName.textView, ResourceUtils.getString(R.string.project_name_already_exists))
                return
            }

            // post parameters
            var iconBitmap: Bitmap? = null
            // Without a drawable, a null icon is passed on.
            if (itIconName.iconView.drawable != null) {
                iconBitmap = BitmapUtils.toBitmap(itIconName.iconView.drawable, ImageSize.ICON)
            }
            // A null description is stored as an empty string.
            val description = itDesc.getText() ?: ""

            // save project
            var goBack = false
            var ifShowGrid = false
            var ifRequestDrawerChange = false
            val project = model.project
            if (project != null) {
                // The grid is reloaded after an edit only when the edited project is the current
                // one.
                ifShowGrid = ProjectManager.instance.getCurrent() === project
                goBack = project.save(
                        name,
                        description,
                        iconBitmap,
                        crsView.crs.id,
                        spAlternativeCoo.selectedItemId.toInt()
                )
                // A failed save is logged and the screen stays open.
                if (!goBack) {
                    Logger4.e(null, "clickConfirm(), problem with storing a project")
                }
            } else {
                ProjectManager.instance.getCurrent()?.setSelected(true)
                model.project = ProjectManager.instance.create(
                        iconBitmap,
                        name,
                        description,
                        crsView.crs.id
                )
                // Creating a project always leads back, reloads the grid and opens the drawer.
                goBack = true
                ifShowGrid = true
                ifRequestDrawerChange = true
            }

            // store everything and go back
            if (goBack) {
                // delete any stored errors
                if (model.mode != ProjectScreenModel.ImportMode.NEW_TEMPLATE) {
                    // Stored errors are kept when the project comes from a template.
                    ErrorLogger.clear()
                }

                // go back
                hostActivity.supportFragmentManager.popBackStack()

                // set parameters in grid
                if (ifShowGrid) {
                    // Template layers are added only after the project has loaded, and only those
                    // still selected.
                    model.onClickedProject(model.project?.id ?: -1L) {
                        // add new or updated layers
                        layerItems.forEach {
                            if (it.isSelected) {
                                model.project?.let { p ->
                                    p.addLayer(it.layer as LayerDb)
                                }
                            }
                        }

                        // display drawer
                        if (ifRequestDrawerChange) {
                            // Once the screen is opened, the host activity is finished.
                            ScreenOpener.open(10303L, hostActivity, source = ActionSource.GIS_PROJECT_DRAWER_MENU)
                            hostActivity.finish()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Any failure is logged and the screen stays as it is.
            ErrorLogger.log(ErrorEntry(-1))
            Logger4.e(ex, "ProjectSettingsFragment - clickOk")
        }
    }

    companion object

    /** Back on the screen: leave the editor as its Discard button does. */
    fun onBack() = requestDiscard()
}
