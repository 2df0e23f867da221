/*
 * Keeps the functions panel setting: an ordered list of action ids split into primary (top)
 * buttons and the remaining ones, plus a primary count and an auto-fill flag. loadSettings seeds
 * the ids from track ids and then hands them to PanelJson with JSON stored under the content key
 * (or an older key), and saveSettings writes the count, flag and JSON back. The nested PrefDialog
 * shows the ids as a reorderable list with headers. Drags, changes and removals rebuild the id
 * list through syncActionIds and replaceActionIds. buildItems and markPrimaryItems derive the
 * visible split and write the primary count back into topCount, so the rows and the stored count
 * stay in step.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import com.dradenia.locus.gui.screens.PickAppDialog

import net.minidev.json.JSONArray
import net.minidev.json.JSONObject
import net.minidev.json.JSONValue

import o.Action
import app.ActionListProvider
import o.ActionDialogs
import o.ActivityBase
import o.ActivityProvider
import o.AppContext
import o.AppSettings
import o.BasePreference
import app.DialogBuilder
import o.ErrorLogger
import o.EventBusEvents
import o.FloatingActionMenu
import icons.IconBuilder as IconLoader
import o.IconSize
import o.MenuAdapter
import o.MenuListBuilder
import o.PanelJson
import o.RecyclerSetup
import o.ScreenOpener
import o.NumberParser
import o.SpinnerItem
import o.SwipeCallbacks
import o.ThemeColors
import o.ResourceUtils
import o.appendIcon as appendDrawable
import o.appendStyled
import o.trackComponent
import androidx.recyclerview.widget.RecyclerView
import o.toSpinnerItem

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

/**
 * Settings for functions panel.
 */
