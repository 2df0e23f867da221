/*
 * Shows the files of the cached navigation-tracks folder as a sortable list, newest first, and
 * lets the user start navigation along one, reuse it with the options of the new-track page,
 * delete it, or clear the whole folder. Each refresh goes through updateList, which reads the
 * folder, builds items with loadTrackItems (trimming the folder to 21 files on the way), wires
 * click and menu listeners and sets up the delete FAB. Every track action runs inside a
 * WorkerTaskDialog shown by the host activity, with a TaskCallback doing the loading and the
 * navigation start.
 */
package com.dradenia.locus.features.guidance.gui.navigateTo

import o.show
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import java.io.IOException
import o.AppActions
import o.ThemeColors as AppColors
import o.AppContext
import o.AppInfo
import o.CachedNavigationTrack
import app.DialogBuilder
import o.FabHelper
import o.FilePaths
import o.FileUtils
import o.Formatters
import o.GuidanceActions
import o.LoadingSwitcher
import o.MenuAdapter
import o.MenuListBuilder
import o.NavigationStarter
import o.SpinnerItem
import o.TaskCallback
import o.TaskRunner
import o.ThemeColors
import o.ErrorLogger as ToastUtils
import common.NavigationRequest as TrackOptions
import o.ResourceUtils
import o.formatDate
import o.isEnd
import o.isStart
import o.setLastUse
import app.Logger4

/**
 * Old fragment with list of cached navigation tracks.
 */
class NavigateToOldFragment : FragmentEx() {

    // linked activity
    private lateinit var act: NavigateTo

    // switcher
    private lateinit var loadingSwitcher: LoadingSwitcher

    // inner view
    private lateinit var innerView: FrameLayout

    /**
     * The host must be a NavigateTo activity; any other host makes this cast throw, and act is
     * used for every dialog and menu later.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        act = context as NavigateTo
    }

    /**
     * The switcher and innerView must be assigned before updateList runs, because it reads both.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // inflate basic view
        val mainView = inflater.inflate(
                R.layout.view_loading_switcher_rv_fab, container, false)

        // create loading switcher
        loadingSwitcher = LoadingSwitcher(
                mainView, R.id.frame_layout_container)

        // create inner view
        innerView = mainView.findViewById(R.id.frame_layout_container)

        // update list
        updateList()

        return mainView
    }

    /**************************************************/
    // INNER FUNCTIONS
    /**************************************************/

