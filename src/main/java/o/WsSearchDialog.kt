/*
 * Hosts a dialog for searching web map services and adding them. A fragment-scoped FeatureLoader
 * supplies three observed states: the selected tag, the search results and the add-service result.
 * Typing sends a filter to it, and each non-empty Success refills the shared items list that
 * ServiceAdapter shows. Tapping a row leads through a confirm dialog to addService. The floating
 * button opens a menu of manual URL entry screens, and their results come back as EventBus
 * activity-result events. The observers are registered in onAttach, before onCreateDialog binds
 * the views they update.
 */
package o

import app.DialogBuilder

import common.CustomDialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Bundle
import android.os.SystemClock
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import core.RecyclerViewBuilder
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.greenrobot.eventbus.ThreadMode
import app.Logger4
import app.ActivityTracker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WsSearchDialog : BaseDialogFragment() {

    private lateinit var tagChipGroup: TagChipGroup
    private lateinit var fab: FloatingActionButton
    private lateinit var groupSearchViews: ViewsGroup
    private lateinit var editTextInput: EditText
    private lateinit var recyclerView: RecyclerView
    /**
     * Shows messages and progress in place of the results list; it is created in onCreateDialog
     * from the dialog's view.
     */
    private lateinit var adapter: ServicePresenter
    private lateinit var ibFilter: ImageButton
    internal lateinit var servicePresenter: FeatureLoader
    /**
     * Shared by reference with ServiceAdapter: onSearchResults refills it in place and then asks
     * the adapter to refresh, so the list object itself must stay the same.
     */
    private val items = mutableListOf<ListItem>()

    /**
     * onCreateDialog reads this choice back through getCurrentDialogMode to build a fullscreen or
     * regular dialog.
     */
    override fun getDialogMode(): BaseDialogFragment.DialogMode {
        return if (UtilityUtils.isLargeScreen()) BaseDialogFragment.DialogMode.DEFAULT
        else BaseDialogFragment.DialogMode.FULLSCREEN
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The bus stays registered until onDestroy, so URL-screen results reach onEvent while the
        // fragment lives.
        EventBus.getDefault().register(this)
        servicePresenter = ViewModelProvider(this).get(FeatureLoader::class.java)
        servicePresenter.getSelectedTag().observe(this) { onTagSelected(it) }
        servicePresenter.getSearchResults().observeData(this) { onSearchResults(it) }
        servicePresenter.getAddServiceResult().observeData(this) { onAddServiceResult(it) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = LayoutInflater.from(getThemedContext())
        val view = layoutInflater.inflate(R.layout.wsl_search_dialog, null)
        groupSearchViews = view.findViewById(R.id.group_search_views)
        editTextInput = view.findViewById(R.id.edit_text_input)
        ibFilter = view.findViewById(R.id.ib_filter)
        tagChipGroup = view.findViewById(R.id.chip_group_tags)

        recyclerView = view.findViewById(R.id.recycler_view_content)
        fab = view.findViewById(R.id.fab_add_ws)

        // The RecyclerView must get its adapter first, because initListeners replays results that
        // cast recyclerView.adapter.
        initRecyclerView()

        adapter = ServicePresenter(view, recyclerView.id)
        initListeners()

        val context = getContextOrThrow()
        return CustomDialog.Builder(context, true)
            .setTitle(R.string.wsl_service, R.drawable.ic_add)
            .setView(view)
            .create(getCurrentDialogMode() == BaseDialogFragment.DialogMode.FULLSCREEN)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initListeners() {
        editTextInput.addTextChangedListener(object : SimpleTextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each edit sends the trimmed text, so "  osm " filters as "osm"; results return
                // through the search-results observer.
                servicePresenter.filter(s.toString().trim())
            }
        })
        ibFilter.setOnClickListener { view -> onFilterClicked(this, view) }
        // Applies the tag and results the view model already holds to the freshly bound views.
        onTagSelected(servicePresenter.getSelectedTag().value)
        onSearchResults(servicePresenter.getSearchResults().value)
        fab.setOnClickListener { view -> onFabClicked(this, view) }
    }

    private fun onFilterClicked(dialog: WsSearchDialog, view: View) {
        val context = dialog.getContextOrThrow()
        val allTags = dialog.servicePresenter.getAllTags()
        // The filter dialog gets a one-element array holding the current tag, or null when none is
        // selected.
        val selected = if (dialog.servicePresenter.getSelectedTag().value != null) {
            arrayOf(dialog.servicePresenter.getSelectedTag().value!!)
        } else {
            null
        }
        ServiceManager.showFilterDialog(context, allTags, selected)
    }

    private fun onFabClicked(dialog: WsSearchDialog, view: View) {
        dialog.showAddMenu()
    }

    private fun onTagSelected(tag: ServiceTag?) {
        // A null tag clears the chips by passing an empty array.
        ServiceManager.showSelectedTags(tagChipGroup, if (tag != null) arrayOf(tag) else arrayOf(), true)
    }

    private fun onSearchResults(state: LoadState<List<ServiceItem>>?) {
        Logger4.d("onContentChanged($state), added: $isAdded")
        // The state can come from the observer, from the replay in initListeners or from the error
        // restore in onAddServiceResult; none of these touch views unless the fragment is added.
        if (!isAdded) {
            return
        }
        // Undoes the hide done by onAddServiceResult, whatever the state is; a null state then
        // matches no branch and changes nothing else.
        groupSearchViews.show()
        when (state) {
            is LoadState.Success -> {
                editTextInput.setLoading(false)
                ibFilter.isEnabled = true
                // Only a non-empty Success replaces the rows; an empty one leaves the old rows in
                // items and covers them with the "found nothing" message.
                if (state.data.isNotEmpty()) {
                    items.clear()
                    items.addAll(createItems(state.data.toMutableList()))
                    (recyclerView.adapter!! as TagChipBinderBase).refreshItems()
                    // Hides the message overlay so the refreshed rows show, and skips the message
                    // below.
                    adapter.hide()
                    return
                }
                adapter.showMessage(UiText.Resource(R.string.wls_search_found_nothing))
            }
            is LoadState.Error -> {
                editTextInput.setLoading(false)
                ibFilter.isEnabled = true
                adapter.showMessage(state.message)
            }
            is LoadState.Loading -> {
                editTextInput.setLoading(true)
                ibFilter.isEnabled = true
            }
            is LoadState.Idle -> {
                editTextInput.setLoading(false)
                ibFilter.isEnabled = false
                adapter.showMessage(UiText.Resource(R.string.no_search_results))
            }
            else -> {}
        }
    }

    private fun onAddServiceResult(state: LoadState<WsService>) {
        // Search views stay hidden until onSearchResults runs again, such as after an error
        // message.
        groupSearchViews.hide()
        when (state) {
            is LoadState.Success -> {
                // Throws unless the fragment is attached to a MainActivity.
                WsServiceScreen.open(activity!! as MainActivity, state.data)
                adapter.setActive(false)
            }
            is LoadState.Error -> {
                adapter.showMessage(state.message)
                // show the search results again once the error message is gone
                adapter.restoreAfter(UiNotifier.Duration.LONG) {
                    onSearchResults(servicePresenter.getSearchResults().value)
                }
            }
            is LoadState.Loading -> {
                adapter.showProgress(true)
            }
            else -> {}
        }
    }

    private fun initRecyclerView() {
        val context = getContextOrThrow()
        RecyclerViewBuilder(context) {
            // Here adapter is the builder's list adapter, not the dialog's ServicePresenter field,
            // which has another type.
            adapter = createAdapter().apply {
                // Taps go to addItem; row menus open the Info/Add popup of ServiceMenuProvider.
                itemClickListener = ItemClickListener(this@WsSearchDialog)
                itemMenuListener = ServiceMenuProvider(this@WsSearchDialog)
            }
            useDefaultBackground()
        }.applyTo(recyclerView).setHasFixedSize(true)
    }

    /**
     * Called for row taps and for the popup's Add entry. A service that is already added only gets
     * a toast naming it. Otherwise the keyboard is hidden, and confirming the question dialog
     * leads to addService through ServiceTypeAction.
     */
    internal fun addItem(item: ListItem) {
        val serviceItem = item.extra!! as ServiceItem
        if (ServiceManager.isItemAdded(serviceItem)) {
            val text = ResourceHelper.format(R.string.item_X_already_exist, item.getTitleText())
            UiNotifier.showToast(text)
            return
        }
        KeyboardUtils.hide(editTextInput)
        val context = getContextOrThrow()
        DialogBuilder(context, DialogBuilder.DialogType.QUESTION, ServiceTypeAction(item, serviceItem, this)).show()
    }

    private fun createAdapter(): TagChipBinderBase {
        return ServiceAdapter(getContextOrThrow(), items)
    }

    private fun createItems(newItems: List<ServiceItem>): List<ListItem> {
        // Each row takes the service id and is filled from the service by ItemInitializer.
        val result = newItems.map { ListItem(it.id, ItemInitializer(it)) }.toMutableList()
        if (result.isNotEmpty()) {
            // short or empty query, mark the list as recommended content
            if (editTextInput.text.toString().trim().length < 3) {
                result.add(0, ListItem.createHeader(R.string.store_content_recommended))
            }
        }
        return result
    }

    /**
     * Searched services use the empty credential defaults, and manual entries pass the name and
     * password from the URL screen. The add runs on the tracked main activity, and the dialog is
     * dismissed right after it starts.
     */
    internal fun addService(type: Type, url: String, user: String = "", pass: String = "") {
        Logger4.d("callAddNewWsService($type, $url, $user, <...>)")
        val activity = ActivityTracker.getMainActivity()!!
        WsSupport.addService(activity, type, url, user, pass)
        dismiss()
    }

    private fun showAddMenu() {
        // Entry ids are 11 for WMS, 12 for WMTS and 13 for WFS, each added only when its resource
        // flag is set; onAddMenuItemSelected switches on these same ids.
        val list = ArrayList<ListItem>()
        if (ResourceHelper.getBool(R.bool.param_map_ws_support_wms)) {
            list.add(ListItem(11L, ServiceQueueAction))
        }
        if (ResourceHelper.getBool(R.bool.param_map_ws_support_wmts)) {
            list.add(ListItem(12L, ServiceTagAction))
        }

        // the WFS entry is additionally gated by a flag that is resolved via reflection
        val length = PointF.length(0.0f, 0.0f)
        val maxVolume = AudioTrack.getMaxVolume()
        // The class lookups and member names are resolved at run time. The static field read here
        // is the receiver of the next call, and that call's result is the receiver of the Boolean
        // query.
        val holder = (ClassLookup.find(
            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 14,
            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
            34 - TextUtils.indexOf("", '0', 0)
        ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        val source: Any?
        try {
            val offset = 14 - TextUtils.getOffsetBefore("", 0)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            source = (ClassLookup.find(
                offset,
                ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1).toChar(),
                35 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
            ) as Class<*>).getMethod("RemoteActionCompatParcelizer").invoke(holder)
        } catch (e: Throwable) {
            // Reflective failures are unwrapped to their cause, so an exception thrown inside the
            // invoked method surfaces itself rather than its invocation wrapper.
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        val wfsEnabled: Boolean
        try {
            val minVolume = AudioTrack.getMinVolume()
            wfsEnabled = (ClassLookup.find(
                12 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                (53181 - View.resolveSize(0, 0)).toChar(),
                8 - TextUtils.lastIndexOf("", '0', 0)
            ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(source) as Boolean
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        if (wfsEnabled && ResourceHelper.getBool(R.bool.param_map_ws_support_wfs)) {
            list.add(ListItem(13L, ServiceWfsAction))
        }

        val builder = CustomDialog.Builder(getContextOrThrow(), true)
        builder.setTitle(R.string.add_maps, R.drawable.ic_add)
        CustomDialog.showList(builder, list) { item -> onAddMenuItemSelected(this, item) }
    }

    private fun onAddMenuItemSelected(dialog: WsSearchDialog, item: ListItem): Boolean {
        val id = item.id
        if (id == 11L) {
            val context = dialog.getContextOrThrow()
            UrlInputScreen.start(context, UrlInputScreen.Params(12033).apply {
                setTitle(ResourceHelper.getString(R.string.add_wms_manually))
                setIcon(R.drawable.ic_add)
                setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI)
                setDefaultValue("https://")
                setHint(ResourceHelper.getString(R.string.set_url_to_wms_server))
                setHistoryKey("KEY_S_MAP_WMS_CHOOSER_ADD_NEW_MAP")
                setCredentialsEnabled(true)
            })
        } else if (id == 12L) {
            val context = dialog.getContextOrThrow()
            UrlInputScreen.start(context, UrlInputScreen.Params(12034).apply {
                setTitle(ResourceHelper.getString(R.string.add_wmts_manually))
                setIcon(R.drawable.ic_add)
                setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI)
                setDefaultValue("https://")
                setHint(ResourceHelper.getString(R.string.set_url_to_wmts_server))
                setHistoryKey("KEY_S_MAP_WMTS_CHOOSER_ADD_NEW_MAP")
                setCredentialsEnabled(true)
            })
        } else if (id == 13L) {
            val context = dialog.getContextOrThrow()
            UrlInputScreen.start(context, UrlInputScreen.Params(12032).apply {
                setTitle(ResourceHelper.getString(R.string.add_wfs_manually))
                setIcon(R.drawable.ic_add)
                setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI)
                setDefaultValue("https://")
                setHint(ResourceHelper.getString(R.string.set_url_to_wms_server))
                setHistoryKey("KEY_S_MAP_WFS_CHOOSER_ADD_NEW_MAP")
                setCredentialsEnabled(true)
            })
        }
        return true
    }

    /**
     * Results with other request codes, or with a result code other than OK, return at once. A
     * missing url, name or pass becomes an empty string. For example, a WMTS result with only a
     * url calls addService(WMTS, url, "", "").
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // request codes of the URL input screens opened from the add menu
        val selectedService = when (event.requestCode) {
            12033 -> Type.WMS
            12034 -> Type.WMTS
            12032 -> Type.WFS
            else -> return
        }
        if (event.resultCode != Activity.RESULT_OK) return
        val url = UrlInputScreen.getUrl(event.resultCode, event.data) ?: ""
        val name = event.data?.getStringExtra("name") ?: ""
        val pass = event.data?.getStringExtra("pass") ?: ""
        addService(selectedService, url, name, pass)
    }

}
