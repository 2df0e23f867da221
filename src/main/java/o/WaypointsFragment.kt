/*
 * Shows the waypoints of the catalog held by the hosting TrackActivity as a list, with a floating
 * action menu for adding, copying or moving a point in and a per-item menu for editing or
 * deleting. updateList is the single rebuild path: it reads the catalog pages and either shows an
 * empty state or attaches a fresh ItemList, and it runs on resume, on refresh and after every add
 * or delete. Picker results for copy and move come back through onActivityResult (codes 12012 and
 * 12013), while editor results arrive as EventBus WaypointEvents (codes 12421 and 12422), which is
 * why the fragment registers in onCreate and unregisters in onDestroy. Both result paths end in
 * addRecord, which writes to the catalog and rebuilds the list.
 */
package o

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.ThreadMode
import app.Logger4
// the point ID of a point screen's result, as PointEditor writes it
import o.PointEditor as IntentHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * List of all waypoints in the current track.
 */
class WaypointsFragment : TrackActivity.BaseFragment() {

    // CURRENT STATE
    private lateinit var statePanel: StatePanel
    private lateinit var container: FrameLayout

    override fun getLayoutId(): Int {
        return getContentLayoutId()
    }

    fun getContentLayoutId(): Int {
        return R.layout.view_loading_switcher_rv_fab
    }

