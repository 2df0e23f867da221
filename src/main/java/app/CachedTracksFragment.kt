/*
 * Shows the cached ".lb" track files from the navigation-tracks folder as a list, newest first, or
 * an empty-state message when there are none. setupContent builds the list and the delete-all
 * button, and it runs again after every deletion to refresh the screen. While loading, loadTracks
 * deletes the files of all but the newest entries. Tapping an entry opens a popup to navigate,
 * edit or remove the track. Navigating and editing run inside a DialogGroup: prepare does the
 * work, and onFinish resets MainActivity and calls LaunchHelper.launch().
 */
package app
import o.setVisible
import o.show
import o.HostActivity
import o.ResourceUtils

import o.UiText

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.IOException
import o.LogCategory
import o.LogFormatter
import o.LogLevel

class CachedTracksFragment : BaseFragment() {

    // base components
    private lateinit var hostActivity: HostActivity
    private lateinit var emptyStateView: EmptyStateView
    private lateinit var recyclerContainer: FrameLayout

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // The host must be a HostActivity; any other host makes this cast throw
        // ClassCastException.
        hostActivity = activity as HostActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // prepare basic layout
        val rootView = inflater.inflate(
            R.layout.view_loading_switcher_rv_fab, container, false)

        // initialize components
        emptyStateView = EmptyStateView(rootView, R.id.frame_layout_container)
        // The same container id hosts both the empty-state view and the recycler list.
        recyclerContainer = rootView.findViewById(R.id.frame_layout_container)

        setupContent()

