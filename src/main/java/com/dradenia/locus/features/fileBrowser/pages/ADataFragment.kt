package com.dradenia.locus.features.fileBrowser.pages

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import com.dradenia.locus.data.dataStorage.StorageException
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.net.HttpURLConnection
import o.ADataModel
import o.AnimationHelper
import o.AppPreferences
import app.NetworkUtils as ConnectionHelper
import o.ContentContainer
import o.ErrorLogger
import o.FabHelper
import o.FileListAdapter
import o.FileUtils
import o.FragmentArgument as FragmentArg
import o.IconLoader
import o.StoragePathItem as ImageLoader
import o.InputDialog
import o.KeyboardHelper
import o.ErrorResult as LoadError
import common.LoadState
import o.LoadingSwitcher
import o.MenuHelper
import o.MenuListBuilder
import o.PathItem
import o.PathScrollView
import o.RecyclerAdapterBase
import o.SpinnerItem
import o.SpinnerItemFormatter
import common.StorageEntry
import o.StorageFactory
import o.StringUtils
import o.ThemeColors
import o.UiHandler
import app.Logger4
import o.ResourceUtils

/**
 * Common parent for all file browser pages.
 */
abstract class ADataFragment : ABaseFragment() {

    companion object {
    }

    /**
     * Data source reference.
     */
    internal var dataSource by FragmentArg<Int>()

    /**
     * Custom storage root for browser.
     */
    internal var customStorageRoot by FragmentArg<String>()

    /**
     * Model associated with current fragment.
     */
    lateinit var model: ADataModel

    /**
     * Related factory for storage.
     */
    lateinit var factory: StorageFactory
        private set

    /**
     * Common view for all fragments.
     */
    private lateinit var loadingSwitcher: LoadingSwitcher
    private lateinit var viewContent: ContentContainer

    /**
     * Label view allows to quickly jump between given entries for current storage.
     */
    private lateinit var labelsView: PathScrollView

    /**
     * Common RecyclerView.
     */
    private lateinit var rv: RecyclerView

    /**
     * Confirmation button on bottom.
     */
    private lateinit var fabConfirm: FloatingActionButton

    /**
     * Adapter handling list of entries in storage.
     */
    lateinit var adapter: FileListAdapter
        private set

    /**
     * Currently active selection mode.
     */
    private var selectionMode: ActionMode? = null

    /**
     * Time when selection mode was started.
     */
    private var lastRefreshTime: Long = 0L

    /**
     * Returns key for last used storage and path.
     */
    private val lastEntryKey: String
        get() = actModel.settings.getPrefKey("KEY_S_FILE_BROWSER_LAST_ENTRY2_$dataSource")

    /**
     * Key for sort type.
     */
    private val sortKey: String
        get() = "KEY_FILE_BROWSER_STORAGE_SORT2_$dataSource"

