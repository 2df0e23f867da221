/*
 * Shows the points of one folder as a list where the user can filter, sort, switch map visibility
 * and run bulk actions on them. A BackgroundTask fills allItems from PointsDatabase, refreshes
 * distances, then builds filteredItems through the active PointFilter and the chosen sort.
 * updateList then swaps in a new PointsAdapter over filteredItems. A contextual action mode keeps
 * the chosen ids in selectedIds, and handleAction reads that set for copy, move, delete, export
 * and tool actions. Copy, move and delete run through doAction inside one database transaction and
 * then reload. Sort type, direction, filter and scroll position are stored per folder id, and
 * EventBus events for this folder trigger reloads.
 */
package o;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dradenia.locus.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import weltatra.android.locus.addon.publiclib.geoData.PointsData;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

/**
 * Lifecycle order matters: onAttachToActivity reads the folder id, createContentView builds the
 * views and reads the stored sort settings, onResumeFragment decides whether to reload, and
 * onDestroyFragment persists filter and sort and unregisters from the bus. Most fields below are
 * shared between the UI thread and the load task's background callback.
 */
public class PointsFolderDetailFragment extends BaseFragment {

    /**
     * Identifier of currently shown points folder.
     */
    long folderId;

    /**
     * True when the hosting PointsScreenActivity picks a point. A row tap then returns that
     * point's id as the activity result, and updateButtons keeps the add, visibility and tools
     * buttons disabled.
     */
    private boolean pickMode;

    /**
     * Child 0 holds the main buttons bar and child 1 the selection bar. startActionMode and
     * finishActionMode switch between them, so the index must match the layout order.
     */
    private ViewSwitcher viewSwitcher;
    private ButtonsBar buttonBar;
    private ImageButton sortButton;

    private ExtendedListView listView;
    private ContentStateHelper stateView;

    /**
     * Non-null exactly while the selection action mode runs; isActionModeActive tests it.
     * setItemSelected writes the count title through it, so it must be set before any selection
     * change or that call fails.
     */
    private ActivityResultRegistry$1 actionMode;

    private PointsDatabase pointManager;
    /**
     * Every point of the folder as last read from the database. The background load replaces it,
     * and doInBackground reuses it instead of reading again when it is non-empty and no fresh read
     * is forced.
     */
    private List<PointItem> allItems;
    /**
     * The subset of allItems that passed the filter, in display order. The adapter, toggleItem,
     * item clicks and selectItems all index into this list, so positions refer to it and not to
     * allItems.
     */
    private List<PointItem> filteredItems;
    /**
     * The most recently started load. A finishing task publishes its result only while it is still
     * this instance, so an older load that ends after a newer one has started is dropped.
     */
    private BackgroundTask loadTask;

    private PointFilter pointFilter;

    /**
     * Set during loading when any point in allItems is a geocache. It enables the geocache sort
     * submenu and geocache tools, and it keeps geocache sorts from being used on folders without
     * geocaches.
     */
    private boolean hasGeocaches;
    /**
     * Point id to scroll to after the next list fill; a negative value means restore the saved
     * scroll position instead. It is reset to -1 after one use.
     */
    private long scrollToId;
    /**
     * Ids chosen in action mode. setItemSelected adds an id only when it is absent, so the list
     * holds no duplicates and its size is the shown count.
     */
    private LongArrayList selectedIds;
    /**
     * Per-folder key under which ListScrollState saves and restores the list position, so each
     * folder keeps its own position.
     */
    private String scrollKey;

    /**
     * Current sort id: 100 to 103 for general sorts and 110 to 115 for geocache-only sorts. The
     * sort menu's reverse entry, id 99, never reaches this field because the listener stores it as
     * the direction.
     */
    private int sortType;
    private boolean sortInverted;

    /**
     * Folder chosen in the copy or move dialog. It is reset to -1 before the dialog opens and read
     * by runAction in the background.
     */
    private long targetFolderId;

    /**
     * Cleared in onDestroyFragment. Load tasks and updateList check it so that a destroyed
     * fragment does not publish results or wire click handlers.
     */
    private boolean visible;
    /**
     * Set by requestReload and consumed by onResumeFragment together with resetScroll and
     * keepSelection, so a reload requested while another screen is on top runs when the user
     * returns.
     */
    private boolean reloadRequested;
    private boolean resetScroll;
    private boolean keepSelection;

    /**
     * Working copies used by the sort menu listener, so it can tell whether the chosen entry
     * really changes type or direction before resorting.
     */
    private int tempSortType;
    private boolean tempSortInverted;

    @Override
    public String getFragmentTag() {
        // Includes the folder id so each folder's detail fragment gets its own tag.
        return "PointsFolderDetail_" + folderId;
    }

    @Override
    public void onAttachToActivity(Activity activity) {
        super.onAttachToActivity(activity);
        folderId = getArgs().getLong("folderId");
        scrollKey = "KEY_BASE_SCROLL_POINTS_FOLDER_" + folderId + "_";
        // Read once at attach time; the pick mode stays fixed for the fragment's life.
        pickMode = ((PointsScreenActivity) activity).isPickMode();

        visible = true;
        reloadRequested = false;
        resetScroll = false;
        keepSelection = false;

        hasGeocaches = false;
    }

    @Override
    public void onCreateFragment(android.os.Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);

        // remember point that should be focused in list
        if (savedInstanceState == null) {
            // Only taken on a fresh creation; after a state restore the activity's focused point
            // is not read again.
            scrollToId = ((PointsScreenActivity) activity).getFocusedPointId();
        }

