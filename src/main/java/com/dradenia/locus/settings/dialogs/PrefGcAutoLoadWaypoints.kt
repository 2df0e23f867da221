package com.dradenia.locus.settings.dialogs

import android.os.Bundle
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.ActivityBase
import o.AppSettings
import o.BasePreference
import common.CustomDialog as CoreDialog
import o.MenuAdapter
import o.MenuListBuilder
import o.SpinnerItem
import o.ResourceUtils

import o.ViewStyler
import app.WaypointTypes

/**
 * Preference for handling loading of content waypoints.
 */
class PrefGcAutoLoadWaypoints : BasePreference(
        R.string.pref_gc_automatic_waypoint_loading,
        R.string.pref_gc_automatic_waypoint_loading_desc,
        KEY) {

    /**
     * Values associated with each waypoint type.
     */
    private val autoLoadEnabled = HashMap<String, Boolean>()

    /**
     * Simple flag determining if anything is enabled for GC items.
     */
    var anyTypeEnabled: Boolean = false
        private set

    init {
        // load values
        loadSettings(AppSettings.instance.current())
    }

    /**
     * Load data from settings item.
     * @param settingsEx settings item
     */
    public override fun loadSettings(settingsEx: AppSettings) {
        for (type in WaypointTypes.types()) {
            // A type with no stored key counts as disabled.
            autoLoadEnabled[type] = settingsEx.getValue(typeKey(type), false)
        }
        // The mirrored types and anyTypeEnabled depend on the loaded map, so they are refreshed
        // after every load.
        updateEnabledState()
    }

    /**
     * Save data into settings item.
     * @param settingsEx settings items
     */
    public override fun save(settingsEx: AppSettings) {
        for (type in WaypointTypes.types()) {
            // This goes through isTypeEnabled, so a type missing from the map is saved as false,
            // not skipped.
            settingsEx.setValue(typeKey(type), isTypeEnabled(type))
        }
    }

    /**
     * Get proper settings key for given [type].
     */
    private fun typeKey(type: String): String {
        // A type whose suffix is "x" gets the key "KEY_B_GC_AUTOLOAD_WAYPOINTS_TYPE_x". Changing a
        // suffix orphans the stored value.
        return KEY_TYPE + "_" + WaypointTypes.suffix(type)
    }

    public override fun createDialog(act: ActivityBase): PrefDialogUi<*> {
        return PrefDialog()
    }

    public override fun onSettingsChanged() {
        // ensure proper content
        updateEnabledState()
    }

    public override fun getSummary() : CharSequence {
        return this.buildSummary()
    }

    /**
     * Check whether given waypoint type should be auto-loaded.
     * @return `true` if loading of this type is enabled
     */
    fun isTypeEnabled(type: String) : Boolean {
        val enabled = autoLoadEnabled[type]
        // A null entry means the type was never loaded or set, and it is treated as disabled.
        return if (enabled == null) false else enabled
    }

    /**
     * Ensure that all data is set to be proper and in proper state.
     */
    private fun updateEnabledState() {
        // copy multicache
        autoLoadEnabled["Question to Answer"] = autoLoadEnabled["Virtual Stage"] ?: false
        // These two entries are overwritten from their source types, so any value loaded or
        // checked for them directly is replaced. A missing source yields false.
        autoLoadEnabled["Stages of a Multicache"] = autoLoadEnabled["Physical Stage"] ?: false

        // decide on any enabled
        anyTypeEnabled = autoLoadEnabled.values.any { it }
    }

    /**
     * Build summary text from enabled types.
     */
    private fun buildSummary() : String {
        // prepare summary text
        val sb = StringBuilder()
        var hasAny = false
        // hasAll starts true and any disabled type clears it. Example: 3 types with 2 enabled
        // gives "A, B". All 3 gives the all_types string, and none gives "".
        var hasAll = true

        // build for all items
        for (type in WaypointTypes.types()) {
            if (!isTypeEnabled(type)) {
                hasAll = false
                continue
            }
            // has at least one
            if (sb.isNotEmpty()) {
                sb.append(", ")
            }
            hasAny = true
            sb.append(WaypointTypes.name(type))
        }

        // empty text if nothing is enabled
        return if (!hasAny) {
            ""
        } else {
            if (hasAll) {
                ResourceUtils.getString(R.string.all_types)
            } else {
                sb.toString()
            }
        }
    }


    /**
     * Dialog for editing of this preference.
     */
    class PrefDialog : PrefDialogUi<PrefGcAutoLoadWaypoints>() {

        /**
         * Dialog with checkboxes representing auto types.
         * @param savedInstanceState saved state
         * @param factory reference to preference instance
         * @return created dialog
         */
        override fun createContent(savedInstanceState: Bundle?, factory: PrefGcAutoLoadWaypoints): CoreDialog {
            // prepare items for menu
            val list = mutableListOf<SpinnerItem>()
            // Each item's position equals its index in types(), and onItemChecked maps the
            // position back through that same index.
            for (i in 0 until WaypointTypes.types().size) {
                list.add(SpinnerItem.create(i).apply {
                    setTitle(WaypointTypes.name(WaypointTypes.types()[i]))
                    setIcon(WaypointTypes.icon(WaypointTypes.types()[i]))
                    setSelectable(true)
                    setChecked(factory.isTypeEnabled(WaypointTypes.types()[i]))
                })
            }

            // build menu
            val menuList = MenuListBuilder.create(requireContext()) {
                setItems(list)
                setOnItemCheckedListener(object : MenuAdapter.OnItemCheckedListener {
                    override fun onItemChecked(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                        // This writes the map only. The mirrored types and anyTypeEnabled are
                        // recomputed later, by load or onSettingsChanged.
                        factory.autoLoadEnabled[WaypointTypes.types()[position]] = item.isChecked()
                        logState()
                    }
                })
                prepare()
            }.build()

            // build dialog
            val d: CoreDialog = CoreDialog.Builder(requireContext(), true)
                .setTitle(R.string.pref_gc_automatic_waypoint_loading, R.drawable.ic_settings_geocaching)
                .setView(menuList, true)
                .create()
            ViewStyler.style(d.window)
            return d
        }
    }

    companion object {

        /**
         * Keys associated with preference item.
         */
        private val KEY = "PREF_GC_AUTO_LOAD_WAYPOINTS"
        private val KEY_TYPE = "KEY_B_GC_AUTOLOAD_WAYPOINTS_TYPE"
    }
}
