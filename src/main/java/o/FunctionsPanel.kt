/*
 * Holds the settings for a panel of function buttons: an ordered list of item ids, how many of
 * them are primary (top) buttons, and an auto-fill switch. Settings are loaded at construction.
 * The id list starts from the current profile's screen config and is then filled from JSON content
 * in storage. Saving writes the flags and re-serialises the valid items. The nested PanelContent
 * edits the list through a draggable list of entries, with headers splitting primary from
 * secondary items, and pushes each edit back through setPanelUids so the summary and listeners see
 * it.
 */
package o

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

class FunctionsPanel : DialogSetting(
    R.string.set_functions_panel,
    R.string.set_functions_panel_desc,
    "KEY_DIA_FUNCTIONS_PANEL") {

    /** If panel is set to auto-fill mode. */
    private var fillAuto = false

    /** Number of primary (top) buttons. */
    private var topCount = 0

    /** Reference on panels list. */
    private val panelUids = arrayListOf<Long>()

    /**
     * Loads stored settings from the shared storage instance when the object is constructed.
     */
    init {
        // load stored settings
        loadFrom(Storage.getInstance())
    }

    /**
     * Get minimum allowed number of primary buttons.
     */
    private val primaryMin: Int
        get() = AppRes.getInteger(R.integer.function_panel_primary_num_min)

    /**
     * Get maximum allowed number of primary buttons.
     */
    private val primaryMax: Int
        get() = (Class.forName("o.access\$300").getField("RemoteActionCompatParcelizer").getInt(null) -
                AppRes.getDimen(R.dimen.function_panel_primary_offset)) /
                AppRes.getDimen(R.dimen.toolbar_button_min_width)

    /**
     * Get default value for "top count" setting.
     */
    private fun defaultTopCount(): Int {
        // A non-negative resource value always wins. Only a negative value falls through to the
        // screen-dependent choice below.
        val value = AppRes.getInteger(R.integer.DEFAULT_I_FUNCTIONS_PANEL_TOP_COUNT)
        if (value >= 0) {
            return value
        }

        return if (DeviceInfo.isLargeScreen()) {
            5
        } else {
            // The level comes from a static no-argument method called by reflection. When the
            // invoked method throws, its cause is rethrown instead of the reflection wrapper.
            val level = try {
                Class.forName("o.access\$300").getMethod("write").invoke(null) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Level 2 or higher gives 3 primary buttons. Anything lower gives 2.
            if (level >= 2) 3 else 2
        }
    }

    /**
     * Current top count setting.
     */
    fun topButtonsCount(): Int {
        // In auto-fill mode the stored count is ignored and the maximum is used. Otherwise the
        // stored count is clamped silently, with no message.
        return if (fillAuto) {
            primaryMax
        } else {
            clampTop(topCount, true)
        }
    }

    override fun onLoadSettings(storage: Storage) {
        // load settings
        fillAuto = storage.get(KEY_B_FILL_AUTO, fillAuto)
        // A missing key falls back to defaultTopCount(), which is evaluated even when the key is
        // present.
        topCount = storage.get(KEY_I_TOP_COUNT, defaultTopCount())

        // load existing buttons
        panelUids.clear()
        val currentList = AppContext3.get().currentProfile().screenConfig().panelIds()
        // Only the first topCount ids of the profile's list are taken. For example, topCount 3
        // against 5 profile ids copies ids 0 to 2.
        val len = Math.min(topCount, currentList.count())
        for (i in 0 until len) {
            addPanelUid(panelUids, currentList.idAt(i))
        }

        // add json content
        loadPanels(storage)
    }

    override fun onSaveSettings(storage: Storage) {
        // save values
        storage.put(KEY_B_FILL_AUTO, fillAuto)
        // The raw topCount is saved without clamping. Limits are applied only on read, in
        // topButtonsCount.
        storage.put(KEY_I_TOP_COUNT, topCount)

        // save json content
        savePanels(storage)
    }

    override fun createSettingsView(activity: AppActivity): Panel<*> = PanelContent()

    /**
     * Builds "N primary | M secondary" with inline icons. For example, 7 ids with topCount 4 gives
     * "4 | 3". 3 ids with topCount 4 gives "3 | 0", because the primary count is capped by the
     * list size.
     */
    override fun summary(): CharSequence {
        val allItem = panelUids.size
        val iconMacPrimary = DrawableBuilder.from(R.drawable.ic_panel_mac_primary)
            .tint(AppColors.textPrimary())
            .size(IconSize.INLINE)
            .build()
        val iconMacSecond = DrawableBuilder.from(R.drawable.ic_panel_mac_secondary)
            .tint(AppColors.textPrimary())
            .size(IconSize.INLINE)
            .build()

        // prepare summary builder
        val result = SpannableStringBuilder()

        // prepare primary string
        if (allItem > topCount) {
            result.append("$topCount ")
            result.appendImage(iconMacPrimary)
            result.appendText(" | ", color = AppColors.textPrimary())
            result.append("${allItem - topCount} ")
            result.appendImage(iconMacSecond)
        } else {
            result.append("$allItem ")
            result.appendImage(iconMacPrimary)
            result.appendText(" | ", color = AppColors.textPrimary())
            result.append("0 ")
            result.appendImage(iconMacSecond)
        }

        return result
    }

    /**
     * Set new list of panels.
     */
    fun setPanelUids(panelUids: List<Long>) {
        // Clearing before adding replaces the whole list in place, so order follows the given list
        // exactly.
        this.panelUids.let {
            it.clear()
            it.addAll(panelUids)
        }

        notifyChange(Unit, true, true)
    }

    /**
     * Move PanelItem to end of list.
     */
    fun replacePanelItem(item: PanelItem) {
        // Removes the first occurrence of the id and appends it. An id not yet present is simply
        // appended, so adding an item and moving one to the end share this path.
        panelUids.remove(item.id)
        panelUids.add(item.id)
        notifyChange(Unit, true, true)
    }

    /**
     * Load panels content. When current key is not stored yet, content stored under the older
     * key is used.
     */
    private fun loadPanels(storage: Storage) {
        var content = ""
        // The newer key is preferred whenever it exists, even if it holds an empty string. The
        // older key is consulted only when the newer one is absent.
        if (storage.contains(KEY_S_CONTENT)) {
            // read actual settings content
            content = storage.get(KEY_S_CONTENT, "")
        } else {

            // read old panel contents
            content = storage.get("KEY_S_MAIN_ACTIVITY_PANELS_CONTENT2", "")
        }
        // Empty content leaves panelUids unchanged.
        if (content.isEmpty()) {
            return
        }

        // try to parse content
        try {
            // Any parse failure is caught below, including a missing "functionsPanel" entry or an
            // unexpected type, which throw through the !! and the casts. The failure is logged at
            // warning level and the list is left as it was up to that point.
            val av = bAz.write(content)!! as bAv
            PanelItemSerializer.readIds(panelUids, av.get("functionsPanel")!! as bAr)
        } catch (e: Exception) {
            val config = LogCategory.default
            // The priority check skips formatting and logging when the default category filters
            // out warnings.
            if (config.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(config, null), "loadPanels($storage)")
            }
        }
    }

    /**
     * Save panels content.
     */
    private fun savePanels(storage: Storage) {
        try {
            // Only the valid items from panelItems() are written, so ids the registry cannot
            // resolve are not stored.
            val av = bAv()
            av.put("functionsPanel", PanelItemSerializer.toJson(panelItems()))
            storage.put(KEY_S_CONTENT, av.`MediaBrowserCompat$CustomActionResultReceiver`())
        } catch (e: Exception) {
            val config = LogCategory.default
            if (config.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(config, null), "savePanels($storage)")
            }
        }
    }

    /**
     * Get list of valid panel items.
     */
    fun panelItems(): List<PanelItem> {
        // A copy of the id list is handed to the registry, so later edits to panelUids do not
        // affect the lookup.
        return ItemRegistry.getItems(panelUids.toList())
    }

    /**
     * Add panelItem uid to list.
     */
    private fun addPanelUid(list: MutableList<Long>, id: Long) {
        // An id the registry cannot find is replaced by the item for 10024L. If that item is also
        // missing, the !! throws.
        val property = ItemRegistry.find(id) ?: ItemRegistry.find(10024L)
        list.add(property!!.id)
    }

    /**
     * Fix top button count as specified.
     */
    private fun clampTop(desiredTop: Int, silent: Boolean = false): Int {
        // For example, with min 2, max 6 and a desired count of 8, this returns 6 and shows the
        // maximum message unless silent is set.
        return if (desiredTop < primaryMin) {
            if (!silent) {
                Messages.showMessage(AppRes.getString(R.string.function_panel_min_buttons_is_X, primaryMin))
            }
            primaryMin
        } else if (desiredTop > primaryMax) {
            if (!silent) {
                Messages.showMessage(AppRes.getString(R.string.function_panel_max_buttons_is_X, primaryMax))
            }
            primaryMax
        } else {
            desiredTop
        }
    }

    /**
     * Content of functions panel.
     */
    class PanelContent : Panel<FunctionsPanel>() {

        /** View for entries. */
        private lateinit var adapter: PanelController

        /** List of current entries. */
        private val entries = ArrayList<PanelEntry>()

        override fun createView(savedInstanceState: Bundle?, property: FunctionsPanel): PanelHolder {
            // Entries must be built before the adapter is created, because the adapter receives
            // this list.
            entries.addAll(buildEntries())

            val context = requireContext()
            val view: RecyclerView = RecyclerBuilder(context) { config ->
                adapter = config.createAdapter(entries, draggable = true)
                config.addDividers()
                config.fixedSize()
                config.setHandlesVisible(true)
                config.setItemListener(object : PanelController.ItemListener {
                    override fun isClickable(entry: PanelEntry): Boolean {
                        // Only entries with a positive id respond to clicks.
                        return entry.id > 0L
                    }

                    override fun onItemClick(entry: PanelEntry, itemView: View) {
                        onEntryEvent(entry, itemView)
                    }
                })
            }.build()
            DragSupport.attach(view, view.adapter!! as PanelController, object : ItemMoves.Listener {
                override fun onMove(from: Int, to: Int): Boolean {
                    // Index 0 holds the primary header, so nothing may be dropped above it.
                    if (to == 0) {
                        return false
                    }

                    if (!property.fillAuto) {
                        // moving items over the right panel header changes number of primary buttons
                        val top = property.clampTop(property.topCount)
                        // Moving a primary item below the header shrinks the primary group. For
                        // example, with top 3, a move from 2 to 4 sets topCount to 2. If clamping
                        // keeps the count unchanged, the move is refused.
                        if (from <= top && top < to) {
                            property.topCount = property.clampTop(top - 1)
                            if (property.topCount == top) {
                                return false
                            }
                        } else if (from > top + 1 && to < top + 2) {
                            property.topCount = property.clampTop(top + 1)
                            if (property.topCount == top) {
                                return false
                            }
                        }
                    }

                    // apply new order
                    applyEntries(entries)
                    return true
                }
            })

            // prepare content for main view
            val dialogContainer = FrameLayout(requireContext()).also {
                it.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }

            // create panel holder view
            val builder = PanelHolder.Builder(holderParent(), true)

            builder.setTitle(R.string.set_functions_panel, R.drawable.ic_panel_functions)
            // The overflow action opens a popup with one check item that toggles auto-fill mode.
            builder.addAction(R.drawable.ic_more_ver) { _, button, _ ->

                // create popup menu
                val menu = ActionPopup(requireAppActivity(), button).apply {

                    // toggle Auto mode
                    addCheckItem(
                        0L,
                        R.string.function_panel_fill_mode_auto,
                        R.drawable.ic_panel_functions,
                        property.fillAuto
                    ) { e ->
                        onFillAutoChanged(property, e)
                    }
                }
                AppContext3.uiHelper().menus().applyStyle(menu, 63)
                menu.show()

                // click is not consumed
                false
            }
            builder.setOnDismiss {
                // On dismiss, the serializer is told the panel content changed.
                onDialogDismiss(it)
            }
            builder.setContent(dialogContainer)

            val holder = builder.build()

            // add button for adding item
            addButton(dialogContainer)

            return holder
        }

        private fun onDialogDismiss(di: DialogInterface) {
            PanelItemSerializer.notifyChanged()
        }

        override fun onStart() {
            super.onStart()
            // Registration lets onEvent receive picker results while the panel is started.
            EventBus.getDefault().register(this)
        }

        override fun onStop() {
            super.onStop()
            // Paired with the call in onStart.
            EventBus.getDefault().unregister(this)
        }

        /**
         * A floating add button, placed at the bottom-right over the list, offers up to three
         * actions identified by ids 0, 1 and 2.
         */
        private fun addButton(dialogContainer: FrameLayout) {
            val button = FloatingMenuButton(dialogContainer.context)
            dialogContainer.addView(button, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM or Gravity.RIGHT
            })

            button.setMainImage(R.drawable.ic_add)
            button.addItem(0, AppRes.getString(R.string.add_function_to_panel), R.drawable.ic_add)
            button.addItem(1, AppRes.getString(R.string.add_link_program), R.drawable.ic_add)
            // The third action is offered only when fullscreen is not supported.
            if (!setting.isFullscreenSupported()) {
                button.addItem(2, AppRes.getString(R.string.function_panel_set_current), R.drawable.ic_add)
            }

            button.setOnClickListener { _, actionId ->
                when (actionId) {
                    0 -> {
                        val action = object : FunctionPicker.Listener {
                            override fun isUsed(id: Long): Boolean {
                                // An item counts as used when any valid panel item has the same
                                // id.
                                return setting.panelItems().any { it.id == id }
                            }

                            override fun onSelected(item: PanelItem): Boolean {
                                addItem(item)
                                return true
                            }
                        }

                        // show dialog
                        FunctionPicker.show(Screens.topActivity(), FunctionSource.Type.MODIFY_FUNCTIONS_PANEL, action)
                    }
                    1 -> {
                        // The request code 12449 is the one onEvent matches in
                        // ActivityEvents.ResultEvent.handle to pick up the chosen application.
                        AppPicker.show(
                            ActivityTracker.current()!!,
                            12449,
                            AppRes.getString(R.string.add_link_program)
                        )
                    }

                    2 -> {
                        // Re-reads stored panel content into the setting's list, then rebuilds the
                        // rows.
                        setting.loadPanels(Storage.getInstance())
                        reloadEntries()
                    }
                }
            }
        }

        /**
         * Called when user switch between auto fill and static fill.
         */
        private fun onFillAutoChanged(property: FunctionsPanel, e: PanelEntry): Boolean {
            // The current row order is applied before the mode changes. Entries are then rebuilt
            // for the new mode, with headers in manual mode and without them in auto mode.
            property.fillAuto = e.isChecked

            // apply changes and reload content
            applyEntries(entries)
            reloadEntries()
            return true
        }

        /**
         * Call when some panel entry is clicked.
         * @param entry clicked entry
         * @param view clicked view
         */
        private fun onEntryEvent(entry: PanelEntry, view: View) {
            // The index is captured before the popup opens, and both actions below use it.
            val i = entries.indexOf(entry)

            // show additional dialog
            val dia = ActionPopup(requireAppActivity(), view).apply {
                addItem(1315L, R.string.change, R.drawable.ic_edit)
                addItem(1330L, R.string.remove, R.drawable.ic_delete)

                // set item listener
                setOnItemClick { item ->
                    when (item.id) {
                        1315L -> {
                            val action = object : FunctionPicker.Listener {
                                override fun isUsed(id: Long): Boolean {
                                    return setting.panelItems().any { it.id == id }
                                }

                                override fun onSelected(item: PanelItem): Boolean {
                                    // Replaces the row at the same position, so the item keeps its
                                    // place and group.
                                    entries[i] = item.toPanelEntry()
                                    adapter.updateItem(i)
                                    applyEntries(entries)
                                    return true
                                }
                            }

                            // show dialog
                            FunctionPicker.show(ActivityTracker.current(), FunctionSource.Type.MODIFY_FUNCTIONS_PANEL, action)
                        }
                        1330L -> {
                            // Rows at 1..top+1 are at or above the right header. Removing one of
                            // them lowers topCount by one, but never below primaryMin. For
                            // example, with top 3 and a removal at index 2, topCount becomes 2.
                            entries.removeAt(i)
                            adapter.removeItem(i)

                            // change top panel index if necessary
                            var top = setting.topCount
                            if (i <= top + 1) {
                                top = if (top > setting.primaryMin) {
                                    top - 1
                                } else {
                                    setting.primaryMin
                                }
                                setting.topCount = top
                            }
                            applyEntries(entries)
                        }
                    }

                    // consume item click
                    true
                }
            }
            dia.show()
        }

        /**
         * Add item to the end of the panel.
         */
        fun addItem(item: PanelItem) {
            // Moves or adds the item at the end of the id list, then rebuilds the rows from it.
            setting.replacePanelItem(item)
            reloadEntries()
        }

        /**
         * Apply given list to real instance.
         */
        private fun applyEntries(list: List<PanelEntry>) {
            // Entries whose isEmpty is true are dropped. Each remaining entry's item is cast to
            // PanelItem for its id.
            setting.setPanelUids(list
                .filter { !it.isEmpty }
                .map { (it.item!! as PanelItem).id })
        }

        /**
         * Reload content, which is current list of tools and name of left/right panel items.
         */
        private fun reloadEntries() {
            updateContent()

            // reset current content
            entries.clear()
            // The list is refilled in place because the adapter holds this same list.
            entries.addAll(buildEntries())

            // inform adapter
            adapter.refresh()
        }

        /**
         * Build list of entries for adapter.
         */
        private fun buildEntries(): List<PanelEntry> {
            val list = ArrayList<PanelEntry>()
            val panels = setting.panelItems()
            // With no valid items the list has no rows at all, not even headers.
            if (panels.isEmpty()) {
                return list
            }

            // create entries
            if (setting.fillAuto) {
                for (p in panels) {
                    list.add(p.toPanelEntry())
                }
            } else {
                // In manual mode, the primary header comes first and the right header goes before
                // item number top. For example, top 2 and items A, B, C give [primary, A, B,
                // right, C]. With top 0, both headers come before A.
                val top = setting.topCount

                // add primary entries
                var j = 0
                var g = false
                for (p in panels) {
                    if (list.size == 0) {
                        list.add(PanelEntry.header(R.string.main_activity_panel_primary))
                    }

                    if (j == top) {
                        list.add(PanelEntry.header(R.string.right_panel))
                        g = true
                    }

                    list.add(p.toPanelEntry())
                    j++
                }

                // solve right header
                if (!g) {
                    list.add(PanelEntry.header(R.string.right_panel))
                }

                // mark primary items
                markEntries(list, top)
            }

            return list
        }

        /**
         * Marks entries as primary or secondary and stores count of primary entries.
         */
        private fun markEntries(list: List<PanelEntry>, primaryTop: Int) {
            var primaryCount = 0
            // Entries whose isEmpty is true are skipped, so the index counts items only. The first
            // primaryTop items get the primary icon.
            for ((entryId, entry) in list.filter { !it.isEmpty }.withIndex()) {

                // create notation for item
                val im = SpannableStringBuilder()
                im.appendImage(
                    DrawableBuilder.from(
                        if (entryId < primaryTop) {
                            primaryCount++
                            R.drawable.ic_panel_mac_primary
                        } else {
                            R.drawable.ic_panel_mac_secondary
                        })
                        .size(IconSize.LIST)
                        .build()
                )

                // fill view notation
                entry.setTitle(im)
            }

            // store primary info
            setting.topCount = primaryCount
        }

        /**
         * Called when result of choosing custom application arrives.
         * @param e result event
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(e: ActivityEvents.ResultEvent) {
            // Acts only on results carrying the request code used by AppPicker.show in addButton.
            e.handle(12449, { intent ->
                // get extra values
                val pack = intent.getStringExtra("packageName")
                val comp = intent.getStringExtra("className")
                val actionId = FunctionPicker.addCustomApp(pack, comp)
                // A negative id means the custom app could not be added. This is logged as an
                // error and an error message is shown.
                if (actionId < 0L) {
                    val config = LogCategory.default
                    if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(null, LogFormatter.format(config, null),
                            "addActionCustomApp($pack, $comp), actionId: $actionId")
                    }
                    Messages.showError()
                    return@handle
                }

                // A found item is appended through addItem. Otherwise only a warning is logged and
                // the panel is unchanged.
                val item = ItemRegistry.find(actionId)
                if (item != null) {
                    addItem(item)
                    return@handle
                }
                val config = LogCategory.default
                if (config.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(config, null), "addAction, unable to locate dialog")
                }
            })
        }
    }

    /**
     * Storage keys are read from string resources once, when the companion is initialised.
     */
    companion object {

        /** Key for panel content. */
        private val KEY_S_CONTENT = AppRes.getString(R.string.KEY_S_FUNCTIONS_PANEL_CONTENT)

        /** Key for number of top buttons. */
        private val KEY_I_TOP_COUNT = AppRes.getString(R.string.KEY_I_FUNCTIONS_PANEL_TOP_COUNT)

        /** Key for "fill auto" value. */
        private val KEY_B_FILL_AUTO = AppRes.getString(R.string.KEY_B_FUNCTIONS_PANEL_FILL_AUTO)
    }
}
