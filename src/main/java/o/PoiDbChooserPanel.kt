/*
 * Lets the user pick a map source and lists the POI categories from that map's database as
 * expandable groups. onCreate loads the sources. addTopContent adds a spinner only when there are
 * sources, and the spinner preselects the last used map, saves each new choice and refreshes the
 * list. generateData builds the groups from selectedMap: a hidden group with the around and search
 * entries, a header group, then one group per root category with its child categories. When a
 * database cannot be loaded, that source is dropped, the next one is selected and a refresh is
 * posted for later.
 */
package o

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import com.dradenia.locus.core.R

class PoiDbChooserPanel : ExpandableListPanel() {
    /**
     * Filled in onCreate. generateData removes a source whose database fails to load, so the list
     * can shrink over the panel's life.
     */
    private var mapSources: MutableList<MapSourceInfo> = mutableListOf()
    /**
     * Stays null until addSpinner or the fallback in generateData sets it. While it is null,
     * generateData returns an empty list.
     */
    private var selectedMap: VectorMapFile? = null
    @JvmField
    var poiCategories: PoiCategories? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Copied into a mutable list so that generateData can later remove a failing entry.
        mapSources = MapManager.listSources(showNew = false, showDefault = true).toMutableList()
    }

    override fun addTopContent(linearLayout: LinearLayout) {
        // With no sources there is only a debug log and no spinner, so selectedMap stays null
        // here.
        if (mapSources.isEmpty()) {
            Logger.DEFAULT.takeIf { it.level.value <= LogLevel.DEBUG.value }?.let {
                LogCategory.debug(
                    null,
                    LogFormatter.format(it, null),
                    "addTopContent(\$$linearLayout), no DB files"
                )
            }
        } else {
            addSpinner(linearLayout)
        }
    }

    private fun addSpinner(linearLayout: LinearLayout): View {
        // Index of the entry to preselect. It stays 0 when no entry is chosen.
        var i = 0
        // The empty default stands for no stored path.
        val storedValue =
            AppPrefs.instance().getString("KEY_S_DB_POI_CHOOSER_LAST_MAP_PATH", "")
        val sortEntries = MapManager.sortEntries(mapSources)
        val size = sortEntries.size
        // The first non-separator entry is opened because selectedMap is still null. A later entry
        // whose path equals the stored one opens again and wins. For example, with entries
        // [separator, A, B] and stored path B, index 1 picks A, then index 2 picks B, so i ends as
        // 2.
        for (i2 in 0 until size) {
            sortEntries[i2].takeUnless { it.isSeparator }?.let {
                val source = it.source()
                // select the last used map, or the first usable one when none is selected yet
                if (selectedMap == null || (source != null && source.path == storedValue)) {
                    selectedMap = MapManager.open(source!!.path)
                    i = i2
                }
            }
        }
        View.inflate(
            activity,
            R.layout.db_poi_chooser_top,
            linearLayout
        )
        // The inflated layout must end up as child 0 of linearLayout, because that child is cast
        // straight to Spinner.
        val spinner = linearLayout.getChildAt(0)!! as Spinner
        spinner.adapter = EntryAdapter(
            activity,
            sortEntries
        )
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // This i is the clicked position and hides the outer index i.
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, j: Long) {
                val entry = (adapterView?.adapter!! as EntryAdapter).getItem(i)!!
                val source = entry.source()!!
                val path = source.path
                // Picking the map that is already open, such as the preselected one, returns early
                // with no reopen, no save and no refresh.
                if (path == selectedMap!!.file.absolutePath) {
                    return
                }
                selectedMap = MapManager.open(source.path)
                val prefs = AppPrefs.instance()
                // addSpinner reads this saved path to preselect the map next time.
                prefs.putString("KEY_S_DB_POI_CHOOSER_LAST_MAP_PATH", selectedMap!!.file.absolutePath)
                this@PoiDbChooserPanel.refreshList(true)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        // Preselects the entry chosen in the loop above.
        spinner.setSelection(i)
        return spinner
    }

    /**
     * Returns an empty list when no map is selected, when the map has no database, or when its
     * categories fail to load.
     */
    override fun generateData(): MutableList<Group2> {
        val grouped = mutableListOf<Group2>()
        if (selectedMap != null) {
            if (selectedMap!!.hasDatabase()) {
                poiCategories = PoiCategories.Companion.load(selectedMap!!.database)
                if (poiCategories == null) {
                    Logger.DEFAULT.takeIf { it.level.value <= LogLevel.WARN.value }?.let {
                        val format: String? = LogFormatter.format(it, null)
                        val sb = StringBuilder()
                        sb.append("generateData(), cannot load database for a file:")
                        sb.append(selectedMap!!.name())
                        LogCategory.warn(null, format, sb.toString())
                    }
                    // The loop breaks right after the removal, so iteration never goes on over the
                    // changed list.
                    for (sourceInfo in mapSources) {
                        val path = sourceInfo.path
                        if (path == selectedMap!!.file.absolutePath) {
                            mapSources.remove(sourceInfo)
                            break
                        }
                    }
                    // Falls back to the first remaining source. If none are left, this is null and
                    // the next run returns empty.
                    selectedMap = mapSources.firstOrNull()?.let { MapManager.open(it.path) }
                    // reload the list without the source whose database failed to load
                    handler.postDelayed(
                        Runnable { refreshAfterLoad(this) },
                        500L
                    )
                    return grouped
                }
                // Hidden group with key -2. Its two fixed entries, keys -100 and -99, use -1 for
                // both filter ids, which means no category.
                Group2("-2", -2, Res.text(R.string.points_around), null).also {
                    it.setKind(Group2.Kind.HIDDEN)
                    it.expanded = false
                    grouped.add(it)
                    DualAdapterItemSub(
                        "-100", -100,
                        Res.text(R.string.points_around),
                        IconSource.fromRes(R.drawable.ic_points).bitmap()
                    ).also { aroundItem ->
                        aroundItem.kind = DualAdapterItemSub.Kind.NONE
                        aroundItem.filter =
                            PoiFilter.ItemFilter(PoiFilter.Type.ONLY_AROUND, -1L, -1L)
                        it.children.add(aroundItem)
                    }
                    DualAdapterItemSub(
                        "-99", -99,
                        Res.text(R.string.search),
                        IconSource.fromRes(R.drawable.ic_search).bitmap()
                    ).also { searchItem ->
                        searchItem.kind = DualAdapterItemSub.Kind.NONE
                        searchItem.filter =
                            PoiFilter.ItemFilter(PoiFilter.Type.ONLY_SEARCH, -1L, -1L)
                        it.children.add(searchItem)
                    }
                    // Header group with key -1. It gets no children, and the category groups
                    // follow it at the top level of the result.
                    Group2("-1", -1, Res.text(R.string.folders), null).also { group1 ->
                        val parent = group1
                        parent.setKind(Group2.Kind.HEADER)
                        parent.expanded = false
                        grouped.add(group1)
                        val rootCategories = poiCategories!!.roots()
                        val size = rootCategories.size
                        for (i3 in 0 until size) {
                            val poiCategory = rootCategories[i3]
                            Group2(poiCategory.id.toString(), poiCategory.id.toInt(), poiCategory.name, poiCategory.icon).also { group2 ->
                                grouped.add(group2)
                                // Decides the filter type of the category's own entry: ONLY_AROUND
                                // when the category is fully shown, otherwise ALL.
                                val fullyShown = poiCategories!!.isFullyShown(
                                    poiCategory.id,
                                    -1
                                )
                                // The key is the category id times 1000, at position 0. For
                                // example, category 7 gives "7000".
                                DualAdapterItemSub(
                                    (poiCategory.id * 1000).toString(), 0,
                                    Res.format(R.string.points_X_around, poiCategory.name),
                                    poiCategory.bitmap()
                                ).also { categoryItem ->
                                    categoryItem.kind = DualAdapterItemSub.Kind.NONE
                                    categoryItem.filter =
                                        PoiFilter.ItemFilter(
                                            if (fullyShown) PoiFilter.Type.ONLY_AROUND else PoiFilter.Type.ALL,
                                            poiCategory.id, -1
                                        )
                                    group2.children.add(categoryItem)
                                }
                                val childCategories =
                                    poiCategories!!.childrenOf(poiCategory.id)
                                val size2 = childCategories.size
                                // i4 is raised before each child is built, so child positions
                                // start at 1, after the category entry at 0. Two children get 1
                                // and 2.
                                var i4 = 0
                                while (i4 < size2) {
                                    val poiCategory2 = childCategories[i4]
                                    i4++
                                    DualAdapterItemSub(
                                        poiCategory2.id.toString(), i4,
                                        poiCategory2.name, poiCategory2.bitmap()
                                    ).also { childItem ->
                                        childItem.kind = DualAdapterItemSub.Kind.NONE
                                        // The filter carries both the root category id and the
                                        // child category id.
                                        childItem.filter =
                                            PoiFilter.ItemFilter(
                                                PoiFilter.Type.ALL,
                                                poiCategory.id,
                                                poiCategory2.id
                                            )
                                        group2.children.add(childItem)
                                    }
                                }
                            }
                        }
                    }
                }
                return grouped
            } else {
                // A map is selected but has no database, so no groups are built.
                Logger.DEFAULT.takeIf { it.level.value <= LogLevel.WARN.value }?.let {
                    LogCategory.warn(
                        null,
                        LogFormatter.format(it, null),
                        "generateData(), no valid POI database exists"
                    )
                }
                return grouped
            }
        } else {
            Logger.DEFAULT.takeIf { it.level.value <= LogLevel.WARN.value }?.let {
                LogCategory.warn(
                    null,
                    LogFormatter.format(it, null),
                    "generateData(), no valid POI database exists"
                )
            }
            return grouped
        }
    }

    /**
     * Called from the delayed Runnable posted in generateData.
     */
    private fun refreshAfterLoad(poiDbChooserPanel: PoiDbChooserPanel) {
        poiDbChooserPanel.refreshList(true)
    }

    override fun onViewsShown() {
        super.onViewsShown()
        // The extra is removed so that showing the views again does not repeat the search.
        if (activity.intent.getBooleanExtra("startSearch", false)) {
            activity.intent.removeExtra("startSearch")
            val currentItems = currentItems()
            // Looks only in the first group, which with data is the hidden group holding the
            // ONLY_SEARCH entry. Every child there must have a non-null filter, or the check
            // throws.
            val poiItem = currentItems.firstOrNull()?.children?.firstOrNull {
                (it.filter!! as PoiFilter.ItemFilter).type == PoiFilter.Type.ONLY_SEARCH
            }
            if (poiItem != null) {
                activity.mapHost().showSearchItem(poiItem)
            }
        }
    }

    override fun addBottomButtons(bottomBar: BottomBar) {
        // Sets the illustration and texts shown when the list is empty. The second text includes
        // the download icon.
        bottomBar.setEmpty(
            R.drawable.ill_empty,
            UiText.Resource(R.string.no_data_in_list),
            UiText.Resource(R.string.lopoints_no_data, UiText.Arg.Icon(R.drawable.ic_download))
        )
        // The single download button, id 0, opens map selection.
        bottomBar.addButton(0, R.drawable.ic_download) { view: View? ->
            this.launchMapSelection(view)
        }
    }

    private fun launchMapSelection(view: View?) {
        // The view argument is ignored. Opens the activity for request code 20.
        ActivityOpener.open(activity, RequestCode.of(20))
    }

    override fun isItemEnabled(poiItem: DualAdapterItemSub): Boolean {
        // Every item is reported as disabled, and clicking one does nothing.
        return false
    }

    override fun onItemClick(poiItem: DualAdapterItemSub) {}

    companion object {
        const val MAX_ITEMS = 8
    }
}
