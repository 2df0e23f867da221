/*
 * Builds the left-hand list of a dual-screen layout in which the user picks a POI category or
 * subcategory from the point database linked to a map file. onCreate collects the database files,
 * and onTopContentBound adds a spinner for choosing among them; the last chosen path is kept in
 * AppSettings. Picking a different file reloads mapFile and calls refreshItems. buildItemList
 * loads the database for mapFile through DbLoader and turns its root folders and subfolders into
 * groups of FragmentArgs entries. If loading fails, it drops that file from dbFiles, clears
 * mapFile and schedules another refresh.
 */
package com.dradenia.locus.gui.activities.dbPoi

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import com.dradenia.locus.core.R
import com.dradenia.locus.gui.custom.dualScreen.DualScreenLeft
import o.ActivityNavigator
import o.AppSettings
import com.dradenia.android.library.core.gui.listTools.BaseAdapterSpinner
import o.DbFileInfo
import o.DbLoader
import o.DbManager
import o.FeatureIds
import o.FragmentArgs
import o.IconLoader
import o.LoadingSwitcher
import o.MapDbFile
import o.PoiDatabase
import o.PoiItem
import app.Logger4
import o.ResourceUtils
import o.isSeparator

/**
 * Fragment for choosing point database POI category and subcategory.
 */
class DbPoiChooser : DualScreenLeft() {

    /**
     * Reference to instance of map database that should be shown.
     */
    private var mapFile: MapDbFile? = null

    /**
     * Reference to instance of database to allow quick access.
     */
    @JvmField
    var poiDb: PoiDatabase? = null

    /**
     * List of available DB files.
     */
    private var dbFiles: MutableList<DbFileInfo> = mutableListOf()


    /**
     * Fills dbFiles before any top content is bound; buildItemList later removes entries from this
     * same list when a database cannot be loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // get all available databases to show
        dbFiles = DbManager.getDbFiles(false, true).toMutableList()
    }

    /**
     * The spinner is added only when at least one database file exists; otherwise the top
     * container stays empty and only a debug line is logged.
     */
    override fun onTopContentBound(llTopContainer: LinearLayout) {
        if (dbFiles.isEmpty()) {
            Logger4.d("getTopContent(), no DB files")

        } else {
            // container for top part
            addMapSpinner(llTopContainer)
        }
    }

