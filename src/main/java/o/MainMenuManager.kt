package o

import android.view.Menu
import android.view.MenuItem
import com.dradenia.locus.core.R

object MainMenuManager {

    // Keys used in stored JSON content
    private const val KEY_MAIN_MENU = "mainMenu"
    private const val KEY_HIDDEN = "hidden"

    /**
     * List of actions placed in the main menu.
     */
    val actionIds: MutableList<Long> = mutableListOf()

    /**
     * List of identifiers of actions which are not visible
     * in the main menu.
     */
    private val hiddenIds = LongArrayList()

    /**
     * Number of actions defined in the menu configuration.
     */
    var slotCount: Int = 0
        private set

    /**
     * Save current state to settings.
     */
    fun saveState() {
        saveToSettings()
    }

    /**
     * Populate our main menu.
     *
     * @param activity activity that owns the menu
     * @param menu menu where actions are added
     */
    fun populateMenu(activity: BaseActivity, menu: Menu) {
        val readMax = PrefsRegistry.instance.mainMenu().maxVisible()

        // Counts only the always-visible items. After readMax of them, every remaining action goes
        // to the overflow, and none are pinned when readMax is zero or negative.
        var index = 0
        for (mi in PrefsRegistry.instance.mainMenu().menuActions()) {

            // add as always visible action
            if (index < readMax) {
                mi.addToMenu(activity as MenuHostActivity, menu, MenuTarget.MenuPlacement.PRIMARY)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                index++
                continue
            }

            // add standard
            mi.addToMenu(activity as MenuHostActivity, menu, MenuTarget.MenuPlacement.PRIMARY)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }

        // add fixed action
        val miSearch = MenuActionRegistry.findById(10057L)!!
        // Appended after the configured actions and kept in the overflow, so this action is always
        // present whatever the stored configuration holds. The !! above throws if the action is
        // not registered.
        miSearch.addToMenu(activity as MenuHostActivity, menu, MenuTarget.MenuPlacement.PRIMARY)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)


