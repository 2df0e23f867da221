/*
 * Shows the layers of one project and lets the user add more: an empty layer, layers from an XML
 * template, SHP or CSV files (loose or inside ZIP archives), any displayable file, or a map
 * overlay. onCreate registers with the EventBus and resolves the project from the "proj_id"
 * argument. onCreateView then wraps the inflated view in a LayersContainer and wires the add
 * button. The add button opens a menu dialog whose entries launch file pickers tagged with request
 * codes. Picker results come back as ActivityResultEvent on the bus, and onEvent routes them by
 * request code to the matching creator or importer.
 */
package com.dradenia.locus.gis.gui.projects

import o.show
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.ActivityLauncher2
import app.AlertDialogRef
import o.AppContext
import app.DialogBuilder
import o.ErrorLogger
import o.EventBusEvents
import app.FileSelectParams
import o.FileUtils
import app.IconLoader
import app.Instance
import o.KeyboardHelper
import app.LayerCreator
import app.LayerDb
import app.LayerFileData
import app.LayerFileImporter
import app.LayerItem
import app.LayerMap
import app.LayersContainer
import app.LimitManager
import app.MapOverlayPicker
import app.MapSource
import app.MapSourceHelper
import app.MapSourceWms
import o.MenuAdapter
import o.MenuListBuilder
import app.MultiFileImporter
import app.PreferenceKeys
import app.PremiumDialogs
import app.Project
import o.ProjectManager
import app.ProjectUtils
import app.ProjectsLayersScreen
import o.SpinnerItem
import app.TargetDirectory
import app.TempDirs
import o.ThemeColors
import app.Var
import app.ThemeColors as AppThemeColors
import o.ResourceUtils

import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.android.library.core.utils.io.zip.UtilsZip
import com.dradenia.locus.core.gis.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.util.Locale

class LayersListFragment : FragmentEx() {

    /**
     * Assigned only in onCreate, and only when the arguments carry "proj_id". The container, the
     * add menu, canAddLayer and onEvent all read it, so that argument must be present before the
     * view is created.
     */
    private lateinit var project: Project
    /**
     * Set in onCreateView. onResume, onPause and the overlay refresh in onEvent all go through it,
     * so they depend on the view having been created first.
     */
    lateinit var container: LayersContainer

    /**
     * Casts on every access, so the host activity must be a ProjectsLayersScreen or this throws.
     */
    val projectsScreen: ProjectsLayersScreen get() = activity as ProjectsLayersScreen

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // load container
        val view = inflater.inflate(R.layout.view_layer_list_main, container, false) as FrameLayout
        // Anonymous LayersContainer in MAIN_LIST mode that binds the fragment's project to the
        // inflated view and routes item taps by layer type.
        val manager = object : LayersContainer(
            this@LayersListFragment.projectsScreen,
            project,
            LayersContainer.Type.MAIN_LIST,
            view
        ) {
            // Type codes 1, 2 and 4 map to database, map and file layers. A null item makes
            // item?.type null, so it falls into the else branch with any unknown type and is only
            // logged.
            override fun onItemClick(view: View, item: LayerItem?) = when (item?.type) {
                1 -> openLayerDb(view, (item as LayerDb))
                2 -> openLayerMap((item as LayerMap), view)
                4 -> openLayerFile((item as LayerFileData), view)
                else -> {
                    ErrorLogger.logUnsupported()
                }
            }

            // The main list never offers editing, whatever the project.
            override fun isEditable(): Boolean {
                return false
            }
        }
        this.container = manager

        // create add button
        view.findViewById<FloatingActionButton>(R.id.fab_add_layer).run {
            // The add icon is tinted with the theme accent before it is set on the button.
            val icon = IconLoader.load(R.drawable.ic_add)
                .tint(ThemeColors.accentColor())
            icon.into(this as ImageView)
            setOnClickListener { onAddLayerClick() }
        }

