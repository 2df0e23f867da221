/*
 * Dialog fragment for searching a catalog of web map services, showing details of WMS or WMTS
 * entries, and adding either a listed service or one whose URL the user types in.
 * WsSearchViewModel supplies three observed streams: the selected tag, the search content and the
 * details. These drive the tag chips, the result list held in `items`, and the details dialog,
 * while every text change calls viewModel.search. Adding a listed service goes through a
 * confirmation dialog. Manual entry opens a Host dialog whose result comes back as an EventBus
 * ActivityResultEvent matched by request code. Both paths end in addNewWsService, which dismisses
 * this dialog, and the fragment stays registered on EventBus from onAttach until onDestroy.
 */
package com.dradenia.locus.maps.services.library

import common.CustomDialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import com.dradenia.locus.features.mapManager.details.WsMapDetailsDialog
import com.dradenia.locus.maps.services.Type
import com.google.android.material.floatingactionbutton.FloatingActionButton
import o.ActivityBase
import o.ActivityTracker
import o.Availability
import o.ChipGroupTags
import o.ClassLoaderHelper
import app.DialogBuilder
import o.ErrorLogger
import o.EventBusEvents
import o.FeatureAccess
import o.Host
import o.HostActions
import o.IconLoader
import o.ImageSize
import o.KeyboardHelper
import o.LoadState
import o.LoadingSwitcher
import o.MapThemeListView
import o.MenuAdapter
import o.MenuListBuilder
import o.NumberParser
import o.RatingIcons
import o.ResourceUtils
import o.SearchGroupView
import o.SearchTag
import o.ServiceHelper
import o.ServiceType
import o.SpinnerItem
import o.TextViewHelper
import o.TextWatcherHelper
import o.ThemeColors
import o.WmsMapArgs
import o.WsSearchViewModel
import o.WslService
import o.setVisible
import o.visibilityHide
import o.visibilityShow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

class GetServiceDialog : DialogFragmentEx() {

    /**
     * Apply default display style.
     */
    override val defaultDisplayStyle: DisplayStyle
        get() = if (NumberParser.isDefaultStyle()) {
            // The same value decides in createDialog2 whether CustomDialog is created full screen.
            DisplayStyle.DEFAULT
        } else {
            DisplayStyle.FULLSCREEN
        }

    /**
     * All possible layout group views.
     */
    private lateinit var groupSearchViews: SearchGroupView
    /**
     * Its trimmed text is sent to the view model on every change, and its length decides whether
     * toServiceItems inserts the recommended header.
     */
    private lateinit var etInput: EditText
    /**
     * Enabled or disabled by onContentChanged depending on the load state.
     */
    private lateinit var ibFilter: ImageButton
    private lateinit var chgTags: ChipGroupTags
    private lateinit var rvItems: RecyclerView
    /**
     * Created in createDialog2 from the root view and the id of rvItems; both state callbacks use
     * it to switch between results, messages, errors and the loading indicator.
     */
    private lateinit var loadingSwitcher: LoadingSwitcher

    private lateinit var fabAddService: FloatingActionButton

    /**
     * Attached ViewModel.
     */
    private lateinit var viewModel: WsSearchViewModel

    /**
     * Backing list shared by reference with the adapter from createAdapter; onContentChanged
     * refills it in place and notifies the adapter, so the list object must not be reassigned.
     */
    private val items = mutableListOf<SpinnerItem>()

    /**
     * Attach EventBus listener.
     */
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // Needed so onEvent receives the ActivityResultEvent posted after a manual-entry Host
        // dialog; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this)

