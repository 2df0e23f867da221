/*
 * Hosts the map manager screen: a view model built from the launching intent sends source events
 * and map-mode events, and these set the toolbar title or swap the fragment in the single
 * container. The add-map button builds a picker of SourceEntry rows whose numeric ids are handled
 * in handleSourceSelected. The manual WMS and WMTS rows open a text input for result, and
 * onActivityResult passes the entered URL to the view model. The online maps presenter lives from
 * onCreate to onDestroy, while the other two handlers are rebuilt around the current container
 * fragment each time they are read.
 */
package o

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.dradenia.locus.features.mapManager.old.MapWmsFragment
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.ActivityTracker as ActivityHolder
import o.ActivityHelper as ContentViewHelper
import o.ActivityHelper as ToolbarHelper
import o.CustomActivity.BackPressType as BackPressEvent
import o.MapManagerDrawerFragment as MapHomeFragment
import o.TextInputActivity as InputDialog

class MapManagerActivity : DrawerActivity() {

    // MAIN ELEMENTS IN THIS ACTIVITY

    lateinit var viewModel: MapManagerViewModel

    private lateinit var frameLayout: FrameLayout

    private lateinit var router: Router

    val onlineMapsPresenter = OnlineMapsPresenter(this)

    /**
     * Each read builds a new handler around whatever fragment is in the container now, and the
     * hard cast requires that fragment to be a BaseMapFragment at that moment.
     */
    val mapInfoPresenter get() = app.MapSourceMenuHandler(supportFragmentManager.findFragmentById(R.id.frame_layout_fragment_container) as BaseMapFragment)

    /**
     * Same per-read construction and BaseMapFragment requirement as mapInfoPresenter.
     */
    val providerPresenter get() = app.ProviderMenuHandler(supportFragmentManager.findFragmentById(R.id.frame_layout_fragment_container) as BaseMapFragment)

    // MENU SETTINGS

    private val mainMenuId = 10

    /**
     * Menu.FIRST is 1, so the search item and the main menu item (10) have distinct ids that
     * onOptionsItemSelected can tell apart.
     */
    private val searchMenuId = Menu.FIRST

    // ACTIVITY INITIALIZATION

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // create view model for activity
        val vm = ViewModelProvider(this,
            object : ViewModelProvider.Factory {
                @Suppress("unchecked_cast")
                override fun <T : ViewModel> create(md: Class<T>): T {
                    return MapManagerViewModel(intent) as T
                }
            }
        ).get(MapManagerViewModel::class.java)
        // Both observers are bound to this activity's lifecycle; the map-events observer ignores
        // the emitted value because handleMapsChoice reads the current value itself.
        vm.sourceEvents().observe(this) { handleDialogResult(it) }
        vm.mapEvents().observe(this) { handleMapsChoice() }
        viewModel = vm

        // setup views
        ContentViewHelper.setup(this, R.layout.map_manager_activity, getString(R.string.map_manager))
        // The router and frameLayout both use the fragment container id, so they must be set up
        // after the layout is inflated by the helper above.
        router = Router(
            this,
            R.id.frame_layout_fragment_container
        )
        frameLayout = findViewById(R.id.frame_layout_fragment_container)
        enableDrawer()
        // The drawer must be enabled before its content fragment is set; the drawer is also what
        // the main menu item opens.
        setDrawerContent(MapHomeFragment::class.java, null, false, false)

        findViewById<FloatingActionButton>(R.id.fab_home).apply {
            // In single mode the button is hidden, so the store cannot be opened from it.
            if (viewModel.isSingleMode()) {
                hide()
            } else {
                setOnClickListener { openStore(it) }
            }
        }

        findViewById<FloatingActionButton>(R.id.fab_add_map).setOnClickListener {
            onAddMapClick(it)
        }

