package app

import common.CustomDialog
import o.FileUtils
import o.ShapefileLoader

import o.BaseActivity

import o.ListItem
import o.KeyboardHelper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dradenia.locus.core.gis.R
import java.nio.charset.Charset
import java.nio.charset.MalformedInputException
import java.util.ArrayList
import java.util.Arrays
import java.util.SortedMap
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult
import o.Project
import o.ActivityUtils
import o.MenuHelper
import o.Notifier
import o.StringHelper
import o.CustomActivity
import o.TransformViewPager as CustomViewPager
import o.FragmentPagerStateAdapter
import o.LayerScheme as ShapeData
import o.Geometry as ShapeGeometry
import o.AttributeType as ColumnType
import com.google.android.material.tabs.TabLayout as ViewPagerTabs

class LayerImportActivity : ToolbarActivity(), o.EncodingListener {

    companion object {

        /**
         * Open screen for creating a new empty layer, optionally based on a template file.
         */
        fun startNewEmpty(activity: Activity, project: Project,
                template: TemplateFile? = null, templateLayerIndex: Int = 0) {
            val intent = Intent(activity, LayerImportActivity::class.java)
            // The mode travels as the enum ordinal, so reordering the ImportMode entries changes
            // which mode an already built intent maps to.
            intent.putExtra("mode", ImportMode.NEW_EMPTY.ordinal)
            intent.putExtra("proj_id", project.id())
            // Template extras are added only for an existing file; otherwise the screen opens as a
            // plain empty layer.
            if (template != null && template.exists()) {
                intent.putExtra("templateFile", template.path().toString())
                intent.putExtra("templateLayerIndex", templateLayerIndex)
            }
            activity.startActivity(intent)
        }

        /**
         * Open screen for importing a file into a new layer.
         */
        fun startImport(activity: Activity, project: Project, filePath: String) {
            val intent = Intent(activity, LayerImportActivity::class.java)
            intent.putExtra("mode", ImportMode.NEW_IMPORT.ordinal)
            intent.putExtra("proj_id", project.id())
            intent.putExtra("filepath", filePath)
            activity.startActivity(intent)
        }

        /**
         * Open screen displaying an existing layer.
         */
        fun startDisplay(activity: Activity, project: Project, layerName: String) {
            val intent = Intent(activity, LayerImportActivity::class.java)
            intent.putExtra("mode", ImportMode.DISPLAY.ordinal)
            intent.putExtra("proj_id", project.id())
            intent.putExtra("layer_name", layerName)
            activity.startActivity(intent)
        }
    }

    // view model bound to this activity
    lateinit var viewModel: LayerImportViewModel

    // pager with tabs
    private var pager: CustomViewPager? = null

    // result of loading data: 0 = ok, 1 = schema can't be read, 2 = invalid encoding
    private var loadState: Int = 0

    // container showing loading progress
    private lateinit var loadingContainer: LoadingContainer

    // adapter for tabs
    lateinit var adapter: PagerTabAdapter

    // charset currently used for parsing
    lateinit var charset: Charset

    /** State of the layer shown: displayed, or being made (the mode of this screen). */
    val viewState by lazy { o.ViewState(o.ViewState.Mode.valueOf(viewModel.mode().name)) }

