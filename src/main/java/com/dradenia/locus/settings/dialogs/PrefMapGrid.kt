/*
 * Holds an on/off flag for the coordinate grid, stored as a boolean, and mirrors it on the map by
 * adding or removing a grid item under a fixed key. The map is refreshed after either change. The
 * nested dialog class builds a titled dialog for this preference.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.os.Bundle

import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R

import o.ActivityBase
import o.AppContext
import o.AppSettings
import o.BasePreference
import app.DialogBuilder
import o.GridItem
import o.ResourceUtils

class PrefMapGrid : BasePreference(R.string.coordinates_grid, R.string.coordinates_grid_desc, "KEY_PREF_MAP_GRID") {

    private var enabled = false

    init {
        initialize(AppSettings.get())
    }

    companion object {
        const val KEY_GRID_ENABLED = "KEY_B_MAP_GRID_ENABLED"
        const val ID_GRID = "MAP_ITEM_GRID"
    }

    override fun loadSettings(settingsEx: AppSettings) {
        // The current field value is the fallback, so a first load with nothing stored leaves the
        // grid disabled.
        enabled = settingsEx.getBoolean(KEY_GRID_ENABLED, enabled)
    }

    override fun saveSettings(settingsEx: AppSettings) {
        settingsEx.putBoolean(KEY_GRID_ENABLED, enabled)
    }

    override fun createDialog(act: ActivityBase): PrefDialogUi<*> { return PrefDialog() }

    override fun getSummary(): CharSequence {
        return if (enabled) ResourceUtils.getS(R.string.enabled) else ResourceUtils.getS(R.string.disabled)
    }


    /**
     * The fixed ID_GRID key is used for both adding and removing. Disabling therefore removes
     * exactly the item that enabling added.
     */
    override fun applyGridState() {
        if (enabled) {
            AppContext.mapContent().getItemManager().addItem(ID_GRID, GridItem(), 17)
        } else {
            AppContext.mapContent().getItemManager().removeKey(ID_GRID)
        }
        // The map is refreshed in both branches, so the change shows whether the grid was added or
        // removed.
        AppContext.refreshMap()
    }

    class PrefDialog : PrefDialogUi<BasePreference>() {

        override fun createContent(bundle: Bundle?, factory: BasePreference): CustomDialog {
            // The cast assumes this dialog is only shown for a PrefMapGrid. Any other
            // BasePreference passed here throws ClassCastException.
            return buildGridDialog(bundle, factory as PrefMapGrid)
        }

        protected fun buildGridDialog(bundle: Bundle?, factory : PrefMapGrid): CustomDialog {
            // create builder
            val builder = CustomDialog.Builder(
              requireContext(), true)
            // Only the title and icon are set on the builder. The dialog it returns gets no
            // content view here.
            builder.setTitle(R.string.coordinates_grid, R.drawable.ic_map_shading)

            return builder.create()
        }
    }
}