class PrefFunctionsPanel : BasePreference(
        R.string.set_functions_panel,
        R.string.set_functions_panel_desc,
        "KEY_DIA_FUNCTIONS_PANEL") {

    /**
     * Number of actions shown as primary buttons when fillAuto is off; loaded from settings,
     * changed by drags and removals in the dialog, and overwritten by markPrimaryItems with the
     * count it actually marked.
     */
    private var topCount = 0

    /**
     * Ordered action ids in display order; the first topCount ids form the primary part and the
     * rest form the secondary part.
     */
    private val actionIds = ArrayList<Long>()

    /**
     * When true, resolveTopCount derives the primary count from a width instead of topCount, and
     * the dialog lists the actions flat with no headers.
     */
    private var fillAuto = false

    /**
     * Hands a fresh copy of actionIds to ScreenOpener on every read, so the result follows the
     * current id order and callers cannot change actionIds through it.
     */
    val actions: List<Action>
        get() = ScreenOpener.getActions(actionIds.toMutableList())

    init {
        // Stored values are read through initSettings as soon as the preference is constructed,
        // before any summary or dialog asks for them.
        initSettings(AppSettings.instance())
    }

    fun addAction(action: Action) {
        // add action into actionIds and notify observers
        actionIds.remove(action.id)
        // Removing first and then appending moves an id that is already present to the end instead
        // of duplicating it; e.g. ids [3, 7, 9] plus action 7 give [3, 9, 7].
        actionIds.add(action.id)
        notifyChanged(Unit, true, true)
    }

    private fun replaceActionIds(list: List<Long>) {
        // replace actionIds.
        actionIds.clear()
        // The list is taken in the order given, so syncActionIds can pass the dialog's current row
        // order as the new order.
        actionIds.addAll(list)
        notifyChanged(Unit, true, true)
    }

    /**
     * Resolve top count of primary buttons.
     */
    fun resolveTopCount(): Int {
        // In auto mode the count comes from pixelsToButtonCount applied to an integer field read
        // by reflection; otherwise the stored topCount is clamped with silent = true, so asking
        // for the value never shows a toast.
        return if (fillAuto) {
            pixelsToButtonCount(Class.forName("o.\u028b\u01c3").getField("\u01c3").getInt(null))
        } else {
            clampTopCount(topCount, silent = true)
        }
    }

    override fun loadSettings(settingsEx: AppSettings) {
        // The current field values serve as defaults, so a missing key leaves fillAuto false on a
        // fresh instance.
        fillAuto = settingsEx.getBoolean(fillAutoKey, fillAuto)
        topCount = settingsEx.getInt(topCountKey, defaultTopCount)

        // prepare appropriate actions ids
        actionIds.clear()

        // fill default action ids
        val trackIds = AppContext.getApp().appComponent.trackComponent().trackIdList()
        // Seeds at most topCount ids from the track id list; e.g. topCount 3 with five track ids
        // adds the first three, and ids unknown to ScreenOpener become the fallback action.
        // loadPanels2 then passes the same list to PanelJson when stored JSON exists.
        for (i in 0 until Math.min(topCount, trackIds.size)) {
            appendActionId(actionIds, trackIds[i])
        }

        // load panels
        loadPanels2(settingsEx)
    }

    override fun saveSettings(settingsEx: AppSettings) {
        // Only the flag, the count and the panel JSON are written; the ids themselves travel
        // inside the JSON built by savePanels2.
        settingsEx.put(fillAutoKey, fillAuto)
        settingsEx.put(topCountKey, topCount)
        savePanels2(settingsEx)
    }

    /**
     * The panel shown is the stored one when panel content is stored.
     */
    fun isCurrentPanelSet(): Boolean = AppSettings.instance().hasKey(contentKey)

    /**
     * Each call creates a new PrefDialog, which reaches this preference again through its host
     * property.
     */
    override fun createDialog(act: ActivityBase): PrefDialogUi<*> =
            PrefDialog()

    override fun getSummary(): CharSequence {
        // The summary is made of the primary and secondary counts, each followed by its icon,
        // derived from actionIds.size and topCount.
        val actions = actionIds.size

        // prepare icons
        val iconTopButtons = IconLoader.create(R.drawable.ic_panel_mac_primary)
                .tint(ThemeColors.accent())
                .size(IconSize.SMALL)
                .build()
        val iconReminderButtons = IconLoader.create(R.drawable.ic_panel_mac_secondary)
                .tint(ThemeColors.accent())
                .size(IconSize.SMALL)
                .build()

        // build text
        val result = SpannableStringBuilder()
        // With no more actions than primary slots every action counts as primary; e.g. 3 actions
        // with topCount 5 read "3 | 0", while 7 actions with topCount 5 read "5 | 2".
        if (actions <= topCount) {
            result.append(actions.toString()).append(" ")
            result.appendDrawable(iconTopButtons)
            result.appendStyled(" | ", normalColor = ThemeColors.accent())
            result.append("0 ")
            result.appendDrawable(iconReminderButtons)
        } else {
            result.append(topCount.toString()).append(" ")
            result.appendDrawable(iconTopButtons)
            result.appendStyled(" | ", normalColor = ThemeColors.accent())
            result.append((actions - topCount).toString()).append(" ")
            result.appendDrawable(iconReminderButtons)
        }

        return result
    }

    /**
     * Load preference from [JSONObject].
     * @param settingsEx corresponding [AppSettings2] object.
     */
    private fun loadPanels2(settingsEx: AppSettings) {

        // The older content key is read only while the current key has never been written;
        // isCurrentPanelSet reports this same condition to the dialog.
        var json = if (settingsEx.hasKey(contentKey)) {
            settingsEx.getString(contentKey, "")
        } else {
            settingsEx.getString("KEY_S_MAIN_ACTIVITY_PANELS_CONTENT2", "")
        }
        // Empty content leaves actionIds exactly as seeded from track ids in loadSettings.
        if (json.isEmpty()) {
            return
        }

        try {
            // A missing "functionsPanel" entry fails the cast and ends in the catch, which only
            // logs, so actionIds keeps whatever it held.
            val jo = JSONValue.parse(json) as JSONObject

            // load functions panel
            val jaFunctions = jo.get("functionsPanel") as JSONArray
            PanelJson.fillFromJson(actionIds, jaFunctions)
        } catch (e: Exception) {
            Logger4.e(e, "loadPanels($settingsEx)")
        }
    }

    /**
     * Save preference to string.
     */
    private fun savePanels2(settingsEx: AppSettings) {
        try {
            // The actions are serialised through PanelJson in current id order under
            // "functionsPanel", the same name loadPanels2 reads.
            val jo = JSONObject()

            // store functions panel
            val ja = PanelJson.toJson(actions)
            jo.put("functionsPanel", ja)

            // store data
            val content = jo.toJSONString()
            // Always written to the current key, so after the first save the older key is no
            // longer read and isCurrentPanelSet returns true.
            settingsEx.put(contentKey, content)
        } catch (e: Exception) {
            Logger4.e(e, "savePanels($settingsEx)")
        }
    }

    /**
     * Ids that ScreenOpener cannot resolve are replaced by the fixed fallback id 10024, so several
     * unknown ids add that same id several times.
     */
    private fun appendActionId(list: MutableList<Long>, id: Long) {
        var action = ScreenOpener.getAction(id)
        if (action == null) {
            // fallback action for unknown ids
            action = ScreenOpener.getAction(10024L)
        }

        list.add(action!!.id)
    }

    /**
     * Check if current top count value is valid.
     */
    private fun clampTopCount(topCount: Int, silent: Boolean = false): Int {
        var topCount = topCount
        // Values below minPrimaryCount are raised to it and values above maxTopCount are lowered
        // to it; toasts appear only when silent is false. E.g. with limits 2 and 6, 1 becomes 2
        // and 9 becomes 6.
        if (topCount < minPrimaryCount) {
            if (!silent) {
                val text = ResourceUtils.getS(R.string.function_panel_min_buttons_is_X, minPrimaryCount)
                ErrorLogger.showToast(text)
            }

            topCount = minPrimaryCount
        } else if (topCount > maxTopCount) {

            // The limit is assigned before the toast text is built, so the message names
            // maxTopCount rather than the value asked for.
            topCount = maxTopCount
            if (!silent) {
                val text = ResourceUtils.getS(R.string.function_panel_max_buttons_is_X, topCount)
                ErrorLogger.showToast(text)
            }
        }

        return topCount
    }

    /**
     * Base dialog for preference.
     */
    class PrefDialog : PrefDialogUi<PrefFunctionsPanel>() {

        /**
         * Rows shown by the adapter: headers plus action rows whose tag holds the Action.
         * MenuAdapter is given this same list instance, so it is only edited in place and followed
         * by notify calls.
         */
        private val items = ArrayList<SpinnerItem>()

        /**
         * Assigned inside the MenuListBuilder block of buildDialog; reading it earlier throws, as
         * for any unset lateinit property.
         */
        private lateinit var adapter: MenuAdapter

        private val host: PrefFunctionsPanel
            get() = preference

        override fun createContent(savedInstanceState: Bundle?,
                                   factory: PrefFunctionsPanel): Dialog =
                buildDialog(savedInstanceState, factory)

        /**
         * Build dialog for preference.
         */
        protected fun buildDialog(savedInstanceState: Bundle?,
                                  factory: PrefFunctionsPanel): Dialog {
            // create initial set of items
            items.addAll(buildItems())

            // build UI
            val rv = MenuListBuilder(requireContext()) {
                // create adapter for recycler view
                adapter = MenuAdapter(requireContext(), items)
                setAdapter(adapter)

                // fill UI
                setSelectable(true)

                // prepare menu listener
                itemMenuListener = object : MenuAdapter.ItemMenuListener {

                    // Only rows whose id is above zero get the item menu that leads to
                    // showItemMenu.
                    override fun isMenuEnabled(item: SpinnerItem): Boolean =
                            item.id > 0L

                    override fun onItemMenuClick(item: SpinnerItem, view: View) {
                        showItemMenu(item, view)
                    }
                }
            }.attach(RecyclerView(requireContext()))

            // prepare swipe callback listener
            RecyclerSetup.attach(rv, rv.adapter as MenuAdapter, object : SwipeCallbacks.Listener {
                // Returning false refuses the move; returning true accepts it after actionIds has
                // been rewritten from items.
                override fun onMove(fromPosition: Int, toPosition: Int): Boolean {
                    // filter bad cases
                    if (toPosition == 0) {
                        // Nothing may be dropped on the first row, which in manual mode is the
                        // primary header.
                        return false
                    }

                    // check if current swipe breaks current split between primary in reminders buttons
                    if (!factory.fillAuto) {
                        // Rows count the primary header as 0, so primary actions occupy
                        // 1..currTopCount and the secondary header sits at currTopCount + 1. A
                        // primary row moving past it shrinks the primary part by one; a secondary
                        // row (from currTopCount + 2) moving above it grows it by one. E.g. with
                        // topCount 3, moving row 2 to row 5 makes topCount 2.
                        val currTopCount = factory.clampTopCount(factory.topCount)
                        val breakBorder = if (fromPosition <= currTopCount && toPosition > currTopCount) {
                                true
                            } else if (fromPosition > currTopCount + 1 && toPosition < currTopCount + 2) {
                                true
                            } else {
                                false
                            }

                        if (breakBorder) {
                            factory.topCount = factory.clampTopCount(
                                    if (fromPosition <= currTopCount) currTopCount - 1 else currTopCount + 1)
                            // If clamping leaves the count as it was, the split cannot shift, so
                            // the drag is refused; e.g. at the minimum a primary row cannot leave
                            // the primary part.
                            if (factory.topCount == currTopCount) {
                                return false
                            }
                        }
                    }

                    // sync action ids according to new item position
                    syncActionIds(items)

                    return true
                }
            })

            // prepare surrounding layout - for floating button
            val container = FrameLayout(requireContext())
            // -1 is MATCH_PARENT for both width and height, so the list fills the frame that also
            // hosts the floating menu.
            container.addView(rv, -1, -1)

            val b = CustomDialog.Builder(requireActivity(), true).apply {
                setTitle(R.string.set_functions_panel, R.drawable.ic_panel_functions)
                // The overflow button opens a menu with one check item toggling fillAuto; ids are
                // then synced from the rows and the rows rebuilt, which adds or drops the headers.
                setButton(R.drawable.ic_more_ver, fun(_: CustomDialog?, v: View, _: Int): Boolean {
                    run {
                        // build new menu
                        val ppm = PopupMenuEx(requireActivity(), v)
                        ppm.addCheckItem(0, R.string.function_panel_fill_mode_auto, R.drawable.ic_panel_functions,
                                checked = factory.fillAuto) {
                            factory.fillAuto = it.isChecked
                            syncActionIds(items)
                            refreshViewDescription2()
                            true
                        }

                        // show created menu
                        ppm.show()
                        return false
                    }
                })
                setOnDismissListener(DialogInterface.OnDismissListener {
                    PanelJson.flush()
                })
                setContentView(container, false)
            }
            // The dialog is built before addToolbar runs, so the floating menu is added to a
            // container that is already the dialog's content view.
            val dialog = b.build()

            // fill UI content
            addToolbar(container)

            // return result
            return dialog
        }

        /**
         * Registration in onStart is paired with unregistration in onStop, so onEvent gets the
         * app-pick result only while the dialog is started.
         */
        override fun onStart() {
            super.onStart()

            // prepare event bus
            EventBus.getDefault().register(this)
        }

        override fun onStop() {
            super.onStop()

            // unregister even bus
            EventBus.getDefault().unregister(this)
        }

        @SuppressLint("RtlHardcoded")
        private fun addToolbar(container: FrameLayout) {
            val fab = FloatingActionMenu(container.context)
            // -2 is WRAP_CONTENT; the menu sits at the bottom right, and using RIGHT rather than
            // END is why the RTL lint check is suppressed.
            container.addView(fab, FrameLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.RIGHT or Gravity.BOTTOM
            })
            fab.apply {
                setMainImage(R.drawable.ic_add)

                addItem(0, ResourceUtils.getS(R.string.add_function_to_panel), R.drawable.ic_add)
                addItem(1, ResourceUtils.getS(R.string.add_link_program), R.drawable.ic_add)
                // The third entry is offered only if no panel content was stored under the current
                // key when the menu was built.
                if (!host.isCurrentPanelSet()) {
                    addItem(2, ResourceUtils.getS(R.string.function_panel_set_current), R.drawable.ic_add)
                }
            }

            fab.setOnClickListener { _, itemId ->
                when (itemId) {
                    // add new function to panel
                    0 -> {
                        // show dialog with possibility to select function
                        ActionDialogs.show(ActivityProvider.currentActivity(),
                                ActionListProvider.MenuType.MODIFY_FUNCTIONS_PANEL,
                                object : ActionDialogs.Listener {
                                    // Tells the chooser whether an id is already on the panel by
                                    // scanning host.actions in order.
                                    override fun hasAction(id: Long): Boolean {
                                        for (action in host.actions) {
                                            if (action.id == id) {
                                                return true
                                            }
                                        }
                                        return false
                                    }

                                    override fun onActionSelected(newAction: Action): Boolean {
                                        addNewAction(newAction)
                                        return true
                                    }
                                })
                    }

                    // add alternative trigger
                    1 -> ActivityProvider.currentActivity()?.let { PickAppDialog.show(it,
                            12449,
                            ResourceUtils.getS(R.string.add_link_program)) }

                    // This entry exists only when the current key was missing at build time, so
                    // loadPanels2 reads the older key here, then the rows are rebuilt from the
                    // result.
                    2 -> {
                        host.loadPanels2(AppSettings.instance())
                        refreshViewDescription2()
                    }
                }
            }
        }

        /**
         * Shared by the function chooser and the app-pick result; addAction moves an id already
         * present to the end, then all rows are rebuilt.
         */
        fun addNewAction(newAction: Action) {
            // add action to settings (and rebuild adapter)
            host.addAction(newAction)
            refreshViewDescription2()
        }

        /**
         * Show menu for selected item.
         * @param item  item to process
         * @param view  anchor for menu
         */
        private fun showItemMenu(item: SpinnerItem, view: View) {
            // collect required data
            val index = items.indexOf(item)
            // index is taken when the menu opens and reused when an entry is picked later.
            val ppm = PopupMenuEx(requireActivity(), view)

            // item change
            ppm.addItem(1315, R.string.change, R.drawable.ic_edit)
            ppm.addItem(1330, R.string.remove, R.drawable.ic_delete)
            ppm.setFilter { item1 ->
                // handle events
                when (item1.id) {
                    1315L -> // change function on this position
                        ActionDialogs.show(ActivityProvider.currentActivity(),
                                ActionListProvider.MenuType.MODIFY_FUNCTIONS_PANEL,
                                object : ActionDialogs.Listener {
                                    override fun hasAction(id: Long): Boolean {
                                        for (action in host.actions) {
                                            if (action.id == id) {
                                                return true
                                            }
                                        }
                                        return false
                                    }

                                    override fun onActionSelected(newAction: Action): Boolean {
                                        // The row is replaced in place and then synced, so the new
                                        // action takes the old position and topCount does not
                                        // change.
                                        items[index] = newAction.toSpinnerItem()
                                        adapter.notifyItemChanged(index)
                                        syncActionIds(items)
                                        return true
                                    }
                                })

                    1330L -> {
                        // remove item
                        items.removeAt(index)
                        adapter.notifyItemRemoved(index)

                        // modify top count if necessary
                        val currTopCount = host.topCount
                        // Indices include headers, so primary rows are 1..topCount; removing one
                        // of them or the row just after lowers topCount by one, but not below
                        // minPrimaryCount. E.g. topCount 3 and removing row 2 gives 2.
                        if (index <= currTopCount + 1) {
                            host.topCount = if (currTopCount > minPrimaryCount) {
                                currTopCount - 1
                            } else {
                                minPrimaryCount
                            }
                        }

                        syncActionIds(items)
                    }
                }

                true
            }


            // show created menu
            ppm.show()
        }

        /**
         * Synchronize action ids of the preference with current items content.
         *
         * @param items current set of items.
         */
        private fun syncActionIds(items: List<SpinnerItem>) {
            // prepare action ids list
            val actionIds = ArrayList<Long>()
            // Headers are skipped and every other row must carry its Action in tag; the order of
            // rows becomes the new order of actionIds.
            for (item in items) {
                if (!item.isHeader) {
                    actionIds.add((item.tag as Action).id)
                }
            }

            // set data
            host.replaceActionIds(actionIds)
        }

        /**
         * Refresh descriptions, after data has been changed.
         */
        private fun refreshViewDescription2() {
            logState()

            // rebuild items
            items.clear()
            // items is cleared and refilled rather than replaced, because the adapter holds this
            // same list instance.
            items.addAll(buildItems())

            // notify adapter
            adapter.notifyDataSetChanged()
        }

        /**
         * Build current items.
         */
        private fun buildItems(): List<SpinnerItem> {
            // gather relevant data
            val result = ArrayList<SpinnerItem>()
            val actions = host.actions
            // With no actions the result is empty, with no headers at all.
            if (actions.isEmpty()) {
                return result
            }

            // check if fill auto is enabled
            if (host.fillAuto) {
                // just fill everything into list
                for (action in actions) {
                    result.add(action.toSpinnerItem())
                }
            } else {
                // In manual mode the primary header comes first and the secondary header goes
                // before the action at 0-based position primCount; e.g. 4 actions with primCount 2
                // give header, A, B, header, C, D.
                val primCount = host.topCount
                var pos = 0
                var headerAdded = false

                for (action in actions) {
                    // add main header if necessary
                    if (result.size == 0) {
                        result.add(SpinnerItem.header(R.string.main_activity_panel_primary))
                    }

                    // check if secondary panel header was not added
                    if (pos == primCount) {
                        // add header for "rest" panel header
                        result.add(SpinnerItem.header(R.string.right_panel))
                        headerAdded = true
                    }

                    // add action into list
                    result.add(action.toSpinnerItem())
                    pos++
                }

                // add missing header for second part, if any function exists
                if (!headerAdded) {
                    // Puts the secondary header last when there are primCount or fewer actions, so
                    // both headers are always present in manual mode.
                    result.add(SpinnerItem.header(R.string.right_panel))
                }

                // mark all top items with more relevant icon
                markPrimaryItems(result, primCount)
            }

            return result
        }

        /**
         * Mark buttons that are in top panel.
         *
         * @param items current set of items.
         * @param topCount top buttons count.
         */
        private fun markPrimaryItems(items: List<SpinnerItem>, topCount: Int) {
            // Walks only non-header rows, gives the first topCount a primary icon and the rest a
            // secondary icon, then stores the number marked primary in host.topCount; e.g.
            // topCount 5 with 3 actions becomes 3.
            var newTopCount = 0
            var pos = 0

            for (item in items) {
                if (item.isHeader) {
                    continue
                }

                // special icon for first n-values
                val result = SpannableStringBuilder()
                val intMac = if (pos < topCount) {
                    newTopCount++
                    R.drawable.ic_panel_mac_primary
                } else {
                    R.drawable.ic_panel_mac_secondary
                }

                // create mac icon
                val icon = IconLoader.create(intMac)
                        .tint(ThemeColors.accent())
                        .size(IconSize.BASIC)
                        .build()

                // add mark icon
                result.appendDrawable(icon)
                item.setTitleInfo(result)

                // pos advances only for action rows, so headers never shift which rows count as
                // primary.
                pos++
            }

            // set final calculated counts
            host.topCount = newTopCount
        }

        /**
         * Called when user returns from dialog to select application.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: EventBusEvents.ActivityResultEvent) {
            // Only results carrying the request code given to PickAppDialog are handled; the
            // intent extras supply the picked package and class names.
            if (event.requestCode == 12449) event.handle(
                    {

                        // load application data
                        val packageName = it.getStringExtra("packageName")
                        val className = it.getStringExtra("className")

                        // get action id from custom application
                        val actionId = ActionDialogs.getCustomAppActionId(packageName, className)
                        // A negative id means no custom-app action was produced; the last error is
                        // shown and nothing is added.
                        if (actionId < 0) {
                            Logger4.d("addActionCustomApp($packageName, $className), actionId:$actionId")
                            ErrorLogger.showLastError()
                        } else {
                            // get dialog for action id
                            val action = ScreenOpener.getAction(actionId)
                            // If the id does not resolve to an action, only a warning is logged
                            // and the panel is left unchanged.
                            if (action == null) {
                                Logger4.w("addAction, unable to locate dialog")
                            } else {
                                // add new action
                                addNewAction(action)
                            }
                        }
                    })
        }
    }

    /**
     * Limits and keys shared by the preference and its dialog; minPrimaryCount and the keys are
     * read once, while defaultTopCount and maxTopCount are recomputed on every access.
     */
    companion object {

        /** Minimal number of primary panel buttons. */
        private val minPrimaryCount = ResourceUtils.getI(R.integer.function_panel_primary_num_min)

        /** Default number of top button count for panel functions buttons. */
        private val defaultTopCount: Int
            get() {
                // A non-negative resource value wins; otherwise tablets get 5 and other devices
                // get 2 when a value fetched by reflection is below 2, else 3.
                val res = ResourceUtils.getI(R.integer.DEFAULT_I_FUNCTIONS_PANEL_TOP_COUNT)
                if (res >= 0) {
                    return res
                } else
                    return if (NumberParser.isTablet()) {
                        5
                    } else {
                        val wPx = try {
                            Class.forName("o.\u028b\u01c3").getMethod("\u03b9").invoke(null) as Int
                        } catch (e: Throwable) {
                            // unwrap exception thrown by the invoked method
                            throw e.cause ?: e
                        }
                        if (wPx < 2) 2 else 3
                    }
            }

        /**
         * Resolve maximal allowed count of primary buttons in action panel.
         */
        private val maxTopCount: Int
            get() {
                // (width - offset) / minimal button width with integer division, the same formula
                // as pixelsToButtonCount on the same field, so auto mode yields this maximum; e.g.
                // 1080 px, 40 px offset and 120 px buttons give 8.
                return (Class.forName("o.\u028b\u01c3").getField("\u01c3").getInt(null)
                        - ResourceUtils.getDimen(R.dimen.function_panel_primary_offset)) /
                        ResourceUtils.getDimen(R.dimen.toolbar_button_min_width)
            }

        /**
         * Resolve number of buttons that can fit into given horizontal pixels size.
         *
         * @param xPixels currently available horizontal size in pixels
         */
        private fun pixelsToButtonCount(xPixels: Int): Int {
            // local helper variables
            val buttonWidthMin = ResourceUtils.getDimen(R.dimen.toolbar_button_min_width)
            val buttonPadding = ResourceUtils.getDimen(R.dimen.function_panel_primary_offset)

            // Integer division drops any partial button; e.g. 700 px with 40 px padding and 120 px
            // buttons gives 660 / 120 = 5.
            return (xPixels - buttonPadding) / buttonWidthMin
        }

        /**
         * Setting keys come from string resources, resolved once when the companion is first used.
         */
        private val contentKey = ResourceUtils.getS(R.string.KEY_S_FUNCTIONS_PANEL_CONTENT)
        private val topCountKey = ResourceUtils.getS(R.string.KEY_I_FUNCTIONS_PANEL_TOP_COUNT)
        private val fillAutoKey = ResourceUtils.getS(R.string.KEY_B_FUNCTIONS_PANEL_FILL_AUTO)
    }
}
