/*
 * Shows a project's layer list and a floating add button that opens a dialog of ways to add
 * layers: an empty layer, layers from templates, SHP or CSV import, a file displayed as a layer,
 * and a map overlay. Menu choices that pick files start a file picker with a distinct request
 * code, and the picked result comes back as an EventBus ActivityResultEvent to onEvent, which
 * routes on the same codes to the importers. onCreate registers with EventBus and loads the
 * project from the "proj_id" argument, and onCreateView must run before onResume or onStop2
 * because both use listAdapter. Before the data-adding actions, checkLayerLimit counts database
 * layers against a maximum and, once it is reached, hands a reason string to a handler found by
 * reflection.
 */
package app

import icons.IconBuilder
import o.show
import o.HostActivity
import o.StringUtils

import o.BaseActivity

import o.ListItem

import android.app.Activity
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

import com.dradenia.android.library.core.utils.io.zip.UtilsZip
import com.dradenia.locus.core.gis.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.File
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import o.EventBusEvents
import o.BaseFragment
import o.Project
import o.ProjectManager
import o.LayerType as ItemType
import o.BaseActivity as MainActivity
import o.ErrorLogger as UserNotifier
import o.HiddenClasses
import o.MapLayer
import o.MapLayerLocal as MapFileLayer
import o.FilePicker
import o.FileUtils2
import o.UiHandler
import org.greenrobot.eventbus.Subscribe as Subscriber

/**
 * Fragment listing the layers of one project and offering the add-layer menu; it also receives
 * picker results through EventBus rather than through an activity-result override.
 */
class AddLayerFragment : BaseFragment() {

    companion object {
        const val REQUEST_LIMIT = 8
    }

    /** Project which is available in current context. */
    private lateinit var project: Project

    /** List adapter which handles showing list of layers. */
    lateinit var listAdapter: LayerListAdapter

    /** Main activity this fragment is attached to. */
    val mainActivity: MainActivity
        get() = baseActivity!! as MainActivity

    // LIFE CYCLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // register for events
        EventBus.getDefault().register(this)

        isSwipeAllowed = true