    override fun onRefresh() {
        refresh()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views are looked up from rootView here, so statePanel and container exist only after
        // this call; updateList in onResume relies on that order.
        setupViews(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy; without registration the editor results handled in
        // onEvent are never delivered.
        EventBus.getDefault().register(this)
    }

    fun setupViews(savedInstanceState: Bundle?) {
        // statePanel
        statePanel = StatePanel(rootView, R.id.frame_layout_container)
        container = rootView.findViewById(R.id.frame_layout_container)

        // floating action button
        val fab = container.findViewById<View>(R.id.fab)
        // The FAB menu is set up with the same three actions as the empty-state menu, then kept
        // collapsed until the user opens it.
        fab.show()
        // fabMenu
        val fabMenu = container.findViewById<FabMenu>(R.id.fam)
        setupFabMenu(fabMenu)
        fabMenu.hide()
    }

    override fun refresh() {
        updateList()
    }

    override fun onResume() {
        super.onResume()
        updateList()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Read again on every call, so a catalog that turns read-only is picked up at the next list
     * rebuild or menu setup.
     */
    val isEditEnabled: Boolean
        get() = !trackActivity.getCatalog().isReadOnly

    /**
     * Rebuilds the whole list from scratch on every call; no incremental update is done, so the
     * adapter always matches the current catalog pages.
     */
    private fun updateList() {
        // get waypoints of current track
        val pages = trackActivity.getCatalog().getPages()

        // check if catalog contains items
        if (pages.isEmpty()) {
            // Empty state: illustration, title and a hint that embeds the add icon, telling the
            // user where to tap.
            statePanel.show(R.drawable.ill_empty, EmptyText.Text(R.string.nothing_here_yet),
                EmptyText.Text(R.string.tap_X_to_add_waypoints,
                    EmptyText.Action.Icon(R.drawable.ic_add)))
            // The empty-state panel gets the same add/copy/move actions as the FAB menu, so a
            // track with no waypoints can still gain one.
            setupFabMenu(statePanel.menu)
            statePanel.menu.setEnabled(isEditEnabled)
            return
        }

        // list of all items
        val items = ArrayList<ListItem>()
        // One ListItem per page, in page order; the click handler below depends on this one-to-one
        // order to map a position back to pages[i].
        for (a in pages) {
            // add name
            val e: ListItem = ListItem(a.name)
            // The record ID is kept as the tag; the description becomes the subtitle only when
            // present, and a null description yields an empty subtitle.
            e.tag = a.id
            e.setIconRes(ProfileIcons.forRecord(a))

            // check description
            if (RecordInfo.hasDescription(a)) {
                val d = Descriptions.of(a)
                e.subtitle = d ?: ""
            }

            // add record
            e.setRecord(a)
            items.add(e)
        }

        // prepare list itself
        val i = ItemList(trackActivity) {
            it.create(items, 2, true)
            it.show()
            it.reload()

            // add listener
            it.isSelectable = true
            it.setOnItemClickListener(object : ItemAdapter.OnItemClickListener {
                override fun onItemClick(adapter: ItemAdapter, e: ListItem, i: Int) {
                    // pages is the list captured by this updateList call, so position i matches
                    // the item built at the same index.
                    val a = pages[i]
                    AppContext.editor.show(trackActivity, a)
                }
            })
            it.setOnItemLongClickListener(object : ItemAdapter.OnItemLongClickListener {
                override fun onItemMenu(e: ListItem, view: View) {
                    val a = e.record!! as ProfileRecord
                    val itemMenu = ItemMenu(trackActivity, view)
                    // The item IDs 1315 and 1330 are matched by the when below; only delete is
                    // disabled for a read-only catalog, edit stays available.
                    itemMenu.addItem(1315L, R.string.edit, R.drawable.ic_edit)
                    itemMenu.addItem(1330L, R.string.delete, R.drawable.ic_delete)
                        .setEnabled(isEditEnabled)
                    itemMenu.setOnSelectListener { item ->
                        when (item.itemId.toInt()) {
                            // The 12422 request code is what onEvent later matches to refresh the
                            // list after the edit.
                            1315 -> {
                                // edit item
                                AppContext.editor.startEdit(
                                    trackActivity, a,
                                    12422,
                                    "edit"
                                )
                            }
                            1330 -> {
                                // delete item
                                RecordEditor.delete(Composite.get(), a) { _: View ->
                                    updateList()
                                }
                            }
                        }
                        // Every selection, known or not, is reported as handled.
                        true
                    }
                    itemMenu.show()
                }

                override fun onItemLongClick(e: ListItem): Boolean {
                    return true
                }
            })
        }
        // attach list, add listener
        i.attachTo(container, R.id.recycler_view)

        // set state that waypoints exist
        statePanel.setLoading()
    }

    /**
     * Shared by the FAB menu and the empty-state menu: it clears old items first, so calling it
     * again does not duplicate entries.
     */
    private fun setupFabMenu(write: FabMenu) {
        write.hide()
        write.setEnabled(isEditEnabled)

        // attach items
        write.clear()
        write.setMainImage(R.drawable.ic_add)
        // Item IDs 0, 1 and 2 are the values matched by the when in the click listener.
        write.addItem(0, ResourceUtils.get(R.string.add_new), R.drawable.ic_add)
        write.addItem(1, ResourceUtils.get(R.string.create_copy), R.drawable.ic_copy)
        write.addItem(2, ResourceUtils.get(R.string.move_to), R.drawable.ic_move)

        // attach callback for FAB
        write.setOnClickListener { attribute, i ->
            when(i) {
                // blank item
                0 -> {
                    // prepare new point
                    val a = ProfileRecord(ResourceUtils.get(R.string.point), AppContext.instance.location)
                    val b: RecordBase = a
                    CoursePointUtils.setDefaults(b, HardwareButtonPrefs.pointType.value)
                    CoursePointUtils.setType(b, 52.toByte())

                    // attach current catalog
                    a.catalog = trackActivity.getCatalog()

                    // launch edit
                    val e = EditRequest(a)
                    e.isNew = true
                    // 12421 is matched in onEvent, which adds the finished point to the catalog.
                    AppContext.editor.startNew(
                        trackActivity, e, 12421,
                        "edit"
                    )
                }

                // add copy
                1 -> Launcher.startForResult(trackActivity, this@WaypointsFragment,
                    12012)

                // add move-to
                2 -> Launcher.startForResult(trackActivity, this@WaypointsFragment,
                    12013)
            }
            // Runs after any item, so the menu always collapses once a choice is made.
            write.setExpanded(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // debugging
        val logger = LogCategory.default
        // Logs only when the default category's minimum priority lets WARN through; the same guard
        // pattern is used for DEBUG and ERROR below.
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logger, null),
                "onActivityResult($requestCode, $resultCode, $data)")
        }

        // check type of request
        when (requestCode) {
            12012 -> {
                // copy selected point
                if (resultCode == Activity.RESULT_OK) {
                    // get selected point
                    val id = data!!.getLongExtra("id", -1L).takeIf { it != -1L }
                    if (id != null) {
                        // get original point
                        val record = RecordStore.get(
                            DatabaseProvider.getDatabase(), id
                        ) as ProfileRecord?

                        // add waypoint
                        if (record != null) {
                            addRecord(record)
                        }
                    }
                }
            }
            // Move: unlike copy, a null Intent is mapped to -1 instead of failing, but a missing
            // stored record makes the !! throw.
            12013 -> {
                // move selected point
                if (resultCode == Activity.RESULT_OK) {
                    val id = data?.getLongExtra("id", -1L) ?: -1L
                    if (id != -1L) {
                        // get original point
                        val a = RecordStore.get(DatabaseProvider.getDatabase(), id)!! as ProfileRecord
                        // The point is opened in the record editor before being added to this
                        // track's catalog.
                        RecordEditor.open(
                            trackActivity, a,
                            false, null
                        )

                        // add record
                        addRecord(a)
                    }
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so updateList can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Events.WaypointEvent) {
        // check type, and try to resolve ID (if there is any at all)
        if (event.requestCode == 12421) {
            // Editor result for a new point: first tries the serialized "wpt" bytes; any failure,
            // including a missing extra from the !!, is logged and falls through to the ID lookup
            // below.
            event.consume { intent ->
                try {
                    val a = ProfileRecord()
                    val data = intent.getByteArrayExtra("wpt")!!
                    a.fromBytes(data)
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null),
                            "onEvent(), adding new waypoint, old method")
                    }
                    addRecord(a)
                    // Returning here skips the ID path, so a point decoded from bytes is never
                    // added twice.
                    return@consume
                } catch (e: Exception) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(e, LogFormatter.format(logger, null), "onEventBusEvent($event)")
                    }
                }

                // resolve unique ID
                val uid = IntentHelper.getUid(intent) ?: return@consume

                // get original point, add it
                val a = RecordFinder.find(uid) ?: return@consume
                // Reached only when the byte path failed and both the ID and the stored record
                // were found; a missing one ends the handler silently.
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null),
                        "onEvent(), adding new waypoint over LM4")
                }
                addRecord(a)
            }
        } else if (event.requestCode == 12422) {
            // Edit result: the list is rebuilt only when the edited point's ID is still in this
            // track's catalog; otherwise only a warning is logged.
            event.consume { intent ->
                // resolve unique ID
                val uid = IntentHelper.getUid(intent)
                if (uid != null) {
                    val c: TrackRecord = trackActivity.getCatalog()
                    if (CatalogUtils.contains(c, uid)) {
                        // when waypoint is found, update list and return
                        updateList()
                        return@consume
                    }
                }

                // waypoint is not found
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "onEvent($event), " +
                            "unable to find waypoint in the track")
                }
            }
        }
    }

    /**
     * Common end point for copy, move and new: the record is added to the current catalog, then
     * the list is rebuilt so the new entry shows up.
     */
    private fun addRecord(record: ProfileRecord) {
        // add record to catalog
        val c: TrackRecord = trackActivity.getCatalog()
        CatalogUtils.add(c, record)

        // update list
        updateList()
    }
}