    /**
     * Key for invert sort value.
     */
    private val sortInvertKey: String
        get() = "${sortKey}_invert"


    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // init factory
        factory = StorageFactory.create(dataSource)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // enable options menu
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.file_browser_data_fragment, container, false)
    }

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)

        // init view
        initViews(view)

        // we should have data in model
        model = ViewModelProvider(this)[ADataModel::class.java]
        model.loadState.observe(viewLifecycleOwner) { folder ->
            handleState(folder)
        }
    }

    override fun onStart() {
        super.onStart()


        // init adapter if not yet created
        if (!this::adapter.isInitialized) {
            // Placeholder adapter with no entry, name sort (100) and no invert, so code reading
            // the adapter before the first load finishes finds it initialized. The real adapter
            // comes from handleState once the model reports Ready.
            setupAdapter(FileListAdapter.create(act, null, { true }, 100L, false))
        }

        // allow load data
        loadData()
    }

    override fun onPause() {
        super.onPause()

        // Stores the shown entry so the next start reopens it. Nothing is stored while a required
        // login is missing, because getCurrentEntry returns null then.
        getCurrentEntry()?.let { saveLastEntry(it) }
    }
    override fun onBackPressed(): Boolean {
        // Always returns true, so back is never passed on. At the root the activity is
        // finished with -1, otherwise the browser moves one level up.
        if (model.isRoot) {
            act.finishWith(-1)
        } else {
            browseToParent(adapter.currentEntry)
        }
        return true
    }

    override fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code depends on dataSource, so each browser page only handles its own
        // new-directory dialog. Non-OK results for this code are consumed without action.
        if (requestCode == getRequestCode()) {
            if (resultCode == Activity.RESULT_OK) {
                // get entry
                val result = InputDialog.getResult(resultCode, data)
                // A blank or missing name is rejected before anything is created.
                if (!StringUtils.hasText(result)) {
                    Logger4.d("onActivityResult($requestCode, $resultCode, $data), new directory name not valid")
                    ErrorLogger.showMessage(R.string.unknown_problem)
                    return
                }

                // get current entry
                val curEntry = getCurrentEntry()
                if (curEntry == null) {
                    Logger4.d("onActivityResult($requestCode, $resultCode, $data), problem with obtain of current entry")
                    ErrorLogger.showMessage(R.string.unknown_problem)
                    return
                }

                // The directory is created inside the entry currently shown, not the saved one.
                model.createDirectory(factory, curEntry, result)
            }
            return
        }
        super.dispatchActivityResult(requestCode, resultCode, data)
    }

    /**
     * Initialize control views.
     */
    private fun initViews(view: View) {

        // init switcher
        loadingSwitcher = LoadingSwitcher(view, R.id.content_container)
        viewContent = view.findViewById(R.id.content_container)

        // prepare scroll view for labels
        val hsvLabels = view.findViewById<HorizontalScrollView>(R.id.horizontal_scroll_view_path)
        labelsView = object : PathScrollView(hsvLabels) {
            override fun onEntrySelected(item: PathItem?) {
                Logger4.d("onEntrySelected($item)")
                when {
                    item == null -> browseTo(null)
                    // "home" is the id of the root item added below; selecting it closes the
                    // browser.
                    item.id == "home" -> act.finishWith(-1)
                    else -> browseTo((item as ImageLoader).entry)
                }
            }
        }
        labelsView.addRootItem(
            PathItem("home", "", mutableListOf(), true),
            R.drawable.ic_grid
        )

        // add entry for custom folder if required
        if (!customStorageRoot.isBlank()) {
            // customStorageRoot must parse to an entry when it is not blank, otherwise this
            // throws.
            val rootEntry = StorageEntry.parse(customStorageRoot)!!
            labelsView.addItem(ImageLoader.create(rootEntry))
        }

        // prepare recycle view
        rv = view.findViewById(R.id.recycler_view)

        // attach helper to list
        MenuListBuilder(requireContext()) {
            useDefaultMargins()
            useDefaultHeight()
            setDrawLast(true)
        }.attachTo(rv)

        // add listener for main confirmation button
        fabConfirm = view.findViewById(R.id.fab_confirm)
        IconLoader
            .load(R.drawable.ic_ok)
            .tint(ThemeColors.getIconColor())
            .into(fabConfirm)

        // update FAB status
        updateFab()

        // switch to loading as default
        setSwitcher {
            it.showLoading(false)
        }
    }

    /**
     * Update main FAB status.
     */
    private fun updateFab() {
        when {
            isSelectionMode() -> {
                fabConfirm.setOnClickListener {
                    processSelection()
                    finishActionMode(null)
                }
                // Confirm is enabled only while at least one entry is checked.
                fabConfirm.isEnabled = getCheckedEntries().isNotEmpty()
                FabHelper.animate(fabConfirm, AnimationHelper.AnimationType.ALPHA)
            }

            actModel.settings.isShowBrowserFabConfirm -> {
                fabConfirm.setOnClickListener {
                    // check for current entry
                    val curEntry = getCurrentEntry()
                    // The FAB does nothing when there is no current entry or the activity model
                    // refuses it.
                    if (curEntry == null || !actModel.canNavigate(curEntry)) {
                        return@setOnClickListener
                    }

                    // open given entry
                    openEntry(curEntry)
                }
                FabHelper.animate(fabConfirm, AnimationHelper.AnimationType.ALPHA)
            }

            else -> {
                FabHelper.hide(fabConfirm, AnimationHelper.AnimationType.ALPHA)
            }
        }
    }

    /**
     * Finally prepared data. Once there is known all preconditions, it's possible
     * to start loading of real data.
     */
    fun loadData() {
        // With a required login and no session, the reconnect result decides the outcome: failure
        // shows the login form, success restores the saved entry.
        if (factory.connection.requiresLogin() && !factory.connection.isLoggedIn()) {
            // not logged in yet, let's try to re-connect
            factory.connection.reconnect(object : StorageFactory.Listener {
                override fun onFailed() {
                    loadEntryContent(false, null)
                }
                override fun onConnected() {
                    loadEntryContent(true, getSavedEntry())
                }
            })
            return
        }

        // normal load of data
        loadEntryContent(true, getSavedEntry())
    }

    /**
     * Process all actions that have to be done once selection for options have been done.
     */
    abstract fun onEntriesSelected(entries: Array<StorageEntry>)

    /**
     * @return  list mode used by the adapter.
     */
    open fun getListMode(): RecyclerAdapterBase.ListMode = RecyclerAdapterBase.ListMode.LIST

    /**
     * Switch content view with loader.
     */
    fun setSwitcher(busy: Boolean = false, setup: (LoadingSwitcher) -> Unit) {
        // change labels visibility
        FabHelper.setVisible(labelsView.view, busy)

        // change switcher
        viewContent.reset()
        // viewContent is reset before each setup, so every call starts from a clean container
        // state.
        setup(loadingSwitcher)
    }

    fun showAddDirectoryDialog() {
        val dialog = InputDialog.Builder(getRequestCode()).apply {
            setTitle(ResourceUtils.getS(R.string.add_new_directory))
            setIcon(R.drawable.ic_folder_add)
            setHint(ResourceUtils.getS(R.string.name))
        }
        InputDialog.show(this, dialog)
    }

    /**
     * Switch content view with loader.
     */
    private fun updateEmptyState() {
        // Content counts as shown only when the recycler has an adapter and at least one laid-out
        // row; otherwise the loading view is shown.
        if (rv.adapter != null && rv.childCount > 0) {
            // some content is shown, show it
            setSwitcher(true) {
                it.showContent()
            }
            viewContent.setShown(true)
        } else {
            // show loading state
            setSwitcher {
                it.showLoading()
            }
        }
    }

    /**
     * Initialize adapter for content browser.
     */
    private fun buildAdapter(entry: StorageEntry): FileListAdapter {
        // reset current adapter to state where default location is used
        var selectedEntry = entry
        // When the loaded entry equals the custom root, it is rebuilt from customStorageRoot with
        // an empty subPath and no path items. Only the source of the loaded entry is kept.
        if (!customStorageRoot.isBlank() &&
            StorageEntry.parse(customStorageRoot) == entry
        ) {
            selectedEntry = StorageEntry.parse(customStorageRoot)!!
            selectedEntry.source = entry.source
            selectedEntry.subPath = ""
            selectedEntry.pathItems.clear()
        }

        // prepare data for display
        val sort = AppPreferences.get().getLong(sortKey, 100L)
        val sortSwitch = AppPreferences.get().getBoolean(sortInvertKey, false)

        // prepare adapter
        val adapter = FileListAdapter.create(act, selectedEntry, { actModel.canNavigate(it) }, sort, sortSwitch)
        adapter.setListMode(getListMode())
        return adapter
    }

    /**
     * Setup adapter for content browser.
     */
    private fun setupAdapter(adapter: FileListAdapter) {
        // add callbacks
        adapter.setOnItemClickListener(object : RecyclerAdapterBase.ItemClickListener {
            override fun onItemClicked(adapter: RecyclerAdapterBase, item: SpinnerItem, position: Int) {
                onItemClick(item)
            }
        })
        adapter.setOnItemMenuListener(object : RecyclerAdapterBase.ItemMenuListener {
            override fun onItemLongClicked(
                adapter: RecyclerAdapterBase,
                item: SpinnerItem,
                position: Int
            ): Boolean {
                return onItemLongClick(item)
            }
        })

        // set to recycler
        this.adapter = adapter
        rv.adapter = adapter

        // update labels
        val curEntry = getCurrentEntry()
        if (curEntry == null) {
            labelsView.setCurrent(null, StorageFactory.getIcon(dataSource))
        } else {
            labelsView.setCurrent(ImageLoader.create(curEntry), StorageFactory.getIcon(dataSource))
        }

        // switch to content
        setSwitcher(true) {
            it.showContent()
        }
    }

    /**
     * @return  returns current [StorageEntry] for navigation.
     */
    private fun getCurrentEntry(): StorageEntry? {
        // verify preconditions
        if (factory.connection.requiresLogin() && !factory.connection.isLoggedIn()) {
            // Null here means "not usable yet"; callers skip saving, navigating or opening.
            return null
        }
        return adapter.currentEntry
    }

    private fun getAllEntries(): List<StorageEntry> {
        val result = ArrayList<StorageEntry>()
        for (i in 0 until adapter.itemCount) {
            val item = adapter.getItem(i)
            // Rows without a StorageEntry as data are skipped.
            val entry = item?.data as? StorageEntry ?: continue
            result.add(entry)
        }
        return result
    }

    fun getSavedEntry(): StorageEntry? {
        // An empty string means no stored entry; saveLastEntry(null) writes exactly that.
        val value = AppPreferences.get().getString(lastEntryKey, "")
        return if (!StringUtils.hasText(value)) {
            null
        } else StorageEntry.parse(value)
    }

    fun saveLastEntry(entry: StorageEntry?) {
        if (entry == null) {
            AppPreferences.get().setString(lastEntryKey, "")
        } else {
            AppPreferences.get().setString(lastEntryKey, entry.serialize())
        }
    }

    /**
     * Called once item is clicked inside list.
     */
    private fun onItemClick(item: SpinnerItem) {
        // check if it's 'currentDir'
        if (item.id == -1L) {
            // Id -1 marks the current-directory row. Clicking it leaves selection and moves one
            // level up.
            finishActionMode(null)
            browseToParent(adapter.currentEntry)
            return
        }

        // get data
        val entry = item.data as StorageEntry

        // check if it's dir
        if (entry.isDirectory) {
            // Directories are never selected; they always end selection mode and navigate.
            finishActionMode(null)
            browseTo(entry)
            return
        }

        // process selection item
        if (selectionMode == null) {
            // Outside selection mode a file click opens it. Inside selection mode the click only
            // refreshes the FAB and the title.
            openEntry(entry)
            return
        }
        toggleSelection(item)
    }

    /**
     * Called once item inside list is long pressed.
     */
    private fun onItemLongClick(item: SpinnerItem): Boolean {
        // check if it's 'currentDir'
        if (item.id == -1L) {
            // Long press is always consumed, but it starts selection only for files.
            return true
        }

        // verify entry
        val entry = item.data as StorageEntry
        if (entry.isDirectory) {
            return true
        }

        // process selection item
        toggleSelection(item)
        return true
    }

    fun openEntry(entry: StorageEntry) {
        selectMatching(entry, getAllEntries())
    }

    /**
     * Searches inside all entries for entries with the same base path as the
     * selected entry and passes them all for processing.
     */
    private fun selectMatching(
        selectedEntry: StorageEntry,
        entries: List<StorageEntry>?
    ) {
        // The clicked entry is always first, and related files are appended after it. Example:
        // with suffixes [".dbf", ".shx"] and a base path of "/maps/track", any entry whose path
        // starts with "/maps/track.dbf" or "/maps/track.shx", ignoring case, is added.
        val results = mutableListOf(selectedEntry)
        if (!selectedEntry.isDirectory && actModel.settings.relatedSuffixes != null) {
            val suffixes = actModel.settings.relatedSuffixes
            if ((suffixes?.size ?: 0) > 0) {
                // get initial set of entries
                val baseSelPath = FileUtils.getBasePath(selectedEntry.path)
                val edges = actModel.settings.relatedSuffixes!!

                // process all entries
                edges.forEach {
                    val fullName = baseSelPath + it
                    // openEntry always passes a non-null list from getAllEntries.
                    entries!!.forEach { entry ->
                        if (entry.path.startsWith(fullName, true)
                            && !results.contains(entry)
                        ) {
                            // The contains check keeps each entry once, including the clicked one.
                            results.add(entry)
                        }
                    }
                }
            }
        }

        onEntriesSelected(results.toTypedArray())
    }

    /**
     * Attempts to load content of given entry.
     */
    private fun loadEntryContent(withAction: Boolean, entry: StorageEntry?) {
        // Deferred through UiHandler; it is also called from the reconnect listener callbacks.
        UiHandler.post {
            if (withAction) {
                // browse to entry if it's not already displayed
                val curEntry = getCurrentEntry()
                // Navigation is skipped only when the saved entry is already the one shown. A null
                // saved entry leads to browseTo(null), which means the custom root.
                if (curEntry == null || entry == null || curEntry.id != entry.id) {
                    browseTo(entry)
                }
            } else {
                // login is required
                setSwitcher {
                    it.showInfo(
                        R.drawable.var_panel_info_empty_01,
                        StorageFactory.getName(factory.type) ?: "",
                        ResourceUtils.getS(R.string.login_required),
                        "",
                        null,
                        true
                    )
                }
                setSwitcher {
                    factory.connection.showLoginForm(act, it.emptyView)
                    it.emptyView.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.back) { _ ->
                        act.finishWith(-1)
                        false
                    }
                }
            }
            // Refreshes the menu so the logout item follows the new login state.
            act.invalidateOptionsMenu()
        }
    }

    /**
     * Toggle selected item.
     */
    private fun toggleSelection(item: SpinnerItem?) {
        // selection mode is already active
        if (isSelectionMode()) {
            updateFab()
            updateActionTitle()
            return
        }

        // start selection mode
        lastRefreshTime = System.currentTimeMillis()
        adapter.setSelectionMode(true)
        if (item != null) {
            item.isChecked = true
            // The first long-pressed item is checked here, because toggleSelection does not check
            // items once the mode is active.
            adapter.notifyItemChanged(adapter.getPosition(item))
        }
        selectionMode = act.startSupportActionMode(object : ActionMode.Callback {

            private val menuDeselectAll = 1L
            private val menuSelectAll = 2L
            private val menuInvert = 3L

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                // A single placeholder item with id 0 whose action view is the select button.
                menu.add(0, 0, 0, "")
                val menuItem = menu.findItem(0)
                val color = ResourceUtils.getAttrColor(R.attr.colorOnCabBar)
                val button = View.inflate(act, R.layout.view_styled_button2_icon_panel, null) as ImageButton
                IconLoader
                    .load(R.drawable.ic_select)
                    .tint(color)
                    .into(button)
                button.setOnClickListener { v ->
                    showSelectMenu(v)
                }
                menuItem.actionView = button
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // ignore destroy shortly after the mode was started
                if (System.currentTimeMillis() - lastRefreshTime < 500) {
                    return
                }
                finishActionMode(mode)
            }

            /**
             * Show popup menu with selection options.
             */
            private fun showSelectMenu(view: View) {
                val menu = PopupMenuEx(act, view)
                menu.addItem(menuSelectAll, ResourceUtils.getS(R.string.select_all), R.drawable.ic_select_all)
                menu.addItem(menuDeselectAll, ResourceUtils.getS(R.string.deselect_all), R.drawable.ic_deselect)
                menu.addItem(menuInvert, R.string.invert, R.drawable.ic_select_invert)
                menu.setOnItemSelected { menuItem ->
                    when (menuItem.id) {
                        menuDeselectAll -> {
                            for (i in 0 until adapter.itemCount) {
                                val listItem = adapter.getItem(i)
                                if (listItem != null && listItem.isCheckable) {
                                    listItem.isChecked = false
                                    adapter.notifyItemChanged(i)
                                }
                            }
                            // With the mode active, toggleSelection(null) only refreshes the FAB
                            // and the count in the title.
                            toggleSelection(null)
                        }
                        menuSelectAll -> {
                            for (i in 0 until adapter.itemCount) {
                                val listItem = adapter.getItem(i)
                                if (listItem != null && listItem.isCheckable) {
                                    listItem.isChecked = true
                                    adapter.notifyItemChanged(i)
                                }
                            }
                            toggleSelection(null)
                        }
                        menuInvert -> {
                            for (i in 0 until adapter.itemCount) {
                                val listItem = adapter.getItem(i)
                                if (listItem != null && listItem.isCheckable) {
                                    listItem.isChecked = !listItem.isChecked
                                    adapter.notifyItemChanged(i)
                                }
                            }
                            toggleSelection(null)
                        }
                    }
                    true
                }
                menu.show()
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // False tells the action mode that the menu was not changed.
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                return true
            }
        })
        updateFab()
        updateActionTitle()
    }


    /**
     * Processes checked entries.
     */
    private fun processSelection() {
        val entries = getCheckedEntries()
        // With nothing checked, the message is only logged and onEntriesSelected is not called.
        if (entries.isEmpty()) {
            val msg = ResourceUtils.getS(R.string.no_selected_data)
            Logger4.d(msg)
            return
        }

        // proces selected entries
        onEntriesSelected(entries.toTypedArray())
    }

    /**
     * Tries to leave/finish current action mode.
     */
    fun finishActionMode(actionMode: ActionMode?) {
        // check if it's showing
        if (selectionMode == null) return

        // disable selection
        if (actionMode != null) {
            // Closes the given mode when known, otherwise every action mode of the activity.
            act.closeActionMode(actionMode, false)
        } else {
            act.closeActionModes()
        }
        // selectionMode must be null before updateFab, so the FAB leaves the selection branch.
        adapter.setSelectionMode(false)
        selectionMode = null

        // update FAB
        updateFab()
    }

    /**
     * @return  `true` if selection mode is active, `false` otherwise.
     */
    private fun isSelectionMode(): Boolean {
        return selectionMode != null
    }

    /**
     * @return  checked entries in [adapter].
     */
    private fun getCheckedEntries(): List<StorageEntry> {
        val results = ArrayList<StorageEntry>()
        for (i in 0 until adapter.itemCount) {
            val item = adapter.getItem(i) ?: continue
            // Unchecked rows and rows without data are skipped.
            if (!item.isChecked || item.data == null) continue
            results.add(item.data as StorageEntry)
        }
        return results
    }

    /**
     * Open browser to specific [StorageEntry]. If the entry is *null*, custom
     * storage root is used if defined.
     */
    fun browseTo(entry: StorageEntry?) {
        Logger4.d("browseTo($entry)")

        // verify connection if required
        if (factory.connection.requiresLogin() && !factory.connection.isLoggedIn()) {
            return
        }

        // process null entry
        var realEntry = entry
        // A null entry means the custom root when one is set. Otherwise null is passed to the
        // model.
        if (realEntry == null && !customStorageRoot.isBlank()) {
            realEntry = StorageEntry.parse(customStorageRoot)!!
        }

        // add some progress items (mask while directory loads)
        for (i in 0 until adapter.itemCount) {
            val item = adapter.getItem(i)
            if (item != null) {
                // Existing rows are masked with block characters while the new folder loads,
                // except the current-directory row. Every row is disabled so nothing is clicked
                // during the load.
                if (item.id != -1L) {
                    item.title = "\u2588".repeat(10)
                    item.description = "\u2588".repeat(30)
                    item.icon = R.drawable.ic_folder
                }
                item.isEnabled = false
            }
            adapter.notifyItemChanged(i)
        }

        // browse to given location
        model.saveScrollState(rv)
        model.loadEntry(factory, realEntry)
    }

    /**
     * Browse to parent of given entry. If the entry has no parent, browse to root.
     */
    private fun browseToParent(curEntry: StorageEntry?) {
        if (curEntry == null) {
            Logger4.d("browseToParent($curEntry), invalid entry")
            return
        }
        val path = curEntry.parents
        // An entry without parents goes to the root, which is the custom root if set.
        if (path.isEmpty()) {
            browseTo(null)
            return
        }

        // check if it's possible to jump in alternative structure,
        // otherwise it's basic browse to parent action
        if (!model.tryBrowseTo(path.last())) {
            browseTo(path.last())
        }
    }

    /**
     * Show popup menu with sort settings for file browser.
     */
    private fun showSortMenu(anchor: View) {
        // build pop up menu
        val menu = PopupMenuEx(act, anchor).apply {
            // add variance
            addItem(100L, getSortLabel(100L), R.drawable.ic_symbol_az)
            addItem(101L, getSortLabel(101L), R.drawable.ic_symbol_distance)
            addItem(102L, getSortLabel(102L), R.drawable.ic_calendar)

            // add invert sort checker
            val sortInvert = AppPreferences.get().getBoolean(sortInvertKey, false)
            addCheckItem(
                200L,
                R.string.reverse_sort,
                R.drawable.ic_invert,
                sortInvert
            )
        }

        // set callback once item is clicked
        menu.setOnItemSelected { item ->

            // process sort actions
            if (item.id == 200L) {
                // Id 200 is the reverse-sort check item. Ids 100 to 102 are stored directly as the
                // sort key, so they must match getSortLabel and the 100L default.
                AppPreferences.get().setBoolean(sortInvertKey, item.isChecked)
            } else {
                AppPreferences.get().setLong(sortKey, item.id)
            }

            // reload data
            browseTo(getCurrentEntry())
            true
        }

        // show menu
        menu.show()
    }

    /**
     * Get label for given variant of sort, highlighted if it's the current one.
     */
    private fun getSortLabel(code: Long): CharSequence {
        // prepare label resource for sort type
        val labelResource = when (code) {
            100L -> R.string.sort_by_name
            101L -> R.string.sort_by_size
            102L -> R.string.sort_by_create_date
            else -> R.string._no_text
        }

        // check if it's current one
        val sort = AppPreferences.get().getLong(sortKey, 100L)
        // The active sort is shown highlighted.
        if (code == sort) {
            val textOriginal = ResourceUtils.getS(labelResource)
            return SpinnerItemFormatter.highlight(textOriginal)
        }

        return ResourceUtils.getS(labelResource)
    }

    /**
     * Update main title for action bar according to current status.
     */
    private fun updateActionTitle() {
        selectionMode?.setTitle(
            ResourceUtils.formatS(R.string.selected_X_files, getCheckedEntries().size)
        )
    }

    /**
     * @return  request code for dialog that creates new directory.
     */
    private fun getRequestCode(): Int {
        // Example: dataSource 2 gives request code 12038.
        return dataSource + 12036
    }

    /**
     * Clear all settings valid for current browser.
     */
    private fun clearBrowserState() {
        // logout from storage
        factory.connection.logout()

        // save null state as last one
        saveLastEntry(null)

        // re-start
        loadEntryContent(false, null)
    }

    /**
     * Handle state of current [ADataModel]
     * @param state data to be processed.
     */
    private fun handleState(state: LoadState<ADataModel.Folder>) {
        when (state) {
            // loading of content done properly, process result
            is LoadState.Ready -> {
                // default action
                setupAdapter(buildAdapter(state.value.entry))

                // additional action according to settings
                state.value.action?.apply(rv)
            }

            // show loading content
            is LoadState.Loading -> {
                updateEmptyState()
            }

            // error occurred during loading
            is LoadState.Error -> {
                val err = state.error
                when {
                    // target entry not found, so go to root
                    err.code == HttpURLConnection.HTTP_NOT_FOUND -> {
                        // A missing target falls back to the root instead of showing an error.
                        browseTo(null)
                    }

                    // forbidden access
                    err.code == HttpURLConnection.HTTP_FORBIDDEN -> {
                        // Forbidden access ends the session and asks for login again.
                        clearBrowserState()
                    }

                    // previous path is not valid
                    err.code == StorageException.getCodeInvalidPath() -> {
                        // Invalid saved path: a message with a refresh button that browses to the
                        // root.
                        setSwitcher {
                            it.setDescription(ResourceUtils.getS(R.string.previous_path_is_not_valid))
                        }
                        setSwitcher {
                            it.emptyView.setButton(
                                DialogInterface.BUTTON_POSITIVE,
                                ResourceUtils.getS(R.string.refresh_list)
                            ) { _ ->
                                browseTo(null)
                                false
                            }
                        }
                        setSwitcher { it.emptyView.setButtonColorSecondary(Color.WHITE) }
                    }

                    // there is no internet connection
                    !ConnectionHelper.isOnline() -> {
                        setSwitcher {
                            // When offline, the error shown is a fixed LoadError code instead of
                            // the reported one.
                            it.showError(LoadError(10099))
                        }
                    }

                    // default state
                    else -> {
                        setSwitcher { it.showError(err) }
                    }
                }
            }

            is LoadState.Idle -> {
            }
        }

        // update menu if possible
        act.invalidateOptionsMenu()
    }


    /*
     OPTIONS MENU METHODS
     */

    override fun onCreateOptionsMenu(
        menu: Menu,
        menuInflater: MenuInflater
    ) {
        // sort options
        MenuHelper.addMenuItem(
            menu, act,
            1002,
            R.string.sort_by,
            R.drawable.ic_sort,
            MenuItem.SHOW_AS_ACTION_ALWAYS
        )

        // show logout option if there is possibility to logout
        if (factory.connection.requiresLogin()) {
            // Logout is listed only for storages that require a login.
            MenuHelper.addMenuItem(menu, act,
                1003,
                R.string.logout,
                R.drawable.ic_open_door,
                MenuItem.SHOW_AS_ACTION_NEVER
            ).apply {
                // Logout is disabled while no session exists.
                isEnabled = factory.connection.isLoggedIn()
            }
        }
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // show popup menu with sort options
            1002 -> {
                // The popup is anchored to the view found by the menu item id 1002.
                val clickedView = act.findViewById<View>(1002)
                showSortMenu(clickedView)
            }

            // logout
            1003 -> {
                // Logout runs only after confirmation.
                KeyboardHelper.showConfirm(act) { _, _, _ ->
                    clearBrowserState()
                    true
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }

        // processed
        return true
    }

}
