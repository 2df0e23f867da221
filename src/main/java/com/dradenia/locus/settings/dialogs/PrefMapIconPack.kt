/*
 * Holds which cursor icon pack and which scale apply to one of two screens, with type 1 and type 2
 * each mapping to their own pair of AppSettings keys. The preference reads and writes the pack
 * path and scale through those keys, and builds its summary from either the default string or the
 * pack's own name. Its nested PrefDialog lists a default entry plus every pack returned by
 * IconZip.list. There the user can pick or delete a pack, change the scale with a percent picker,
 * and reach extra features from a floating menu. Every change is written straight into the
 * preference fields and followed by MapIconHelper.notifyChanged().
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.locus.core.R
import o.ActivityBase
import o.ActivityNavigator
import o.ActivityProvider
import o.AppContext
import o.AppSettings
import o.BasePreference
import o.BitmapTools as BitmapUtils
import o.ContentBuilder
import app.DialogBuilder
import o.FabHelper
import o.features
import app.FeatureFlags
import o.FeatureIds
import o.FloatingActionMenu
import o.IconArchive as IconZip
import app.ValuePicker as LessMorePicker
import o.IconCache as MapIconHelper
import o.MenuAdapter
import o.MenuListBuilder
import o.ResourceUtils
import o.title
import o.FileUtils as SizeFormatter
import o.SpinnerItem
import java.io.File

/**
 * Preference for displaying selectable options with icon packs.
 * @property type type of preference (map, navigation, ...)
 * @constructor default constructor
 */