        // fill required attributes
        if (argumentsOrNull != null && requiredArguments.containsKey("proj_id")) {
            // collect project
            val projId = requiredArguments.getLong("proj_id")
            // Falls back to a newly created project when no project exists for the id, and the !!
            // throws if creation returns null. The project is only assigned when "proj_id" is
            // present, so callers must supply it: every later method reads project.
            project = ProjectManager.instance().get(projId) ?: ProjectManager.instance().create()!!
        }
    }

    /**
     * Builds the layout and the adapter; listAdapter is assigned only here, so the lifecycle
     * methods that refresh or clear it depend on this having run.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // set parent layout
        val frameLayout = inflater.inflate(R.layout.view_layer_list_main, container,
                false) as FrameLayout

        // build listAdapter
        listAdapter = LayerAdapter(
            frameLayout,
            mainActivity,
            project,
            LayerListAdapter.Kind.MAIN_LIST
        )

        // set add button
        val fabAdd = frameLayout.findViewById<FloatingActionButton>(R.id.fab_add_layer)
        // Tints the plus icon with the FAB tint colour before applying it to the add button.
        val b = IconBuilder.create(R.drawable.ic_add).tint(IconTint.FAB.color())
        b.applyTo(fabAdd)
        fabAdd.setOnClickListener { showAddMenu() }

        return frameLayout
    }

    override fun onResume() {
        super.onResume()

        // set correct title
        (mainActivity as? MainActivity)?.let {
            // The subtitle is the project_X string formatted with the current project name, and it
            // is reset on each resume.
            it.actionBarHelper.setSubtitle(AppRes.formatString(R.string.project_X, project.name))
        }

        // turn on listAdapter
        listAdapter.refresh()
    }

    /**
     * Pairs with the refresh in onResume: the adapter is emptied while the fragment is stopped and
     * refilled when it resumes.
     */
    override fun onStop2() {
        super.onStop2()

        // clear listAdapter
        listAdapter.clear()
    }

    /**
     * Pairs with the register call in onCreate; without it EventBus would keep a reference to the
     * fragment and deliver events to it after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()

        // unregister from events
        EventBus.getDefault().unregister(this)
    }

    // HELPER METHODS

    /**
     * Show menu with all available layers add-functionality.
     */
    private fun showAddMenu() {
        // check type
        when (project.type) {
            // In EXPORT mode no add menu is shown: a handler object is resolved by reflection and
            // called with the reason "EXPORT_ONLY" and the activity, and then the method returns.
            Project.Mode.EXPORT -> {
                // resolve handler by reflection and pass it the reason together with the activity
                val holder = (HiddenClasses.load((ViewConfiguration.getDoubleTapTimeout() shr 16) + 8,
                        (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                        253 - Gravity.getAbsoluteGravity(0, 0)) as Class<*>)
                        .getField("RemoteActionCompatParcelizer")
                        .get(null)
                // Reflection wraps exceptions thrown by the invoked method in
                // InvocationTargetException, so the cause is rethrown to surface the original
                // failure.
                val handler = try {
                    (HiddenClasses.load(8 - KeyEvent.getDeadChar(0, 0),
                            TextUtils.getOffsetAfter("", 0).toChar(),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 253) as Class<*>)
                            .getMethod("RemoteActionCompatParcelizer")
                            .invoke(holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The handler method is looked up with a (String, BaseActivity) signature, so the
                // activity is passed typed as BaseActivity.
                val activity = mainActivity as BaseActivity
                try {
                    val length = PointF.length(0.0f, 0.0f)
                    (HiddenClasses.load(12 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (53181 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 9) as Class<*>)
                            .getMethod("RemoteActionCompatParcelizer", String::class.java, BaseActivity::class.java)
                            .invoke(handler, "EXPORT_ONLY", activity)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Returning here keeps the normal menu from opening after the export handler runs.
                return
            }
            else -> {}
        }

        // build list of possible options
        val list = ArrayList<LayerMenuItem>()

        // new empty layer
        var item = LayerMenuItem(id = 1L).apply {
            // Each entry carries a numeric id that onItemClick matches. The ids are not in display
            // order: CSV is 8 and the map overlay is 9, but they appear after SHP (3) and display
            // file (4).
            title = R.string.new_empty_layer
            description = R.string.new_empty_layer_desc
            icon = R.drawable.ic_add
            // Creating layers is enabled by project.type.isAvailable(), while the file-display,
            // CSV and map entries below use isImportAllowed().
            enabled = project.type.isAvailable()
        }
        list.add(item)

        // create new layer from template
        item = LayerMenuItem(id = 2L).apply {
            title = R.string.new_layers_from_template
            description = R.string.new_layers_from_template_desc
            icon = R.drawable.ic_add
            enabled = project.type.isAvailable()
        }
        list.add(item)

        // files section
        list.add(LayerMenuItem.create(AppRes.getString(R.string.files)))

        // import shared SHP files
        item = LayerMenuItem(id = 3L).apply {
            title = R.string.new_layer_import_shp
            description = R.string.new_layer_import_shp_desc
            icon = R.drawable.ic_import
            enabled = project.type.isAvailable()
        }
        list.add(item)

        // import CSV files
        if (AppRes.getBoolean(R.bool.param_enable_import_csv)) {
            // The CSV entry exists only when the param_enable_import_csv resource flag is true;
            // otherwise id 8 never appears in the list.
            item = LayerMenuItem(id = 8L).apply {
                title = R.string.new_layer_import_csv
                description = R.string.new_layer_import_csv_desc
                icon = R.drawable.ic_import
                enabled = project.type.isImportAllowed()
            }
            list.add(item)
        }

        // display file as a layer
        item = LayerMenuItem(id = 4L).apply {
            title = R.string.new_layer_display_file
            description = R.string.new_layer_display_file_desc
            icon = R.drawable.ic_import
            enabled = project.type.isImportAllowed()
        }
        list.add(item)

        // MAP OVERLAYS section
        list.add(LayerMenuItem.create(AppRes.getString(R.string.maps)))

        // select map as a layer
        item = LayerMenuItem(id = 9L).apply {
            title = R.string.new_layer_map_overlay
            description = R.string.new_layer_map_overlay_desc
            icon = R.drawable.ic_map
            enabled = project.type.isImportAllowed()
        }
        list.add(item)

        // show dialog for layer type selection
        var dialog: LayerDialog? = null
        // The recycler builder shows the list, with section headers mixed in, as selectable rows.
        val rb = RecyclerBuilder(mainActivity)
        rb.setItems(list, selectable = true)
        rb.setOnItemClickListener(object : RecyclerAdapter.OnItemClickListener {

            override fun onItemClick(adapter: RecyclerAdapter, item: LayerMenuItem, position: Int) {
                // The branch is chosen from list[position] rather than the item argument, so
                // positions must line up with the list built above, headers included. A header row
                // matches no id and only dismisses the dialog.
                when (list[position].id) {
                    1L -> {
                        // create a new empty layer
                        if (checkLayerLimit()) {
                            // Creating an empty layer runs only while checkLayerLimit allows
                            // another data layer.
                            LayerCreator.createEmpty(mainActivity, project)
                        }
                    }

                    2L -> {
                        // import multiple from XML templates
                        if (checkLayerLimit()) {
                            val uris = FilePicker.sourceTypes()
                            // Request code 104 is the one onEvent handles for template import, so
                            // the two values must stay equal.
                            val pickRequest = FilePickRequest(104, uris)
                            pickRequest.setLocalOnly(true)
                            pickRequest.setMultiSelect(false)
                            pickRequest.setSelectDirectory(false)
                            pickRequest.setExtensions(arrayOf("xml"))
                            // Templates are picked as one local XML file, starting from the
                            // "templates/" folder under the app data directory.
                            pickRequest.setStartDir(File(AppContext3.get().dataDir(), "templates/").absolutePath)
                            pickRequest.setStorageKey("SK_IMPORT_LAYER_FROM_TEMPLATE")

                            // show picker dialog
                            FilePicker.show(ActivityTracker.current() as BaseActivity, pickRequest)
                        }
                    }

                    3L -> {
                        // import SHP file(s)
                        if (checkLayerLimit()) {
                            val uris = FilePicker.sourceTypes()
                            // Request code 12049 marks SHP import in onEvent, where it selects the
                            // ".shp" suffix.
                            val pickRequest = FilePickRequest(12049, uris)
                            // Multi-select follows the param_enable_import_multiple_shp flag, the
                            // same flag onEvent checks before importing several files at once.
                            pickRequest.setMultiSelect(AppRes.getBoolean(R.bool.param_enable_import_multiple_shp))
                            pickRequest.setSelectDirectory(false)
                            pickRequest.setLocalOnly(true)
                            pickRequest.setExtensions(arrayOf("shp", "zip"))
                            pickRequest.setStorageKey("SK_IMPORT")
                            // Related files are the sidecar files (dbf, prj, xml and an
                            // attachments folder) requested together with each picked shapefile.
                            pickRequest.setRelatedFiles(arrayOf("dbf", "prj", "xml", "attachments/*"))

                            // check if there is set default layer folder for import
                            AppRes.getString(R.string.param_new_layer_import_base_dir).let {
                                // The start folder is set only when the configured import base dir
                                // is non-empty. It is created first so the picker can open in it.
                                if (!StringUtils.isEmpty(it)) {
                                    File(AppContext3.get().dataDir(), it).let {
                                        FileUtils2.mkdirs(it)
                                        pickRequest.setStartDir(it.absolutePath)
                                    }
                                }
                            }

                            // show picker dialog
                            FilePicker.show(ActivityTracker.current() as BaseActivity, pickRequest)
                        }
                    }

                    8L -> {
                        // import CSV file(s)
                        if (checkLayerLimit()) {
                            val uris = FilePicker.sourceTypes()
                            // Request code 12054 marks CSV import in onEvent, where it selects the
                            // ".csv" suffix. Its multi-select reads the same SHP flag.
                            val pickRequest = FilePickRequest(12054, uris)
                            pickRequest.setMultiSelect(AppRes.getBoolean(R.bool.param_enable_import_multiple_shp))
                            pickRequest.setSelectDirectory(false)
                            pickRequest.setLocalOnly(true)
                            pickRequest.setExtensions(arrayOf("csv", "zip"))
                            pickRequest.setStorageKey("SK_IMPORT")

                            // check if there is set default layer folder for import
                            AppRes.getString(R.string.param_new_layer_import_base_dir).let {
                                if (!StringUtils.isEmpty(it)) {
                                    File(AppContext3.get().dataDir(), it).let {
                                        FileUtils2.mkdirs(it)
                                        pickRequest.setStartDir(it.absolutePath)
                                    }
                                }
                            }

                            // show picker dialog
                            FilePicker.show(ActivityTracker.current() as BaseActivity, pickRequest)
                        }
                    }

                    // Displaying a file as a layer skips checkLayerLimit, unlike the creating and
                    // importing entries.
                    4L -> {
                        // show and allow to choose one file
                        val uris = FilePicker.sourceTypes()
                        // Request code 12050 is handled in onEvent by passing the picker result to
                        // project.importLayers.
                        val pickRequest = FilePickRequest(12050, uris)
                        pickRequest.setMultiSelect(false)
                        pickRequest.setSelectDirectory(false)
                        pickRequest.setLocalOnly(true)
                        // Accepted extensions come from TileLayerRegistry.supportedExtensions()
                        // rather than a fixed list.
                        pickRequest.setExtensions(TileLayerRegistry.supportedExtensions())
                        pickRequest.setStorageKey("SK_IMPORT")

                        // show picker dialog
                        FilePicker.show(ActivityTracker.current() as BaseActivity, pickRequest)
                    }

                    9L -> {
                        // A map overlay is started only when ProjectChecks.canAddMapOverlay allows
                        // it for this project.
                        if (ProjectChecks.canAddMapOverlay(project)) {
                            // show map selection & start creating overlay
                            MapOverlayCreator.start(requireActivity())
                        }
                    }
                }

                // dismiss dialog
                dialog?.dismiss()
            }
        })
        // Both prepare calls run before createView, which builds the recycler from the prepared
        // adapter.
        rb.prepare()
        rb.prepareAdapter()

        // inflate recycler and finish dialog
        val recycler = rb.createView()
        // dialog is declared before the click listener and assigned here. Because the closure
        // captures the variable, the listener sees the built dialog, and clicks can only arrive
        // after show.
        val b = LayerDialog.Builder(mainActivity, true)
        b.setTitleAndIcon(R.string.new_project_layer, R.drawable.ic_add)
        b.setView(recycler, true)
        dialog = b.build()
        dialog?.show()
    }

    /**
     * Check if entry with given name resolves to a location inside the base folder.
     */
    private fun isInsideFolder(baseDir: String, entryName: String): Boolean {
        // canonicalFile resolves ".." segments and symbolic links before the comparison. Example:
        // base "/tmp" and entry "../etc/x" give "/etc/x", which does not start with "/tmp", so the
        // result is false.
        val base = File(baseDir).canonicalFile
        val target = File(base, entryName).canonicalFile
        // Path.startsWith compares whole name elements, so "/tmpdata/x" does not count as inside
        // "/tmp".
        return target.toPath().startsWith(base.toPath())
    }

    /**
     * Check if there is still NOT reach limit for layers.
     */
    private fun checkLayerLimit(): Boolean {
        // A locked project is exempt from the layer limit and always gets true.
        if (project.isLocked()) {
            return true
        }

        // check count of layers
        val count = project.layers.count { it is DatabaseLayerItem }
        // Only DatabaseLayerItem layers count toward the limit. Example: a maximum of 5 with 4
        // database layers returns true, while 5 of them falls through to the handler.
        if (count < LayerLimits.instance().maxLayers()) {
            return true
        }

        // resolve handler by reflection and pass it the reason together with the activity
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // The limit handler is resolved the same way as in showAddMenu: a class loaded through
        // HiddenClasses, its static field read, and a method on it invoked to get the handler.
        val holder = (HiddenClasses.load(8 - Color.blue(0),
                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                254 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)) as Class<*>)
                .getField("RemoteActionCompatParcelizer")
                .get(null)
        // Exceptions from the invoked method arrive wrapped by reflection; their cause is
        // rethrown.
        val handler = try {
            val scrollFriction = ViewConfiguration.getScrollFriction()
            (HiddenClasses.load((android.os.Process.myTid() shr 22) + 8,
                    TextUtils.getTrimmedLength("").toChar(),
                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 252) as Class<*>)
                    .getMethod("RemoteActionCompatParcelizer")
                    .invoke(holder)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val activity = mainActivity as BaseActivity
        // Passes the reason "LIMIT_LAYERS_DATA" with the activity to the handler.
        try {
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            (HiddenClasses.load(12 - (ViewConfiguration.getTouchSlop() shr 8),
                    ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 53181).toChar(),
                    View.getDefaultSize(0, 0) + 9) as Class<*>)
                    .getMethod("RemoteActionCompatParcelizer", String::class.java, BaseActivity::class.java)
                    .invoke(handler, "LIMIT_LAYERS_DATA", activity)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Returning false makes every caller skip its create or import action.
        return false
    }

    // CALLBACKS

    @Subscriber
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // Results of picker requests arrive here as EventBus events and are routed on the request
        // codes set in showAddMenu.
        val requestCode = event.requestCode
        val resultCode = event.resultCode
        val data = event.data
        when (requestCode) {

            // import new layer from loaded xml
            104 -> {
                // The template branch checks no result code itself and relies on isValid. Only the
                // first picked file is imported, which fits the single-select request.
                val msfr = FilePicker.Result(resultCode, data)
                if (msfr.isValid()) {
                    // import layer to project
                    LayerTemplateImporter.importTemplate(mainActivity,
                            project,
                            FileSource(msfr.files()[0].source()))
                }
            }

            // import vector layer
            12049, 12054 -> {

                // suffix as a reference to last import
                val suffix = when (requestCode) {
                    // The suffix depends on which picker returned, SHP (12049) or CSV (12054), and
                    // filters both zip entries and directly picked files.
                    12049 -> ".shp"
                    12054 -> ".csv"
                    else -> return
                }

                // check result
                if (resultCode != Activity.RESULT_OK) {
                    // A cancelled or failed picker ends the handling without any message.
                    return
                }

                // check if something is selected
                val res = FilePicker.Result(resultCode, data)
                if (!res.isValid()) {
                    return
                }

                // collect all selected files
                val selectedFiles = ArrayList<String>()

                // 1) POSSIBILITY: zip file with multiple selected items
                val list = res.files().filter {
                    // Zip archives are matched by file name, ignoring case.
                    StringUtils.endsWith(it.fileName(), ".zip", true)
                }.mapNotNull {

                    // collect zip
                    val zip = FileSource(it.source())
                    // A missing archive yields null, which mapNotNull drops, so it adds no
                    // entries.
                    if (!zip.exists()) {
                        return@mapNotNull null
                    }
                    // Despite its name, folder holds the path of the zip archive itself, and it is
                    // read for entry names and extracted.
                    val folder = File(zip.path())

                    // skip archives with entries that would land outside of the temporary folder
                    val tempFolderPath = AppDirectories.get(AppDirectories.Type.TEMP).absolutePath
                    val entryNames = UtilsZip.getEntryNames(folder)
                    // If even one entry would resolve outside the temp folder, the whole archive
                    // is skipped, not just that entry.
                    if (entryNames.any { !isInsideFolder(tempFolderPath, it) }) {
                        return@mapNotNull null
                    }

                    // pick internal zip content and filter the result
                    entryNames
                            .filter {
                                // The entry name is lower-cased with Locale.ROOT, so "Roads.SHP"
                                // matches ".shp" independent of the device locale.
                                StringUtils.hasSuffix(it.lowercase(Locale.ROOT), suffix)
                            }
                            .map {

                                // unzip content
                                val destFolder = AppDirectories.get(AppDirectories.Type.TEMP)
                                // Extracts the archive into the temp folder; the returned string
                                // then points at the matching entry inside that folder.
                                UtilsZip.unzip(folder, destFolder)

                                // return correct file path
                                "${destFolder.absolutePath}${File.separatorChar}$it"
                            }
                }.flatten()

                // Entries from all archives are flattened into one list of paths.
                selectedFiles.addAll(list)

                // 2) POSSIBILITY: single file selected
                val selectedFilesSingle = res.files().filter {
                    // Files picked directly count only when their own name ends with the suffix;
                    // zip names do not match it, so archives are not counted twice.
                    StringUtils.endsWith(it.fileName(), suffix, true)
                }.mapNotNull {
                    FileSource(it.source()).path()
                }
                selectedFiles.addAll(selectedFilesSingle)

                // 3) process found stuff in depend on count
                when {
                    (selectedFiles.size > 1) -> {

                        // sort files
                        selectedFiles.sortWith(compareBy { FileUtils2.nameOf(it) })

                        // check if multiple can be imported at once
                        if (AppRes.getBoolean(R.bool.param_enable_import_multiple_shp)) {
                            // With the multiple-import flag on, every file goes to
                            // MultiLayerImporter in name order and the handler returns.
                            MultiLayerImporter.importFiles(mainActivity, project, selectedFiles.toTypedArray())
                            return
                        }

                        // some notification about partial import
                        UserNotifier.show(
                                AppRes.getString(R.string.more_files_selected_only_first_import),
                                UserNotifier.Duration.MEDIUM)

                        // Without the flag only the first file after sorting is imported. Example:
                        // ["b.shp", "a.shp"] sorts to a.shp, which is imported, and the user is
                        // told only the first was used.
                        LayerCreator.importFile(mainActivity, project, selectedFiles[0])
                    }
                    (selectedFiles.size == 1) -> {
                        LayerCreator.importFile(mainActivity, project, selectedFiles[0])
                    }
                    else -> {
                        // No file with the suffix was found, neither in archives nor picked
                        // directly, so an info dialog reports an invalid import.
                        DialogBuilder(mainActivity, DialogBuilder.DialogType.INFO) {
                            it.setMessage(R.string.import_file_not_valid)
                        }.show()
                    }
                }
            }

            // create new map layer from result
            30002 -> {
                // Request code 30002 creates a map layer only on a successful result.
                if (resultCode != Activity.RESULT_OK) {
                    return
                }

                // collect layer if exists
                val layerClass = project.createMapLayer(mainActivity as HostActivity, data)
                        ?: return

                // refresh list in 1 second
                UiHandler.postDelayed(1000L) {
                    // One second later the list is reloaded, and a map layer whose source is a
                    // local map file is also shown on the map.
                    listAdapter.reload()
                    (layerClass.layer() as? MapLayer)?.let {
                        if (it.source() is MapFileLayer) {
                            val map = (it.source() as MapFileLayer).provider().map()
                            MapOverlayHelper.showOnMap(map, it, mainActivity)
                        }
                    }
                }
            }

            // display selected file as a layer
            12050 -> {
                // The file-display picker result goes to project.importLayers only when the picker
                // succeeded.
                if (resultCode == Activity.RESULT_OK) {
                    val msfr = FilePicker.Result(resultCode, data)
                    project.importLayers(mainActivity as HostActivity, msfr)
                }
            }

            else -> {
                // Request codes this fragment does not own go to the base class handler.
                super.handleActivityResult(requestCode, resultCode, data)
            }
        }
    }

    // CLASS METHODS

    /**
     * Extended listAdapter with overridden "onItemClick()" method which is specific for this class.
     */
    class LayerAdapter internal constructor(
            layout: FrameLayout,
            activity: MainActivity,
            project: Project,
            kind: LayerListAdapter.Kind
    ) : LayerListAdapter(activity as LayerHost, project, kind, layout) {

        /**
         * Opens file and map layers with openItem and database layers with showItem. A null item
         * or any other type shows an unsupported notice. The view!! casts throw if a matched item
         * arrives with a null view.
         */
        override fun onItemClick(view: View?, e: ListItem?) {
            when (e?.type()) {
                ItemType.FILE_DATA -> {
                    openItem(e as FileLayerItem, view!!, true)
                }
                ItemType.MAP_BASIC -> {
                    openItem(e as MapLayerItem, view!!, true)
                }
                ItemType.DATABASE -> {
                    showItem(view!!, e as DatabaseLayerItem, true)
                }
                else -> {
                    UserNotifier.showUnsupported()
                }
            }
        }
    }
}