        // init view model
        viewModel = ViewModelProvider(this).get(WsSearchViewModel::class.java)
        viewModel.searchTag.observe(this, ::setSelectedTags)
        viewModel.getContentData().observe(this) { onContentChanged(it) }
        viewModel.getDetailsData().observe(this) { onDetailsChanged(it) }
    }

    @SuppressLint("InflateParams")
    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // inflate main view
        val activity = requireActivity()
        // Inflated without a parent because the view becomes the content of a dialog, which is why
        // the InflateParams lint warning is suppressed.
        val view = LayoutInflater.from(activity).inflate(R.layout.wsl_search_dialog, null)

        // assign views
        groupSearchViews = view.findViewById(R.id.group_search_views)
        etInput = view.findViewById(R.id.edit_text_input)
        ibFilter = view.findViewById(R.id.ib_filter)
        chgTags = view.findViewById(R.id.chip_group_tags)
        rvItems = view.findViewById(R.id.recycler_view_content)
        fabAddService = view.findViewById(R.id.fab_add_ws)

        // setup views
        setupRecyclerView()
        loadingSwitcher = LoadingSwitcher(view, rvItems.id)
        setupListeners()

        // setup and create dialog object
        return CustomDialog.Builder(requireContext(), true)
                .setTitle(R.string.wsl_service, R.drawable.ic_add)
                .setView(view)
                .create(defaultDisplayStyle == DisplayStyle.FULLSCREEN)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun setupListeners() {
        etInput.addTextChangedListener(object : TextWatcherHelper {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // process search string
                viewModel.search(s.toString().trim())
            }
        })
        ibFilter.setOnClickListener {
            // Passes the current tag as a one-element array, or null when no tag is selected.
            val item = if (viewModel.searchTag.value != null) arrayOf(viewModel.searchTag.value!!) else null
            ServiceHelper.showTagsDialog(requireContext(), viewModel.searchTags, item)
        }
        // Replays the values the view model already holds, so the freshly inflated views match the
        // current state.
        setSelectedTags(viewModel.searchTag.value)
        onContentChanged(viewModel.getContentData().value)

        fabAddService.setOnClickListener {
            invokeAddChooser()
        }
    }

    /**
     * The chip group shows at most the single current tag; a null tag passes an empty array and
     * clears the chips.
     */
    private fun setSelectedTags(tag: SearchTag?) {
        ServiceHelper.setSelectedTags(
            chipGroup = chgTags,
            tags = tag?.let { arrayOf(tag) } ?: emptyArray(),
            animate = true,
        )
    }

    private fun onContentChanged(state: LoadState<List<WslService>>?) {
        // A null state matches no branch below, so the search views are only made visible.
        Logger4.d("onContentChanged($state), added: $isAdded")
        // Returns before touching views when the fragment is not attached to an activity.
        if (!isAdded) {
            return
        }
        // Shown again here because onDetailsChanged hides the search views.
        groupSearchViews.visibilityShow()
        when (state) {
            is LoadState.Ready -> {
                TextViewHelper.enable(etInput)
                ibFilter.isEnabled = true
                // An empty ready list only shows the found-nothing message; the adapter list is
                // not cleared in that branch.
                if (state.value.isNotEmpty()) {
                    items.clear()
                    items.addAll(state.value.toServiceItems())
                    (rvItems.adapter as MenuAdapter).notifyDataChanged()
                    loadingSwitcher.showResult()
                } else {
                    loadingSwitcher.showMessage(ResourceUtils.get(R.string.wls_search_found_nothing))
                }
            }

            is LoadState.Error -> {
                TextViewHelper.enable(etInput)
                ibFilter.isEnabled = true
                loadingSwitcher.showError(state.message)
            }

            is LoadState.Loading -> {
                // While loading, the input is disabled but the filter button stays usable.
                TextViewHelper.disable(etInput)
                ibFilter.isEnabled = true
            }

            is LoadState.Success -> {
                TextViewHelper.enable(etInput)
                ibFilter.isEnabled = false
                loadingSwitcher.showMessage(ResourceUtils.get(R.string.no_search_results))
            }
        }
    }

    /**
     * The search views are hidden for every state, including null. A Ready state opens the details
     * dialog for the returned arguments, and an Error state offers a retry that replays the
     * current content state.
     */
    private fun onDetailsChanged(state: LoadState<WmsMapArgs>?) {
        groupSearchViews.visibilityHide()
        when (state) {
            is LoadState.Ready -> {
                WsMapDetailsDialog.DetailLauncher.show(activity as ActivityBase, state.value)
                loadingSwitcher.setLoading(false)
            }
            is LoadState.Error -> {
                loadingSwitcher.showError(state.message)
                // Replaying the content state through onContentChanged also makes the search views
                // visible again.
                loadingSwitcher.retry(ErrorLogger.Duration.LONG) {
                    onContentChanged(viewModel.getContentData().value)
                }
            }
            is LoadState.Loading -> {
                loadingSwitcher.setLoadingVisible(true)
            }
        }
    }

    private fun setupRecyclerView() {
        // Rows are clickable and multi-selectable; a tap goes straight to addService, while the
        // per-row menu offers info and add.
        MenuListBuilder(requireContext()) {
            setAdapter(createAdapter())
            setClickable()
            setSelectable()
            setMultiSelect(true)
            setItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, id: Int) {
                    addService(item)
                }
            })
            setItemMenuListener(object : MenuAdapter.ItemMenuListener {
                override fun canShowMenu(item: SpinnerItem): Boolean {
                    val service = item.tag as WslService
                    // Only WMS and WMTS rows get a menu, so WFS rows can be added only by tapping.
                    return service.type == ServiceType.WMS || service.type == ServiceType.WMTS
                }

                override fun onShowMenu(item: SpinnerItem, view: View) {
                    val menu = PopupMenuEx(requireContext(), view)
                    menu.addItem(0L, R.string.info, R.drawable.ic_info) {
                        // Details arrive asynchronously through getDetailsData and are handled in
                        // onDetailsChanged.
                        viewModel.requestInfo(item.tag as WslService)
                        true
                    }
                    menu.addItem(1L, R.string.add, R.drawable.ic_add) {
                        addService(item)
                        true
                    }
                    menu.showAligned()
                }
            })
        }.attach(rvItems)
    }

    /**
     * The adapter reads the same `items` list that onContentChanged refills.
     */
    private fun createAdapter() = object : MenuAdapter(requireContext(), items) {

        override fun onCreateView(view: MapThemeListView) {
            view.setDisplayMode(1)
            view.setMultiline(true, maxLinesDesc = 4)
            // Each row gets an extra bottom layout holding the availability, rating and tag views
            // that onBindView fills.
            view.setBottomExtra(view.inflateView(R.layout.wsl_adapter_service_extra, false))
        }

        @SuppressLint("SetTextI18n")
        override fun onBindView(view: MapThemeListView, item: SpinnerItem, position: Int) {
            val service = item.tag as WslService

            // bind availability
            val cFrame = view.getContentLayout()
            // Exhaustive mapping of the three availability levels to theme colors used to tint the
            // info icon.
            val color =  when (service.availability) {
                Availability.GREEN -> ThemeColors.green()
                Availability.ORANGE -> ThemeColors.orange()
                Availability.RED -> ThemeColors.red()
            }
            IconLoader.load(R.drawable.ic_info_circle).tint(color).size(ImageSize.SMALL)
                .into(cFrame, R.id.image_view_availability)

            // bind rating
            val rating = if (service.ratingCount > 0) {
                view.getContentLayout().findViewById<ImageView>(R.id.image_view_rating).apply {
                    setImageResource(RatingIcons.ratingDrawable(service.rating.toFloat()))
                }
                view.getContentLayout().findViewById<TextView>(R.id.text_view_rating_count).apply {
                    text = "(${service.ratingCount})"
                }
                true
            } else {
                false
            }
            view.getContentLayout().findViewById<TextView>(R.id.text_view_rating).setVisible(rating)
            view.getContentLayout().findViewById<ImageView>(R.id.image_view_rating).setVisible(rating)
            view.getContentLayout().findViewById<TextView>(R.id.text_view_rating_count).setVisible(rating)

            // bind tags
            ServiceHelper.bindTags(
                tvTags = view.getContentLayout().findViewById(R.id.text_view_tags),
                chgTags = view.getContentLayout().findViewById(R.id.chip_group_tags),
                tags = service.tags
            )
        }
    }

    /**
     * Each service becomes an item with its id, type icon, name and description, keeps the
     * WslService in tag for later casts, and is marked when ServiceHelper already reports it as
     * added.
     */
    private fun List<WslService>.toServiceItems(): List<SpinnerItem> = map {
        SpinnerItem(it.id) {
            // set base variables
            icon = it.type.iconRes
            title = it.name
            description = it.description

            // assign WS service object
            tag = it

            if (ServiceHelper.isAdded(it)) {
                setCheckedAdded()
            }
        }
    }.toMutableList().also {
        // A recommended header is prepended only for a non-empty result and a trimmed query
        // shorter than three characters: "ab" gets the header, "abc" does not, and an empty result
        // never does.
        if (it.isNotEmpty() && etInput.text.toString().trim().length < 3) {
            it.add(0, SpinnerItem.create(R.string.store_content_recommended))
        }
    }

    private fun addService(item: SpinnerItem) {
        val service = item.tag as WslService
        // Already-added services are rejected with a message and no dialog.
        if (ServiceHelper.isAdded(service)) {
            val text = ResourceUtils.get(R.string.item_X_already_exist, item.title)
            ErrorLogger.show(text)
            return
        }

        // The keyboard is hidden before the question dialog so it does not cover it.
        KeyboardHelper.hide(etInput)
        DialogBuilder(requireContext(), DialogBuilder.DialogType.QUESTION) {
            setTitle(ResourceUtils.get(R.string.wsl_add_X_service, item.title))
            addItem { _, _, _ ->
                when (service.type) {
                    ServiceType.WMS -> {
                        addNewWsService(Type.WMS, service.url)
                    }
                    ServiceType.WMTS -> {
                        addNewWsService(Type.WMTS, service.url)
                    }
                    ServiceType.WFS -> {
                        addNewWsService(Type.WFS, service.url)
                    }
                }
                true
            }
        }.show()
    }

    private fun addNewWsService(type: Type, url: String, login: String = "", pass: String = "") {
        // The password itself is not written to the log.
        Logger4.d("callAddNewWsService($type, $url, $login, <...>)")
        // Requires a tracked top activity; the non-null assertion throws if there is none.
        HostActions.addNewWsService(ActivityTracker.topActivity!!, type, url, login, pass)
        dismiss2()
    }

    /* ===================================
     * WMS, WMTS and WFS function
     * ===================================
     */

    private fun invokeAddChooser() {
        // prepare items
        val items = mutableListOf<SpinnerItem>()
        if (ResourceUtils.hasBool(R.bool.param_map_ws_support_wms)) {
            items.add(SpinnerItem(ID_WMS_CHOOSER_ADD_NEW_MAP) {
                setTitle(R.string.add_ws_manually)
                description = ResourceUtils.get(R.string.add_ws_X_manually_desc, Type.WMS.title)
                icon = R.drawable.ic_wms
            })
        }
        if (ResourceUtils.hasBool(R.bool.param_map_ws_support_wmts)) {
            items.add(SpinnerItem(ID_WMTS_CHOOSER_ADD_NEW_MAP) {
                setTitle(R.string.add_ws_manually)
                description = ResourceUtils.get(R.string.add_ws_X_manually_desc, Type.WMTS.title)
                icon = R.drawable.ic_wmts
            })
        }

        // feature state is resolved by reflection
        val featureClass = ClassLoaderHelper.loadClass('\u0000', 4, 4) as Class<*>
        val featureHolder = featureClass.getField("\u0269").get(null)
        val featureAccess = try {
            featureClass.getMethod("\u0399").invoke(featureHolder) as FeatureAccess
        } catch (e: Throwable) {
            // Reflection wraps exceptions thrown by the invoked method, so the underlying cause is
            // rethrown when one exists.
            throw e.cause ?: e
        }
        if (featureAccess.isAvailable() && ResourceUtils.hasBool(R.bool.param_map_ws_support_wfs)) {
            items.add(SpinnerItem(ID_WFS_CHOOSER_ADD_NEW_MAP) {
                setTitle(R.string.add_ws_manually)
                description = ResourceUtils.get(R.string.add_ws_X_manually_desc, Type.WFS.title)
                icon = R.drawable.ic_wfs
            })
        }

        // invoke dialog
        val context = requireContext()
        CustomDialog.Builder(context, true).apply {
            setTitle(R.string.add_ws_manually, R.drawable.ic_add)
            DialogBuilder.setItems(this, items) {
                when (it.id) {
                    ID_WMS_CHOOSER_ADD_NEW_MAP -> {
                        val args = Host.WsDialogArgs(12033).apply {
                            title = ResourceUtils.get(R.string.add_ws_manually)
                            icon = R.drawable.ic_add
                            flags = 17
                            prefixReqUrl = "https://"
                            hint = ResourceUtils.get(R.string.set_url_to_wms_server)
                            saveKey = "KEY_S_MAP_WMS_CHOOSER_ADD_NEW_MAP"
                            isShowCredentials = true
                        }
                        Host.start(context, args)
                    }
                    ID_WMTS_CHOOSER_ADD_NEW_MAP -> {
                        val args = Host.WsDialogArgs(12034).apply {
                            title = ResourceUtils.get(R.string.add_ws_manually)
                            icon = R.drawable.ic_add
                            flags = 17
                            prefixReqUrl = "https://"
                            hint = ResourceUtils.get(R.string.set_url_to_wmts_server)
                            saveKey = "KEY_S_MAP_WMTS_CHOOSER_ADD_NEW_MAP"
                            isShowCredentials = true
                        }
                        Host.start(context, args)
                    }
                    ID_WFS_CHOOSER_ADD_NEW_MAP -> {
                        val args = Host.WsDialogArgs(12032).apply {
                            title = ResourceUtils.get(R.string.add_ws_manually)
                            icon = R.drawable.ic_add
                            flags = 17
                            prefixReqUrl = "https://"
                            hint = ResourceUtils.get(R.string.set_url_to_wms_server)
                            saveKey = "KEY_S_MAP_WFS_CHOOSER_ADD_NEW_MAP"
                            isShowCredentials = true
                        }
                        Host.start(context, args)
                    }
                }
                // Returning true reports the selection as handled.
                true
            }
        }.create(false).show()
    }

    /**
     * Called when new URL to a WMS, WMTS or WFS service was selected.
     * @param event event object
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // Every ActivityResultEvent on the bus reaches this method, so unknown request codes are
        // ignored.
        val type = when (event.requestCode) {
            12033 -> {
                Type.WMS
            }
            12034 -> {
                Type.WMTS
            }
            12032 -> {
                if (event.resultCode != Activity.RESULT_OK) {
                    return
                }
                Type.WFS
            }
            else -> return
        }
        // Cancelled or failed results add nothing.
        if (event.resultCode != Activity.RESULT_OK) {
            return
        }

        // parse values
        val url = Host.result(event.resultCode, event.data)
        // Login and password default to empty strings when the result data or the extra is
        // missing.
        val login = event.data?.getStringExtra("name") ?: ""
        val pass = event.data?.getStringExtra("pass") ?: ""

        // call for new service
        addNewWsService(type, url, login, pass)
    }

    companion object {
        /**
         * Ids of the rows in the manual-entry chooser, compared only inside invokeAddChooser.
         */
        private const val ID_WMS_CHOOSER_ADD_NEW_MAP = 11L
        private const val ID_WMTS_CHOOSER_ADD_NEW_MAP = 12L
        private const val ID_WFS_CHOOSER_ADD_NEW_MAP = 13L
    }
}
