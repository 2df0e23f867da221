/*
 * Keeps the chosen map control style as an integer, stored as a string under a resource-defined
 * key with a resource-defined default, and offers a dialog to change it. The dialog builds one
 * entry per style, each carrying its style value as the item id and checked when it equals the
 * current style. A click copies that id back into the preference's style field, calls
 * notifyValueChanged and closes the dialog. The summary and the two style checks all read that
 * same field.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.os.Bundle

import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R

import o.ActivityBase
import o.ActivityProvider
import o.AppSettings
import o.BasePreference
import app.DialogBuilder
import o.ErrorViewFactory
import o.MenuAdapter
import o.MenuListBuilder
import o.SpinnerItem
import o.ResourceUtils
import o.AppInfo as Version
import o.NumberParser

/**
 * Selector for style of map control elements.
 */
class PrefMapControlStyle :
        BasePreference(
                R.string.pref_map_control_style,
                R.string.pref_map_control_style_desc,
                "PREF_MAP_CONTROL_STYLE") {

    init {
        initialize(AppSettings.get())
    }

    companion object {
        /**
         * Both values come from resources once, when the companion object is first used, and every
         * instance shares them.
         */
        private val prefKey = ResourceUtils.getS(R.string.KEY_S_MAP_CONTROL_STYLE)
        private val defaultStyle = ResourceUtils.getS(R.string.DEFAULT_MAP_CONTROL_STYLE)
    }

    private var style: Int = 0

    override fun loadSettings(settingsEx: AppSettings) {
        // The value is stored as a string, so it is parsed back to an int here. saveSettings
        // writes it with toString, which keeps load and save in the same format.
        style = NumberParser.parseInt(settingsEx.getString(prefKey, defaultStyle))
    }

    override fun saveSettings(settingsEx: AppSettings) {
        settingsEx.putString(prefKey, style.toString())
    }

    override fun getSummary(): CharSequence {
        // Only style 0 gets the app name. Any other stored value, including one that matches
        // neither resource value, is shown as "Google".
        return if (style == 0) {
            Version.getAppName()
        } else {
            "Google"
        }
    }

    /**
     * Each check compares against the integer resource at call time. A stored value that matches
     * neither resource makes both checks false.
     */
    val isLocusStyle: Boolean
        get() = style == ResourceUtils.getI(R.integer.VALUE_MAP_CONTROL_STYLE_LOCUS)

    val isGoogleStyle: Boolean
        get() = style == ResourceUtils.getI(R.integer.VALUE_MAP_CONTROL_STYLE_GOOGLE)

    override fun createDialog(act: ActivityBase): PrefDialogUi<*> = PrefDialog()

    /**
     * Dialog for selecting style of map controls.
     */
    class PrefDialog : PrefDialogUi<PrefMapControlStyle>() {

        override fun createContent(bundle: Bundle?, factory: PrefMapControlStyle): CustomDialog {
            // The order of entries built here fixes the positions the click listener indexes into.
            // So items[pos] maps a click back to the style it shows.
            val items = mutableListOf<SpinnerItem>()
            items.add(
                    SpinnerItem(ResourceUtils.getI(R.integer.VALUE_MAP_CONTROL_STYLE_LOCUS).toLong()) {
                        title = Version.getAppName()
                        icon = R.drawable.ic_launcher_base
                        // Each newline in the resource text becomes a <br /> tag before the text
                        // is set as the description.
                        description = ResourceUtils.getS(R.string.pref_map_control_style_locus)
                                .replace("\n", "<br />")
                        // If the stored style matches neither resource value, no entry in the list
                        // is marked as checked.
                        isChecked = factory.style == id.toInt()
                    })
            items.add(
                    SpinnerItem(ResourceUtils.getI(R.integer.VALUE_MAP_CONTROL_STYLE_GOOGLE).toLong()) {
                        title = "Google"
                        icon = R.drawable.ic_logo_google_maps
                        description = ResourceUtils.getS(R.string.pref_map_control_style_google)
                                .replace("\n", "<br />")
                        isChecked = factory.style == id.toInt()
                    })

            // create view
            val act = requireContext()
            val builder =
                    CustomDialog.Builder(act, true)
                            .setTitle(R.string.pref_map_control_style)
                            .setView(
                                    MenuListBuilder(act) {
                                                // set content
                                                setItems(items)
                                                showSelection()
                                            // set click listener
                                            setItemClickListener(
                                                    object : MenuAdapter.ItemClickListener {
                                                        override fun onItemClick(
                                                                adapter: MenuAdapter,
                                                                item: SpinnerItem,
                                                                pos: Int
                                                        ) {
                                                            // Looks the entry up by position in the same list
                                                            // that was passed to setItems. The order built above
                                                            // therefore decides which style is picked.
                                                            val selected = items[pos]
                                                            // The field is changed first, then
                                                            // notifyValueChanged runs, so anything reacting to
                                                            // it sees the new style. Only after that does
                                                            // dismissSelf close the dialog.
                                                            factory.style =
                                                                    selected.id.toInt()
                                                            notifyValueChanged()
                                                            dismissSelf()
                                                        }
                                                    }
                                            )

                                            showDividers()
                                        }
                                            .createView(),
                                    true
                            ).create()
            // Despite its name, builder holds the dialog that create() returned, and that same
            // dialog is returned next.
            ErrorViewFactory.setupWindow(builder.window)
            return builder
        }
    }
}