        return rootView
    }

    /**
     * Rebuilds the whole screen from the files on disk, so the deletion paths call it again
     * instead of editing the list in place.
     */
    private fun setupContent() {
        val navFolder = AppFolders.getFolder(AppFolders.Folder.NAV_TRACKS)
        val list = FileUtils2.listFiles(navFolder, ".lb")
        // With no files, only the empty state is shown and the method returns before the list or
        // FAB is set up.
        if (list.isEmpty()) {
            emptyStateView.show(
                R.drawable.ill_empty,
                UiText.Resource(R.string.nothing_here_yet),
                UiText.Resource(R.string.no_recently_used_tracks)
            )
            return
        }

        // The folder is listed a second time here, and loading may delete surplus files.
        val listTracks = loadTracks()

        // create list
        val listBuilder = ListViewBuilder(hostActivity) { rv ->
            rv.setItems(listTracks, refresh = true)
            rv.useLinearLayout()
            rv.addDividers()
            rv.setFastScroll(true)
            // The item action button skips the popup and starts navigation straight away; the
            // button index is ignored.
            rv.setOnItemAction(object : ActionPort.OnItemAction {
                override fun onAction(action: ActionPort, entry: ListEntry, button: Int) {
                    // loadTracks stores a TrackFile in every entry's uiTag, so this cast holds for
                    // these entries.
                    val trackFile = entry.uiTag!! as TrackFile
                    navigateTo(trackFile)
                }
            })
            rv.setOnItemClickListener(object : ActionPort.OnItemClick {
                override fun onClick(item: ListEntry, view: View) {
                    val trackFile = item.uiTag!! as TrackFile
                    showActions(view, trackFile)
                }
                // Returning false leaves long presses unconsumed.
                override fun onLongClick(item: ListEntry): Boolean {
                    return false
                }
            })
        }
        listBuilder.showIn(recyclerContainer, R.id.recycler_view)

        // prepare FAB
        val fab = recyclerContainer.findViewById(R.id.fab) as FloatingActionButton
        fab.size = FloatingActionButton.SIZE_MINI
        TintUtils.applyIcon(fab, IconPalette.primary())
        TintUtils.applyTint(fab, IconPalette.accent())
        fab.setImageResource(R.drawable.ic_delete)
        // After the user confirms, the whole folder is cleared and setupContent runs again, which
        // then finds no files and shows the empty state.
        fab.setOnClickListener {
            // ask before removing all cached tracks
            DialogBuilder(hostActivity, DialogBuilder.DialogType.QUESTION)
                .setMessage("${ResourceUtils.getString(R.string.clear_data)}?")
                .setPositiveAction { _, _, _ ->
                    clearAllTracks()
                    setupContent()
                    true
                }
                .show()
        }
        fab.applyBottomInset()

        emptyStateView.setVisible()
    }

    private fun loadTracks(): MutableList<ListEntry> {
        val result = mutableListOf<ListEntry>()

        val navFolder = AppFolders.getFolder(AppFolders.Folder.NAV_TRACKS)
        val array = FileUtils2.listFiles(navFolder, ".lb")
        for (i in array.indices) {
            val fileTrack = array[i]
            // Unlike navigateTo and editTrack, which pass true to load the complete track, entries
            // here are built with false.
            val trackFile = TrackFile(fileTrack, false)
            val desc = StringBuilder()
                .append(DisplayFormatter.formatDateTime(trackFile.lastModified()))
                .append(" | ")
                .append(DisplayFormatter.sizeFormatter.formatSize(trackFile.size(), true))

            // The id is the file's position in the folder listing before sorting, so ids do not
            // follow the display order.
            result.add(ListEntry(i.toLong()) { itemSetup ->
                itemSetup.title = desc
                itemSetup.icon = R.drawable.ic_type_my_tracks
                itemSetup.subtitle = trackFile.name()
                itemSetup.uiTag = trackFile
            })
        }

        // sort items by modification date, newest first
        result.sortWith(Comparator { i1, i2 ->
            val t1 = i1.uiTag!! as TrackFile
            val t2 = i2.uiTag!! as TrackFile
            // Comparing t2 to t1 reverses the natural order, so the most recently modified files
            // come first.
            t2.lastModified().compareTo(t1.lastModified())
        })

        // delete files for old items
        var i = result.size - 1
        // The loop stops at index 21, so indices 0 to 20 survive and at most 21 entries remain.
        // For example, 25 files delete indices 24, 23, 22 and 21 from disk and from the list.
        // Working from the end means removeAt never shifts an index the loop has yet to visit.
        while (i > 20) {
            val item = result[i]
            val trackFile = item.uiTag as TrackFile?
            FileUtils2.deleteFile(trackFile!!.file)
            result.removeAt(i)
            i--
        }

        return result
    }

    private fun showActions(view: View, trackFile: TrackFile) {
        val popup = ActionPopup(hostActivity, view).apply {
            // These item ids, 0 to 2, are the values that the when block below matches.
            addItem(0L, R.string.navigate, R.drawable.ic_directions)
            addItem(1L, R.string.edit, R.drawable.ic_edit)
            addItem(2L, R.string.remove, R.drawable.ic_delete)

            setOnItemSelected { item ->
                when (item.index.toInt()) {
                    0 -> navigateTo(trackFile)
                    1 -> editTrack(trackFile)
                    2 -> {
                        DialogBuilder(requireActivity(), DialogBuilder.DialogType.REMOVE)
                            .setTitle(trackFile.name())
                            .setPositiveAction { _, _, _ ->
                                FileUtils2.deleteFile(trackFile.file)
                                // Refreshes the list after the single file has been deleted.
                                setupContent()
                                true
                            }
                            .show()
                    }
                }
                // Returns true for every selection, including unmatched ids.
                true
            }
        }

        // show prepared popup
        popup.show()
    }

    private fun clearAllTracks() {
        try {
            val navFolder = AppFolders.getFolder(AppFolders.Folder.NAV_TRACKS)
            // An IOException is only logged, so a failed clear still lets the dialog callback
            // refresh the list.
            FileUtils2.deleteFile(navFolder, false)
        } catch (e: IOException) {
            val logSettings = LogCategory.default
            // The error is logged only when the default category's minimum priority is at or below
            // ERROR.
            if (logSettings.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logSettings, null), "clearAllTracks()")
            }
        }
    }

    // START AN ACTION

    private fun navigateTo(trackFile: TrackFile) {
        val group = DialogGroup().apply {
            setContent(object : ContentCallback() {
                override fun prepare(groupHolder: GroupHolder) {
                    // Resets MainActivity before navigation starts; onFinish resets it again
                    // afterwards.
                    MainActivity.reset()

                    // load complete track
                    val trackForNav = TrackFile(trackFile.file, true)

                    // update timestamp date for last used
                    AppPaths.updateLastUsed(trackFile.file, System.currentTimeMillis())

                    // start navigation along the track
                    val params = TrackNavigation.Params(
                        trackForNav.track,
                        CoursePointUtils.type(trackForNav.track)
                    )
                    // Navigation starts at once and runs in forward direction along the track.
                    params.setStartImmediately(true)
                    params.setReverse(false)
                    TrackNavigation.start(params)
                }

                override fun onFinish() {
                    MainActivity.reset()
                    LaunchHelper.launch()
                }
            })
        }
        // Work happens when the dialog group runs prepare, not when this method returns.
        hostActivity.showDialog(group, "DIALOG_TAG_NAVIGATE_TO_CACHED_TRACK")
    }

    private fun editTrack(trackFile: TrackFile?) {
        DialogGroup().apply {
            setContent(object : ContentCallback() {
                private var isAction: Boolean = false

                override fun prepare(groupHolder: GroupHolder) {
                    // The guard checks the track already held by the passed TrackFile. It comes
                    // before the reads of points[0] and points[pointCount - 1] on the reloaded
                    // track. If it fails, only a toast is shown and isAction stays false.
                    if (trackFile?.track != null && trackFile.track.pointCount != 0) {
                        // load complete track
                        val trackForEdit = TrackFile(trackFile.file, true)

                        // update timestamp date for last used
                        AppPaths.updateLastUsed(trackFile.file, System.currentTimeMillis())

                        // get map fragment
                        val mapFragment = ((this@CachedTracksFragment.activity as HostActivity?)!!
                            .mapHolder.adapter()!! as HostActivity.MapHolder)
                            .getFragment(0L)!! as HostActivity.MapFragment

                        // prepare converter
                        val converter = Converter(0)
                        HostActivity.attach(mapFragment.mapContainer, converter)
                        // The converter copies the map fragment's toggle state and icon.
                        converter.isChecked = mapFragment.toggleButton.isChecked
                        converter.setIcon(mapFragment.nextPraise)

                        // add start point
                        converter.addItem(
                            10103,
                            if (trackForEdit.track.trackItems.size > 0) trackForEdit.track.trackItems[0].name else "",
                            trackForEdit.track.points[0], false
                        )

                        // add via points, stop at the first accepted one
                        var hasPoint = false
                        // Visible items are added and the loop continues. The first item that is
                        // not visible but passes TrackFilter is added and ends the loop. For
                        // example, with items A (visible), B (not visible, accepted) and C
                        // (visible), only A and B are added, and C and the end point are skipped.
                        for (i in 0 until trackForEdit.track.trackItems.size) {
                            val ti = trackForEdit.track.trackItems[i]
                            if (ItemChecker.isVisible(ti)) {
                                converter.addItem(
                                    10107, ti.name, ti.point(),
                                    false
                                )
                            } else if (TrackFilter.accept(ti)) {
                                converter.addItem(
                                    10107, ti.name, ti.point(),
                                    false
                                )
                                hasPoint = true
                                break
                            }
                        }

                        // add end point
                        if (!hasPoint) {
                            converter.addItem(
                                10103, "",
                                trackForEdit.track.points[trackForEdit.track.pointCount - 1],
                                false
                            )
                        }

                        // open planner with converted parameters
                        RoutePlanner.open(AppContext3.currentActivity(), converter)
                        // Marks success so that onFinish resets MainActivity and launches; the
                        // invalid case falls through to the toast.
                        isAction = true
                        return
                    }
                    ToastUtils.show(R.string.invalid_value, ToastUtils.Duration.LONG)
                }

                override fun onFinish() {
                    // When prepare only showed the toast, onFinish does nothing.
                    if (isAction) {
                        MainActivity.reset()
                        LaunchHelper.launch()
                    }
                }
            })
        }.show(hostActivity, "DIALOG_TAG_NAVIGATE_TO_CACHED_TRACK")
    }
}