    /** Hides the loading cover. */
    fun hideProgress() = loadingContainer.showContent(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // set content view
        ActivityUtils.setContentLayout(this, R.layout.base_screen_view_pager_with_loading, "")

        // initialize required properties
        viewModel = ViewModelLoader(this).get(LayerImportViewModel::class.java)

        // configure ViewModel
        if (savedInstanceState == null) {
            // Setup runs only on first creation; after recreation the view model's earlier setup
            // is reused, and a failed setup closes the screen before any view work.
            if (!viewModel.setup(intent)) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(logger, null), "Unable to set ViewModel")
                }
                finish()
                return
            }
        }

        // create view from scratch
        loadingContainer = LoadingContainer(this, R.id.content_container)
        viewModel.importState().observe(this) { data ->
            onImportStateChanged(data)
        }
        // Applies the current state right away so the loading container matches it before any
        // later change arrives.
        onImportStateChanged(viewModel.importState().value())
        viewModel.progress().subscribe(this) { p ->
            loadingContainer.setProgress(p, Strings.get(R.string.importing))
        }

        // if import mode is used, try to detect charset
        var charset: Charset? = null
        if (viewModel.mode() == ImportMode.NEW_IMPORT) {

            val filePath = viewModel.filePath()
            // Charset detection is tried only for shapefiles; other files, or a failed detection
            // that yields null, fall back to the layer's own charset.
            if (StringHelper.isEqual(FileUtils.extension(filePath), "shp")) {
                charset = ShapefileLoader.charsetFor(filePath)
            }
        }

        // set default charset
        if (charset == null) {
            charset = viewModel.layer().charset()
        }
        // With forceReload false, data already held by the layer is kept, so recreation does not
        // parse the file again.
        loadData(charset, false, false)

        // add paging listener
        viewModel.saveState().observe(this) { state ->
            pager?.setPagingEnabled(state is TaskState.Idle)
            val tabs = findViewById<ViewPagerTabs>(R.id.tab_layout_view_pager)
            tabs.setViewEnabled(state is TaskState.Idle)
        }
    }

    private fun onImportStateChanged(data: TaskState<ImportProcess.ProcessInfo>) {
        when (data) {
            is TaskState.Progress -> {
                loadingContainer.showLoading(Strings.get(R.string.importing), true)
                loadingContainer.setProgress(data.progress(),
                        Strings.get(R.string.importing))
            }
            is TaskState.Failed -> {
                loadingContainer.showContent(true)
                Notifier.showProblem(R.string.problem_with_storing_data)
            }
            is TaskState.Done -> {
                loadingContainer.showContent(true)
                // With skipped records the screen closes only when the warning is confirmed;
                // otherwise it closes at once.
                if (data.result().skippedCount() > 0) {
                    DialogBuilder(this, DialogBuilder.DialogType.WARNING)
                            .setMessage(Strings.format(R.string.incomplete_import_shp,
                                    data.result().skippedCount()))
                            .setPositive(R.string.ok, CustomDialog.OnButtonClick { _, _, _ ->
                                finish()
                                true
                            })
                            .show()
                } else {
                    finish()
                    Notifier.showSuccess()
                }
            }
            else -> {
                loadingContainer.showContent(true)
            }
        }

        // The menu depends on the import state, so it is rebuilt after every change.
        invalidateOptionsMenu()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, so the cache never outlives this screen instance.
        ImportCache.instance().clear()
    }

    override fun handleBackPress(source: CustomActivity.BackPressType): Boolean {
        // can't exit while layer is being saved
        if (viewModel.saveState().value() !is TaskState.Idle) {
            return true
        }

        // if we are in display mode of current object, we can immediately leave
        if (viewModel.mode() == ImportMode.DISPLAY) {
            return super.handleBackPress(source)
        }

        // check if we have unsaved changes
        val unsavedChanges = if (viewModel.initialBytes() == null) {
            true
        } else {
            viewModel.layer().shapeData() != null
                    && !Arrays.equals(viewModel.initialBytes(),
                    viewModel.layer().shapeData()!!.getAsBytes())
        }

        if (unsavedChanges) {
            DialogBuilder(this, DialogBuilder.DialogType.QUESTION)
                    .setMessage(R.string.unsaved_changes_exist)
                    .setPositive(R.string.exit, CustomDialog.OnButtonClick { _, _, _ ->
                        finish()
                        true
                    })
                    .setNegative(R.string.cancel, CustomDialog.DISMISS)
                    .show()
        } else {
            return super.handleBackPress(source)
        }

        // The dialog decides about leaving, so back is consumed here.
        return true
    }

    /**
     * Read imported data.
     */
    private fun loadData(charset: Charset, forceReload: Boolean, isForMasterFile: Boolean = false) {
        // store currently used charset
        this.charset = charset

        // read
        loadState = 0
        // Parsing happens only in import mode, and only when forced or nothing is loaded yet;
        // display and empty modes keep the layer's data.
        if ((viewModel.mode() == ImportMode.NEW_IMPORT)
                && (forceReload || viewModel.layer().shapeData() == null)) {
            val extension = FileUtils.extension(viewModel.filePath())
            var shapeData: ShapeData? = null
            if (StringHelper.isEqual(extension, "shp")) {
                try {
                    // Only reloadCharset passes true for isForMasterFile.
                    shapeData = ShapeData.load(viewModel.filePath(), this.charset, isForMasterFile)
                    val sdGeomType = shapeData?.geometryType()
                    // Point, line and polygon types fix the geometry choice; any other type, or
                    // null data, leaves it unchanged.
                    when (sdGeomType) {
                        ShapeGeometry.Type.POINT, ShapeGeometry.Type.MULTIPOINT -> {
                            viewModel.layer().setGeometryChoice(GeometryChoice.Fixed(listOf(PointLayerType())))
                        }
                        ShapeGeometry.Type.LINESTRING, ShapeGeometry.Type.MULTILINESTRING -> {
                            viewModel.layer().setGeometryChoice(GeometryChoice.Fixed(listOf(LineLayerType())))
                        }
                        ShapeGeometry.Type.POLYGON, ShapeGeometry.Type.MULTIPOLYGON -> {
                            viewModel.layer().setGeometryChoice(GeometryChoice.Fixed(listOf(PolygonLayerType())))
                        }
                        else -> {
                        }
                    }
                } catch (e: MalformedInputException) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(e, LogFormatter.format(logger, null),
                                "loadSchemaFromFile(${this.charset})")
                    }
                    Notifier.showCodedError(21005, getString(R.string.invalid_encoding))
                    // State 2 selects the encoding error page below; state 1 selects the missing
                    // schema page; both hide the confirm item.
                    loadState = 2
                } catch (e: Exception) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(e, LogFormatter.format(logger, null),
                                "loadSchemaFromFile(${this.charset})")
                    }
                    Notifier.showCodedError(21004, getString(R.string.cannot_read_scheme))
                    loadState = 1
                }

                invalidateOptionsMenu()

            } else if (StringHelper.isEqual(extension, "csv")) {
                // CSV gets a default schema with point geometry
                shapeData = ShapeData()
                CsvSchemaLoader.load(shapeData, viewModel.filePath())
                shapeData.addGeometry(ColumnType.GEOMETRY.name, ShapeGeometry.Type.MULTIPOINT)
            }

            // On a failed read or an unsupported extension this stores null, dropping earlier data
            // and selecting a single-page adapter below.
            viewModel.layer().setShapeData(shapeData)
        }

        // replace or init adapter
        if (viewModel.layer().shapeData() == null) {
            ActivityUtils.setSubtitle(this, R.string.import_data)

            if (loadState == 2) {
                adapter = ImportTabAdapter(supportFragmentManager)

            } else {
                adapter = LayerTabAdapter(supportFragmentManager)
            }

        } else {
            // The charset is stored on the layer only when data exists, so a failed charset is
            // never kept.
            viewModel.layer().setCharset(charset)
            ActivityUtils.setSubtitle(this, R.string.layer)
            adapter = TabsAdapter()
        }

        // enable tabs
        pager = TabsHelper.setup(this, adapter, object : TabsHelper.Listener {

            override fun onPagerCreated(pager: ViewPager) {
                // no action
            }

            override fun onTabSelected(position: Int) {
                KeyboardHelper.hide(this@LayerImportActivity)
            }
        })
    }

    /**
     * Create spinner where we can set used charset.
     *
     * @param aSpinnerChooseCharset spinner used for charset setup
     * @param aCharset currently selected charset
     */
    fun setupCharsetSpinner(aSpinnerChooseCharset: Spinner, aCharset: Charset) {
        // get all supported charsets
        val imCharsets: SortedMap<String, Charset> = Charset.availableCharsets()
        val imCharsetItems = ArrayList<ListItem>()
        var imSelPos = 0
        for (key in imCharsets.keys) {
            // skip non-standard charsets
            if (key.startsWith("x-")) {
                continue
            }

            val imCharset = imCharsets[key]!!
            // Charsets are matched by name, so aliases of the same charset select the same entry.
            if (imCharset.name() == aCharset.name()) {
                imSelPos = imCharsetItems.size
            }
            imCharsetItems.add(ListItem(0L) {
                title = key
                setExtra(imCharset)
            })
        }

        // setup spinner content
        aSpinnerChooseCharset.adapter = ListItemAdapter(this, imCharsetItems)
        aSpinnerChooseCharset.setSelection(imSelPos)
        aSpinnerChooseCharset.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val imCharset = imCharsetItems[position].getExtra()!! as Charset
                onCharsetSelected(imCharset)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // no action
            }
        }
    }

    /**
     * Reload data with a newly selected charset, asking first if parameters may be reset.
     *
     * @param aCharset charset for loading
     */
    private fun onCharsetSelected(aCharset: Charset) {
        // nothing to do if charset did not change
        val current = charset
        // Reselecting the active charset never reloads or resets anything.
        if (current == aCharset) {
            return
        }

        // ask before resetting parameters of an import with more tabs
        var isLoad = true
        // Only the full four-tab adapter has more than one page, so single-page error screens
        // reload without asking.
        if (viewModel.mode() == ImportMode.NEW_IMPORT
                && adapter.count() > 1) {

            DialogBuilder(this, DialogBuilder.DialogType.QUESTION)
                    .setMessage(R.string.change_reset_parameters_to_default_values)
                    .setPositiveAction { _, _, _ ->
                        resetDetails()
                        loadData(aCharset, true, false)
                        true
                    }
                    .setNegativeAction { _, _, _ ->
                        loadData(current, false, false)
                        true
                    }
                    .show()
            // The dialog answers later; this stops the immediate reload below.
            isLoad = false
        }

        // current charset parsing
        if (isLoad) {
            resetDetails()
            loadData(aCharset, true, false)
        }
    }

    /**
     * Reset values in the basic tab.
     */
    private fun resetDetails() {
        // Id 1 exists only in TabsAdapter; single-page adapters use id 0, so nothing is reset
        // there.
        val f = adapter.findFragment(1L)
        (f as? BasicTabFragment)?.resetValues()
    }

    /**
     * Load with new charset.
     *
     * @param aCharset selected charset for new item
     */
    fun reloadCharset(aCharset: Charset) {
        loadData(aCharset, true, true)
    }

    /** The encoding error page's spinner: the charsets, [charset] selected. */
    override fun setupSpinner(spinner: Spinner, charset: Charset) = setupCharsetSpinner(spinner, charset)

    override fun defaultCharset(): Charset = charset

    /** The encoding error page's button: the file read again in [charset], invalid characters ignored. */
    override fun onEncodingSelected(charset: Charset) = reloadCharset(charset)

    /**
     * Creates the options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // show only for new layers while no import is running or finished
        if (viewModel.mode() != ImportMode.DISPLAY
                && viewModel.importState().value() !is TaskState.Progress
                && viewModel.importState().value() !is TaskState.Done) {

            // add title
            ActivityUtils.setTitle(this, getString(when (viewModel.mode()) {
                ImportMode.NEW_IMPORT -> R.string.new_layer_import
                else -> R.string.new_data_layer
            }))

            // Confirm is offered only after a clean load; discard is always available.
            if (loadState == 0) {
                MenuHelper.addConfirmItem(this, menu, getString(R.string.confirm))
            }
            MenuHelper.addDiscardItem(this, menu, R.string.discard)
        }

        // ensure that Android can apply items
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Process menu options selection.
     *
     * @param item current menu item
     * @return `true` if the selection was handled
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // cancel operation
            1400 -> {
                finish()
            }

            // save current layer
            1401 -> {
                // Only a directly inserted empty layer returns true; an import returns false and
                // the screen closes once the import state reaches Done.
                if (saveLayer()) {
                    finish()
                }
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun saveLayer(): Boolean {
        // get data from basic fragment
        val fD = adapter.findFragment(1L)
        val fragment = fD as? BasicTabFragment
        // No basic tab exists while a single-page adapter is shown.
        if (fragment == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(null, LogFormatter.format(logger, null),
                        "clickConfirm(), invalid fragment 'Details'")
            }
            return false
        }

        // current layer name
        val data = fragment.readLayerName(true)
        // A null name means the input was rejected, so the basic tab is brought forward.
        if (data == null) {
            pager!!.setCurrentItem(
                    adapter.positionOf(1L), true)
            return false
        }

        // apply settings and check if layer name already exists
        viewModel.layer().shapeData()!!.
                applySettings(fragment.settings().value())
        if (viewModel.database().containsLayer(data)) {
            Notifier.showNotice(R.string.layer_name_already_exists)
            pager!!.setCurrentItem(
                    adapter.positionOf(1L), true)
            return false
        }

        // Input is committed only after the name has passed both checks.
        fragment.commitInput()
        fragment.commitSelection()

        try {
            // prepare layer for saving
            LayerSetup.
                    apply(
                            viewModel.database(),
                            viewModel.layer(),
                            data)

            // ensure that we have at least minimal requirements
            ensureAttachColumn()
            // Both columns are added after LayerSetup.apply; a negative index means the column is
            // missing.
            ensureCreatedColumn()

            // configure new layer
            if (TextUtils.isEmpty(viewModel.filePath())) {

                // in an empty layer, replace placeholder geometry name in expressions
                if (viewModel.mode() == ImportMode.NEW_EMPTY) {
                    // The geometry name placeholder is replaced only in layers created empty.
                    viewModel.layer().shapeData()
                        ?.items(false)
                        ?.filterIsInstance<ExpressionItem>()
                        ?.forEach { f ->
                            f.setExpression(
                                f.expression().replace(
                                    "TEMP_GEOMETRY_NAME",
                                    viewModel.layer().shapeData()!!.geometryName()))
                        }
                }

                // save empty layer
                viewModel.database().
                        insertLayer(viewModel.layer())
                return true

            } else {
                viewModel.startImport()
            }

        } catch (t: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(t, LogFormatter.format(logger, null), "clickConfirm()")
            }
            // The screen stays open and the layer name falls back to the file name.
            Notifier.showResult(ErrorResult(-1))

            // as we have issue, set file name as layer name
            viewModel.layer().shapeData()!!.
                    setName(viewModel.layer().shapeData()!!.fileName())
        }

        return false
    }

    /**
     * Ensure that the attachment column exists.
     */
    private fun ensureAttachColumn() {
        if (viewModel.layer().shapeData()!!.attachColumn() < 0) {
            viewModel.layer().shapeData()!!.addColumn("lg_attach", ColumnType.STRING)
        }
    }

    /**
     * Ensure that the creation time column exists.
     */
    private fun ensureCreatedColumn() {
        if (viewModel.layer().shapeData()!!.createdColumn() < 0) {
            viewModel.layer().shapeData()!!.
                    addColumn("lg_created", ColumnType.STRING)
        }
    }

    /**
     * Refresh content of the labels tab.
     */
    fun refreshLabels() {
        // Id 3 is the labels tab; other adapters have no such id, so nothing is refreshed.
        val f = adapter.findFragment(3L)
        (f as? LabelsTabFragment)?.refresh()
    }

    /**
     * Refresh content of the style tab, or mark it for refresh if it isn't ready.
     */
    fun refreshStyle() {
        val f = adapter.findFragment(4L)
        (f as? StyleTabFragment).let {
            // A missing style tab makes both branches do nothing, as every call goes through the
            // safe call.
            if (it?.isAdded == true) {
                // the style editor edits the layer being imported
                lib.ModelProvider(this).get(lib.ActivityViewModel::class.java).layer = viewModel.layer().layerDb
                val transaction = it.childFragmentManager.beginTransaction()
                transaction.replace(R.id.style_fragment_container,
                        com.dradenia.locus.gis.gui.layerDb.style.StyleFragment::class.java, null, null)
                transaction.commit()
            } else {
                it?.setRefreshPending(true)
            }
        }
    }

    /**
     * Modes in which this screen works.
     */
    enum class ImportMode {

        /**
         * Display a layer that already exists in the database.
         */
        DISPLAY,

        /**
         * Create empty layer.
         */
        NEW_EMPTY,

        /**
         * Import data into the new layer.
         */
        NEW_IMPORT
    }

    /**
     * Adapter for new layer purposes with all available tabs.
     */
    inner class TabsAdapter : PagerTabAdapter(
        supportFragmentManager
    ) {

        /**
         * These ids are looked up by findFragment and positionOf in this class: 1 basic, 3 labels,
         * 4 style.
         */
        override fun itemIds(): MutableList<Long> {
            val list = ArrayList<Long>()
            list.add(1)
            list.add(2)
            list.add(3)
            list.add(4)
            return list
        }

        override fun createFragment(id: Long): Fragment? {
            // Ids outside 1 to 4 yield no fragment.
            return when (id) {
                1L -> BasicTabFragment()
                2L -> AttributesTabFragment()
                3L -> LabelsTabFragment()
                4L -> StyleTabFragment()
                else -> null
            }
        }

        override fun title(id: Long): CharSequence? {
            return when (id) {
                1L -> getString(R.string.tab_basic)
                2L -> getString(R.string.attributes)
                3L -> getString(R.string.labels)
                4L -> getString(com.dradenia.locus.core.R.string.style)
                else -> null
            }
        }
    }
}
