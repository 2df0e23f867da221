package o

import android.os.Bundle
import com.dradenia.locus.core.R

/**
 * Class which contains information about all waypoint types a user can choose
 * to load automatically.
 */
class WaypointAutoLoadPreference :
    PreferenceItem(
        R.string.pref_gc_automatic_waypoint_loading,
        R.string.pref_gc_automatic_waypoint_loading_desc,
        "PREF_GC_AUTO_LOAD_WAYPOINTS"
    ) {

    companion object

    /**
     * Map to keep info about waypoint types is active and
     * is not.
     */
    private val enabledByType: HashMap<String, Boolean> = HashMap()

    var anyEnabled: Boolean = false
        private set

    /**
     * The defaults are applied at construction, so isEnabled, anyEnabled and the summary have
     * values before any dialog opens.
     */
    init {
        applyDefaults(PrefsEditor.defaults())
    }

    override fun loadValues(prefs: PrefsEditor) {
        for (type in WaypointTypes.types()) {
            // A missing key reads as false, and every listed type is rewritten, so a type with
            // nothing stored ends up disabled.
            enabledByType[type] = prefs.getBoolean(getKeyFor(type), false)
        }
        // This must run after the loop so the linked stage entries and anyEnabled follow the
        // values just read.
        updateState()
    }

    override fun saveValues(prefs: PrefsEditor) {
        for (type in WaypointTypes.types()) {
            prefs.putBoolean(getKeyFor(type), isEnabled(type))
        }
    }

    private fun getKeyFor(type: String): String {
        // The key is built from WaypointTypes.id, not the label. Changing an id leaves the old
        // stored value unread.
        return "KEY_B_GC_AUTOLOAD_WAYPOINTS_TYPE_" + WaypointTypes.id(type)
    }

    override fun createDialog(host: PreferenceHost): DialogCreator<*> {
        return AutoLoadDialog()
    }

    fun isEnabled(type: String): Boolean {
        // A type that is not in the map counts as disabled.
        return enabledByType.getOrElse(type) { false }
    }

    override fun reset() {
        updateState()
    }

    /**
     * Need to enable loading all stages when virtual/physical stage is enabled.
     * Also update information about any type activated.
     */
    private fun updateState() {

        // These linked entries overwrite whatever was stored, and a missing source counts as
        // false. They must be set before the anyEnabled scan below.
        enabledByType["Question to Answer"] = enabledByType["Virtual Stage"] ?: false
        enabledByType["Stages of a Multicache"] = enabledByType["Physical Stage"] ?: false

        // update information about any type enabled
        anyEnabled = false
        for (enabled in this.enabledByType.values) {
            if (enabled) {
                anyEnabled = true
                break
            }
        }

    }

    override fun summary(): CharSequence? {
        return buildSummary()
    }

    private fun buildSummary(): String {

        // If all preferences enabled then return text that everything is enabled.
        // If not created summary with loaded types.
        val sb = StringBuilder()
        // This local shadows the property and only counts listed types. No enabled type gives an
        // empty string, every type enabled gives the all-types text, and otherwise labels are
        // joined, e.g. "A, B".
        var anyEnabled = false
        var allEnabled = true
        for (key in WaypointTypes.types()) {

            if (!isEnabled(key)) {
                allEnabled = false
                continue
            }

            if (sb.isNotEmpty()) {
                sb.append(", ")
            }
            sb.append(WaypointTypes.label(key))
            anyEnabled = true
        }

        var res: String = ""
        if (anyEnabled) {
            res = if (allEnabled) {
                Strings.get(R.string.all_types)
            } else {
                sb.toString()
            }
        }
        return res
    }

    /**
     * Custom dialog used to show list.
     */
    class AutoLoadDialog : DialogCreator<WaypointAutoLoadPreference>() {

        override fun create(savedState: Bundle?, srcPrefs: WaypointAutoLoadPreference): AppDialog {

            val items = ArrayList<ListItem>()
            // The click handler maps position back through types(), so the item order must match
            // the index order of types().
            for (i in WaypointTypes.types().indices) {
                val item = ListItem(i.toLong())
                item.tag = WaypointTypes.label(WaypointTypes.types()[i])
                item.icon = WaypointTypes.icon(WaypointTypes.types()[i])
                item.isCheckable = true
                item.isChecked = srcPrefs.isEnabled(WaypointTypes.types()[i])
                items.add(item)
            }

            // create view
            val view = ListBuilder(getDialogContext()) { builder ->
                    builder.addItems(items)
                    builder.setOnItemClickListener(object : ItemListAdapter.OnItemClickListener {
                        override fun onItemClick(adapter: ItemListAdapter, item: ListItem, position: Int) {
                            // The clicked type changes here, then the linked entries and
                            // anyEnabled are recomputed.
                            srcPrefs.enabledByType[WaypointTypes.types()[position]] = item.isChecked
                            srcPrefs.updateState()
                            refreshLayout()
                        }
                    })
                    builder.build()
                }.createRecyclerView()

            val result = AppDialog.Builder(getHostContext(), true)
                .setTitleAndIcon(
                    R.string.pref_gc_automatic_waypoint_loading,
                    R.drawable.ic_settings_geocaching)
                .setView(view, true)
                .create()
            setupWindow(result.window)
            return result
        }
    }
}