class PrefMapIconPack(val type: Int, name: Int, desc: Int, key: String) :
        BasePreference(name, desc, key) {

    /**
     * Path to actually selected icons pack.
     */
    var iconPath = "default"
        /**
         * Holds either the literal "default" or the absolute path of a pack file; the dialog
         * writes it through the setter, which is private to the outer class.
         */
        private set

    /**
     * Scale factor for selected icons.
     */
    var iconScale = ResourceUtils.getI(R.integer.DEFAULT_MAP_ICONS_SCALE)
        /**
         * Scale in percent; the dialog's picker keeps it between 50 and 400 in steps of 10.
         */
        private set

    /**
     * Any type other than 1 or 2 makes the key getters throw, so a bad type fails as soon as
     * settings are touched.
     */
    init {
        // load stored values
        loadValues(AppSettings.instance())
    }

    /**
     * Each stored value falls back to the field's current value when the key is missing, so a
     * fresh install keeps "default" and the resource scale.
     */
    override fun loadSettings(settingsEx: AppSettings) {
        // load path to actually selected pack
        iconPath = settingsEx.getS(getSettingsKey(), iconPath)

        // load current scale
        iconScale = settingsEx.getI(getSettingsScaleKey(), iconScale)
    }

    /**
     * Both keys come from the type, so a type 1 preference and a type 2 preference never overwrite
     * each other.
     */
    override fun saveSettings(settingsEx: AppSettings) {
        // update values
        settingsEx.set(getSettingsKey(), iconPath)
        settingsEx.set(getSettingsScaleKey(), iconScale)
    }

    /**
     * Get key used to store actually selected icon pack.
     */
    private fun getSettingsKey() = when (type) {
        1 -> "KEY_S_MAP_CURSORS"
        2 -> "KEY_S_NAVIGATION_CURSORS"
        else -> throw InvalidParameterException("Unsupported type: $type")
    }

    /**
     * Get key used to store actually selected icon scale.
     */
    private fun getSettingsScaleKey() = when (type) {
        1 -> "KEY_I_MAP_CURSORS_SCALE"
        2 -> "KEY_I_NAVIGATION_CURSORS_SCALE"
        else -> throw InvalidParameterException("Unsupported type: $type")
    }

    override val summaryText: CharSequence get() {
        // The match ignores case and only checks the prefix, so any path beginning with "default"
        // gets the default summary.
        return if (iconPath.startsWith("default", true)) {
            // default icons
            ResourceUtils.getS(R.string.defaul)
        } else {
            // icons from custom pack
            val iconZip = IconZip(File(iconPath))
            // The archive is opened only to read its display name and is closed again before
            // returning.
            val name = iconZip.name
            iconZip.close()
            return name
        }
    }

    override fun createDialog(act: ActivityBase): PrefDialogUi<*> {
        return PrefDialog()
    }

    /**
     * Dialog that shows actual data with possible selection from provided list.
     */
    class PrefDialog : PrefDialogUi<PrefMapIconPack>() {

        /**
         * Marks the single built-in entry; saveSelection compares item ids against this value.
         */
        private val defaultId = 1L
        /**
         * Custom packs get ids 3, 4, 5 and so on by list index, so a check of id >= 3 tells them
         * apart from the default entry.
         */
        private val firstIconId = 3

        /**
         * Filled by fillItems and shared with the adapter, so removals must be made here and then
         * reported to the adapter.
         */
        private val items = mutableListOf<SpinnerItem>()

        private lateinit var recyclerView: RecyclerView

        override fun createContent(savedInstanceState: Bundle?, factory: PrefMapIconPack): CustomDialog {
            // prepare content holder
            val contentHolder = (ContentBuilder(requireContext()) {
                // we can set scrolling as recycler view
                setScrollType(ContentBuilder.ScrollType.RECYCLER_VIEW)
            }).build()

            // prepare list
            recyclerView = MenuListBuilder(requireContext()) {
                // append items
                addItems(items)
                // Items are added before setup so the adapter is built with the current list.
                setup()
                setSelectable(true)

                // set item click listener
                setItemClickListener(object : MenuAdapter.ItemClickListener {
                    // Picking any row stores it as the selection and closes the dialog at once.
                    override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                        saveSelection(item)
                        dismiss()
                    }
                })

                // set item menu listener
                setItemMenuListener(object : MenuAdapter.ItemMenuListener {
                    override fun isMenuEnabled(item: SpinnerItem): Boolean {
                        // Only custom packs carry a path in value, so the default entry never
                        // offers a delete menu.
                        return item.value != null
                    }

                    override fun onShowMenu(item: SpinnerItem, view: View) {
                        // create menu
                        val menu = PopupMenuEx(context!!, view)
                        menu.addItem(1L, R.string.delete, R.drawable.ic_delete) {
                            // prepare dialog
                            DialogBuilder(context!!, DialogBuilder.DialogType.DELETE)
                                    .setMessage(item.title)
                                    .setPositiveButton(object : DialogBuilder.OnClickListener {
                                        override fun onClick(dialog: DialogBuilder, view: View, id: Int): Boolean {
                                            // delete item
                                            val file = File(item.value as String)
                                            // The pack file is removed from storage before the
                                            // list is updated, and nothing here checks whether the
                                            // delete worked.
                                            SizeFormatter.instance.delete(file)

                                            // change selected item
                                            val oldIndex = items.indexOf(item)
                                            // The new selection is chosen before the item leaves
                                            // the list, so last() still refers to it. With items
                                            // [default, A, B], deleting a selected B (the last)
                                            // selects A at oldIndex - 1, and deleting a selected A
                                            // selects B. Index 0 always holds the default entry,
                                            // so oldIndex - 1 is never negative.
                                            if (item.isSelected) {
                                                saveSelection(if (items.last() == item) items[oldIndex - 1] else items.last())
                                            }

                                            // notify on change
                                            items.remove(item)
                                            // The adapter position is the list index plus one, so
                                            // item index 2 is reported as position 3.
                                            recyclerView.adapter?.notifyItemRemoved(oldIndex + 1)
                                            return true
                                        }
                                    })
                                    .show()
                            true
                        }
                        menu.show()
                    }
                })
            }.attachTo(contentHolder.getContent() as RecyclerView)

            // add picker for icon scale setting
            val picker = LessMorePicker.create(requireContext(), "", ResourceUtils.getS(R.string.icon_size))
            // The picker starts from the stored scale; 50.0, 400.0 and 10.0 are its minimum,
            // maximum and step.
            picker.setRange(50.0, 400.0, 10.0, factory.iconScale, LessMorePicker.PickerType.PERCENT)
            picker.setValueChangeListener(object : LessMorePicker.ValueChangeListener {
                override fun onValueChanged(picker: LessMorePicker, value: Double) {
                    // The Double is truncated to Int, and MapIconHelper is told at once so icons
                    // pick up the new scale while the dialog is still open.
                    factory.iconScale = value.toInt()
                    MapIconHelper.notifyChanged()
                }
            })
            // The picker is given the list's MenuAdapter, so the cast expects the adapter built
            // above to be a MenuAdapter.
            picker.setAdapter(recyclerView.adapter as MenuAdapter)

            // add floating menu with custom icons and shop
            val container = contentHolder.getRoot().findViewById<FrameLayout>(R.id.frame_layout_container)
            // The floating menu layout is inflated into the content's frame container, and the
            // menu is then looked up by id inside it.
            View.inflate(context, R.layout.view_floating_menu_br, container)
            val menuIcons = container.findViewById<FloatingActionMenu>(R.id.fam)
            setupFloatingMenu(menuIcons)

            val b = CustomDialog.Builder(requireContext(), true)
            b.setTitle(factory.title, R.drawable.ic_settings_map)
            b.setContentView(contentHolder.getRoot(), true)
            b.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface) {
                    // Dismissing by any route, whether a row click, back or the close button, logs
                    // the state.
                    logState()
                }
            })
            return b.create()
        }

        /**
         * Rebuilds the whole list from scratch on each call, then marks which entry matches the
         * stored path.
         */
        override fun fillItems() {
            super.fillItems()
            items.clear()

            // load all icon packs
            val packs = IconZip.list(preference.type)

            // add default pack for map icons
            items += SpinnerItem(defaultId) {
                setTitle(ResourceUtils.getS(R.string.defaul))
                // Passing "default" as the path sends loadIconBitmap down the built-in drawable
                // branch, so the empty icon name is not used.
                setIcon(loadIconBitmap("default", ""))
            }

            // add custom packs
            for ((index, pack) in packs.withIndex()) {
                val info = pack.info
                val file = pack.file
                val path = file.absolutePath

                items += SpinnerItem(firstIconId + index) {
                    setTitle(info.icon.name)
                    setIcon(loadIconBitmap(path, info.iconName))
                    setSummary(info.description)
                    // The absolute path stored here becomes iconPath when the row is picked, and
                    // it is the file deleted from the row menu.
                    value = path
                }
            }

            // close all packs
            for (pack in packs) {
                // Packs are closed only after every item is built; the icons were already loaded
                // by path through MapIconHelper.
                pack.close()
            }

            // update selected
            refreshViewDescription2()
        }

        private fun saveSelection(item: SpinnerItem) {
            // Ids that are neither 1 nor 3 or higher leave iconPath unchanged, but the selection
            // marks and listeners still run.
            if (item.id == defaultId) {
                // select default pack
                preference.iconPath = "default"
            } else if (item.id >= firstIconId) {
                // select custom pack
                preference.iconPath = item.value.toString()
            }

            // perform actions
            refreshViewDescription2()
            MapIconHelper.notifyChanged()
        }

        /**
         * Exactly one row ends up selected when iconPath equals "default" or a listed path; any
         * other stored path leaves every row unselected.
         */
        private fun refreshViewDescription2() {
            for (item in items) {
                if (item.value == null) {
                    // Unlike the summary check, this needs the exact string "default" and is case
                    // sensitive.
                    item.isSelected = preference.iconPath == "default"
                } else {
                    item.isSelected = preference.iconPath == item.value
                }
            }
        }

        /**
         * Returns a preview bitmap for a pack, or null when no candidate image is found or the
         * type is neither 1 nor 2.
         */
        private fun loadIconBitmap(path: String, iconName: String): Bitmap? {
            // try to find one icon by several possible names
            var tmpBitmap: Bitmap? = null
            if (!path.startsWith("default", true)) {
                // custom icon pack
                val names = arrayOf(iconName, "ic_location_cross.png", "ic_location_gps.png",
                        "ic_location_network.png", "ic_location_move.png", "ic_navig_car.png",
                        "ic_navig_cycle.png", "ic_navig_foot.png")
                // Candidate names are tried in order, starting with the pack's own icon name, and
                // the first one that loads wins.
                for (name in names) {
                    tmpBitmap = MapIconHelper.loadBitmapFromFile(File(path), name)

                    // finish on first existence
                    if (tmpBitmap != null) {
                        break
                    }
                }
            } else {
                // default icon pack
                tmpBitmap = if (preference.type == 1) {
                    // The default preview depends on type: 1 uses the cross cursor drawable and 2
                    // uses the navigation drawable.
                    BitmapUtils.getBitmap(R.drawable.ic_location_cross)
                } else if (preference.type == 2) {
                    BitmapUtils.getBitmap(R.drawable.ic_location_navig)
                } else null
            }

            // resize to size
            return if (tmpBitmap != null) {
                // target size of the icon
                val targetSize = try {
                    // A static method is found by reflection and called with 32.0f, and its Float
                    // result becomes the edge length passed to scale.
                    Class.forName("o.\u028b\u01c3").getMethod("\u01c3", Float::class.javaPrimitiveType)
                            .invoke(null, 32.0f) as Float
                } catch (e: Throwable) {
                    // A failed lookup or call rethrows the underlying cause when there is one, so
                    // callers see the real exception instead of the reflection wrapper.
                    throw e.cause ?: e
                }
                BitmapUtils.scale(tmpBitmap, targetSize.toInt())
            } else null
        }

        /**
         * Shows the menu and fills it according to which features are on; when none is available,
         * the whole menu is hidden.
         */
        private fun setupFloatingMenu(fam: FloatingActionMenu) {
            // reset
            FabHelper.show(fam)
            fam.setMainImage(R.drawable.ic_add)
            // Clearing first stops a repeated setup from adding duplicate buttons.
            fam.clearItems()

            // track how much items is added
            var addedCount = 0

            // add button for custom icons if feature is available
            if (AppContext.get().features.isEnabled(103)) {
                // Item 0 only exists when feature 103 is enabled, and the click handler below
                // relies on the same index.
                addedCount++
                fam.addItem(0, ResourceUtils.getS(R.string.custom_icons), R.drawable.ic_add)
            }

            // add shop button
            if (FeatureFlags.isShopEnabled()) {
                addedCount++
                fam.addItem(1, ResourceUtils.getS(R.string.locus_shop), R.drawable.ic_store)
            }

            // if no button added, hide FAM completely
            if (addedCount == 0) {
                // With no buttons added, the menu is hidden and no click listener is attached.
                FabHelper.hide(fam)
                return
            }

            // set menu listener
            fam.setOnClickListener { _, index ->
                when (index) {
                    0 -> {
                        // open feature for custom icons
                        AppContext.get().features.openFeature(requireContext(), 103)
                        // The menu is set to open after starting the feature.
                        fam.isOpen = true
                    }
                    1 -> {
                        // open shop based on type of preference
                        when (preference.type) {
                            // The shop target depends on type: 1 goes to feature 7, 2 goes to
                            // feature 8, and any other type does nothing.
                            1 -> ActivityNavigator.instance.navigate(
                                    ActivityProvider.getCurrentActivity(),
                                    FeatureIds.getFeature(7))

                            2 -> ActivityNavigator.instance.navigate(
                                    ActivityProvider.getCurrentActivity(),
                                    FeatureIds.getFeature(8))
                        }
                    }
                }
            }
        }
    }
}