    /**
     * Refresh content of current list view.
     */
    private fun updateList() {
        // check if folder with files exists
        val folder = FilePaths.getFolder(FilePaths.Folder.NAV_TRACKS)
        // A missing folder is treated like an empty one, so both end in the empty-state panel.
        val files = if (folder != null) FileUtils.listFiles(folder, ".lb") else arrayOf<File>()
        if (files.isEmpty()) {
            // no files available
            loadingSwitcher.showEmpty(
                    R.drawable.var_panel_info_empty_02,
                    ResourceUtils.getS(R.string.nothing_here_yet),
                    ResourceUtils.getS(R.string.no_recently_used_tracks))
            // Returning here skips building the list and the FAB setup, so the empty panel stays
            // visible.
            return
        }

        // create list of menus
        val listData = loadTrackItems()

        // build menu
        MenuListBuilder(act) {
            build(listData, isSortable = true)
            clear()
            setLinearLayout()
            setHasFixedSize(true)

            // set item click listener
            itemClickListener = object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, pos: Int) {
                    // A plain tap goes straight to the NavigationTask path, without the options of
                    // the new-track page.
                    startNavigation(item.value as CachedNavigationTrack)
                }
            }
            itemMenuListener = object : MenuAdapter.ItemMenuListener {
                override fun onItemLongClick(item: SpinnerItem): Boolean {
                    // Returning false leaves long presses unhandled here; the per-item actions
                    // come only through the item menu.
                    return false
                }

                override fun onItemMenu(item: SpinnerItem, anchorView: View) {
                    showTrackMenu(anchorView, item.value as CachedNavigationTrack)
                }
            }
        }.attachTo(innerView, R.id.recycler_view)

        (innerView.findViewById<FloatingActionButton>(R.id.fab)).apply {
            setSize(FloatingActionButton.SIZE_MINI)
            ThemeColors.applyIconTint(this, AppColors.getIconColor())
            ThemeColors.applyBackground(this, AppColors.getAccentColor())
            setImageResource(R.drawable.ic_delete)
            // The FAB asks for confirmation, then wipes the folder and rebuilds, which lands in
            // the empty-state branch.
            setOnClickListener {
                DialogBuilder(act, DialogBuilder.DialogType.QUESTION)
                        .setTitle((ResourceUtils.getS(R.string.clear_data) + "?"))
                        .setPositiveAction { _, _, _ ->
                            clearAllTracks()
                            updateList()
                            true
                        }
                        .show()
            }

            FabHelper.hideOnScroll(this)
        }

        // switch to content
        loadingSwitcher.showContent()
    }

    /**
     * Load all items representing navigation tracks.
     */
    private fun loadTrackItems(): MutableList<SpinnerItem> {
        // Called only from updateList after it has found files, so the folder is known to be
        // non-null for the !! below.
        val listItems = mutableListOf<SpinnerItem>()
        FileUtils.listFiles(FilePaths.getFolder(FilePaths.Folder.NAV_TRACKS)!!, ".lb")
                .forEachIndexed { index, iFile ->
                    val cachedTrack = CachedNavigationTrack(iFile, false)

                    // format simple description
                    val text = StringBuilder()
                            .append(cachedTrack.time.formatDate())
                            .append(" | ")
                            .append(Formatters.instance.getFormatter().formatTrackLength(
                                    cachedTrack.length, true))

                    // The index is the file's position in the folder listing, taken before the
                    // sort, so item ids do not follow the shown order.
                    listItems.add(SpinnerItem(index) {
                        description = text
                        icon = R.drawable.ic_directions
                        title = cachedTrack.name
                        value = cachedTrack
                    })
                }

        // sort list of files from the newest
        listItems.sortWith(Comparator { o1, o2 ->
            val track1 = o1.value as CachedNavigationTrack
            val track2 = o2.value as CachedNavigationTrack
            // Descending by time: tracks with times 100 and 200 sort as 200 then 100; equal times
            // keep the comparator at 0.
            if (track1.time < track2.time) {
                return@Comparator 1
            }
            if (track1.time > track2.time) {
                return@Comparator -1
            }
            0
        })

        // limit number of stored files
        val limit = 21
        // Everything past the first 21 sorted items is deleted from disk as well as from the list;
        // with 25 files, items 24 down to 21 are removed and the 21 newest remain. Walking
        // backwards keeps the remaining indices valid during removeAt.
        for (i in listItems.size - 1 downTo limit) {
            val file = (listItems[i].value as CachedNavigationTrack?)!!.file
            FileUtils.deleteFile(file)
            listItems.removeAt(i)
        }

        return listItems
    }

    /**
     * Delete all cached track files.
     */
    private fun clearAllTracks() {
        // A failure to clear is only logged, and the caller still rebuilds the list from whatever
        // is left.
        try {
            FileUtils.clearDirectory(
                    FilePaths.getFolder(FilePaths.Folder.NAV_TRACKS), false)
        } catch (e: IOException) {
            Logger4.e(e, "clearAllTracks()")
        }
    }

    /**
     * Start navigation tasks over chosen track.
     */
    private fun startNavigation(cTrack: CachedNavigationTrack) {
        // The same dialog tag is used by importCachedTrack, so both paths show under one tag.
        val dialog = WorkerTaskDialog()
        dialog.setTask(NavigationTask(cTrack))
        act.showDialog(dialog, "DIALOG_TAG_NAVIGATE_TO_CACHED_TRACK")
    }

    /**
     * Start navigation along the track with options set in new track fragment.
     */
    private fun importCachedTrack(cachedTrack: CachedNavigationTrack?) {
        // Unlike startNavigation, this builds a new navigation request from the track's points
        // plus the guide mode, store flag and name set on the new-track page.
        val dialog = WorkerTaskDialog()
        dialog.setTask(object : TaskCallback {
            // Set only once GuidanceActions.startNavigation has been called, so onCancel undoes
            // the progress state only when navigation was actually started.
            private var toFinish = false

            override fun onExecute(task: TaskRunner) {
                // load track and create builder (the list's item was read without its points)
                val cTrack = CachedNavigationTrack(cachedTrack!!.file, true)
                // A track without points cannot give a first or last point, so it is rejected with
                // a toast before points[0] is read.
                if (cTrack.track == null ||
                        cTrack.track.pointCount() == 0) {
                    ToastUtils.show(R.string.invalid_value, ToastUtils.Duration.LONG)
                    return
                }

                // Records the use on the file itself; this does not reorder the list, which sorts
                // by the track's own time.
                cachedTrack.file.setLastUse(System.currentTimeMillis())

                // prepare track data
                val act = this@NavigateToOldFragment.activity as NavigateTo?
                val frag = (act!!.viewPager.adapter as NavigateTo.PagesAdapter)
                        .findFragmentById(0L) as NavigateTo.NavigateToNewTrack
                // Page id 0L is expected to be the new-track fragment; its current settings are
                // copied into the request.
                val options = TrackOptions(0)
                NavigateTo.applyGuideMode(frag.guideMode, options)
                options.storePermanently = frag.storePermanentlyCheck.isChecked
                options.name = frag.name
                // The first track point becomes the first request point, named after the track's
                // first waypoint or left unnamed when there are none.
                options.addPoint(
                        10103,
                        if (cTrack.track.waypoints.size > 0) cTrack.track.waypoints[0].name else "",
                        cTrack.track.points[0],
                        false)

                // add points that should be added to the end or start of the
                // navigation
                var addEnd = false
                val wpts = cTrack.track.waypoints
                // Start-flagged waypoints are all added in order; the first end-flagged waypoint
                // is added and stops the scan. For waypoints S(start), A, E(end), F(start), only S
                // and E are added.
                for (wpt in wpts) {
                    if (wpt.isStart) {
                        options.addPoint(
                                10107,
                                wpt.name,
                                wpt.location,
                                false)
                        continue
                    }
                    if (wpt.isEnd) {
                        addEnd = true
                        options.addPoint(
                                10107,
                                wpt.name,
                                wpt.location,
                                false)
                        break
                    }
                }

                // if no end was added, use last point of track as destination
                if (!addEnd) {
                    // With no end waypoint, the last track point closes the request, using the
                    // same point code as the first point.
                    val lastPoint = cTrack.track.points[cTrack.track.pointCount() - 1]
                    options.addPoint(
                            10103,
                            "",
                            lastPoint,
                            false)
                }

                // call navigation
                GuidanceActions.startNavigation(
                        AppContext.activity(),
                        options)
                toFinish = true
            }

            override fun onCancel() {
                // Before navigation is started, cancelling leaves progress and loading untouched.
                if (toFinish) {
                    AppContext.stopProgress()
                    AppActions.startLoading()
                }
            }
        })
        act.showDialog(dialog, "DIALOG_TAG_NAVIGATE_TO_CACHED_TRACK")
    }

    /**
     * Show track menu for one element.
     */
    private fun showTrackMenu(anchorView: View, item: CachedNavigationTrack) {
        // construct basic menu
        val pMenu = PopupMenuEx(act, anchorView)
        // These ids are matched in the filter below; the filter returns true for every id,
        // including any not listed.
        pMenu.addItem(0L, R.string.navigate, R.drawable.ic_directions)
        pMenu.addItem(1L, R.string.edit, R.drawable.ic_edit)
        pMenu.addItem(2L, R.string.remove, R.drawable.ic_delete)
        pMenu.setFilter { menuItem ->
            when (menuItem.id) {
                0L -> startNavigation(item)
                1L -> importCachedTrack(item)
                2L -> {
                    // get dialog callback
                    val dialogCallback = object : DialogBuilder.OnClickListener {
                        override fun onClick(dialog: DialogBuilder, view: View, which: Int): Boolean {
                            // The file is deleted only after the REMOVE dialog is confirmed, then
                            // the list is rebuilt, which may end in the empty state.
                            FileUtils.deleteFile(item.file)
                            updateList()
                            return true
                        }
                    }

                    // build remove dialog
                    DialogBuilder(requireActivity(), DialogBuilder.DialogType.REMOVE)
                            .setMessage(item.name)
                            .setPositiveButton(dialogCallback)
                            .show()
                }
            }
            true
        }

        // show popup menu
        pMenu.show()
    }

    /**************************************************/
    // INNER CLASS
    /**************************************************/

    /**
     * Task that starts navigation along a previously cached track.
     */
    class NavigationTask (
        private val cachedTrack: CachedNavigationTrack

    ) : TaskCallback {
        /**
         * Progress is stopped first, then the full track is read; a track that fails to load shows
         * a toast and nothing starts.
         */
        override fun onExecute(task: TaskRunner) {
            AppContext.stopProgress()

            // prepare cached track
            val cTrack = CachedNavigationTrack(cachedTrack.file, true)
            if (cTrack.track == null) {
                ToastUtils.show(R.string.invalid_value, ToastUtils.Duration.LONG)
                return
            }
            cachedTrack.file.setLastUse(System.currentTimeMillis())

            // navigate into new track
            val params = NavigationStarter.Params(cTrack.track, cTrack.track.routeTypeId())
            // The route starts from the current location and uses the track's own route type,
            // without showing a navigation-type choice.
            params.useCurrentLocation = true
            params.showNavType = false
            NavigationStarter.start(params)
        }

        /**
         * Cancelling always stops progress and starts loading, unlike the import task, which does
         * so only after navigation was started.
         */
        override fun onCancel() {
            AppContext.stopProgress()
            AppActions.startLoading()
        }
    }
}
