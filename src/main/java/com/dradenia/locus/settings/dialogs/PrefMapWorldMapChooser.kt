/*
 * Stores one basemap choice as a string preference and lets the user change it through a list
 * dialog. The string holds nothing for disabled, a numeric online provider id, or a personal map
 * file path. The init block loads it, and readSettings and writeSettings move it to and from
 * AppSettings under a single key. The dialog lists a disabled option, personal maps and qualifying
 * online providers, and marks the one matching the stored string. A click writes the new string
 * back, and selectedItem decodes it again to build the summary.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.os.Bundle
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import o.ActivityBase
import o.AppContext
import o.AppSettings
import o.BasePreference
import o.MapSourceInfo as DbFileInfo
import app.DbFileInfoUtils
import o.MapManager as DbManager
import o.MapProviderRegistry
import o.OnlineMapProvider as MapInfo
import o.MapProviderNames as MapNameResolver
import o.MenuAdapter
import o.MenuListBuilder
import o.NumberParser
import o.SpinnerItem
import o.ResourceUtils

import android.graphics.Color
import o.StoreManager
import o.TextStyler
import java.io.File

class PrefMapWorldMapChooser : BasePreference(
        com.dradenia.locus.core.R.string.vector_world_map,
        com.dradenia.locus.core.R.string.vector_world_map_desc,
        "PREF_MAPS_VECTOR_WORLD_BASEMAP"
) {

    // basemap chosen
    private var basemap = ""

    /**
     * Standard constructor.
     */
    init {
        loadValues(AppSettings.instance.current())
    }

    override fun readSettings(settingsEx: AppSettings) {
        // The current field is the default, so a missing key keeps the empty string, which the
        // dialog treats as the disabled option.
        basemap = settingsEx.getString("KEY_S_MAPS_VECTOR_WORLD_BASEMAP", basemap)
    }

    override fun writeSettings(settingsEx: AppSettings) {
        settingsEx.putString("KEY_S_MAPS_VECTOR_WORLD_BASEMAP", basemap)
    }

    override fun createDialogUi(act: ActivityBase): PrefDialogUi<PrefMapWorldMapChooser> {
        return PrefDialog()
    }

    override fun getSummary(): CharSequence? {
        // Shows empty text whenever the stored value decodes to no item, for example when the
        // provider id is no longer registered.
        return selectedItem?.title ?: ""
    }

    override fun clearMapCache() {
        // The cache is cleared only once AppContext reports ready; calls made earlier do nothing.
        if (AppContext.isReady()) {
            AppContext.mapContent().clearCache()
        }
    }

    /**
     * Internal dialog class.
     */
    class PrefDialog : PrefDialogUi<PrefMapWorldMapChooser>() {

        override fun createContent(savedInstanceState: Bundle?,
                                   factory: PrefMapWorldMapChooser): CustomDialog {
            // prepare items
            val items = ArrayList<SpinnerItem>()

            // option none
            items += SpinnerItem(0L) {
                // This item gets no value, so the selection loop below marks it only when basemap
                // is empty.
                title = ResourceUtils.getS(com.dradenia.locus.core.R.string.disabled)
            }

            // check custom offline maps
            val dbManager = DbManager
            val personalMaps = dbManager.getMapInfos()
            if (personalMaps.isNotEmpty()) {
                // add header
                items += SpinnerItem.header(com.dradenia.locus.core.R.string.personal_maps)

                // convert to item
                personalMaps.forEach {
                    items += DbFileInfoUtils.toSpinnerItem(it)
                }
            }

            // add online
            val onlineMaps = mutableListOf<MapInfo>()
            MapProviderRegistry.forEach {
                // An online provider is offered only if it is visible, available and has maxZoom
                // of 10 or less; any provider with a larger maxZoom is left out.
                if (it.visibility == MapInfo.Visibility.VISIBLE) {
                    if (it.isAvailable) {
                        if (it.maxZoom <= 10) {
                            // add only if it's available and we can use this map
                            onlineMaps.add(it)
                        }
                    }
                }
            }
            // Sorts by ascending priority, then by ascending id on a tie; priorities 1 and 2 put
            // the priority-1 map first, and equal priorities put id 5 before id 12.
            onlineMaps.sortWith(Comparator { o1, o2 ->
                if (o1.prefs.priority != o2.prefs.priority) {
                    o1.prefs.priority - o2.prefs.priority
                } else {
                    o1.id - o2.id
                }
            })
            if (onlineMaps.isNotEmpty()) {
                // add header
                items += SpinnerItem.header(com.dradenia.locus.core.R.string.online_maps)

                // add all items
                onlineMaps.forEach {
                    // Providers for which buildItem returns null are skipped, although the online
                    // header has already been added.
                    factory.buildItem(it.id)?.let { item ->
                        items += item
                    }
                }
            }

            // The selection rule mirrors the stored encoding. MapInfo items compare their id as
            // text and DbFileInfo items compare their path. Any other item is selected only when
            // basemap is empty.
            items.forEach {
                // check if it's map info
                val value = it.value
                if (value is MapInfo) {
                    it.isSelected = factory.basemap == value.id.toString()

                } else if (value is DbFileInfo) {
                    it.isSelected = factory.basemap == value.path

                } else {
                    it.isSelected = factory.basemap == ""
                }
            }

            // create menu
            val menu = MenuListBuilder(requireContext()) {
                // add items
                addItems(items, 2)

                // set listener for action
                setItemClickListener(object : MenuAdapter.ItemClickListener {
                    override fun onItemClick(adapter: MenuAdapter,
                                             item: SpinnerItem, position: Int) {
                        // store selected item
                        val value = item.value
                        factory.apply {
                            if (value is MapInfo) {
                                // The string written here must match what selectedItem decodes:
                                // the id text, the file path, or an empty string for disabled.
                                basemap = value.id.toString()
                            } else if (value is DbFileInfo) {
                                basemap = value.path
                            } else {
                                basemap = ""
                            }
                        }

                        // close dialog
                        notifyValueChanged()
                        // The change is reported before the dialog closes.
                        dismiss()
                    }
                })

                // set rest
                showDividers()
                setLinearLayout()
            }

            return CustomDialog.Builder(requireActivity(), true)
                    .setPosition(CustomDialog.Position.MIDDLE)
                    .setTitle(com.dradenia.locus.core.R.string.vector_world_map,
                            com.dradenia.locus.core.R.drawable.ic_choose_profile)
                    .setContent(menu.createView(), true)
                    .create()
        }
    }

    // numeric value is an online map ID, anything else is a path to a personal map file
    val selectedItem: SpinnerItem?
        get() {
            // Only a parsed value above zero counts as a provider id, so "17" goes to
            // buildItem(17); any result of zero or below falls through to the file lookup.
            val id = NumberParser.parseInt(basemap)
            return if (id > 0) {
                buildItem(id)
            } else {
                val item = DbManager.getMapInfo(File(basemap))
                // Null when the manager knows no map for that file, which leaves the summary
                // empty.
                item?.let { DbFileInfoUtils.toSpinnerItem(it) }
            }
        }

    private fun buildItem(mapInfoId: Int): SpinnerItem? {
        val mapInfo = MapProviderRegistry.getProvider(mapInfoId)
        return if (mapInfo != null) SpinnerItem(mapInfo.id.toLong()) {
            // The item id is the provider id widened to Long, and the name comes from the resolver
            // for the same id rather than from the provider object.
            title = MapNameResolver.getName(mapInfoId)
            val product = mapInfo.prefs
            // A subscription provider without a valid purchase is still listed, but it carries a
            // red summary with the subscription-required text.
            if (product.isSubscribed && !StoreManager.hasValidPurchase(product)) {
                val text = ResourceUtils.getS(com.dradenia.locus.core.R.string.valid_subscription_required)
                setSummary(TextStyler.colorize(text, 0, Color.RED))
            }
            icon = mapInfo.iconRes()
            value = mapInfo
        } else null
    }

    companion object
}