        return view
    }

    /**
     * The bus is registered here and unregistered in onDestroy, so picker results are delivered
     * for the whole fragment lifetime, including while it is stopped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initialize event bus
        EventBus.getDefault().register(this)
        setHasOptionsMenu(true)

        // load parameters
        arguments?.let {
            if (it.containsKey("proj_id")) {
                val projId = it.getLong("proj_id")
                // If no project has this id, a new one is created instead. The !! throws when
                // createProject returns null.
                project = ProjectManager.get().findProject(projId) ?: ProjectManager.get().createProject()!!
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The toolbar title is refreshed on each resume, so a renamed project shows its new name
        // after returning.
        projectsScreen.toolbar.title = ResourceUtils.getS(R.string.project_X, project.name)
        container.onResume()
    }

    override fun onPause() {
        super.onPause()
        container.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Builds the add menu and shows it in a dialog. Export projects are sent to the premium dialog
     * before any menu is built.
     */
    private fun onAddLayerClick() {
        // export projects can't get new layers without premium
        if (project.type === Project.Type.EXPORT) {
            PremiumDialogs.get().show(
                    "EXPORT_ONLY",
                    this@LayersListFragment.projectsScreen
            )
            return
        }

        // prepare data
        val list: MutableList<SpinnerItem> = ArrayList()

        // add new empty layer
        list.add(SpinnerItem(LAYER_EMPTY).apply {
            setTitleRes(R.string.new_empty_layer)
            setDescriptionRes(R.string.new_empty_layer_desc)
            setIconRes(R.drawable.ic_add)
            setAccentColor(project.type.color)
        })

        // add layers from template
        list.add(SpinnerItem(LAYER_FROM_TEMPLATE).apply {
            setTitleRes(R.string.new_layers_from_template)
            setDescriptionRes(R.string.new_layers_from_template_desc)
            setIconRes(R.drawable.ic_add)
            setAccentColor(project.type.color)
        })

        list.add(SpinnerItem.createHeader(ResourceUtils.getS(R.string.files)))

        // import shp file
        list.add(SpinnerItem(LAYER_IMPORT_SHP).apply {
            setTitleRes(R.string.new_layer_import_shp)
            setDescriptionRes(R.string.new_layer_import_shp_desc)
            setIconRes(R.drawable.ic_import)
            setAccentColor(project.type.color)
        })

        // import CSV file
        if (ResourceUtils.getBool(R.bool.param_enable_import_csv)) {
            list.add(SpinnerItem(LAYER_IMPORT_CSV).apply {
                setTitleRes(R.string.new_layer_import_csv)
                setDescriptionRes(R.string.new_layer_import_csv_desc)
                setIconRes(R.drawable.ic_import)
                setAccentColor(project.type.colorLight)
            })
        }

        // import file
        list.add(SpinnerItem(LAYER_IMPORT_FILE).apply {
            setTitleRes(R.string.new_layer_display_file)
            setDescriptionRes(R.string.new_layer_display_file_desc)
            setIconRes(R.drawable.ic_import)
            setAccentColor(project.type.colorLight)
        })

        // map overlays
        list.add(SpinnerItem.createHeader(ResourceUtils.getS(R.string.maps)))

        // add map overlay
        list.add(SpinnerItem(LAYER_MAP_OVERLAY).apply {
            setTitleRes(R.string.new_layer_map_overlay)
            setDescriptionRes(R.string.new_layer_map_overlay_desc)
            setIconRes(R.drawable.ic_map)
            setAccentColor(project.type.colorLight)
        })

        // create menu
        var dialog: AlertDialogRef? = null
        val menu = MenuListBuilder(projectsScreen)
        menu.populate(list, showIcons = true)

        // listen for item click
        val item = object : MenuAdapter.ItemClickListener {
            override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                // The id is looked up in the local list by position, not taken from the clicked
                // item, so menu rows must stay in the same order as this list, headers included.
                val id = list[position].id
                if (id == LAYER_EMPTY) {
                    // create new layer
                    if (canAddLayer()) {
                        LayerCreator.create(projectsScreen, project)
                    }
                } else if (id == LAYER_FROM_TEMPLATE) {
                    // import layer(s)
                    if (canAddLayer()) {
                        // Template import lets the user pick a single .xml file; the result
                        // handler reads only the first returned file.
                        FileSelectParams(RC_IMPORT_LAYERS, ActivityLauncher2.defaultSelectMode()).apply {
                            setMultiple(true)
                            setSelectMultiple(false)
                            setShowHidden(false)
                            setExtensions(*arrayOf(".xml"))
                            ActivityLauncher2.launch(Instance.getCurrentActivity(), this)
                        }
                    }
                } else if (id == LAYER_IMPORT_SHP) {
                    // import layer from SHP
                    if (canAddLayer()) {
                        FileSelectParams(RC_IMPORT_EXPLORE, ActivityLauncher2.defaultSelectMode()).apply {
                            setSelectMultiple(ResourceUtils.getBool(R.bool.param_enable_import_multiple_shp))
                            setShowHidden(false)
                            setMultiple(true)
                            // SHP import accepts .shp files and ZIP archives. .dbf files are
                            // listed in the ignored extensions passed to the picker.
                            setExtensions(*arrayOf(".shp", "zip"))
                            setTag("SK_IMPORT")
                            setIgnoredExtensions(*arrayOf(".dbf"))
                            // When the resource names a base directory, it is created under the
                            // external dir and used as the picker's start folder; a blank value
                            // leaves the picker's default.
                            val path = ResourceUtils.getS(R.string.param_new_layer_import_base_dir)
                            if (path.isNotBlank()) {
                                val file = File(AppContext.get().externalDir, path)
                                FileUtils.createDirs(file)
                                setInitialDir(file)
                            }
                            ActivityLauncher2.launch(Instance.getCurrentActivity(), this)
                        }
                    }
                } else if (id == LAYER_IMPORT_CSV) {
                    // import layer from CSV
                    if (canAddLayer()) {
                        // Same picker setup as SHP, but with the CSV extension and request code,
                        // and without the ignored-extension list.
                        FileSelectParams(RC_IMPORT_EXPLORE_CSV, ActivityLauncher2.defaultSelectMode()).apply {
                            setSelectMultiple(ResourceUtils.getBool(R.bool.param_enable_import_multiple_shp))
                            setShowHidden(false)
                            setMultiple(true)
                            setExtensions(*arrayOf(".csv", "zip"))
                            setTag("SK_IMPORT")
                            val path = ResourceUtils.getS(R.string.param_new_layer_import_base_dir)
                            if (path.isNotBlank()) {
                                val file = File(AppContext.get().externalDir, path)
                                FileUtils.createDirs(file)
                                setInitialDir(file)
                            }
                            ActivityLauncher2.launch(Instance.getCurrentActivity(), this)
                        }
                    }
                } else if (id == LAYER_IMPORT_FILE) {
                    // import layer from file
                    FileSelectParams(RC_IMPORT_FILE, ActivityLauncher2.defaultSelectMode()).apply {
                        setSelectMultiple(false)
                        setShowHidden(false)
                        setMultiple(true)
                        setPrefKey(PreferenceKeys.lastImportDir)
                        setTag("SK_IMPORT")
                        ActivityLauncher2.launch(Instance.getCurrentActivity(), this)
                    }
                } else if (id == LAYER_MAP_OVERLAY) {
                    // The overlay picker opens only for projects that ProjectUtils reports as
                    // supported; otherwise the click does nothing but close the menu.
                    if (ProjectUtils.isSupported(project)) {
                        MapOverlayPicker.pick(requireActivity())
                    }
                }
                // The dialog closes after any selection, including when canAddLayer refused and
                // showed the premium dialog.
                dialog?.dismiss()
            }
        }
        menu.setItemClickListener(item)

        // prepare menu
        menu.prepare()
        menu.refresh()

        // build dialog
        val b = AlertDialogRef.Builder(projectsScreen, true)
        b.setTitle(R.string.new_project_layer, R.drawable.ic_add)
        b.setView(menu.recyclerView, true)
        dialog = b.create()
        dialog.show()
    }

    /**
     * Check if current number of layers is allowed to add new one.
     * @return `true` if layers is allowed value of layers present.
     */
    private fun canAddLayer(): Boolean {
        // no limits for local count
        if (project.isLocal) {
            // Local projects skip the count entirely and always allow another layer.
            return true
        }

        // get current number of layers
        var count = 0
        // Only LayerDb entries count toward the limit; map and file layers are free.
        for (ml in project.layers) {
            if (ml is LayerDb) {
                count++
            }
        }

        // compare with allowed values
        if (count < LimitManager.get().maxLayers()) {
            return true
        }

        // limit reached
        PremiumDialogs.get().show(
                "LIMIT_LAYERS_DATA",
                projectsScreen
        )
        return false
    }

    /**
     * General handling of result activities.
     * @param dispatcher event with request code, result code and returned intent
     */
    @Subscribe
    fun onEvent(dispatcher: EventBusEvents.ActivityResultEvent) {
        // Receives every posted activity result, not just this fragment's, so each branch matches
        // on its own request code.
        val requestCode = dispatcher.requestCode
        val resultCode = dispatcher.resultCode
        val intent = dispatcher.intent
        if (requestCode == RC_IMPORT_EXPLORE || requestCode == RC_IMPORT_EXPLORE_CSV) {
            if (resultCode == Activity.RESULT_OK) {
                // get extension
                val extension = when (requestCode) {
                    // The extension chosen here filters both ZIP entries and directly picked files
                    // below.
                    RC_IMPORT_EXPLORE -> ".shp"
                    RC_IMPORT_EXPLORE_CSV -> ".csv"
                    else -> return
                }

                // parse returned files
                val p = ActivityLauncher2.ResultParser(resultCode, intent)
                // ResultParser is built only for RESULT_OK, and isOk is checked again before its
                // files are used.
                if (p.isOk) {
                    val files = p.files

                    // collected paths of files to import
                    val shpFiles = mutableListOf<String>()

                    // get path of all selected ZIP files and unzip them
                    files
                        .filter { it.name.endsWith(".zip", true) }
                        .mapNotNull {
                            // get temp folder for unzipped files
                            val tdPath = TargetDirectory(it.path)
                            // Archives whose TargetDirectory is not valid are skipped, and
                            // mapNotNull drops them.
                            if (!tdPath.isValid) {
                                return@mapNotNull null
                            }
                            val f = File(tdPath.path)

                            // get all matching files in this archive
                            UtilsZip.getFiles(f)
                                .filter { it.lowercase(Locale.ROOT).endsWith(extension) }
                                .map {
                                    // UtilsZip.unzip is called once per matching entry, each time
                                    // into the TEMP directory. Example: an archive holding a.shp
                                    // and b.shp is unzipped twice and yields the paths TEMP/a.shp
                                    // and TEMP/b.shp.
                                    val out = TempDirs.get(TempDirs.Type.TEMP)
                                    UtilsZip.unzip(f, out)
                                    "${out.absolutePath}${File.separatorChar}${it}"
                                }
                        }
                        .flatten()
                        .run {
                            // Paths from archives go in first; directly picked files are appended
                            // after them.
                            shpFiles.addAll(this)
                        }

                    // get all matching files directly
                    shpFiles.addAll(
                        files.filter { it.name.endsWith(extension, true)}.map { it.path }
                    )

                    // sort array
                    if (shpFiles.size > 1) {
                        // Sorting only matters with two or more paths, and FileUtils.sortKey
                        // decides the import order.
                        shpFiles.sortBy { FileUtils.sortKey(it) }
                    }

                    // import collected files
                    if (shpFiles.size == 1) {
                        // single file selected, run standard import process
                        LayerCreator.createFromFile(projectsScreen, project, shpFiles[0]!!)
                    } else if (shpFiles.size > 1) {
                        // With several paths, the same resource flag that allowed multi-select in
                        // the picker decides between importing all of them at once and importing
                        // only the first after a warning.
                        if (ResourceUtils.getBool(R.bool.param_enable_import_multiple_shp)) {
                            // import all files at once
                            MultiFileImporter.importFiles(projectsScreen, project, shpFiles.toTypedArray())
                        } else {
                            ErrorLogger.show(
                                ResourceUtils.getS(R.string.more_files_selected_only_first_import),
                                ErrorLogger.Level.MEDIUM
                            )

                            // run simple import for only first file
                            LayerCreator.createFromFile(projectsScreen, project, shpFiles[0]!!)
                        }
                    } else {
                        // no valid file found, notify user
                        DialogBuilder(projectsScreen, DialogBuilder.DialogType.INFO) {
                            setMessage(R.string.import_file_not_valid)
                        }.show()
                    }
                }
            }
        } else if (requestCode == RC_IMPORT_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                val p = ActivityLauncher2.ResultParser(resultCode, intent)
                // Any picked file is handed to the project, which decides how to build a layer
                // from the parsed result.
                project.addLayerFromResult(projectsScreen, p)
            }
        } else if (requestCode == RC_IMPORT_LAYERS) {
            // No resultCode check here; p.isOk decides, and only the first returned file is
            // imported.
            val p = ActivityLauncher2.ResultParser(resultCode, intent)
            if (p.isOk) {
                LayerFileImporter.importFile(
                    projectsScreen,
                    project,
                    File(p.files[0].path)
                )
            }
        } else if (requestCode == 30002) {
            // map overlay selected
            if (resultCode != Activity.RESULT_OK) return
            // Stops when the intent yields no map layer.
            val ml = project.addLayerMap(projectsScreen, intent) ?: return

            // continue after a short delay
            KeyboardHelper.postDelayed(1000) {
                // refresh list
                container.refresh()
                (ml.mapLayer as? MapSource)?.let {
                    if (it.service is MapSourceWms) {
                        // store WMS map source for future use
                        MapSourceHelper.add(
                            (it.service as MapSourceWms).config.mapItem, it, this@LayersListFragment.projectsScreen
                        )
                    }
                }
            }
        } else {
            // Request codes not handled above are forwarded to the standard activity-result
            // handling.
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Menu item ids must stay distinct from each other, and request codes must stay distinct from
     * each other and from the 30002 handled in onEvent.
     */
    companion object {

        //***********************************************
        //****************  Button handle  **************
        //***********************************************
        const val LAYER_EMPTY = 1L
        const val LAYER_FROM_TEMPLATE = 2L
        const val LAYER_IMPORT_SHP = 3L
        const val LAYER_IMPORT_FILE = 4L
        const val LAYER_MAP_OVERLAY = 9L
        const val LAYER_IMPORT_CSV = 8L
        const val RC_IMPORT_EXPLORE = 12049
        const val RC_IMPORT_EXPLORE_CSV = 12054
        const val RC_IMPORT_FILE = 12050
        const val RC_IMPORT_LAYERS = 104
    }
}