        // say we changed menu content
        MenuActionRegistry.notifyChanged(true)
    }

    /**
     * Normalize list of actions. Fill missing slots and validate
     * params.
     */
    private fun normalizeActions() {

        // validate duplicity
        for (i in actionIds.indices.reversed()) {
            val actId = actionIds[i]

            // The loop walks backwards so removeAt(i) never shifts the entries still to visit.
            // Because the count is re-taken each pass, the earliest copy survives: [5,7,5] becomes
            // [5,7].
            val cnt = actionIds.count { it == actId }
            if (cnt > 1) {
                DebugLog.write("validatePanels(), duplicate action $actId detected")
                actionIds.removeAt(i)
            }
        }

        // main menu data
        val pref = AppContext.get().config.menu
        val menu = pref.hiddenIds()
        // slotCount is taken from the preference list, not from actionIds.
        slotCount = menu.size()

        // fill menu up to 16 slots
        for (i in actionIds.size until 16) {
            // The loop pads only from the current size up to 16, and slot i reads menu entry i.
            // With 10 actions and 12 entries, slots 10-11 come from the menu and 12-15 get 10065.
            // A list of 16 or more is left as it is.
            if (i < menu.size()) {
                addActionId(actionIds, menu.get(i))
            } else {
                addActionId(actionIds, 10065L)
            }
        }
    }

    /**
     * Try to add an action to the list of actions if the ID is valid.
     *
     * @param menu global list of actions
     * @param aId ID suggested to add
     */
    private fun addActionId(menu: MutableList<Long>, aId: Long) {
        // Unknown IDs are replaced by 10065, so every call adds exactly one entry. The !! throws
        // if 10065 itself is not registered.
        var act = MenuActionRegistry.findById(aId)
        if (act == null) {
            // fallback action
            act = MenuActionRegistry.findById(10065L)!!
        }
        menu.add(act.id)
    }

    /**
     * Take settings from global application settings and fill
     * main menu and hidden actions.
     */
    private fun loadFromSettings() {
        // get string values
        val jsonString = AppSettings.instance.store().getString("KEY_S_MAIN_MENU_CONTENT", "")
        // With nothing stored, both lists keep their current content, and normalizeActions() then
        // fills all 16 slots.
        if (jsonString.isEmpty()) {
            return
        }

        // load actions and details
        try {
            // A wrong JSON type or a missing array throws and is caught below. Since the main menu
            // is filled first, actionIds may already be replaced while hiddenIds is left cleared
            // or partly filled.
            val root = JsonUtil.parse(jsonString) as JsonObject

            // main menu
            if (ResourceUtils.getBoolean(R.bool.main_menu_allow_customization)) {
                // With customization off, the stored main menu is ignored and actionIds stays
                // empty until normalization fills it.
                fillActionIds(actionIds, JsonAccessor.getArray(root, KEY_MAIN_MENU)!!)
            }

            // hidden actions
            hiddenIds.clear()
            val arrHidden = JsonAccessor.getArray(root, KEY_HIDDEN)!!
            for (i in 0 until arrHidden.size) {
                hiddenIds.add(NumberParser.parseLong(arrHidden.get(i)))
            }
        } catch (e: Exception) {
            DebugLog.logException(e, "loadFromSettings()")
        }
    }

    /**
     * Fill actions to provided list.
     * @param items list to be filled
     * @param jArray array of action definitions
     */
    fun fillActionIds(items: MutableList<Long>, jArray: JsonArray) {
        // Unparseable entries are skipped, not kept as placeholders, so later actions move up.
        items.clear()
        for (i in 0 until jArray.size) {
            val obj = jArray.get(i) as JsonObject
            val act = parseAction(obj)
            if (act != null) {
                items.add(act.id)
            }
        }
    }

    /**
     * Parse action from JSON object.
     * @param jObj object to parse
     * @return action or null
     */
    private fun parseAction(jObj: JsonObject): MenuAction? {
        val actType = JsonAccessor.readString(jObj, "type")
        if (actType == "simple") {
            val actId = JsonAccessor.readLong(jObj, "id")
            return MenuActionRegistry.findById(actId)

        } else if (actType == "intent") {
            val actId = ComponentIds.resolve(
                    JsonAccessor.readString(jObj, "package"),
                    JsonAccessor.readString(jObj, "class"))
            // Only a positive resolved ID is looked up. Anything else gives null.
            if (actId > 0) {
                return MenuActionRegistry.findById(actId)
            }
        }

        return null
    }

    /**
     * Save current content of main menu and hidden actions.
     */
    private fun saveToSettings() {
        try {
            val jRoot = JsonObject()

            // main menu
            if (ResourceUtils.getBoolean(R.bool.main_menu_allow_customization)) {
                jRoot.put(KEY_MAIN_MENU,
                        MenuActionRegistry.resolve(actionIds.toLongArray()).toJsonArray())
            }

            // hidden items
            val jArray = JsonArray()
            for (i in 0 until hiddenIds.size()) {
                jArray.add(hiddenIds.get(i))
            }
            jRoot.put(KEY_HIDDEN, jArray)

            // and save this
            AppSettings.instance.store()
                .putString(
                    "KEY_S_MAIN_MENU_CONTENT",
                    jRoot.toJsonString())
        } catch (e: Exception) {
            DebugLog.logException(e, "saveToSettings()")
        }
    }

    fun List<MenuAction>.toJsonArray(): JsonArray {
        val jsonArray = JsonArray()
        forEach {
            jsonArray.add(it.toJsonObject())
        }
        return jsonArray
    }

    private fun MenuAction.toJsonObject(): JsonObject {
        val jObj = JsonObject()
        // Receiver types other than these three produce an empty object, which parseAction() turns
        // into null on load, so they drop out of the saved menu.
        when (receiverType) {
            MenuAction.ReceiverType.SIMPLE,
            MenuAction.ReceiverType.TOGGLE -> {
                jObj.put("type", "simple")
                jObj.put("id", id)
            }
            MenuAction.ReceiverType.INTENT -> {
                jObj.put("type", "intent")
                jObj.put("package", intent!!.component!!.packageName)
                jObj.put("class", intent!!.component!!.className)
            }
            else -> {
            }
        }
        return jObj
    }

    init {
        // Loading must come before normalization so that duplicates and padding are applied to the
        // stored data.
        loadFromSettings()
        normalizeActions()
    }
}