        // initialize presenters
        onlineMapsPresenter.onCreate()
    }

    private fun openStore(v: View) {
        AppLauncher.openStore()
    }

    private fun onAddMapClick(v: View) {
        buildAddMapMenu()
    }

    /**
     * The fragment currently in the container gets first refusal: the press is consumed only if it
     * is a BackHandlingFragment and its handleBack returns true; otherwise the base handling runs.
     */
    override fun handleBackPress(evt: BackPressEvent): Boolean {
        // check if we have custom fragment, which intercept back press
        val f = supportFragmentManager.findFragmentById(frameLayout.id)
        if (f is BackHandlingFragment && f.handleBack()) {
            return true
        }

        // super handle back
        return super.handleBackPress(evt)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // results of input dialogs for adding map sources
        when (requestCode) {
            // For each request code below, a non-OK result is dropped without reaching super, and
            // missing text, name or pass extras become empty strings before reaching the view
            // model.
            12032 ->
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.addSource(
                        InputDialog.resultText(resultCode, data) ?: "",
                        data?.getStringExtra("name") ?: "",
                        data?.getStringExtra("pass") ?: "")
                }
            // Matches the request code given to the manual WMS input dialog in
            // handleSourceSelected.
            12033 ->
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.addWmsSource(
                        InputDialog.resultText(resultCode, data) ?: "",
                        data?.getStringExtra("name") ?: "",
                        data?.getStringExtra("pass") ?: "")
                }
            // Matches the request code given to the manual WMTS input dialog in
            // handleSourceSelected.
            12034 ->
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.addWmtsSource(
                        InputDialog.resultText(resultCode, data) ?: "",
                        data?.getStringExtra("name") ?: "",
                        data?.getStringExtra("pass") ?: "")
                }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Dispatches on the payload's runtime type, checked in this order; a payload of any other type
     * is ignored. The two later branches build a fresh handler on each call.
     */
    fun onEvent(e: SourceEntry) {
        val src = e.payload
        if (src is OnlineMapProvider) {
            onlineMapsPresenter.onItemSelected(src)
        } else if (src is MapSourceInfo) {
            mapInfoPresenter.onItemClick(src)
        } else if (src is ProviderSimple) {
            providerPresenter.onItemClick(src)
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // destroy all presenters
        onlineMapsPresenter.onDestroy()
    }

    // MENU MANAGEMENT

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // add search
        MenuHelper.addItem(menu, this, searchMenuId, R.string.search, R.drawable.ic_search, 2)

        // add main menu
        if (!viewModel.isSingleMode()) {
            // The main menu item exists only outside single mode, so the mainMenuId branch below
            // can only fire then.
            MenuHelper.addItem(menu, this, mainMenuId, R.string.main_menu, R.drawable.ic_menu, 2)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
         // The toolbar home arrow behaves like the system back button.
         if (id == android.R.id.home) {
            onBackPressed()
            return true
        } else if (id == mainMenuId) {
            openDrawer()
            return true
        } else if (id == searchMenuId) {
            showSearchDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // PRIVATE HELPER METHODS

    private fun handleDialogResult(list: DialogResult<String>) {
        // Ok sets the title from the value with an empty string for null; Cancel falls back to
        // showing the fragment for the current maps mode; Error shows the message as the title.
        when (list) {
            is DialogResult.Ok -> {
                router.setTitle(list.value ?: "", true)
            }
            is DialogResult.Cancel -> {
                handleMapsChoice()
            }
            is DialogResult.Error -> {
                router.setTitle(list.message)
            }
        }
    }

    private fun handleMapsChoice() {
        // show fragment by the current maps mode
        when ((viewModel.mapEvents().value as Number).toInt()) {
            0 -> {
                val title = ResourceHelper.getString(R.string.map_manager)
                showFragment(title, MapManagerFragment())
            }
            1 -> {
                val title = ResourceHelper.getString(R.string.map_manager)
                showFragment(title, MapsHintFragment())
            }
            // The WMS fragment receives an empty argument bundle rather than none.
            2 -> showFragment(ResourceHelper.getString(R.string.web_services), MapWmsFragment().apply { arguments = Bundle() })
        }
    }

    private fun showSearchDialog() {
        showDialog(SearchDialog(), "DIALOG_TAG_SEARCH")
    }

    /**
     * The title is set first; replace removes whatever fragment held the container. commit only
     * schedules the transaction, so it has not yet run when router.navigate is called.
     */
    private fun showFragment(title: String, fragment: Fragment) {
        ToolbarHelper.setTitle(this, title)
        supportFragmentManager
            .beginTransaction()
            .setReorderingAllowed(true)
            .replace(frameLayout.id, fragment)
            .commit()
        router.navigate()
    }

    /**
     * Rows are grouped under three headers, and store rows appear only when the store feature is
     * enabled. For web services, WSL support shows row 10 alone; otherwise rows 11 and 12 depend
     * on their own flags. Example: store off, WSL off, WMS on, WMTS off gives header, 1, header,
     * 3, header, 11.
     */
    private fun buildAddMapMenu() {
        // build entries list
        val entries: MutableList<SourceEntry> = ArrayList()
        entries.add(SourceEntry.header(R.string.online_maps))
        if (FeatureFlags.isStoreEnabled()) {
            entries.add(
                SourceEntry(0) { b ->
                    b.setTitle(R.string.add_new_online_maps)
                    b.setIcon(R.drawable.ic_store)
                }
            )
        }
        entries.add(
            SourceEntry(1) { b ->
                b.setTitle(R.string.available_maps)
                b.setIcon(R.drawable.ic_map)
            }
        )
        entries.add(SourceEntry.header(R.string.personal_maps))
        if (FeatureFlags.isStoreEnabled()) {
            entries.add(
                SourceEntry(2) { b ->
                    b.setTitle(R.string.download_map_store_various)
                    b.setIcon(R.drawable.ic_store)
                }
            )
        }
        entries.add(
            SourceEntry(3) { b ->
                b.setTitle(R.string.external_maps)
                b.setIcon(R.drawable.ic_other_files_add)
            }
        )
        entries.add(SourceEntry.header(R.string.web_services))
        if (ResourceHelper.getBool(R.bool.param_map_ws_support_wsl)) {
            entries.add(
                SourceEntry(10) { b ->
                    b.setTitle(R.string.wsl_service)
                    b.setDescription(R.string.wsl_service_desc)
                    b.setIcon(R.drawable.ic_recommended)
                }
            )
        } else {
            if (ResourceHelper.getBool(R.bool.param_map_ws_support_wms)) {
                entries.add(
                    SourceEntry(11) { b ->
                        b.setTitle(R.string.add_wms_manually)
                        b.setIcon(R.drawable.ic_wms)
                    }
                )
            }
            if (ResourceHelper.getBool(R.bool.param_map_ws_support_wmts)) {
                entries.add(
                    SourceEntry(12) { b ->
                        b.setTitle(R.string.add_wmts_manually)
                        b.setIcon(R.drawable.ic_wmts)
                    }
                )
            }
        }

        // build picker dialog
        val bld = SourcePicker.Builder(this, true).apply {
            setHeader(R.string.add_maps, R.drawable.ic_add)
        }
        // The selected row is handed to handleSourceSelected.
        SourcePicker.show(bld, entries) { handleSourceSelected(it) }
    }

    /**
     * Ids match those assigned in buildAddMapMenu. Every call returns true, including for header
     * rows or unknown ids, which do nothing.
     */
    private fun handleSourceSelected(e: SourceEntry): Boolean {
        if (e.id == 0L) {
            ServiceLauncher.open(
                ActivityHolder.current(),
                LaunchRequest.create(1, 11, 16))

        } else if (e.id == 1L) {
            showDialog(AvailableMapsDialog(), "DIALOG_TAG_ONLINE_MAPS_LIST")

        } else if (e.id == 2L) {
            ServiceLauncher.open(
                ActivityHolder.current(),
                LaunchRequest.create(1, 11))

        } else if (e.id == 3L) {
            MapFilesDialog.show(this)

        } else if (e.id == 10L) {
            showDialog(WsSearchDialog(), "DIALOG_TAG_ADD_SERVICE")

        } else if (e.id == 11L) {
            InputDialog.startForResult(this, InputDialog.DialogParams(12033).apply {
                setTitle(ResourceHelper.getString(R.string.add_wms_manually))
                setIcon(R.drawable.ic_add)
                setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI)
                setPrefix("https://")
                setHint(ResourceHelper.getString(R.string.set_url_to_wms_server))
                setPrefKey("KEY_S_MAP_WMS_CHOOSER_ADD_NEW_MAP")
                setRememberLast(true)
            })

        } else if (e.id == 12L) {
            // Request code 12034 brings the URL back to addWmtsSource; it uses its own preference
            // key, separate from the WMS dialog's.
            InputDialog.startForResult(this, InputDialog.DialogParams(12034).apply {
                setTitle(ResourceHelper.getString(R.string.add_wmts_manually))
                setIcon(R.drawable.ic_add)
                setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI)
                setPrefix("https://")
                setHint(ResourceHelper.getString(R.string.set_url_to_wmts_server))
                setPrefKey("KEY_S_MAP_WMTS_CHOOSER_ADD_NEW_MAP")
                setRememberLast(true)
            })
        }

        return true
    }

    companion object {
        const val MENU_GROUP = 8
    }

    // ACTIONS ASKED BY THE LIST (BaseMapFragment)

    val mapActions get() = onlineMapsPresenter

    /**
     * Like mapInfoPresenter, this builds a new handler on each read.
     */
    val sourceActions get() = mapInfoPresenter

    val providerActions get() = providerPresenter

    /** A row of the list failed: the error is shown. */
    fun onError(event: MapListItem) {
        ErrorLogger.showGenericError()
    }

    /** The maps changed (their visibility): the list shows them again. */
    override fun refresh(silent: Boolean) {
        // Reloads the view model whether or not silent is set.
        viewModel.reload()
    }

    /** List mode chosen in the drawer (MapManagerDisplaySettings). */
    override fun getDisplayMode(): Int = MapManagerDisplaySettings().displayMode.value

    // kind of map source the add-source sheet (MapSourceSelector) was last asked for: 1 online,
    // 4 web service, 5 offline
    private var sourceType = 0L

    /**
     * Only stores the value in sourceType.
     */
    fun setSourceType(type: Long) {
        sourceType = type
    }
}