        // register bus
        EventBus.getDefault().register(this);
    }

    public long getFolderId() {
        return folderId;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.points_folder_detail, container, false);

        // obtain sort settings
        sortType = AppSettings.INSTANCE.get("KEY_I_PMST_" + folderId, Integer.valueOf(100)).intValue();
        // The keys include the folder id. Defaults are the name sort (100) and normal direction,
        // and onDestroyFragment writes the values back under the same keys.
        sortInverted = AppSettings.INSTANCE.get("KEY_B_PMSI_" + folderId, Boolean.FALSE).booleanValue();

        // init components
        allItems = new ArrayList<PointItem>();
        filteredItems = new ArrayList<PointItem>();
        selectedIds = new LongArrayList();
        pointManager = PointsDatabase.Companion.getInstance();

        // ContentStateHelper switches the area around the list view between loading, empty and
        // content states.
        stateView = new ContentStateHelper(view, R.id.list_view_data);

        // initialize list view
        listView = view.findViewById(R.id.list_view_data);
        listView.setDivider(IconFactory.INSTANCE.load(R.drawable.var_divider_hor_list_icon_old).toDrawable());
        // An empty adapter from the start, so getAdapter() calls in onPauseFragment, updateList
        // and the select menu find an adapter before the first load ends.
        listView.setAdapter(new PointsAdapter(new ArrayList<PointItem>()));

        // initialize view switcher and buttons bar
        viewSwitcher = view.findViewById(R.id.view_switcher_bottom);

        // initialize buttons bar
        buttonBar = view.findViewById(R.id.buttons_bar_base);
        // Ids 100 to 104 are the ids matched in the click listener below and enabled or disabled
        // in updateButtons.
        buttonBar.addButton(100, R.drawable.ic_point_add);
        buttonBar.addButton(101, R.drawable.ic_visibility);
        sortButton = buttonBar.addButton(102, R.drawable.ic_sort);
        // The filter button is checkable; updateButtons checks it while a filter is active.
        buttonBar.addCheckableButton(103, R.drawable.ic_filter);
        buttonBar.addButton(104, R.drawable.ic_tools);
        buttonBar.setButtonsClickListener(new ButtonsBar.OnButtonClickListener() {

            @Override
            public void onButtonLongClick(long actionId, ImageButton btn) {
                // show list of stored filters
                if (actionId == 103) {
                    // get all values for filter
                    List<ActionEvent> values = new ArrayList<>();
                    // Each stored filter becomes a dialog entry that carries the filter itself as
                    // data, so the picked entry can be applied directly.
                    for (PointFilter filter : new FilterStorage().loadFilters()) {
                        ActionEvent item = new ActionEvent(0L);
                        item.setTitle((java.lang.Object) filter.getName());
                        item.setData(filter);
                        values.add(item);
                    }

                    // prepare and show filter popup menu
                    ListDialog.show(new ListDialog.Builder(activity, true).setTitle(R.string.filters), values, e -> {
                        // Replaces the active filter with the chosen one and refilters. Passing
                        // false for the first flag reuses allItems unless it is empty, so no
                        // forced database read takes place.
                        pointFilter = (PointFilter) e.getData();
                        loadPoints(false, false);
                        return true;
                    });
                }
            }

            @Override
            public void onButtonClick(long actionId, ImageButton btn) {
                if (actionId == 100) {
                    // set to session preferences that this point will be created in this folder
                    SharedMapData.Companion.getInstance().setTargetFolderId(Long.valueOf(folderId));
                    // The target folder is set on the shared map data first, so a point created
                    // from this menu lands in this folder.
                    AddPointMenu.INSTANCE.show(
                            10013L,
                            activity,
                            btn,
                            UiAction.SCREEN_DATA_MANAGER);
                } else if (actionId == 101) {
                    // show select menu
                    showSelectMenu(btn);
                } else if (actionId == 102) {
                    // show sort menu
                    showSortMenu(btn);
                } else if (actionId == 103) {
                    // open filter screen
                    openFilter();
                } else if (actionId == 104) {
                    // start selection with all points
                    startActionMode(true);
                }
            }
        });

        // initialize buttons bar for selected items
        ButtonsBar selectionButtonBar = view.findViewById(R.id.buttons_bar_selection);
        // Ids 110 to 115 of the selection bar: 110 to 113 map to handleAction ids 6 to 9, 114
        // opens the tools menu and 115 ends action mode.
        selectionButtonBar.addButton(110, R.drawable.ic_copy);
        selectionButtonBar.addButton(111, R.drawable.ic_move);
        selectionButtonBar.addButton(112, R.drawable.ic_export);
        selectionButtonBar.addButton(113, R.drawable.ic_delete);
        selectionButtonBar.addButton(114, R.drawable.ic_arrow_simple_up);
        selectionButtonBar.addStyledButton(115L, Integer.valueOf(R.drawable.ic_cancel),
                ButtonsBar.ButtonStyle.Companion.getSecondary());
        selectionButtonBar.setButtonsClickListener(new ButtonsBar.OnButtonClickListener() {

            @Override
            public void onButtonLongClick(long actionId, ImageButton btn) {
            }

            @Override
            public void onButtonClick(long actionId, ImageButton btn) {
                if (actionId == 115) {
                    // Null means the fragment ends the mode itself, not the mode's own destroy
                    // callback.
                    finishActionMode(null);
                } else if (actionId == 110) {
                    // copy to
                    handleAction(new ActionItem(6));
                } else if (actionId == 111) {
                    // move to
                    handleAction(new ActionItem(7));
                } else if (actionId == 112) {
                    // export
                    handleAction(new ActionItem(8));
                } else if (actionId == 113) {
                    // delete
                    handleAction(new ActionItem(9));
                } else if (actionId == 114) {
                    // show some additional menu
                    showMoreMenu(btn);
                }
            }
        });

        // initialize point filter
        pointFilter = new PointFilter(folderId);

        return view;
    }

    @Override
    public void onResumeFragment() {
        // The PointsDatabase instance is fetched again on each resume, and the toolbar is
        // refreshed before the list is touched.
        super.onResumeFragment();

        // initialize local objects
        pointManager = PointsDatabase.Companion.getInstance();

        // initialize other objects
        ((ToolbarHost) this).updateToolbar(false);

        // Two paths. A pending reload request replays the flags saved by requestReload. Otherwise
        // the list refills only when the adapter is empty or its row count differs from the
        // folder's stored count: for example, 40 rows against a count of 41 after a point was
        // added elsewhere triggers a load, and 41 against 41 only rebinds rows.
        boolean fillList = false;
        boolean keepScroll = false;
        boolean keepSelection = false;
        if (reloadRequested) {
            // reload requested. refill list & keep stored position (if is requested)
            reloadRequested = false;
            // The stored resetScroll flag becomes loadPoints' first argument, which forces a fresh
            // database read.
            keepScroll = resetScroll;
            fillList = true;
            // The stored keepSelection flag becomes loadPoints' second argument. When true, the
            // filter result is pushed to the map and the map opens instead of the list being
            // filled.
            keepSelection = this.keepSelection;
        } else {
            // reload only if number of items differs
            int adapterCount = listView.getAdapter() == null ? 0 : listView.getAdapter().getCount();
            fillList = (adapterCount == 0)
                    || (listView.getAdapter().getCount()
                    != PointsDatabase.Companion.getInstance().folderCounts.getCount(folderId));
            keepScroll = true;
        }

        if (fillList) {
            loadPoints(keepScroll, keepSelection);
        } else {
            // Same count: rows are only rebound so that distances and visibility buttons refresh
            // without a reload.
            notifyAdapterChanged();
        }
    }

    @Override
    public void onReload() {
        super.onReload();

        // reload points in list
        reloadPoints();
    }

    @Override
    public void onPauseFragment() {
        super.onPauseFragment();

        // save last view position in list
        if (listView.getAdapter().getCount() > 0) {
            // Skipped for an empty list so that an empty state does not overwrite a useful saved
            // position.
            new ListScrollState(scrollKey).save(listView);
        }
    }

    @Override
    public void onDestroyFragment() {
        super.onDestroyFragment();

        // set inactive
        visible = false;

        // unregister bus
        EventBus.getDefault().unregister(this);

        // Persists filter and sort per folder; createContentView reads the sort values back on the
        // next creation.
        pointFilter.store();

        // store sort settings
        AppSettings.INSTANCE.put("KEY_I_PMST_" + folderId, Integer.valueOf(sortType));
        AppSettings.INSTANCE.put("KEY_B_PMSI_" + folderId, Boolean.valueOf(sortInverted));
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, android.content.Intent data) {
        // 12300 is the request code that openFilter passes to FilterScreen.
        if (requestCode == 12300) {
            if (resultCode == Activity.RESULT_OK) {
                FilterScreen.Result result = FilterScreen.Companion.getResult(data);
                // remove previous filters
                pointFilter = new PointFilter(folderId);
                // A new PointFilter for the folder replaces the old instance, and CLEAR_FILTER
                // also clears it. The following reload is deferred to onResumeFragment; a
                // SHOW_ON_MAP result sets its second flag so that the filter result goes to the
                // map.
                if (result == FilterScreen.Result.CLEAR_FILTER) {
                    pointFilter.clear();
                }

                // perform list update
                requestReload(false, result == FilterScreen.Result.SHOW_ON_MAP);
            }
            // Runs for every result code of this request, so the filter button's state matches the
            // filter after returning.
            updateButtons(false);
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        // When the screen was opened focused on a point, back closes the whole activity instead of
        // letting the base class handle it.
        if ((((PointsScreenActivity) activity).getFocusedPointId() > 0)) {
            // fragment cannot handle back press
            activity.finish();
            return true;
        }

        return super.onBackPressedHandled();
    }

    /**
     * Defers a reload to the next onResumeFragment; the flags are stored here and consumed there.
     */
    private void requestReload(boolean resetScroll, boolean keepSelection) {
        reloadRequested = true;
        this.resetScroll = resetScroll;
        this.keepSelection = keepSelection;
    }

    @Override
    protected int getContentCount() {
        // Counts rows after filtering, not all points of the folder.
        return filteredItems.size();
    }

    private void reloadPoints() {
        // Forces a fresh database read and fills the list.
        loadPoints(true, false);
    }

    /**
     * The first flag forces reading allItems from the database again; otherwise the cached list is
     * reused unless it is empty. The second flag switches to map mode: filter results set point
     * visibility on the map, no rows are collected, and the map opens afterwards. Nothing happens
     * without a live, non-finishing activity.
     */
    private void loadPoints(final boolean resetScroll, final boolean finish) {
        // ensure we still have valid activity
        if (activity == null || activity.isFinishing()) {
            Logger4.w("PointsFolderDetail", "fillList(), activity not valid, act:" + activity);
            return;
        }

        // mark data are in loading
        stateView.showLoading();

        // start task
        loadTask = new BackgroundTask(new TaskCallback() {
            // Written on the background thread and read in onPostExecute. It is true only when
            // this task was still the current load after filtering.
            boolean valid;

            private boolean isTaskValid(BackgroundTask task) {
                // A task is stale once the fragment is destroyed or a newer load has replaced
                // loadTask.
                return visible && task == loadTask;
            }

            @Override
            public void doInBackground(BackgroundTask task) {
                // obtain points
                if (resetScroll || allItems == null || allItems.size() == 0) {
                    // Reads from the database when forced or when nothing is cached; otherwise
                    // distances and the filter are rerun on the cached list.
                    allItems = pointManager.loadPointItems(folderId);
                }

                // check if points size is really correct
                if (pointManager.folderCounts.getCount(folderId) != allItems.size()) {
                    // Keeps the folder's cached count equal to the loaded list, so
                    // onResumeFragment compares the adapter against the right number.
                    pointManager.folderCounts.recount(folderId);
                }

                // check if we have Geocache type
                hasGeocaches = false;
                int size = allItems.size();
                // One location snapshot serves every item, so all distances and the distance sort
                // refer to the same position.
                Location location = LocationState.INSTANCE.getLocation();
                for (int i = 0; i < size; i++) {
                    PointItem item = allItems.get(i);
                    item.updateDistance(location);
                    if (item.isGeocache()) {
                        hasGeocaches = true;
                    }
                }

                // check if task is still valid
                if (!isTaskValid(task)) {
                    // A stale task skips filtering. valid stays false, so onPostExecute only logs.
                    return;
                }

                // filter & sort points
                List<PointItem> itemsFiltered = filterItems(allItems, sortType, finish);

                // store list if is still valid
                valid = task == loadTask;
                if (valid) {
                    // Only the current task publishes its list. filterItems may also have changed
                    // sortType on this thread.
                    filteredItems = itemsFiltered;
                }
            }

            @Override
            public void onPostExecute() {
                // valid was set in the background; a stale or skipped task leaves the UI
                // untouched.
                if (valid) {
                    loadTask = null;
                    // open map directly if requested
                    if (finish) {
                        // Map mode: filterItems has already updated visibility, so the list is not
                        // refreshed.
                        MapNavigator.INSTANCE.openMap();
                    } else {
                        updateList();
                        // update buttons
                        updateButtons(false);
                    }
                } else {
                    Logger4.d("PointsFolderDetail", "fillList(), task canceled");
                }
            }
        }, null);
        // The task is started right after loadTask is assigned, so isTaskValid inside it compares
        // against this instance.
        loadTask.execute();

        // allow Android to really start task
        activity.runOnUiThread(() -> stateView.showLoading());
    }

    /**
     * Returns the rows to show, already sorted. In map mode it returns an empty list, and each
     * item instead has its map visibility set to the filter result: points accepted but not on the
     * map are shown, points rejected but on the map are hidden. An inactive filter accepts every
     * item.
     */
    private List<PointItem> filterItems(List<PointItem> allItems, int sort, boolean finish) {
        List<PointItem> items = new ArrayList<>();

        // check if list is empty
        if (allItems.size() == 0) {
            return items;
        }

        // obtain visibility state of folder
        ClusterOverlay sp = pointManager.getFolderVisibility(folderId, true);

        // go through items and find that which are usable
        boolean filterEnabled = pointFilter.isActive(hasGeocaches);
        for (int i = 0; i < allItems.size(); i++) {
            // point item
            PointItem item = allItems.get(i);

            // check if should be added to list
            boolean show = true;

            // check filter if is enabled
            if (filterEnabled) {
                show = pointFilter.accepts(item);
            }

            // update visibility of points on map
            if (finish) {
                // mapItems holds the ids currently on the map; only differences are pushed, so
                // items already in the right state cause no show or hide call.
                boolean isInDB = pointManager.mapItems.contains(item.id);
                if (show && !isInDB) {
                    // show point on map
                    MapPointsHandler.INSTANCE.showPoint(pointManager, item.id, folderId, sp);

                } else if (!show && isInDB) {
                    // hide point on map
                    MapPointsHandler.INSTANCE.hidePoint(pointManager, item.id, folderId, sp);
                }

            } else {
                // add point to list
                if (show) {
                    items.add(item);
                }
            }
        }

        // check if list is not empty
        if (items.size() == 0) {
            return items;
        }

        // geocache sort types are usable only with geocaches
        if (sort >= 110 && !hasGeocaches) {
            // A stored geocache sort on a folder without geocaches falls back to name. For
            // example, sortType 111 with no geocaches becomes 100, and the field keeps that value,
            // so it is also what onDestroyFragment stores.
            sort = 100;
        }
        sortType = sort;
        // The field's direction is used, so the user's reverse flag applies to the fresh list.
        applySort(items, sortType, sortInverted);

        return items;
    }

    /**
     * Runs on the UI thread after a load. It picks the empty state (no points versus no filter
     * match), swaps in a new adapter, wires click handlers by mode and positions the list.
     * Exceptions, including those from the reflective offset call, leave through sneakyThrow.
     */
    private void updateList() {
        try {
            // check if we have some data
            if (allItems.size() == 0) {
                // Checked before filteredItems so that an empty folder and a filter with no
                // matches show different messages.
                stateView.showEmpty(
                        R.drawable.ill_empty,
                        new UiText.Resource(R.string.nothing_here_yet),
                        new UiText.Resource(R.string.points_folder_empty),
                        "", null, true);
                return;
            }

            if (filteredItems.size() == 0) {
                stateView.showEmpty(
                        R.drawable.ill_empty,
                        new UiText.Resource(R.string.filter_no_results),
                        new UiText.Resource(R.string.filter_change_criteria),
                        "", null, true);
                return;
            }

            // store info about scroll position
            if (listView.getAdapter().getCount() > 0) {
                // Saves the old adapter's position before replacing it, so the restore below can
                // return there.
                new ListScrollState(scrollKey).save(listView);
            }

            // fill list with data
            listView.setAdapter(new PointsAdapter(filteredItems));
            // Fast scroll is only used for lists above 250 rows: 251 rows enable it, 250 do not.
            FastScrollHelper.INSTANCE.setFastScroll(listView, filteredItems.size() > 250);

            // check if we are not longer in background
            if (!visible) {
                // A destroyed fragment gets no click handlers and no scroll positioning, but the
                // new adapter is already set.
                return;
            }

            // check pick mode
            if (pickMode) {
                // Pick mode: the tapped point's id goes back to the caller as the "id" extra, and
                // the activity closes with RESULT_OK.
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    android.content.Intent intent = new android.content.Intent();
                    intent.putExtra("id", filteredItems.get(position).id);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                });
            } else {
                // certain check
                if (isActionModeActive()) {
                    // Rows must redraw their selection boxes when the list is rebuilt during
                    // action mode.
                    notifyAdapterChanged();
                }

                // regular data mode
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    // Outside action mode a tap opens the point detail from a freshly loaded
                    // record; inside it the tap toggles the row's selection.
                    if (!isActionModeActive()) {
                        // obtain record
                        long rId = filteredItems.get(position).id;
                        ProfileRecord wpt = PointLoader.load(PointsDatabase.Companion.getInstance(), rId);

                        // send request to load map info to appropriate screen
                        AppContext.getPointsActions().showPointDetail(activity, wpt);
                    } else {
                        toggleItem(position);
                    }
                });

                // A long press starts action mode with an empty selection, then toggles the
                // pressed row into it. Returning true consumes the press so no normal click
                // follows.
                listView.setOnItemLongClickListener((parent, view, position, id) -> {
                    if (!isActionModeActive()) {
                        startActionMode(false);
                    }

                    toggleItem(position);
                    return true;
                });

                // try to scroll list to item in app focus
                if (scrollToId >= 0) {
                    // there is a waypoint request for quick focus
                    int size = filteredItems.size();

                    // found waypoint with requested id
                    int lastItem = -1;
                    // Linear search by id in display order. lastItem stays -1 when the point was
                    // filtered out, and a match in row 0 is not scrolled because the list already
                    // starts there.
                    for (int i = 0; i < size; i++) {
                        if (filteredItems.get(i).id == scrollToId) {
                            lastItem = i;
                            break;
                        }
                    }

                    // change position to really found point
                    if (lastItem > 0) {
                        // obtain top offset through reflective helper
                        float offset;
                        // The top offset for setSelectionFromTop comes from a reflective call to
                        // the read(float) method of a helper class with 10. A wrapped cause is
                        // rethrown unwrapped.
                        try {
                            java.lang.Object[] args = {10.0F};
                            offset = (java.lang.Float) java.lang.Class.forName("o.access$300")
                                    .getMethod("read", float.class).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        listView.setSelectionFromTop(lastItem, (int) offset);
                    }
                    // The focus request is used once; later fills restore the saved position.
                    scrollToId = -1;
                } else {
                    // restore last view position in list
                    new ListScrollState(scrollKey).restore(listView);
                }
            }

            // Reached on every non-empty path, including a destroyed fragment, so the loading
            // indicator is always replaced by content.
            stateView.showContent();
        } catch (Throwable t) {
            // sneakyThrow lets checked Throwables from the reflective calls pass out of a method
            // that declares none.
            throw sneakyThrow(t);
        }
    }

    private void notifyAdapterChanged() {
        // The adapter may not be a PointsAdapter, so the cast is guarded.
        if (listView.getAdapter() instanceof PointsAdapter) {
            ((PointsAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    private boolean isActionModeActive() {
        return actionMode != null;
    }

    /**
     * Switches to the selection bar and starts the support action mode; a second call while active
     * does nothing. With selectAll, the initial selection is taken while actionMode is still null,
     * so selectItems judges by map visibility: the points currently shown on the map start
     * selected. After the mode starts, setItemSelected(0, false) writes the initial count title.
     */
    private void startActionMode(boolean selectAll) {
        if (isActionModeActive()) {
            return;
        }

        viewSwitcher.setDisplayedChild(1);

        // check existing selections
        if (!selectAll) {
            // clear data
            selectedIds = new LongArrayList();
        } else {
            // select currently selected points
            selectedIds = toSelectedIds(getItemsById(0L));
        }

        ActivityResultRegistry$1.write actionModeCall = new ActivityResultRegistry$1.write() {

            @Override
            public boolean MediaBrowserCompat$CustomActionResultReceiver(ActivityResultRegistry$1 mode, Menu menu) {
                // add dummy item for create custom layout
                menu.add(0, 0, 0, "");
                // The placeholder was added with id 0, so findItem(0) returns it.
                MenuItem item = menu.findItem(0);

                // inflate custom layout
                int iconColor = ResourceUtils.getAttrColor(R.attr.colorOnCabBar);
                View view = View.inflate(activity,
                        R.layout.view_points_tracks_action_bar, null);

                // initialize select button
                ImageButton button = view.findViewById(R.id.image_button_select);
                IconFactory.INSTANCE.load(R.drawable.ic_select).tint(iconColor).into(button);
                button.setOnClickListener(view1 -> showSelectMenu(view1));

                // initialize sort button
                ImageButton sortBtn = view.findViewById(R.id.image_button_sort);
                IconFactory.INSTANCE.load(R.drawable.ic_sort).tint(iconColor).into(sortBtn);
                sortBtn.setOnClickListener(view1 -> showSortMenu(view1));

                // set action view to displayed item
                item.setActionView(view);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                return true;
            }

            @Override
            public boolean read(ActivityResultRegistry$1 actionMode, Menu menu) {
                // Nothing to update when the menu is prepared.
                return false;
            }

            @Override
            public boolean read(ActivityResultRegistry$1 actionMode, MenuItem menuItem) {
                // Every item click is reported as handled; the buttons inside the custom view
                // carry their own listeners.
                return true;
            }

            @Override
            public void write(ActivityResultRegistry$1 actionMode) {
                // The mode ends from its own side, so it is passed along for finishActionMode to
                // clear instead of the fragment finishing it.
                finishActionMode(actionMode);
            }
        };

        // start CAB
        actionMode = activity.startSupportActionMode(actionModeCall);

        // arise notification
        notifyAdapterChanged();

        // set default selection
        setItemSelected(0, false);
    }

    /**
     * Takes the mode object when called from its destroy callback, else null. It returns the
     * bottom bar to the main buttons, drops actionMode, rebinds rows so they show visibility
     * buttons again and re-enables the buttons. Nothing happens when no mode is active.
     */
    private void finishActionMode(ActivityResultRegistry$1 actionMode) {
        if (!isActionModeActive()) {
            return;
        }

        // change bottom layout
        if (actionMode != null) {
            // A mode handed in by its callback goes to clearSupportActionMode; otherwise the
            // activity finishes the mode it holds.
            activity.clearSupportActionMode(actionMode, false);
        } else {
            activity.finishSupportActionMode();
        }

        viewSwitcher.setDisplayedChild(0);
        this.actionMode = null;

        // arise notification
        notifyAdapterChanged();

        // update buttons
        updateButtons(false);
    }

    /**
     * Flips one row's selection by its position in filteredItems and updates that row's checked
     * state directly when it is on screen, without a full rebind.
     */
    private void toggleItem(int position) {
        long id = filteredItems.get(position).id;
        boolean toggledValue = !isSelected(id);
        setItemSelected(id, toggledValue);

        // extract view
        ExtendedListView lv = listView;
        // Child views exist only for visible rows, so the index is relative to the first visible
        // position. For example, position 25 with first visible 20 is child 5; an off-screen row
        // yields null and is skipped.
        View view = lv.getChildAt(position - lv.getFirstVisiblePosition());
        if (view != null) {
            ((CheckableRowLayout) view).setChecked(toggledValue);
        }
    }

    /**
     * Adds an id only when absent and removes it by value, then rewrites the action mode title as
     * a space, the count, a space and the points string. actionMode must be set.
     */
    private void setItemSelected(long id, boolean value) {
        // toggle item
        if (value) {
            if (!isSelected(id)) {
                selectedIds.add(id);
            }
        } else {
            selectedIds.remove(id);
        }

        // update text in selection item
        actionMode.write(" " + selectedIds.size() + " " + ResourceUtils.getString(R.string.points));
    }

    /**
     * Linear lookup; the cost grows with the size of the selection.
     */
    private boolean isSelected(long id) {
        return selectedIds.indexOf(id) >= 0;
    }

    /**
     * The argument is a selectItems mode code, not an id; 0 returns the selected items in action
     * mode or the map-visible ones outside it.
     */
    private List<PointItem> getItemsById(long filter) {
        return selectItems(filter, false, ItemFilter.ALL);
    }

    /**
     * Collects filteredItems by a mode code. "Selected" means in selectedIds during action mode
     * and visible on the map otherwise. Codes 0 and 4 take selected items, 1 takes unselected
     * ones, 5 takes every item, and any other value N is a limit that returns the items whose
     * state differs from "exactly the first N selected". With useOriginal, the empty-selection
     * message is shown when nothing remains after type filtering.
     */
    private List<PointItem> selectItems(long filter, boolean useOriginal, ItemFilter selectionFilter) {
        List<PointItem> list = new ArrayList<PointItem>();

        // fill array list
        boolean actionMode = isActionModeActive();
        int size = filteredItems.size();
        for (int i = 0, written = 0; i < size; i++) {
            // obtain waypoint
            PointItem item = filteredItems.get(i);

            // obtain visibility
            boolean isSelected;
            if (actionMode) {
                isSelected = (selectedIds.indexOf(item.id) >= 0);
            } else {
                isSelected = MapPointsHandler.INSTANCE.isVisible(item.id);
            }

            if (filter == 0) {
                if (isSelected) {
                    list.add(item);
                }
            } else if (filter == 1) {
                if (!isSelected) {
                    list.add(item);
                }
            } else if (filter == 4) {
                if (isSelected) {
                    list.add(item);
                }
            } else if (filter == 5) {
                list.add(item);
            } else {
                // Limit mode: selected rows at or past the limit and unselected rows before it.
                // Example with limit 50, 120 rows and rows 10 and 70 selected: it returns the 49
                // unselected rows among 0 to 49 plus row 70, and inverting those leaves exactly
                // rows 0 to 49 selected.
                if (isSelected && (written >= filter)) {
                    list.add(item);
                } else if (!isSelected && (written < filter)) {
                    list.add(item);
                }
            }

            written++;
        }

        // remove other types than waypoints if requested
        for (int i = list.size() - 1; i >= 0; i--) {
            PointItem item = list.get(i);
            // Walking backwards keeps the remaining indices valid while items are removed.
            if (selectionFilter == ItemFilter.WPT_ONLY && item.isGeocache()) {
                list.remove(i);
            } else if (selectionFilter == ItemFilter.GC_ONLY && !item.isGeocache()) {
                list.remove(i);
            }
        }

        // information about called value
        if (useOriginal && list.size() == 0) {
            // With WPT_ONLY the message also says that geocaches lack the function.
            showNoSelectionMessage(selectionFilter == ItemFilter.WPT_ONLY);
        }

        return list;
    }

    /**
     * Type restriction that selectItems applies after the mode filter.
     */
    enum ItemFilter {
        ALL,
        WPT_ONLY,
        GC_ONLY
    }

    /**
     * Keeps the order of the given items.
     */
    private LongArrayList toSelectedIds(List<PointItem> items) {
        LongArrayList list = new LongArrayList();

        int size = items.size();
        for (int i = 0; i < size; i++) {
            list.add(items.get(i).id);
        }

        return list;
    }

    /**
     * Loads full records for the current selection and can skip geocaches. A record missing from
     * storage aborts with IllegalArgumentException instead of returning a partial list.
     */
    private List<ProfileRecord> getPoints(boolean notifyIfEmpty, boolean includeGeocaches) {
        List<ProfileRecord> list = new ArrayList<>();

        // append all selected points to array list
        List<PointItem> points = getItemsById(0L);
        int size = points.size();
        for (int i = 0; i < size; i++) {
            // obtain waypoint
            PointItem wp = points.get(i);
            if (!includeGeocaches && wp.isGeocache()) {
                continue;
            }

            ProfileRecord wpt = PointStore.getPoint(wp.id);
            if (wpt == null) {
                throw new java.lang.IllegalArgumentException("Unable to load point from database");
            }
            list.add(wpt);
        }

        // information about empty selection
        if (notifyIfEmpty && list.size() == 0) {
            // Excluding geocaches also picks the message variant that mentions them.
            showNoSelectionMessage(!includeGeocaches);
        }

        return list;
    }

    /**
     * true adds a note that geocaches do not support the function and uses a long message instead
     * of a toast.
     */
    private void showNoSelectionMessage(boolean geocachesOnly) {
        if (!geocachesOnly) {
            UiNotifier.INSTANCE.showToast(R.string.no_selected_data);
        } else {
            String message = activity.getString(R.string.no_selected_data) + "\n\n";
            message += activity.getString(R.string.geocaches_do_not_support_this_function);
            UiNotifier.INSTANCE.showMessage(message, UiNotifier.Duration.LONG);
        }
    }

    /**
     * Searches allItems, not filteredItems, so points hidden by the filter are found too; it logs
     * and returns null when the id is absent.
     */
    private PointItem findItemById(long id) {
        int size = allItems.size();
        for (int i = 0; i < size; i++) {
            PointItem wp = allItems.get(i);
            if (wp.id == id)
                return wp;
        }
        Logger4.w("PointsFolderDetail", "getWaypointById(" + id + "), unable to find a track");
        return null;
    }

    /**
     * With disableable true, the main buttons stay disabled while an action runs. With false they
     * are enabled by data: tools, visibility and sort need rows, and the filter button needs any
     * point in the folder. Pick mode then forces add, visibility and tools off. The method also
     * redraws the sort badge for the current sortType and tells the parent screen to refresh its
     * count.
     */
    private void updateButtons(boolean disableable) {
        boolean hasItems = ((filteredItems.size() > 0));

        // update legacy buttons
        buttonBar.setEnabled(100, !disableable);
        buttonBar.setEnabled(104, (!disableable) && hasItems);
        buttonBar.setEnabled(103, (!disableable) && (allItems.size() > 0));
        boolean isFilterEnabled = !disableable && pointFilter.isActive(hasGeocaches);
        // Checked only when a filter is active and the buttons are enabled.
        buttonBar.setChecked(103, isFilterEnabled);
        buttonBar.setEnabled(101, !disableable && hasItems);
        buttonBar.setEnabled(102, !disableable && hasItems);

        // check if is correct time to close standard toolbar
        if (!disableable && visible) {
            ((ToolbarHost) this).updateToolbar(false);
        }

        // check valid selection
        if (pickMode) {
            // Applied after the general rules, so these stay off in pick mode regardless of data.
            buttonBar.setEnabled(100, false);
            buttonBar.setEnabled(101, false);
            buttonBar.setEnabled(104, false);
        }

        // update icon of sort button
        Bitmap sortBack = IconFactory.INSTANCE.load(R.drawable.ic_sort).size(IconSize.MEDIUM).toBitmap();
        // The badge icon follows sortType; getSortIconRes throws for ids outside 100 to 103 and
        // 110 to 115.
        Bitmap sortFront = IconFactory.INSTANCE.load(getSortIconRes(sortType)).tint(ThemeColors.INSTANCE.getTextSecondaryColor()).toBitmap();
        BadgeComposer ib = new BadgeComposer(sortFront, map -> {
            map.setBackgroundColor(ResourceUtils.getAttrColor(R.attr.colorButtonsBar));
            map.setRounded(false);
            return kotlin.Unit.INSTANCE;
        });
        // The current sort icon is composed as a badge onto the plain sort icon.
        sortButton.setImageBitmap(ib.compose(sortBack));

        // update points count
        if (getParentScreen() != null) {
            ((CountListener) getParentScreen()).onCountChanged();
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Only logs; returning false reports the item as not handled.
        Logger4.d("PointsFolderDetail", "onOptionsItemSelected(" + item + ")");

        return false;
    }

    /**
     * One listener serves every entry, including the limits from selectCountMenu. The entry id
     * goes to selectItems as its mode. In action mode the returned ids are deselected (4),
     * selected (1) or inverted (5 and limits). Outside action mode they go to doAction 10, which
     * inverts their map visibility: 1 returns the hidden points so they get shown, and 4 returns
     * the visible ones so they get hidden.
     */
    private void showSelectMenu(View v) {
        aYE<ActionEvent, Boolean> listener = e1 -> {
            long actionId = e1.getId();
            LongArrayList selectedIds = toSelectedIds(getItemsById(actionId));
            if (isActionModeActive()) {
                // update values directly in current selection
                int size = selectedIds.size();
                for (int i = 0; i < size; i++) {
                    // 4 deselects, 5 or a limit inverts each row, and 1 marks the rows as
                    // selected.
                    if (actionId == 4) {
                        setItemSelected(selectedIds.get(i), false);
                    } else if (actionId != 1) {
                        setItemSelected(selectedIds.get(i),
                                !isSelected(selectedIds.get(i)));
                    } else {
                        setItemSelected(selectedIds.get(i), true);
                    }
                }

                // arise notification
                notifyAdapterChanged();
            } else {
                doAction(10, selectedIds, false, false);
            }

            return true;
        };

        // prepare popup menu
        ActionPopup ap = new ActionPopup(activity, v);
        // Labels change with the mode: selection wording in action mode, map show and hide wording
        // outside it.
        ap.addItem(1L, ResourceUtils.getString(isActionModeActive()
                ? R.string.select_all : R.string.show_all), Integer.valueOf(R.drawable.ic_select_all));
        ap.addItem(4L, ResourceUtils.getString(isActionModeActive()
                ? R.string.deselect_all : R.string.hide_all), Integer.valueOf(R.drawable.ic_deselect));
        // The "first X" entry is offered only for lists above 50 rows and opens the limit submenu.
        if (listView.getAdapter().getCount() > 50) {
            ap.addItemWithAction(2L, ResourceUtils.formatString(R.string.select_first_X_points, "X"),
                    Integer.valueOf(R.drawable.ic_select_limited),
                    (aYE<ActionEvent, Boolean>) e -> selectCountMenu(v, listener, e));
        }
        ap.addItemRes(5L, Integer.valueOf(R.string.invert), Integer.valueOf(R.drawable.ic_select_invert));
        ap.setListener(listener);
        ap.show();
    }

    /**
     * Shows the limit choices that are smaller than the row count; for example, 120 rows offer 50
     * and 100. The chosen limit's id reaches the shared listener, where selectItems treats it as a
     * limit.
     */
    Boolean selectCountMenu(View v, aYE listener, ActionEvent e) {
        // prepare popup menu
        ActionPopup ap = new ActionPopup(activity, v);
        addLimitOption(ap, 50);
        addLimitOption(ap, 100);
        addLimitOption(ap, 200);
        addLimitOption(ap, 500);
        addLimitOption(ap, 1000);
        addLimitOption(ap, 2000);
        ap.setListener(listener);
        ap.show();
        return true;
    }

    private void addLimitOption(ActionPopup ap, int limit) {
        // Skips limits that would cover the whole list.
        if (listView.getAdapter().getCount() <= limit) return;
        ap.addTextItem(limit, ResourceUtils.formatString(R.string.select_first_X_points, Integer.valueOf(limit)));
    }

    /**
     * Opens the sort popup. The listener handles both the reverse toggle (id 99) and sort ids, and
     * it resorts filteredItems in place only when type or direction really changed, without any
     * reload.
     */
    private void showSortMenu(View v) {
        // store current sort type & direction
        tempSortType = sortType;
        tempSortInverted = sortInverted;

        // prepare listener
        aYE<ActionEvent, Boolean> listener = sortItem -> {
            if (sortItem.getId() == 99) {
                // store value as new sort direction
                tempSortInverted = sortItem.isChecked();
            } else {
                // store value as new sort type
                tempSortType = (int) sortItem.getId();
            }

            // check if something changed
            if ((sortType != tempSortType) || (sortInverted != tempSortInverted)) {
                sortType = tempSortType;
                sortInverted = tempSortInverted;
                // Sorting the list the adapter already holds and then notifying is enough to
                // reorder the rows.
                applySort(filteredItems, sortType, sortInverted);

                // update list visibility
                notifyAdapterChanged();
                updateButtons(false);
            }

            return true;
        };

        // prepare popup menu
        ActionPopup ap = new ActionPopup(activity, v);
        ap.setTitle(R.string.sort_by);
        addSortItem(ap, 100);
        addSortItem(ap, 101);
        addSortItem(ap, 102);
        addSortItem(ap, 103);
        // The geocache submenu exists only for folders that hold geocaches, in line with
        // filterItems' fallback for sorts 110 and above.
        if (hasGeocaches) {
            ap.addItemResWithAction(109L, Integer.valueOf(R.string.geocaching), Integer.valueOf(R.drawable.ic_gc),
                    e -> {
                        // prepare popup menu
                        ActionPopup apSub = new ActionPopup(activity, v);
                        apSub.setTitleText(ResourceUtils.getString(R.string.sort_by)
                                + " > " + ResourceUtils.getString(R.string.geocaching));
                        addSortItem(apSub, 115);
                        addSortItem(apSub, 110);
                        addSortItem(apSub, 111);
                        addSortItem(apSub, 112);
                        addSortItem(apSub, 114);
                        addSortItem(apSub, 113);
                        apSub.setListener(listener);
                        // Marks the active sort in the submenu, whose entries go to the same
                        // listener.
                        apSub.setSelectedId((long) sortType);
                        apSub.show();
                        return true;
                    });
        }
        ap.setTitle(R.string.settings);
        // A checkable entry that starts with the current direction; its checked state arrives in
        // the listener as the new direction.
        ap.addCheckableItem(99L, Integer.valueOf(R.string.reverse_sort), Integer.valueOf(R.drawable.ic_invert), sortInverted);

        // show menu
        ap.setListener(listener);
        ap.setSelectedId((long) sortType);
        ap.show();
    }

    private void addSortItem(ActionPopup ap, int sortId) {
        ap.addItemRes(sortId, Integer.valueOf(getSortNameRes(sortId)), Integer.valueOf(getSortIconRes(sortId)));
    }

    /**
     * Maps each sort id to its label. An unknown id throws InvalidParameterException, so a new
     * sort id needs an entry here and in getSortIconRes.
     */
    private int getSortNameRes(int sortId) {
        if (sortId == 100) {
            return R.string.sort_by_name;
        } else if (sortId == 101) {
            return R.string.sort_by_distance;
        } else if (sortId == 102) {
            return R.string.sort_by_create_date;
        } else if (sortId == 103) {
            return R.string.sort_by_last_update;
        } else if (sortId == 110) {
            return R.string.sort_by_size;
        } else if (sortId == 111) {
            return R.string.sort_by_difficulty;
        } else if (sortId == 112) {
            return R.string.sort_by_terrain;
        } else if (sortId == 113) {
            return R.string.sort_by_gc_vote;
        } else if (sortId == 114) {
            return R.string.sort_by_gc_favorite;
        } else if (sortId == 115) {
            return R.string.sort_by_hidden_date;
        } else {
            throw new java.security.InvalidParameterException("getSortByIcon(" + sortId + "), unknown type");
        }
    }

    /**
     * Icon per sort id; every geocache sort shares the geocaching icon.
     */
    private int getSortIconRes(int sortId) {
        if (sortId == 100) {
            return R.drawable.ic_symbol_az;
        } else if (sortId == 101) {
            return R.drawable.ic_symbol_distance;
        } else if (sortId == 102) {
            return R.drawable.ic_calendar;
        } else if (sortId == 103) {
            return R.drawable.ic_symbol_time;
        } else if (sortId == 110) {
            return R.drawable.ic_gc;
        } else if (sortId == 111) {
            return R.drawable.ic_gc;
        } else if (sortId == 112) {
            return R.drawable.ic_gc;
        } else if (sortId == 113) {
            return R.drawable.ic_gc;
        } else if (sortId == 114) {
            return R.drawable.ic_gc;
        } else if (sortId == 115) {
            return R.drawable.ic_gc;
        } else {
            throw new java.security.InvalidParameterException("getSortByIcon(" + sortId + "), unknown type");
        }
    }

    /**
     * General sorts (100 to 103) compare fields directly. Geocache sorts first write an integer
     * sort value into each item and then sort by it as type 1000: non-geocaches get 100, container
     * size 0 becomes 10, and ratings are multiplied by ten and truncated, so difficulty 2.5 gives
     * 25. Votes and favorites flip the requested direction. An unknown sort id leaves the list
     * unchanged.
     */
    private void applySort(List<PointItem> list, int sort, boolean inverted) {
        // check size
        if (list.size() == 0) {
            return;
        }

        if ((sort == 100)
                || (sort == 101)
                || (sort == 102)
                || (sort == 103)) {
            // regular sorting
            sortList(list, sort, inverted);

        } else if ((sort == 115)
                || (sort == 110)
                || (sort == 111)
                || (sort == 112)
                || (sort == 113)
                || (sort == 114)) {
            // obtain correct data
            for (int i = 0, size = list.size(); i < size; i++) {
                // obtain data
                PointItem wp = list.get(i);
                // Written before the geocache check, so every item, geocache or not, has a value
                // for the comparison.
                wp.setSortValue(100);

                // check if we have geocache
                if (!wp.isGeocache())
                    continue;

                GeocacheData g = wp.getGeocacheData();

                if (sort == 115) {
                    // sort by hidden date
                    wp.setSortValue(g.hiddenDate);
                } else if (sort == 110) {
                    // sort by container
                    wp.setSortValue(g.containerSize);

                    // check if we have no lower value in size
                    if (wp.getSortValue() == 0) {
                        // A container size of 0 is raised to 10.
                        wp.setSortValue(10);
                    }
                } else if (sort == 111) {
                    // sort by difficulty
                    wp.setSortValue((int) (g.difficulty * 10f));
                } else if (sort == 112) {
                    // sort by terrain
                    wp.setSortValue((int) (g.terrain * 10f));
                } else if (sort == 113) {
                    // sort by vote
                    wp.setSortValue((int) (g.gcVote * 10f));
                } else if (sort == 114) {
                    // sort by favorite
                    wp.setSortValue(g.favoritePoints);
                }
            }

            // vote and favorites are sorted in reverse direction
            boolean invertedRev = (sort == 113
                    || sort == 114)
                    ? !inverted : inverted;
            // 1000 is an internal sort id that only sortList knows; it compares the values just
            // written.
            sortList(list, 1000, invertedRev);
        }
    }

    /**
     * Sorts in place with Collections.sort. Every comparator receives the direction flag, and the
     * date and sort-value comparisons also pass both names to PointItem.compareValues.
     */
    private void sortList(List<PointItem> list, int sort, boolean inverted) {
        if (sort == 100) {
            // sort by name
            Collections.sort(list, (p1, p2) -> p1.compareByName(p2, inverted));

        } else if (sort == 101) {
            // sort by distance
            Collections.sort(list, (p1, p2) -> p1.compareByDistance(p2, inverted));

        } else if (sort == 102) {
            // sort by create date
            Collections.sort(list, (p1, p2) -> compareByCreateDate(inverted, p1, p2));

        } else if (sort == 103) {
            // sort by update date
            Collections.sort(list, (p1, p2) -> PointItem.compareValues(
                    p1.getUpdatedTime(),
                    p2.getUpdatedTime(),
                    p1.name,
                    p2.name,
                    inverted));

        } else if (sort == 1000) {
            // sort by prepared Geocaching values
            Collections.sort(list, (p1, p2) -> {
                return PointItem.compareValues(
                        p1.getSortValue(),
                        p2.getSortValue(),
                        p1.name,
                        p2.name,
                        inverted);
            });
        }
    }

    /**
     * Comparator body for sort 102: creation times, names and direction go to
     * PointItem.compareValues.
     */
    static int compareByCreateDate(boolean inverted, PointItem p1, PointItem p2) {
        return PointItem.compareValues(
                p1.getCreatedTime(),
                p2.getCreatedTime(),
                p1.name,
                p2.name,
                inverted);
    }

    private void openFilter() {
        // Passes allItems and hasGeocaches to the filter screen; the result comes back under
        // request code 12300 to onActivityResultReceived.
        FilterScreen.Companion.start(this, 12300, folderId, hasGeocaches, allItems);
    }

    /**
     * Builds the tools popup: add-on tools registered for two intent actions, then fixed entries 1
     * to 5 that the shared listener passes to handleAction by id. Geocache entries 3 and 4 appear
     * only when the folder has geocaches.
     */
    private void showMoreMenu(View v) {
        try {
            // prepare popup menu
            ActionPopup ap = new ActionPopup(activity, v);

            // check if we supports some screen tools
            List<ActionEvent> items = AddonTools.INSTANCE.getTools(
                    "weltatra.android.locus.POINTS_SCREEN_TOOLS", new ArrayList<>());
            if (items.size() > 0) {
                // add all tools
                for (int i = 0; i < items.size(); i++) {
                    ActionEvent item = items.get(i);
                    // Tools from the first action send their intent with externalIntent false, so
                    // sendIntent writes the selected points to a file.
                    ap.addDrawableItemWithAction(
                            PopupIds.nextId(ap),
                            item.getTitle(),
                            new BitmapDrawable(activity.getResources(), (Bitmap) item.getIcon()),
                            e -> {
                                // pass additional intent here
                                handleAction(new ActionItem((android.content.Intent) item.getData(), false));
                                return true;
                            });
                }
            }

            // check if we supports some external tools
            items = AddonTools.INSTANCE.getTools(
                    "locus.api.android.INTENT_ITEM_POINTS_SCREEN_TOOLS", new ArrayList<>());
            if (items.size() > 0) {
                // add all tools
                for (int i = 0; i < items.size(); i++) {
                    ActionEvent item = items.get(i);
                    // Tools from the second action pass true, so sendIntent sends the selected ids
                    // instead.
                    ap.addDrawableItemWithAction(
                            PopupIds.nextId(ap),
                            item.getTitle(),
                            new BitmapDrawable(activity.getResources(), (Bitmap) item.getIcon()),
                            e -> {
                                // pass additional intent here
                                handleAction(new ActionItem((android.content.Intent) item.getData(), true));
                                return true;
                            });
                }
            }
            // Fixed ids 1 to 5 equal the numeric cases in handleAction.
            ap.addItemRes(1L, Integer.valueOf(R.string.update_elevation), Integer.valueOf(R.drawable.ic_fill_elevation));

            // obtain item titles through feature manager
            java.lang.Object manager = FeatureAccess.INSTANCE.getFeatureManager();
            int changeIcons = R.string.change_icons;
            java.lang.Object changeIconsTitle;
            try {
                java.lang.Object[] args = {changeIcons};
                // The title comes from a class returned by ClassLookup.find, whose read(int) is
                // invoked on the feature manager with the string resource id. A wrapped cause is
                // rethrown unwrapped.
                changeIconsTitle = ((java.lang.Class) ClassLookup.find(View.combineMeasuredStates(0,
                        0) + 12, (char) (53181 - TextUtils.getOffsetBefore("", 0)),
                        8 - TextUtils.lastIndexOf("", '0', 0, 0))).getMethod("read", int.class).invoke(manager, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            ap.addItem(2L, (CharSequence) changeIconsTitle, Integer.valueOf(R.drawable.ic_edit));
            if (hasGeocaches) {
                java.lang.Object offlinizerManager = FeatureAccess.INSTANCE.getFeatureManager();
                int offlinizer = R.string.geocache_offlinizer;
                java.lang.Object offlinizerTitle;
                try {
                    java.lang.Object[] args = {offlinizer};
                    int first = 12 - Color.alpha(0);
                    float maxVolume = AudioTrack.getMaxVolume();
                    // The same title lookup for the offlinizer entry.
                    offlinizerTitle = ((java.lang.Class) ClassLookup.find(first,
                            (char) (53182 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                            KeyEvent.keyCodeFromString("") + 9)).getMethod("read", int.class).invoke(offlinizerManager, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ap.addItem(3L, (CharSequence) offlinizerTitle, Integer.valueOf(R.drawable.ic_gc_offlinizer));

                java.lang.Object voteManager = FeatureAccess.INSTANCE.getFeatureManager();
                int loadVote = R.string.load_gcvote;
                java.lang.Object voteTitle;
                try {
                    java.lang.Object[] args = {loadVote};
                    int first = 11 - ImageFormat.getBitsPerPixel(0);
                    char second = (char) (TextUtils.getTrimmedLength("") + 53181);
                    long elapsedRealtime = android.os.SystemClock.elapsedRealtime();
                    // The same title lookup for the vote entry.
                    voteTitle = ((java.lang.Class) ClassLookup.find(first, second,
                            10 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)))
                            .getMethod("read", int.class).invoke(voteManager, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ap.addItem(4L, (CharSequence) voteTitle, Integer.valueOf(R.drawable.ic_gc_vote));
            }
            // Entry 5 reaches the reset case in handleAction.
            PointsResetHelper.INSTANCE.addMenuItem(ap, 5L);
            ap.setListener(
                    (aYE<ActionEvent, Boolean>) e -> {
                        handleAction(new ActionItem((int) e.getId()));
                        return true;
                    });
            ap.show();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Needs a non-empty selection. Intent tools go to sendIntent; numeric ids run the matching
     * case, and cases that set toBeFinished end action mode right afterwards. The other cases
     * leave ending the mode to their own follow-up code.
     */
    private void handleAction(ActionItem ai) {
        try {
            // Checked before the intent branch too, so add-on tools never run with an empty
            // selection.
            if (selectedIds.size() == 0) {
                showNoSelectionMessage(false);
                return;
            }

            // check action
            if (ai.intent != null) {
                sendIntent(ai.intent, ai.externalIntent);
                finishActionMode((ActivityResultRegistry$1) null);
                return;
            }

            // set to true by actions that finish the selection mode
            boolean[] toBeFinished = new boolean[1];
            // A one-element array so the case 3 lambda can set the flag. It is read right after
            // the switch, so a callback that runs later does not affect it.
            switch (ai.actionId) {
                case 1:
                    updateAltitudes();
                    break;

                case 2: {
                    // Cases 2 to 4 hand the feature manager a feature key, the activity and the
                    // callback to run, through a method on a class from ClassLookup.find; the
                    // returned Boolean is not used.
                    java.lang.Object manager = FeatureAccess.INSTANCE.getFeatureManager();
                    BaseActivity act = this.activity;
                    aYG action = this::changeIconsAction;
                    try {
                        java.lang.Object[] args = new java.lang.Object[3];
                        args[2] = action;
                        args[1] = act;
                        args[0] = "change_icons";
                        int first = 12 - TextUtils.indexOf("", "", 0, 0);
                        long uptimeMillis = android.os.SystemClock.uptimeMillis();
                        ((Boolean) ((java.lang.Class) ClassLookup.find(first,
                                (char) (53182 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
                                View.MeasureSpec.getSize(0) + 9))
                                .getMethod("MediaBrowserCompat$CustomActionResultReceiver", String.class,
                                        CoreActivity.class, aYG.class).invoke(manager, args)).booleanValue();
                        // The break inside the try leaves the switch once the call returns.
                        break;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }

                case 3: {
                    java.lang.Object manager = FeatureAccess.INSTANCE.getFeatureManager();
                    BaseActivity act = this.activity;
                    aYG action = () -> {
                        performGcAction();
                        toBeFinished[0] = true;
                        return kotlin.Unit.INSTANCE;
                    };
                    try {
                        java.lang.Object[] args = new java.lang.Object[3];
                        args[2] = action;
                        args[1] = act;
                        args[0] = "geocaching_offlinizer";
                        ((Boolean) ((java.lang.Class) ClassLookup.find(12
                                - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                (char) (Drawable.resolveOpacity(0, 0) + 53181),
                                (ViewConfiguration.getDoubleTapTimeout() >> 16) + 9))
                                .getMethod("MediaBrowserCompat$CustomActionResultReceiver", String.class,
                                        CoreActivity.class, aYG.class).invoke(manager, args)).booleanValue();
                        break;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }

                case 4: {
                    java.lang.Object manager = FeatureAccess.INSTANCE.getFeatureManager();
                    BaseActivity act = this.activity;
                    aYG action = this::loadGcVotesAction;
                    try {
                        java.lang.Object[] args = new java.lang.Object[3];
                        args[2] = action;
                        args[1] = act;
                        args[0] = "gc_vote";
                        int first = (ViewConfiguration.getEdgeSlop() >> 16) + 12;
                        long elapsedRealtime = android.os.SystemClock.elapsedRealtime();
                        ((Boolean) ((java.lang.Class) ClassLookup.find(first,
                                (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 53180),
                                9 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)))
                                .getMethod("MediaBrowserCompat$CustomActionResultReceiver", String.class,
                                        CoreActivity.class, aYG.class).invoke(manager, args)).booleanValue();
                        break;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }

                case 5: {
                    // Geocaches included; an empty selection shows the message, and the mode ends
                    // either way.
                    List<ProfileRecord> points = getPoints(true, true);
                    if (points.size() > 0) {
                        PointsResetHelper.INSTANCE.resetPoints(activity, points);
                    }
                    toBeFinished[0] = true;
                    break;
                }

                case 6:
                    copyOrMove(6);
                    break;

                case 7:
                    copyOrMove(7);
                    break;

                case 8: {
                    // A separate list of the selected ids, so the export request does not use
                    // selectedIds itself, which startActionMode replaces with a new list.
                    LongArrayList selIds = new LongArrayList();
                    selIds.addAll(selectedIds);
                    ExportRequest request = ExportRequest.Companion.forPoints(folderId, selIds);
                    ExportScreen.show(activity, request);
                    toBeFinished[0] = true;
                    break;
                }

                case 9: {
                    // useOriginal true shows the empty-selection message; a confirmation with the
                    // count is asked before deleting.
                    List arrayList = selectItems(0L, true, ItemFilter.ALL);
                    if (arrayList.size() > 0) {
                        // prepare and confirm dialog
                        new ConfirmDialog(activity, ConfirmDialog.Type.DELETE)
                                .setMessage(arrayList.size() + " " + activity.getString(R.string.points))
                                .setOnConfirm((dialog, view, which) -> {
                                    // Deletes the confirmed items with change notification;
                                    // doAction ends action mode afterwards.
                                    doAction(9, toSelectedIds(arrayList), false, true);
                                    return true;
                                })
                                .show();
                    }
                    break;
                }

                default:
                    Logger4.w("PointsFolderDetail", "Unsupported action:" + ai.actionId);
                    break;
            }

            // check if toBeFinished
            if (toBeFinished[0]) {
                finishActionMode((ActivityResultRegistry$1) null);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Method-reference targets for the feature manager callbacks, returning kotlin Unit.
     */
    kotlin.Unit changeIconsAction() {
        changeIcons();
        return kotlin.Unit.INSTANCE;
    }

    kotlin.Unit loadGcVotesAction() {
        loadGcVotes();
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Disables the buttons, then in a dialog task hands the selection to an add-on: ids as
     * INTENT_EXTRA_ITEMS_ID for external tools, or a points file path for internal ones.
     * Afterwards action mode ends and a full reload waits for the next resume.
     */
    private void sendIntent(final android.content.Intent intent, final boolean externalIntent) {
        updateButtons(true);

        TaskDialog task = new TaskDialog();
        task.setCallback(new TaskCallback() {

            @Override
            public void doInBackground(BackgroundTask task) {
                if (externalIntent) {
                    sendSelectedIds();
                } else {
                    sendPointsFile();
                }
            }

            @Override
            public void onPostExecute() {
                finishActionMode(null);
                // Deferred: the list reloads in onResumeFragment when the user returns from the
                // started activity.
                requestReload(true, false);
            }

            private void sendPointsFile() {
                PointsData data = new PointsData("data");
                int count = selectedIds.size();
                for (int i = 0; i < count; i++) {
                    // Each selected point is loaded, converted to the add-on form and written into
                    // one PointsData pack.
                    data.write(PointConverter.toAddonPoint(PointLoader.load(pointManager,
                            selectedIds.get(i))));
                }

                // put data to array
                List<PointsData> list1 = new ArrayList<>();
                list1.add(data);

                // prepare content
                File f = new File(AppDirs.getDir(AppDirs.Type.IMPORT), "data_to_addon");
                // The pack is written under a fixed file name in the import directory, and its
                // absolute path is passed as EXTRA_POINTS_FILE_PATH.
                PointsDataWriter.writeToFile(list1, f.getAbsolutePath());
                intent.putExtra("EXTRA_POINTS_FILE_PATH", f.getAbsolutePath());

                // start activity
                activity.startActivity(intent);
            }

            private void sendSelectedIds() {
                int count = selectedIds.size();
                long[] ids = new long[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = selectedIds.get(i);
                }
                // Ids are copied into a plain long array for the intent extra.
                intent.putExtra("INTENT_EXTRA_ITEMS_ID", ids);

                // start activity
                activity.startActivity(intent);
            }
        });

        activity.showDialog(task, "DIALOG_TAG_POINTS_FOLDER_DETAIL_SEND");
    }

    /**
     * Collects the locations of all selected points and passes them to AltitudeFiller. On success
     * it writes each point's location back in one transaction and ends action mode; a false result
     * or a failure leaves the mode open.
     */
    private void updateAltitudes() {
        try {
            // create local list for update
            final List<ProfileRecord> wptsSrc = getPoints(true, true);

            // runs task in utils
            List locs = new ArrayList<>();
            int size = wptsSrc.size();
            for (int i = 0; i < size; i++) {
                locs.add(wptsSrc.get(i).getLocation());
            }
            AltitudeFiller.INSTANCE.fillAltitudes(activity, "points_folder_update", locs,
                    new AltitudeFiller.Callback() {
                        @Override
                        public void onFinished(boolean result) {
                            if (!result) {
                                return;
                            }

                            // open database for update
                            pointManager.beginTransaction();
                            try {
                                int size = wptsSrc.size();
                                for (int i = 0; i < size; i++) {
                                    ProfileRecord wpt = wptsSrc.get(i);
                                    // Writes the location object held by the record back to the
                                    // database.
                                    pointManager.updatePointLocation(wpt, wpt.getLocation());
                                }

                                // arise notification
                                UiNotifier.INSTANCE.notifyDataChanged();
                                // Reached only when every update succeeded; an exception skips it.
                                pointManager.setTransactionSuccessful();

                            } catch (java.lang.Exception e) {
                                Logger4.e(e, "PointsFolderDetail", "updateAltitude()");
                                UiNotifier.INSTANCE.showText(activity.getString(R.string.problem_with_loading_database_points) + "\nE: " + e.toString());
                                // Returning from catch skips finishActionMode, while finally still
                                // ends the transaction without marking it successful.
                                return;
                            } finally {
                                pointManager.endTransaction();
                            }

                            // finish action mode
                            finishActionMode(null);
                        }
                    });
        } catch (java.lang.Exception e) {
            Logger4.e(e, "updateAltitude()");
            UiNotifier.INSTANCE.showText(activity.getString(R.string.problem_with_loading_database_points) + "\nE: " + e.toString());
        }
    }

    private void changeIcons() {
        // Geocaches excluded; nothing happens when none remain.
        final List<ProfileRecord> wptsSrc = getPoints(true, false);
        if (wptsSrc.size() == 0) {
            return;
        }

        // select archive with icons
        ArchiveManager.INSTANCE.selectArchive(activity, f -> updateIcons(wptsSrc, f.getPath()));
    }

    /**
     * In a dialog task, gives every point the icon from the chosen archive within the folder's
     * category, which is empty when the folder is missing, all in one transaction. Ids of points
     * currently on the map are collected so that a RELOAD change notification can refresh them.
     */
    private void updateIcons(final List<ProfileRecord> wptsSrc, final String archFile) {
        TaskDialog task = new TaskDialog();
        task.setCallback(new TaskCallback() {

            @Override
            public void doInBackground(BackgroundTask task) {
                // obtain category for icons
                PointsDatabase dbm = PointsDatabase.Companion.getInstance();
                FolderInfo gi = dbm.getFolder(folderId);
                String cId = (gi != null) ? gi.getCategoryId() : "";

                // open database for update
                dbm.beginTransaction();
                LongArrayList idsToEdit = new LongArrayList();
                try {
                    int size = wptsSrc.size();
                    for (int i = 0; i < size; i++) {
                        ProfileRecord wpt = wptsSrc.get(i);
                        dbm.updatePointIcon(wpt, archFile, cId);

                        // check if waypoint is currently visible
                        if (MapPointsHandler.INSTANCE.isVisible(wpt.getId())) {
                            idsToEdit.add(wpt.getId());
                        }
                    }

                    // arise notification
                    UiNotifier.INSTANCE.notifyDataChanged();
                    dbm.setTransactionSuccessful();
                } catch (java.lang.Exception e) {
                    Logger4.e(e, "updateIcons()");
                    UiNotifier.INSTANCE.showText(activity.getString(R.string.problem_with_loading_database_points) + "\nE: " + e.toString());
                    // On failure no change notification is sent; onPostExecute still ends the mode
                    // and reloads.
                    return;
                } finally {
                    dbm.endTransaction();
                }

                // arise notification about icons change in database
                dbm.notifyChange(folderId,
                        DataChange.Type.RELOAD, null, idsToEdit);
            }

            @Override
            public void onPostExecute() {
                finishActionMode(null);
                // A forced database read, so the new icons appear in the list.
                reloadPoints();
            }
        });
        activity.showDialog(task, "DIALOG_TAG_UPDATE_ICONS");
    }

    private void performGcAction() {
        // Stops early when the points actions report this activity as blocked.
        if (AppContext.getPointsActions().isBlocked(activity)) {
            return;
        }
        // Only geocaches from the selection; an empty result shows the plain empty-selection
        // toast.
        List<PointItem> list = selectItems(0L,
                true, ItemFilter.GC_ONLY);
        if (list.size() == 0) {
            return;
        }

        // get IDs off selected geocaches
        int size = list.size();
        long[] ids = new long[size];
        for (int i = 0; i < size; i++) {
            ids[i] = list.get(i).id;
        }

        // run main update task
        AppContext.getPointsActions().updateGeocaches(activity, ids);
    }

    /**
     * Runs VotesLoadTask over the selected geocaches in a dialog.
     */
    private void loadGcVotes() {
        // get waypoints
        List<PointItem> list = selectItems(0L,
                true, ItemFilter.GC_ONLY);
        if (list.size() == 0) {
            return;
        }

        // prepare and start task
        TaskDialog task = new TaskDialog();
        // The task receives the fragment itself along with the geocache items.
        task.setCallback(new VotesLoadTask(this, list));
        activity.showDialog(task, "DIALOG_TAG_POINTS_FOLDER_DETAIL_LOAD_GCVOTE");
    }

    /**
     * 6 copies, 7 moves. Every folder except this one is offered; the chosen entry's id becomes
     * targetFolderId before doAction runs with reload notification.
     */
    private void copyOrMove(final int id) {
        // prepare values
        targetFolderId = -1;
        String value;
        if (id == 6) {
            value = ResourceUtils.getString(R.string.copy_to);
        } else {
            value = ResourceUtils.getString(R.string.move_to);
        }

        // obtain all folders without selected folder
        final List items = PointsDatabase.Companion.getInstance().getFolderItems(new long[]{folderId});

        // show folder dialog for point selection
        FolderSelectDialog.show(activity, items, value,
                (dialog, view, which) -> {
                    // set folder
                    targetFolderId = ((ActionEvent) items.get(which)).getId();

                    // start actual point copy or move
                    doAction(id, selectedIds, false, true);
                    return true;
                });
    }

    /**
     * Disables the buttons and runs runAction in a non-cancelable dialog task whose progress
     * maximum is the id count. All work happens in one transaction; on an exception it is ended
     * unmarked and an error is shown. Afterwards action mode ends, except for action 10, and the
     * points are read again from the database.
     */
    private void doAction(final int action, final LongArrayList selIds, boolean processOnSuspend, final boolean reload) {
        // disable buttons during action
        updateButtons(true);

        TaskDialog task = new TaskDialog();
        task.setCallback(new TaskCallback() {

            @Override
            public void doInBackground(BackgroundTask task) {
                // prepare database manager
                pointManager.beginTransaction();
                try {
                    runAction(action, selIds, task);

                    // save changes in database
                    pointManager.setTransactionSuccessful();

                    // arise notification
                    if (reload) {
                        UiNotifier.INSTANCE.notifyDataChanged();
                    }
                } catch (java.lang.Exception e) {
                    Logger4.e(e, "PointsFolderDetail", "doAction(" + action + ", " + processOnSuspend + "), doInBackground()");
                    UiNotifier.INSTANCE.showError(activity.getString(R.string.problem_with_loading_database_points) + "\nE: " + e.toString());
                } finally {
                    pointManager.endTransaction();
                }
            }

            @Override
            public void onPostExecute() {
                // try to finish actionMode
                try {
                    // Action 10 is the visibility toggle started from the select menu outside
                    // action mode, so there is no mode to end.
                    if (action != 10)
                        finishActionMode(null);

                    // perform reload of points - actually shown in list
                    reloadPoints();
                } catch (java.lang.Exception e) {
                    Logger4.w("PointsFolderDetail", "onPostExecute(), e:" + e);
                }
            }

            @Override
            public int getMaxProgress() {
                return selIds.size();
            }

            @Override
            public boolean isCancelable() {
                return false;
            }
        });
        activity.showDialog(task, "DIALOG_TAG_POINTS_FOLDER_DETAIL_DO_ACTION");
    }

    /**
     * Executes an action over the ids on the background thread and publishes progress per id. The
     * folder's visibility overlay is loaded once and shared by all steps.
     */
    private void runAction(int actionId, LongArrayList ids, BackgroundTask task) {
        ClusterOverlay sp = pointManager.getFolderVisibility(folderId, true);
        switch (actionId) {
            case 6:
            case 7:
                // prepare importer into target folder
                PointsImporter analyzer = new PointsImporter(activity, targetFolderId,
                        ids.size(), null);
                // index equals i and drives the progress value.
                for (int i = 0, index = -1; i < ids.size(); i++) {
                    // obtain source waypoint
                    long srcId = ids.get(i);
                    index++;

                    // Each source point is loaded fully and added with its extras to the importer
                    // for targetFolderId; afterwards both copy and move take the source id off the
                    // map.
                    ProfileRecord srcPoint = PointLoader.load(pointManager, srcId);
                    // adjust copied point
                    if (actionId == 6) {
                        // Copies get copy info prepared with the source name found in allItems;
                        // moves add the point unchanged.
                        srcPoint.applyCopyInfo(PointCopyHelper.INSTANCE.prepareCopy(1.0, 1.0, findItemById(srcId).name));
                    }
                    // add point to folder
                    analyzer.addPoint(srcPoint,
                            pointManager.getPointExtras(srcId));
                    // remove source point from map
                    MapPointsHandler.INSTANCE.removePoint(pointManager, srcId, sp);

                    // arise notification
                    task.publishProgress(index);
                }
                break;

            case 9:
                for (int i = 0; i < ids.size(); i++) {
                    // delete waypoint
                    long rId = ids.get(i);
                    // Deletes one point per id.
                    pointManager.deletePoint(rId);

                    // arise notification
                    task.publishProgress(i);
                }
                break;

            case 10:
                // Inverts the map visibility of each id: visible points are hidden and hidden ones
                // are shown.
                for (int i = 0; i < ids.size(); i++) {
                    long srcId = ids.get(i);
                    // inverse option
                    setPointChecked(srcId, !sp.isVisible(srcId), sp);

                    // arise notification
                    task.publishProgress(i);
                }
                break;
        }
    }

    /**
     * Loads the overlay when none is passed, then changes the map only when the requested state
     * differs from the current one.
     */
    private void setPointChecked(long id, boolean value, ClusterOverlay sp) {
        // if sp is null, we need to load it from database
        if (sp == null) {
            sp = pointManager.getFolderVisibility(folderId, true);
        }

        // show or hide point
        boolean isVisible = sp.isVisible(id);
        if (value && !isVisible) {
            // show point
            MapPointsHandler.INSTANCE.showPoint(pointManager, id, folderId, sp);

        } else if (!value && isVisible) {
            // hide point
            MapPointsHandler.INSTANCE.hidePoint(pointManager, id, folderId, sp);
        }
    }

    /**
     * Holds either a numeric action id or an add-on intent. For intent items actionId stays 0,
     * which the switch in handleAction never sees because the intent branch returns first.
     */
    static class ActionItem {
        // standard
        private int actionId;
        // intent
        private android.content.Intent intent;
        private boolean externalIntent;

        ActionItem(int id) {
            actionId = id;
        }

        ActionItem(android.content.Intent intent, boolean externalIntent) {
            this.intent = intent;
            this.externalIntent = externalIntent;
        }

    }

    /**
     * Reloads from the database when the changed folder is this one; delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionEvents.FolderChangedEvent e) {
        if (getFolderId() == e.getFolderId()) {
            reloadPoints();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionEvents.VisibilityChangedEvent e) {
        // Rebinds rows only while the fragment is shown, so the visibility buttons match the map.
        if (isFragmentVisible()) {
            notifyAdapterChanged();
        }
    }

    /**
     * The cast to T is erased at run time, so any Throwable is thrown unchanged while callers see
     * an unchecked result type.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Binds PointItem rows and acts as the icon click and visibility-toggle listener for every row
     * it binds.
     */
    class PointsAdapter extends ArrayAdapter<PointItem> implements View.OnClickListener, CheckableImageButton.OnCheckedChangeListener {

        private final LayoutInflater inflater;
        private final boolean showGcExtras;

        PointsAdapter(List<PointItem> points) {
            super(PointsFolderDetailFragment.this.activity, 0, points);
            try {
                inflater = (LayoutInflater) PointsFolderDetailFragment.this.activity.getSystemService("layout_inflater");
                // obtain flag through reflective helper
                boolean booleanValue;
                try {
                    // The extended-info flag combines a boolean from a reflective helper with the
                    // list's extended-info setting.
                    booleanValue = (Boolean) java.lang.Class.forName("o.access$300")
                            .getMethod("MediaBrowserCompat$ItemReceiver", (java.lang.Class<?>[]) null)
                            .invoke(null, (java.lang.Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                showGcExtras = booleanValue || ListSettings.isExtendedInfoEnabled();
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bindView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return bindView(position, convertView, parent);
        }

        /**
         * Reuses convertView together with its ViewHolder tag. Every optional view is reset before
         * use because recycled rows keep the previous item's state.
         */
        private View bindView(int position, View convertView, ViewGroup parent) {
            try {
                // define correct view
                View view = convertView;
                if (view == null) {
                    view = inflater.inflate(R.layout.view_list_adapter_points, parent, false);
                    ViewHolder holder = new ViewHolder(view);
                    view.setTag(holder);
                    // Links the row's checked state to its visibility button; done once when the
                    // row is created.
                    holder.row.setCheckableButton(holder.visibilityButton);
                }

                // initialize holder
                ViewHolder holder = (ViewHolder) view.getTag();

                // initialize visibility
                PointItem item = getItem(position);
                if (item == null) {
                    Logger4.w("PointsFolderDetail", "prepareView(), point does not exists");
                    // A missing item leaves the recycled view as it was.
                    return view;
                }

                // load actual location for distance calculation
                item.updateDistance(LocationState.INSTANCE.getLocation());

                // The row's checked state shows selection only in action mode.
                if (!isActionModeActive()) {
                    holder.row.setChecked(false);
                } else {
                    holder.row.setChecked(isSelected(item.id));
                }

                // initialize icon button
                holder.iconButton.setImageDrawable(IconLoader.load(new OverlayDrawable(item)));
                // Icon taps open the map only in normal browsing; in pick or action mode the tag
                // and listener are cleared.
                if ((!pickMode) && (!isActionModeActive())) {
                    holder.iconButton.setTag(item);
                    holder.iconButton.setClickable(true);
                    holder.iconButton.setOnClickListener(this);
                } else {
                    holder.iconButton.setTag(null);
                    holder.iconButton.setClickable(false);
                    holder.iconButton.setOnClickListener(null);
                }

                // set name
                holder.nameText.setText(NameFormatter.INSTANCE.format(item.name));

                // initialize direction icon
                Bitmap iconVis = IconFactory.INSTANCE.load(R.drawable.ic_small_arrow)
                        .tint(ThemeColors.INSTANCE.getIconColor())
                        .rotate((float) item.getBearing())
                        .toBitmap();
                holder.image1.setImageBitmap(iconVis);

                // set text
                holder.text1.setText(DisplayFormatter.INSTANCE.getDistanceFormatter()
                        .format(item.getDistance()));

                // set image an text for second column
                holder.image2Icon.setVisibility(View.GONE);
                // The second column is hidden first; the sort switch then shows what fits the
                // sort: creation or update date for 102 and 103, container size for 110, vote for
                // 113 and hidden date for 115.
                holder.text2Value.setVisibility(View.GONE);
                holder.image2Value.setVisibility(View.GONE);
                boolean visDefDistance = true;
                switch (sortType) {

                    case 102:
                        setDetail(item.getCreatedTime(), R.drawable.ic_calendar, holder.image2Icon, holder.text2Value, true);
                        visDefDistance = false;
                        break;

                    case 103:
                        setDetail(item.getUpdatedTime(), R.drawable.ic_symbol_time, holder.image2Icon, holder.text2Value, true);
                        visDefDistance = false;
                        break;

                    case 110:
                        setGcIcons(item, holder.image2Icon, holder.image2Value);
                        visDefDistance = false;
                        break;

                    case 113:
                        // show GC vote
                        if (item.isGeocache()) {
                            holder.image2Icon.setVisibility(View.VISIBLE);
                            holder.image2Value.setVisibility(View.VISIBLE);
                            holder.image2Icon.setImageResource(R.drawable.ic_symbol_text_v);
                            holder.image2Value.setImageBitmap(RatingIcons.INSTANCE.getIcon(item.getGeocacheData().gcVote));
                        }
                        visDefDistance = false;
                        break;

                    case 115:
                        // show hidden date
                        if (item.isGeocache()) {
                            setDetail(item.getGeocacheData().hiddenDate, R.drawable.ic_calendar_export, holder.image2Icon, holder.text2Value, true);
                        }
                        visDefDistance = false;
                        break;
                }

                // The other sorts (100, 101, 111, 112, 114) show a default: container size when
                // the folder has geocaches, otherwise the creation date in normal weight when
                // extended info is enabled.
                if (visDefDistance) {
                    // show default details
                    if (PointsFolderDetailFragment.this.hasGeocaches) {
                        setGcIcons(item, holder.image2Icon, holder.image2Value);
                    } else if (ListSettings.isExtendedInfoEnabled()) {
                        setDetail(item.getCreatedTime(), R.drawable.ic_calendar, holder.image2Icon, holder.text2Value, false);
                    }
                }

                // initialize geocaching layout
                if (!item.isGeocache()) {
                    // gcLayout stays null until a geocache row has inflated it.
                    if (holder.gcLayout != null) {
                        holder.gcLayout.setVisibility(View.GONE);
                    }
                    holder.topRightText.setVisibility(View.GONE);
                } else {
                    // show GC extra
                    holder.inflateGc();
                    holder.gcLayout.setVisibility(View.VISIBLE);
                    holder.gcDiffImage.setImageBitmap(RatingIcons.INSTANCE.getIcon(item.getGeocacheData().difficulty));
                    holder.gcTerrainImage.setImageBitmap(RatingIcons.INSTANCE.getIcon(item.getGeocacheData().terrain));
                    holder.gcWaypointsText.setText(Integer.toString(item.getGeocacheData().waypointsCount));

                    // initialize trackables, limit obtained through reflective helper
                    int intValue;
                    try {
                        // Trackables are shown only when the int from a reflective helper is
                        // greater than 2.
                        intValue = (Integer) java.lang.Class.forName("o.access$300")
                                .getMethod("write", (java.lang.Class<?>[]) null)
                                .invoke(null, (java.lang.Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    if (intValue > 2) {
                        holder.gcTrackablesImage.setVisibility(View.VISIBLE);
                        holder.gcTrackablesText.setVisibility(View.VISIBLE);
                        holder.gcTrackablesText.setText(Integer.toString(item.getGeocacheData().trackablesCount));
                    } else {
                        holder.gcTrackablesImage.setVisibility(View.GONE);
                        holder.gcTrackablesText.setVisibility(View.GONE);
                    }

                    // set favorite points
                    if (item.getGeocacheData().favoritePoints >= 0) {
                        holder.topRightText.setVisibility(View.VISIBLE);
                        Bitmap bmp = IconFactory.INSTANCE.load(R.drawable.ic_favorites).tint(ThemeColors.INSTANCE.getIconColor())
                                .size(IconSize.SMALL).toBitmap();
                        holder.topRightText.setText(SpanUtils.INSTANCE.withIcon(bmp,
                                Integer.toString(item.getGeocacheData().favoritePoints)));
                    } else {
                        holder.topRightText.setVisibility(View.GONE);
                    }
                }

                // check type of view by selection mode
                if (!isActionModeActive()) {
                    holder.visibilityButton.setVisibility(View.VISIBLE);
                    holder.selectionBox.setVisibility(View.GONE);

                    // The tag is set before setChecked, so when a recycled button still has this
                    // listener, onCheckedChanged reads the new id and its equality check stops any
                    // change.
                    holder.visibilityButton.setTag(Long.valueOf(item.id));
                    holder.visibilityButton.setChecked(MapPointsHandler.INSTANCE.isVisible(item.id));
                    holder.visibilityButton.setOnCheckedChangeListener(this);
                } else {
                    holder.visibilityButton.setVisibility(View.GONE);
                    holder.selectionBox.setVisibility(View.VISIBLE);
                    // The checkbox toggles the same position that the row tap would.
                    holder.selectionBox.setOnClickListener(v -> toggleItem(position));
                }
                return view;
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        @Override
        public void onClick(View v) {
            // Only icon buttons tagged with a PointItem react; the tag is null in pick and action
            // modes.
            if (v.getTag() instanceof PointItem) {
                PointItem wp = (PointItem) v.getTag();
                // Puts the point on the map, centers the map on it and opens the map.
                setPointChecked(wp.id, true, null);

                // center map on point and open map
                AppContext.getMapScreen().getCenterController().moveTo(
                        new Location(wp.getLatitude(),
                                wp.getLongitude()));
                MapNavigator.INSTANCE.openMap();
            }
        }

        @Override
        public void onCheckedChanged(CheckableImageButton buttonView, boolean isChecked) {
            if (buttonView.getTag() == null) {
                return;
            }
            long id = NumberParser.INSTANCE.toLong(buttonView.getTag());
            // No-op when the map already matches, which also absorbs the callback fired by
            // setChecked during binding.
            if (MapPointsHandler.INSTANCE.isVisible(id) == isChecked) {
                return;
            }

            // change visibility of selected waypoint and update buttons on screen
            setPointChecked(id, isChecked, null);
            updateButtons(false);
        }

        /**
         * Shows a date detail; bold primary color marks the value the list is sorted by.
         */
        private void setDetail(long l, int img, ImageView image2Icon, TextView text2Value, boolean setBold) {
            image2Icon.setVisibility(View.VISIBLE);
            text2Value.setVisibility(View.VISIBLE);
            setBold(setBold, text2Value);
            image2Icon.setImageResource(img);
            text2Value.setText(DisplayFormatter.INSTANCE.formatDate(l));
        }

        /**
         * Non-geocache rows keep the second column hidden as reset in bindView.
         */
        private void setGcIcons(PointItem wp, ImageView image2Icon, ImageView image2Value) {
            // check if we have necessary data
            if (!wp.isGeocache()) {
                return;
            }

            // set visibility
            image2Icon.setVisibility(View.VISIBLE);
            image2Value.setVisibility(View.VISIBLE);

            // set data
            image2Icon.setImageResource(R.drawable.ic_symbol_text_s);
            image2Value.setImageBitmap(GcSizeIcons.INSTANCE.getIcon(wp.getGeocacheData().containerSize));
        }

        private void setBold(boolean bold, TextView textView) {
            if (bold) {
                textView.setTextColor(ThemeColors.INSTANCE.getTextPrimaryColor());
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                textView.setTextColor(ThemeColors.INSTANCE.getTextSecondaryColor());
                textView.setTypeface(Typeface.DEFAULT);
            }
        }

        /**
         * Caches the row views. Geocache views live in a ViewStub and are filled in by inflateGc
         * on first use.
         */
        class ViewHolder {
            private final CheckableRowLayout row;
            private final ImageButton iconButton;
            private final TextView nameText;
            private final ImageView image1;
            private final TextView text1;
            private final ImageView image2Icon;
            private final TextView text2Value;
            private final ImageView image2Value;
            private final TextView topRightText;
            private final CheckableImageButton visibilityButton;
            private final CheckBox selectionBox;

            private LinearLayout gcLayout;
            private ImageView gcDiffImage;
            private ImageView gcTerrainImage;
            private TextView gcWaypointsText;
            private ImageView gcTrackablesImage;
            private TextView gcTrackablesText;

            public ViewHolder(View view) {
                row = (CheckableRowLayout) view;
                iconButton = view.findViewById(R.id.image_button_icon);
                nameText = view.findViewById(R.id.text_view_name);
                image1 = view.findViewById(R.id.image_view_01);
                text1 = view.findViewById(R.id.text_view_01);
                image2Icon = view.findViewById(R.id.image_view_02_icon);
                text2Value = view.findViewById(R.id.text_view_02_value);
                image2Value = view.findViewById(R.id.image_view_02_value);
                topRightText = view.findViewById(R.id.text_view_top_right);
                visibilityButton = view.findViewById(R.id.checkable_image_button_visibility);
                selectionBox = view.findViewById(R.id.checkbox_selection);
            }

            /**
             * A ViewStub can be inflated only once, so later calls return early and use the kept
             * layout.
             */
            private void inflateGc() {
                if (gcLayout != null) {
                    return;
                }

                ViewStub gcStub = row.findViewById(R.id.view_stub_gc);
                gcLayout = (LinearLayout) gcStub.inflate();

                gcDiffImage = gcLayout.findViewById(R.id.image_view_gc_diff);
                gcTerrainImage = gcLayout.findViewById(R.id.image_view_gc_terrain);
                gcWaypointsText = gcLayout.findViewById(R.id.text_view_gc_waypoints);
                gcTrackablesImage = gcLayout.findViewById(R.id.image_view_gc_trackables_symbol);
                gcTrackablesText = gcLayout.findViewById(R.id.text_view_gc_trackables);
            }
        }
    }
}