    /**
     * Add map selector spinner.
     */
    private fun addMapSpinner(llTopContainer: LinearLayout): View {
        // get path of last loaded map file
        val settings = AppSettings.get()
        // An empty default means no path was stored, so no item matches it and the first
        // non-separator item stays selected.
        val lastMapDbFileKey = settings.getString("KEY_S_DB_POI_CHOOSER_LAST_MAP_PATH", "")

        // get current position in spinner
        val list = DbManager.toSpinnerItems(dbFiles)
        var pos = 0
        // The first non-separator item is loaded while mapFile is still null, and a later item
        // replaces it only if its path equals the stored one. For example, with items [separator,
        // A, B] and B stored, A is loaded at index 1, then B is loaded and pos becomes 2.
        list.forEachIndexed { index, item ->
            if (!item.isSeparator) {
                val file = item.value as DbFileInfo?
                if (mapFile == null || file != null && file.path == lastMapDbFileKey) {
                    mapFile = DbManager.loadMapFile(file!!.path)
                    pos = index
                }
            }
        }

        // add view to layout
        View.inflate(act, R.layout.db_poi_chooser_top, llTopContainer)
        // This relies on the inflated layout putting the spinner as the container's first child,
        // so the container must be empty before inflation.
        val spMapsSelector = llTopContainer.getChildAt(0) as Spinner
        spMapsSelector.adapter = BaseAdapterSpinner(act, list)
        spMapsSelector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                val adapter = parent.adapter as BaseAdapterSpinner
                val spinnerItem = adapter.getItem(position)!!
                val fileInfo = spinnerItem.value as DbFileInfo

                // refresh only if has changed
                if (fileInfo.path == mapFile?.file?.absolutePath) {
                    return
                }

                // update map file
                mapFile = DbManager.loadMapFile(fileInfo.path)
                // Storing the path lets the selection loop pick this file again the next time the
                // spinner is built.
                AppSettings.get().putString("KEY_S_DB_POI_CHOOSER_LAST_MAP_PATH", mapFile!!.file.absolutePath)
                refreshItems(true)
            }
        }
        spMapsSelector.setSelection(pos)

        return spMapsSelector
    }

    override fun onItemRefresh(item: FragmentArgs) {
        // not needed here
    }

    /**
     * No entry in this list is ever locked.
     */
    override fun isItemLocked(itemSub: FragmentArgs): Boolean {
        return false
    }

    override fun buildItemList(): List<PoiItem> {
        // prepare data
        val result = mutableListOf<PoiItem>()

        // check if we can load DB
        val mapFile = this.mapFile
        // With no map file or an invalid one, the list is returned empty and nothing is loaded.
        if (mapFile == null || !mapFile.isValid()) {
            Logger4.w(TAG, "generateData(), no valid POI database exists")
            return result
        }

        // try to load POI database
        DbLoader.get().load(mapFile.dbKey, object : DbLoader.Listener {
            // Answers true whenever the loader asks whether to retry.
            override fun shouldRetry(): Boolean {
                return true
            }

            override fun onLoaded(db: PoiDatabase) {
                poiDb = db
            }

            override fun onFailed() {
                poiDb = null
            }
        }, true)

        // check if we were able to load a database
        val poiDb = this.poiDb
        // The field is read right after the load call returns, so it is null unless onLoaded has
        // already run by this point.
        if (poiDb == null) {
            Logger4.w(TAG, "generateData(), cannot load database for a file:${mapFile.describe()}")

            // remove this file from the list and post new refresh
            for (file in dbFiles) {
                if (file.path == mapFile.file.absolutePath) {
                    dbFiles.remove(file)
                    break
                }
            }
            // With mapFile cleared, the refresh posted 500 ms later reaches the early return above
            // and produces an empty list.
            this.mapFile = null
            handler.postDelayed(object : Runnable {
                override fun run() {
                    refreshItems(true)
                }
            }, 500)

            return result
        }

        // proceed with data building

        // add around part
        PoiItem("-2", -2, ResourceUtils.getS(R.string.points_around), null).apply {
            groupState = PoiItem.GroupState.HIDDEN
            result.add(this)

            FragmentArgs(
                (-100).toString(),
                -100,
                ResourceUtils.getS(R.string.points_around),
                IconLoader.load(R.drawable.ic_points).build()
            ).apply {
                type = FragmentArgs.Type.NONE
                params = DbPoiFragment.DbPoiParams(
                    DbPoiFragment.DbPoiMode.ONLY_AROUND,
                    -1L,
                    -1L
                )
            }.also { this.items.add(it) }

            FragmentArgs(
                (-99).toString(),
                -99,
                ResourceUtils.getS(R.string.search),
                IconLoader.load(R.drawable.ic_search).build()
            ).apply {
                type = FragmentArgs.Type.NONE
                params = DbPoiFragment.DbPoiParams(
                    DbPoiFragment.DbPoiMode.ONLY_SEARCH,
                    -1L,
                    -1L
                )
            }.also { this.items.add(it) }
        }

        // add category header
        val header = PoiItem("-1", -1, ResourceUtils.getS(R.string.folders), null).apply {
            groupState = PoiItem.GroupState.NORMAL
        }
        result.add(header)

        // adding other categories
        poiDb.rootFolders.forEach { category ->
            // add category header
            val catDef = PoiItem(
                category.id.toString(),
                category.id.toInt(),
                category.name,
                category.bitmap
            ).also {
                result.add(it)
            }

            // main category around
            val isAroundOnly = poiDb.isLargeDatabase(category.id, -1L)
            FragmentArgs(
                (category.id * 1000).toString(),
                0,
                ResourceUtils.getStringFormat(R.string.points_X_around, category.name),
                category.bitmap
            ).apply {
                type = FragmentArgs.Type.NONE
                params = DbPoiFragment.DbPoiParams(
                    if (isAroundOnly) DbPoiFragment.DbPoiMode.ONLY_AROUND
                    else DbPoiFragment.DbPoiMode.ALL,
                    category.id,
                    -1L
                )
            }.also {
                catDef.items.add(it)
            }

            // add subcategory
            val subs = poiDb.getSubFolders(category.id)
            // Subcategory positions start at 1, so the third subfolder gets position 3. Each one
            // uses mode ALL with both the category and subfolder ids.
            subs.forEachIndexed() { index, sub ->
                FragmentArgs(
                    sub.id.toString(),
                     1 + index,
                    sub.name,
                    sub.bitmap
                ).apply {
                    type = FragmentArgs.Type.NONE
                    params = DbPoiFragment.DbPoiParams(
                        DbPoiFragment.DbPoiMode.ALL,
                        category.id,
                        sub.id
                    )
                }.also {
                    catDef.items.add(it)
                }
            }
        }

        return result
    }

    override fun onViewsShown() {
        super.onViewsShown()

        // check if we should search for data
        if (act.intent.getBooleanExtra("startSearch", false)) {
            // The extra is removed so the search entry opens only once for this intent.
            act.intent.removeExtra("startSearch")
            // The first item is the hidden group built first in buildItemList; its ONLY_SEARCH
            // child is opened in the detail pane.
            val root = items.firstOrNull() ?: return
            // find the search item
            root.items.firstOrNull {
                (it.params as DbPoiFragment.DbPoiParams).mode == DbPoiFragment.DbPoiMode.ONLY_SEARCH
            }?.let {
                dualScreen.showItemDetail2(it)
            }
        }
    }

    /**
     * Empty state shown when the list has no items; its download action navigates to feature 20.
     */
    override fun onStateViewBound(loadingSwitcher: LoadingSwitcher) {
        loadingSwitcher.showEmpty(
            R.drawable.var_panel_info_empty_01,
            ResourceUtils.getS(R.string.no_data_in_list),
            ResourceUtils.getSwithImage(
                R.string.lopoints_no_data,
                R.drawable.ic_download
            )
        )
        loadingSwitcher.setAction(
            0,
            R.drawable.ic_download,
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ActivityNavigator.instance.navigate(
                        act,
                        FeatureIds.getFeature(20)
                    )
                }
            })
    }

    companion object {

        /**
         * Tag used for the warnings logged in buildItemList.
         */
        private const val TAG = "DbPoiChooser"
    }
}
