package com.dradenia.locus.gui.activities.data;

import common.CustomDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import androidx.appcompat.view.ActionMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.dradenia.locus.core.R;
import com.dradenia.locus.gui.activities.data.filter.PointsFilterActivity;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import o.HostActivity;
import o.ApiConverter;
import o.AppContext;
import o.AppDirs;
import o.AppSettings;
import common.BitmapComposer;
import o.ButtonsBar;
import o.CheckableImageView;
import o.CheckableRow;
import android.widget.ListView;
import o.DataChange;
import o.DataManager;
import app.DialogBuilder;
import o.Drawables;
import o.MapContent;
import o.BitmapRotator;
import common.GcDataHelper;
import o.StarRatingIcons;
import o.MapEventBuilder;
import o.ElevationUpdater;
import o.ErrorLogger;
import org.greenrobot.eventbus.Subscribe;
import o.ExportActivity;
import o.ExportJob;
import o.FolderActions;
import o.FeatureManager;
import o.IntentHelper;
import o.FolderPicker;
import o.DisplayFormatter;
import o.GcVote;
import o.GcVoteLoader;
import o.GeoDataHelper;
import o.GeoTokens;
import o.GeocacheData;
import o.GeocacheInfo;
import o.IconCategory;
import o.IconFactory;
import o.IconSize;
import o.RecordEditor;
import o.Lm4Converter;
import o.LoadingSwitcher;
import o.Location2;
import o.AppLauncher;
import o.MenuIds;
import o.NumberParser;
import o.PointItem;
import o.PointsDataWriter;
import o.PointsData;
import o.PointsImporter;
import o.PointFilter;
import o.WaypointUtils;
import o.Track;
import common.FilterStorage;
import app.Group;
import o.SpinnerItem;
import common.PointsVisibility;
import o.ResourceUtils;
import o.MenuRegistry;
import o.ScreenType;
import o.ScrollState;
import o.LocationTracker;
import o.TaskCallback;
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog;
import o.TaskRunner;
import o.TextFormatter2;
import o.ThemeColors;
import o.TrackIdList;
import o.ProfileRecord;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;
import org.greenrobot.eventbus.EventBus;

/**
 * Screen for viewing and working with points in Folder.
 * Allows user to quickly do common tasks, such as move, copy, delete, and more.
 */
public class PointsFolderDetail extends DataFolderDetail {

    // IDs OF SCREEN ACTIONS
    private static final int CONTEXT_UPDATE_ELEVATION = 1;
    /**
     * Each constant is both a tools-menu item ID and an action ID passed to handleAction and
     * doAction.
     */
    private static final int CONTEXT_CHANGE_ICONS = 2;
    private static final int CONTEXT_GC_OFFLINIZER = 3;
    private static final int CONTEXT_GC_VOTE = 4;
    private static final int CONTEXT_GEOTOKEN = 5;
    private static final int CONTEXT_COPY_TO = 6;
    private static final int CONTEXT_MOVE_TO = 7;
    private static final int CONTEXT_EXPORT = 8;
    private static final int CONTEXT_DELETE = 9;
    private static final int CONTEXT_HIDE = 10;

    // filters
    enum Filter {
        /**
         * These restrict filterPoints by point kind after the selection or visibility check.
         */
        ALL,
        WPT_ONLY,
        GC_ONLY
    }

    PointFilter filter;

    // INPUT VARIABLES
    long folderId;

    private boolean pickMode;

    /**
     * Contains logcat identifier
     *
     * @return "PointsFolderDetail_" followed by ID of the folder
     */
    @Override
    public String getLogTag() {
        // The folder ID is added so logs from different folder screens can be told apart.
        return "PointsFolderDetail" + "_" + folderId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // load ID of edited points folder
        folderId = getArguments().getLong("folderId");
        // The scroll position is stored per folder, so each folder reopens where it was left.
        scrollKey = "KEY_BASE_SCROLL_POINTS_FOLDER_" + folderId + "_";

        // check point pick mode
        pickMode = ((HostActivity) activity).isSelectionMode();

        // helper
        isActive = true;
        refreshPending = false;
        pendingReload = false;
        pendingShowOnMap = false;
        hasGeocaches = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller's point ID is taken only on first creation. After a restore, pendingSelectId
        // stays 0, so no point is searched for.
        if (savedInstanceState == null) {
            pendingSelectId = ((HostActivity) activity).getRequestedId();
        }

        EventBus.getDefault().register(this);
    }

    /**
     * Return ID of edited folder.
     *
     * @return long number with ID
     */
    public long getFolderId() {
        return folderId;
    }

    // LAYOUT
    private LoadingSwitcher loadingSwitcher;
    // holder of list view
    private ListView listView;
    // view switcher for bottom bar (can be base of action mode bar)
    private ViewSwitcher viewSwitcher;
    // bottom buttons bar
    private ButtonsBar buttonsBar;
    // sort button
    private ImageButton sortButton;

    // VARIABLES FOR DATA LOADING
    private TaskRunner currentTask;

    private String scrollKey;
    private boolean refreshPending;
    private boolean pendingReload;
    private boolean pendingShowOnMap;
    private boolean isActive;
    private long pendingSelectId;
    private boolean hasGeocaches;
    // Variables for sort
    private int sortMode;
    private boolean sortReverse;
    private int pendingSortMode;
    private boolean pendingSortReverse;
    // list of all points
    private List<PointItem> allPoints;
    // list of all points visible (after filter)
    private List<PointItem> visiblePoints;

    // VARIABLES FOR ACTION MODE
    private ActionMode actionMode;
    // currently selected points
    private TrackIdList selection;
    // id of target folder
    private long targetFolderId;
    // instance of data manager
    private DataManager dataManager;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // inflate view
        View view = inflater.inflate(R.layout.points_folder_detail,
                container, false);

        // load last sort-mode
        sortMode = AppSettings.INSTANCE.getValue("KEY_I_PMST_" + folderId, Integer.valueOf(100)).intValue();
        // Sort mode (default 100, by name) and the reverse flag are kept per folder. They are
        // written back in onDestroy.
        sortReverse = AppSettings.INSTANCE.getValue("KEY_B_PMSI_" + folderId, Boolean.FALSE).booleanValue();

        // create arrays for content
        allPoints = new ArrayList<>();
        visiblePoints = new ArrayList<>();
        selection = new TrackIdList();

        // get instance of data manager
        dataManager = DataManager.getInstance();

        // create loading switcher
        loadingSwitcher = new LoadingSwitcher(view, R.id.list_view_data);

        // set list view properties
        listView = (ListView) view.findViewById(R.id.list_view_data);
        // An empty adapter is set straight away, so listView.getAdapter() is never null in later
        // calls such as onPause.
        listView.setDivider(IconFactory.INSTANCE.create(
                R.drawable.var_divider_hor_list_icon_old).toDrawable());
        // set default empty adapter
        listView.setAdapter(new PointsAdapter(new ArrayList<PointItem>()));

        // create view switcher
        viewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher_bottom);

        // create main bottom buttons bar
        buttonsBar = (ButtonsBar) view.findViewById(R.id.buttons_bar_base);
        // Bottom bar IDs 100 to 104 are checked again in refreshButtons. Pick mode disables 100,
        // 101 and 104.
        buttonsBar.createButton(100L, Integer.valueOf(R.drawable.ic_point_add));
        buttonsBar.createButton(101L, Integer.valueOf(R.drawable.ic_visibility));
        sortButton = buttonsBar.createButton(102L, Integer.valueOf(R.drawable.ic_sort));
        buttonsBar.createCheckable(103L, R.drawable.ic_filter);
        buttonsBar.createButton(104L, Integer.valueOf(R.drawable.ic_tools));
        buttonsBar.setButtonsClickListener(new ButtonsBar.ButtonsClickListener() {
            @Override
            public void onClick(long id, ImageButton item) {
                if (id == 100L) {
                    // create new point
                    Lm4Converter.Companion.getInstance().setFolderId(folderId);
                    MenuRegistry.INSTANCE.open(
                            10013L,
                            activity, item, ScreenType.SCREEN_DATA_MANAGER);
                } else if (id == 101L) {
                    // selection dialog
                    showSelectMenu(item);
                } else if (id == 102L) {
                    // sort dialog
                    showSortMenu(item);
                } else if (id == 103L) {
                    // show filter dialog
                    openFilter();
                } else if (id == 104L) {
                    // start action mode with all points selected
                    startActionMode(true);
                }
            }

            @Override
            public void onLongClick(long id, ImageButton item) {
                if (id == 103L) {
                    // creates filters selector
                    List<SpinnerItem> filterItems = new ArrayList<>();
                    // Long press on the filter button offers the stored filters. A choice replaces
                    // the current filter and re-filters without reloading from the database.
                    List<PointFilter> filters = new FilterStorage().loadFilters();
                    for (PointFilter f : filters) {
                        SpinnerItem si = new SpinnerItem(0L);
                        si.setName(f.getName());
                        si.setData(f);
                        filterItems.add(si);
                    }
                    // show dialog
                    DialogBuilder.Companion.showList(new CustomDialog.Builder(activity, true)
                            .setTitle(R.string.filters), filterItems, selected -> {
                                filter = new PointFilter(folderId);
                                filter.load(((PointFilter) selected.getData()).serialize());
                                fillList(false, false);
                                return true;
                            });
                }
            }
        });

        // create buttons bar for action mode
        ButtonsBar buttonsBar = (ButtonsBar) view.findViewById(R.id.buttons_bar_selection);
        // Action-mode bar IDs are 110 to 115. 115 closes the mode without using the selection.
        buttonsBar.createButton(110L, Integer.valueOf(R.drawable.ic_copy));
        buttonsBar.createButton(111L, Integer.valueOf(R.drawable.ic_move));
        buttonsBar.createButton(112L, Integer.valueOf(R.drawable.ic_export));
        buttonsBar.createButton(113L, Integer.valueOf(R.drawable.ic_delete));
        buttonsBar.createButton(114L, Integer.valueOf(R.drawable.ic_arrow_simple_up));
        buttonsBar.createButton(115L, Integer.valueOf(R.drawable.ic_cancel),
                ButtonsBar.ButtonParams.Companion.defaultParams());
        buttonsBar.setButtonsClickListener(new ButtonsBar.ButtonsClickListener() {
            @Override
            public void onClick(long id, ImageButton item) {
                if (id == 115L) {
                    finishActionMode(null);
                } else if (id == 110L) {
                    // copy selected
                    handleAction(new Action(CONTEXT_COPY_TO));
                } else if (id == 111L) {
                    // move selected
                    handleAction(new Action(CONTEXT_MOVE_TO));
                } else if (id == 112L) {
                    // export selected
                    handleAction(new Action(CONTEXT_EXPORT));
                } else if (id == 113L) {
                    // delete selected
                    handleAction(new Action(CONTEXT_DELETE));
                } else if (id == 114L) {
                    // show tools menu
                    showToolsMenu(item);
                }
            }

            @Override
            public void onLongClick(long id, ImageButton item) {
            }
        });

        // prepare filter
        filter = new PointFilter(folderId);
        filter.load();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // update instance of data manager
        dataManager = DataManager.getInstance();

        // refresh header
        refreshLeft(false);

        // update values
        boolean cleanUp = true;
        boolean reload = true;
        boolean showOnMap = false;
        // A refresh scheduled by setPendingRefresh is used once. Its flags replace the defaults,
        // so a filter result with show-on-map opens the map after loading.
        if (refreshPending) {
            refreshPending = false;
            cleanUp = pendingReload;
            showOnMap = pendingShowOnMap;
        } else {
            if (listView.getAdapter() != null
                    && listView.getAdapter().getCount() > 0) {
                // check count of valid points, from database
                if (listView.getAdapter().getCount() ==
                        DataManager.getInstance().counter.countItems(folderId)) {
                    // The reload is skipped only when the list row count equals the folder
                    // counter. Any difference, such as a point added on another screen, forces a
                    // full reload.
                    reload = false;
                }
            }
        }

        // fill list
        if (reload) {
            fillList(cleanUp, showOnMap);
        } else {
            notifyAdapterChanged();
        }
    }

    public void onScreenShown() {

        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();

        // save scroll
        if (listView.getAdapter().getCount() > 0) {
            // Only a non-empty list saves its scroll, so a transient empty state does not erase
            // the stored position.
            new ScrollState(scrollKey)
                    .save(listView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // inform about ending activity
        isActive = false;
        // Unregisters what onCreate registered. The filter and sort mode are persisted here, so
        // they survive only if the screen is destroyed normally.
        EventBus.getDefault().unregister(this);

        // store filter
        filter.save();

        // update sort-mode for this list
        AppSettings.INSTANCE.putValue("KEY_I_PMST_" + folderId, Integer.valueOf(sortMode));
        AppSettings.INSTANCE.putValue("KEY_B_PMSI_" + folderId, Boolean.valueOf(sortReverse));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 12300 is the request code used by openFilter.
        if (requestCode == 12300) {
            if (resultCode == Activity.RESULT_OK) {
                PointsFilterActivity.FilterAction code = PointsFilterActivity.Companion.parseResult(data);
                filter = new PointFilter(folderId);
                filter.load();
                // The filter is rebuilt for this folder from the result. A clear request resets
                // it, and loading is deferred to onResume through setPendingRefresh.
                if (code == PointsFilterActivity.FilterAction.CLEAR_FILTER) {
                    filter.clear();
                }
                setPendingRefresh(false, code == PointsFilterActivity.FilterAction.SHOW_ON_MAP);
            }
            // Runs even when the filter screen was cancelled, so the filter button's checked state
            // matches the filter again.
            refreshButtons(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // check pending element
        if (((HostActivity) activity).getRequestedId() > 0L) {
            // When the screen was opened to show one point, back closes the whole activity instead
            // of going up a level.
            activity.finish();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * The flags are used once by the next onResume instead of loading right away.
     */
    private void setPendingRefresh(boolean cleanUp, boolean showOnMap) {
        refreshPending = true;
        pendingReload = cleanUp;
        pendingShowOnMap = showOnMap;
    }

    @Override
    protected int getHeaderResId() {
        // Despite the name, this returns the number of visible points, not a resource ID.
        return visiblePoints.size();
    }

    /**
     * Refresh content of current list.
     */
    final void refreshList() {
        fillList(true, false);
    }

    /**
     * Method for loading points asynchronously.
     *
     * @param cleanUp       If <code>true</code> all actual data will be reloaded from
     *                      database
     * @param showOnMap     If true, visibility of points is set by the filter and the map is
     *                      opened after finish
     */
    private void fillList(final boolean cleanUp, final boolean showOnMap) {
        // check parent activity
        if (activity == null || activity.isFinishing()) {
            // A load started while the activity is finishing would report back to a dead screen,
            // so it is dropped.
            Logger4.w("PointsFolderDetail", "fillList(), activity not valid, act:" + activity);
            return;
        }

        // show in waiting state
        loadingSwitcher.showLoading();

        // create task
        currentTask = new TaskRunner(new TaskCallback() {

            // Written on the worker thread and read in onPostExecute. It is true only if this task
            // was still the current one when its result was stored.
            boolean applied;

            @Override
            public void doInBackground(TaskRunner task) {
                // reload all points
                if (cleanUp || allPoints == null || allPoints.size() == 0) {
                    // Without cleanUp, the points already in memory are reused and only distances,
                    // filtering and sorting are redone.
                    allPoints = dataManager.loadPoints(folderId);
                }

                // check number of total records
                long count = dataManager.counter.countItems(folderId);
                // The folder counter is reset when it disagrees with the loaded list, so the
                // onResume check compares against a fresh value.
                if (count != allPoints.size()) {
                    // points count changed; the counter counts the stored points on each call
                    Logger4.d("PointsFolderDetail", "fillList(), count changed: " + count);
                }

                // check if contains geocaches
                hasGeocaches = false;

                // fill correct location to all points
                int size = allPoints.size();
                Location2 myLoc = LocationTracker.INSTANCE.getLastLocation();
                for (int i = 0; i < size; i++) {
                    PointItem wpt = allPoints.get(i);
                    wpt.updateDistance(myLoc);

                    if (wpt.isGeocache()) {
                        // hasGeocaches is recomputed on every load. It controls the geocache sort
                        // modes, the tools entries and filter activity.
                        hasGeocaches = true;
                    }
                }

                // if task not active any more, don't continue
                if (!isCurrent(task)) {
                    return;
                }

                // filter values and sort
                List<PointItem> arr = sortAndFilter(
                        allPoints, sortMode, showOnMap);

                // apply new array if current task is still active
                applied = (currentTask == task);
                if (applied && !showOnMap) {
                    visiblePoints = arr;
                }
            }

            @Override
            public void onPostExecute() {
                // A superseded task returns here and leaves currentTask alone, because it now
                // belongs to the newer task.
                if (!applied) {
                    Logger4.d("PointsFolderDetail", "fillList(), task canceled");
                    return;
                }
                currentTask = null;

                if (showOnMap) {
                    // open map screen
                    AppLauncher.INSTANCE.showMap(activity);
                } else {
                    // set points to list
                    setPointsToList();

                    // refresh footer text
                    refreshButtons(false);
                }
            }

            private boolean isCurrent(TaskRunner task) {
                return (isActive && task == currentTask);
            }

        }, null);
        currentTask.execute();

        // show loading state from the UI thread
        activity.runOnUiThread(this::showLoading);
    }

    /**
     * Show loading switcher.
     */
    private void showLoading() {
        loadingSwitcher.showLoading();
    }

    /**
     * Filter points in given array based on related parameters.
     *
     * @param arr           array to sort and filter
     * @param sortMode      id of sort mode to use
     * @param showOnMap     if <code>true</code>, visibility of points is set by the filter
     *                      and no points are returned
     */
    private List<PointItem> sortAndFilter(
            List<PointItem> arr, int sortMode, boolean showOnMap) {
        List<PointItem> ret = new ArrayList<>();
        // An empty input skips the group lookup and leaves sortMode unchanged.
        if (arr.size() == 0) {
            return ret;
        }

        // get related group
        SpinnerItem folder = dataManager.getFolder(folderId, true);

        // check if filter active
        boolean isFilterActive = filter.isActive(hasGeocaches);

        // iterate original data and just select correct items
        PointItem wpt;
        boolean isVisible;
        boolean wptVisible;
        for (int i = 0; i < arr.size(); i++) {
            wpt = arr.get(i);

            // check visibility
            wptVisible = true;
            if (isFilterActive) {
                o.ProfileRecord stored = dataManager.loadPoint(wpt.getId());
                Track point = WaypointUtils.INSTANCE.toMapPoint(stored);
                point.setTime(wpt.getCreated());
                point.setDistance(wpt.getDistance());
                String icon = WaypointUtils.INSTANCE.getIconName(stored, folderId);
                point.setFolderName(icon.isEmpty() ? dataManager.getFolderById(folderId).mediaItemName() : icon);
                wptVisible = filter.isValid(point);
            }

            // possible set value
            if (showOnMap) {
                isVisible = dataManager.folderStates.isShown(wpt.getId());
                if (wptVisible && !isVisible) {
                    PointsVisibility.INSTANCE.showPoint(dataManager, wpt.getId(), folderId, folder);
                } else if (!wptVisible && isVisible) {
                    PointsVisibility.INSTANCE.hidePoint(dataManager, wpt.getId(), folderId, folder);
                }
            } else {
                if (wptVisible) {
                    ret.add(wpt);
                }
            }
        }

        // return if still contains some records
        if (ret.size() == 0) {
            return ret;
        }

        // check correct sort mode
        if (sortMode >= 110 && !hasGeocaches) {
            this.sortMode = 100;
        } else {
            this.sortMode = sortMode;
        }

        // apply sort mode and return array
        applySort(ret, this.sortMode, sortReverse);
        return ret;
    }

    /**
     * This method should be called when list is changed and "valid" data set should be set into
     * list. If data array is empty, there is put information message.
     */
    private void setPointsToList() {
        // check for number of points
        if (allPoints.size() == 0) {
            // An empty folder and a filter that hides every point get different info panels, so
            // the user knows whether to add points or change the filter.
            loadingSwitcher.showInfo(R.drawable.var_panel_info_points,
                    ResourceUtils.getString(R.string.nothing_here_yet),
                    ResourceUtils.getString(R.string.points_folder_empty),
                    true);
            return;
        } else if (visiblePoints.size() == 0) {
            loadingSwitcher.showInfo(R.drawable.var_panel_info_filter,
                    ResourceUtils.getString(R.string.filter_no_results),
                    ResourceUtils.getString(R.string.filter_change_criteria),
                    true);
            return;
        }

        // save scroll only if needed
        if (listView.getAdapter().getCount() > 0) {
            // Scroll is saved before the adapter is replaced, because the new adapter starts at
            // the top. An empty list is skipped so it does not overwrite a stored position.
            new ScrollState(scrollKey)
                    .save(listView);
        }

        // set data
        listView.setAdapter(new PointsAdapter(visiblePoints));
        // The fast-scroll thumb is shown only for more than 20 rows.
        listView.setFastScrollEnabled(visiblePoints.size() > 20);

        // check state
        if (!isActive) {
            // After onDestroy the data is set, but no listeners are attached and the loading state
            // is not cleared.
            return;
        }

        // check if this activity is in "picker" mode
        if (pickMode) {
            listView.setOnItemClickListener(this::onPickItemClick);
        } else {
            // check action mode from original state
            if (isActionModeActive()) {
                notifyAdapterChanged();
            }

            // register listeners
            listView.setOnItemClickListener(this::onItemClick);
            listView.setOnItemLongClickListener(this::onItemLongClick);

            // set pending scroll
            if (pendingSelectId > 0) {
                // A point passed in by the caller is scrolled to once. It is reset to -1
                // afterwards, so later reloads restore the saved scroll position instead.
                int size = visiblePoints.size();
                int position = -1;
                PointItem wpt;
                for (int i = 0; i < size; i++) {
                    wpt = visiblePoints.get(i);
                    if (wpt.getId() == pendingSelectId) {
                        position = i;
                        break;
                    }
                }

                // set selection
                if (position == -1) {
                    Logger4.w("PointsFolderDetail", "setPointsToList(), unable to find " +
                            "waypoint '" + pendingSelectId + "' in list of visible points");

                    ErrorLogger.INSTANCE.showError();
                } else {
                    // top offset computed by a helper that is looked up by reflection
                    float offset;
                    // Method.invoke wraps anything the target throws in InvocationTargetException,
                    // so the cause is rethrown when there is one. Lookup failures such as
                    // ClassNotFoundException have no cause and are rethrown as they are.
                    try {
                        offset = (Float) Class.forName("o.\u028b\u01c3")
                                .getMethod("\u01c3", float.class).invoke(null, 10.0F);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        throw rethrow(cause != null ? cause : e);
                    }
                    listView.setSelectionFromTop(position, (int) offset);
                }
                // Reset even when the point was not found, so the warning is not repeated on every
                // reload.
                pendingSelectId = -1;

                // disable loading switcher
                loadingSwitcher.showContent();
                return;
            } else {
                new ScrollState(scrollKey)
                        .restore(listView);
            }
        }
        loadingSwitcher.showContent();
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // ON CLICK EVENT HANDLING
    // ///////////////////////////////////////////////////////////////////////////////

    /**
     * If activity is in "point picker" mode, return selected point back to
     * caller.
     */
    private void onPickItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // get waypoint
        Intent intent = new Intent();
        // Returns the point's database ID under the key "id".
        intent.putExtra("id", visiblePoints.get(position).getId());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Classic point click. When in action mode, just toggle items selection. If not,
     * open selected point.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (!isActionModeActive()) {
            // The full waypoint is loaded from the database on each click, because list items do
            // not hold all of its data.
            long waypointId = visiblePoints.get(position).getId();
            ProfileRecord wp = DataManager.getInstance().loadPoint(waypointId);
            RecordEditor.INSTANCE.open(activity, wp, false, null);
        } else {
            // toggle selection
            toggleItem(position);
        }
    }

    /**
     * If action mode not active, open selection bar and toggle item. If action mode was previously
     * active, just toggle selection.
     * @param parent    parent component
     * @param view      clicked view object
     * @param position  position of clicked item
     * @param id        id of clicked item
     * @return always <code>true</code>
     */
    private boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                    long id) {
        // The mode is started before the toggle, because setItemSelected needs an active action
        // mode.
        if (!isActionModeActive()) {
            // open context menu
            startActionMode(false);
        }
        toggleItem(position);
        return true;
    }

    /**
     * Notifies the data set that the underlying data has been changed, and any
     * View reflecting the data set should refresh itself.
     */
    private void notifyAdapterChanged() {
        // The check skips any adapter that is not a PointsAdapter.
        if (listView.getAdapter() instanceof PointsAdapter) {
            ((PointsAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // ACTION MODE
    // ///////////////////////////////////////////////////////////////////////////////

    /**
     * Indicates if action mode is currently active or not.
     *
     * @return <code>true</code> if action mode active, <code>false</code> otherwise
     */
    private boolean isActionModeActive() {
        return actionMode != null;
    }

    /**
     * Start action mode.
     *
     * @param selectAll should select all points or not
     */
    private void startActionMode(boolean selectAll) {
        // check if actionMode is already active
        if (isActionModeActive()) {
            return;
        }

        // switch view
        viewSwitcher.setDisplayedChild(1);

        // create selection
        if (!selectAll) {
            selection = new TrackIdList();
        } else {
            // actionMode is still null at this point, so filterPoints reads map visibility rather
            // than the selection. The tools button therefore starts with the points currently
            // shown on the map selected.
            selection = toTrackIdList(getPointsForFilter(0L));
        }

        // create action mode
        ActionMode.Callback callback = new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(0, 0, 0, "");
                MenuItem item0 = menu.findItem(0);

                // prepare color
                int color = ResourceUtils.getAttrColor(R.attr.colorOnCabBar);

                // create custom layout
                View view = View.inflate(activity, R.layout.view_points_tracks_action_bar, null);

                ImageButton selectButton = (ImageButton) view.findViewById(R.id.image_button_select);
                IconFactory.INSTANCE.create(R.drawable.ic_select).tint(color).into(
                        selectButton);
                // display select menu
                selectButton.setOnClickListener(v -> showSelectMenu(v));

                ImageButton sortButton = (ImageButton) view.findViewById(R.id.image_button_sort);
                IconFactory.INSTANCE.create(R.drawable.ic_sort).tint(color).into(
                        sortButton);
                // display sort menu
                sortButton.setOnClickListener(v -> showSortMenu(v));

                // set menu
                item0.setActionView(view);
                item0.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return true;
            }

            /*
             * Mode ended.
             */
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                finishActionMode(mode);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        };

        // start action mode and refresh adapter to show checked items
        actionMode = activity.startSupportActionMode(callback);
        notifyAdapterChanged();
        // Removing ID 0 changes nothing in practice. It is called to write the initial count into
        // the bar title, which needs actionMode to be set already.
        setItemSelected(0L, false);
    }

    /**
     * Finish action mode. Actual state of lists and bottom toolbar will be updated and screen will
     * be switched to default state.
     *
     * @param mode active action mode
     */
    private void finishActionMode(ActionMode mode) {
        // Calls made after the mode has ended return here, so closing twice is harmless.
        if (!isActionModeActive()) {
            return;
        }
        // a mode not yet ending is finished; its onDestroyActionMode comes back here with it
        if (mode == null) {
            actionMode.finish();
        }
        viewSwitcher.setDisplayedChild(0);
        actionMode = null;
        notifyAdapterChanged();
        refreshButtons(false);
    }

    /**
     * Toggle state of item on specified position.
     *
     * @param position position of item in list
     */
    private void toggleItem(int position) {
        // The selection holds point IDs, so it stays correct after re-sorting.
        long trackId = visiblePoints.get(position).getId();
        boolean selected = !isItemSelected(trackId);
        setItemSelected(trackId, selected);

        // update view
        View view = listView.getChildAt(
                position - listView.getFirstVisiblePosition());
        if (view != null) {
            ((CheckableRow) view).setChecked(selected);
        }
    }

    /**
     * Set state of item with specified ID.
     *
     * @param trackId  ID of item in database
     * @param selected true or false according to selection
     */
    private void setItemSelected(long trackId, boolean selected) {
        // Requires an active action mode, because the title update dereferences actionMode. The
        // add is skipped when the ID is present, so the list never holds duplicates.
        if (selected) {
            if (!isItemSelected(trackId)) {
                selection.add(trackId);
            }
        } else {
            selection.remove(trackId);
        }

        // update action mode bar
        actionMode.setTitle(" " + selection.size()
                + " " + ResourceUtils.getString(R.string.points));
    }

    /**
     * Check if point with specified ID is in current selection group.
     *
     * @param recId ID of point in database
     * @return true or false according to selection
     */
    private boolean isItemSelected(long recId) {
        // Linear search over the selection, run once per row bind in action mode.
        return selection.indexOf(recId) >= 0;
    }

    private List<PointItem> getPointsForFilter(long filter) {
        return filterPoints(filter, false, Filter.ALL);
    }

    /**
     * Filter points in current visible list, based on given filter.
     * @param filter                filter to use
     * @param showNoResultMessage   if enabled message at the end, that there are no results
     * @param type                  type of points to keep
     * @return list of matching points
     */
    private List<PointItem> filterPoints(long filter, boolean showNoResultMessage, Filter type) {
        // get all points
        List<PointItem> points = new ArrayList<PointItem>();

        // check if we are in action mode (bl - true) or in normal mode (bl - false)
        boolean bl = isActionModeActive();

        // get size
        int size = visiblePoints.size();

        // iterate over whole array and just mark those, who have requested visibility status
        PointItem item;
        boolean visible;
        // The code in filter picks which points come back. 0 returns the marked points and 4 does
        // the same. 1 returns the unmarked points. 5 returns every point. Any other value is read
        // as a count N. A point is marked when it is selected (in action mode) or shown on the map
        // (otherwise).
        for (int i = 0, j = 0; i < size; i++) {
            item = visiblePoints.get(i);

            // get visibility
            if (bl) {
                visible = selection.indexOf(item.getId()) >= 0;
            } else {
                visible = dataManager.folderStates.isShown(item.getId());
            }

            // add point, if it's the one we want
            if (filter == 0L) {
                if (visible) {
                    points.add(item);
                }
            } else if (filter == 1L) {
                if (!visible) {
                    points.add(item);
                }
            } else if (filter == 4L) {
                if (visible) {
                    points.add(item);
                }
            } else if (filter == 5L) {
                points.add(item);
            } else if (visible && j >= filter) {
                points.add(item);
            } else if (!visible && j < filter) {
                points.add(item);
            }

            // increase correct counter
            j = j + 1;
        }

        // filter points out, based on type
        for (int i = points.size() - 1; i >= 0; i--) {
            PointItem p = points.get(i);
            if (type == Filter.WPT_ONLY && p.isGeocache()) {
                points.remove(i);
            } else if (type == Filter.GC_ONLY && !p.isGeocache()) {
                points.remove(i);
            }
        }

        // show message if requested
        if (showNoResultMessage && points.size() == 0) {
            boolean containsGeocaches = (type == Filter.WPT_ONLY);
            showNoSelectedDataMessage(containsGeocaches);
        }
        return points;
    }

    /**
     * Extract points IDs from specified waypoints.
     *
     * @param points array of points
     * @return list of IDs
     */
    private TrackIdList toTrackIdList(List<PointItem> points) {
        // IDs keep the list order of the points given.
        TrackIdList trackIdList = new TrackIdList();
        int size = points.size();
        for (int i = 0; i < size; i++) {
            trackIdList.add(points.get(i).getId());
        }
        return trackIdList;
    }

    /**
     * Return all currently selected waypoints.
     *
     * @param filterMessage indicates if user have to see message in case no point was matched.
     * @param usePoints     return also geocaches
     * @return list of loaded waypoints
     */
    private List<ProfileRecord> getSelectedWaypoints(boolean filterMessage, boolean usePoints) {
        List<ProfileRecord> points = new ArrayList<ProfileRecord>();
        List<PointItem> arr = getPointsForFilter(0L);
        int size = arr.size();
        for (int i = 0; i < size; i++) {
            PointItem wpt = arr.get(i);
            // With usePoints false, geocaches are skipped. That is how actions that do not support
            // geocaches exclude them.
            if (usePoints || !wpt.isGeocache()) {
                ProfileRecord wp = dataManager.loadPoint(wpt.getId());
                // A selected point that cannot be loaded aborts the whole call with an exception
                // instead of being skipped.
                if (wp == null) {
                    throw new IllegalArgumentException("Unable to load point from database");
                }
                points.add(wp);
            }
        }
        if (filterMessage && points.size() == 0) {
            showNoSelectedDataMessage(!usePoints);
        }
        return points;
    }

    /**
     * Show message about no selected data.
     */
    private void showNoSelectedDataMessage(boolean showGcDescription) {
        // The long variant adds a note that geocaches do not support the function. It is used when
        // geocaches were excluded.
        if (!showGcDescription) {
            ErrorLogger.INSTANCE.showRes(R.string.no_selected_data);
        } else {
            String message = activity.getString(R.string.no_selected_data) + "\n\n";
            message += activity.getString(R.string.geocaches_do_not_support_this_function);
            ErrorLogger.INSTANCE.showWithDuration(message, ErrorLogger.Duration.LONG);
        }
    }

    /**
     * Return correct point from current points list according to its ID.
     *
     * @param ptId ID of waypoint in database
     * @return returns related point object
     */
    private PointItem findPointById(long ptId) {
        // Looks in allPoints, not visiblePoints, so points hidden by the filter are still found.
        // Returns null when the ID is missing.
        PointItem wpt;
        int size = allPoints.size();
        for (int i = 0; i < size; i++) {
            wpt = allPoints.get(i);
            if (wpt.getId() == ptId) {
                return wpt;
            }
        }

        Logger4.w("PointsFolderDetail", "getWaypointById(" + ptId + "), unable to find a track");
        return null;
    }

    /**
     * Refresh values in screen.
     */
    private void refreshButtons(boolean isLoading) {
        // Buttons that act on existing points need at least one visible point. The filter button
        // needs at least one point in the folder.
        boolean showStats = (visiblePoints.size() > 0);

        // update bottom buttons
        buttonsBar.setEnabled(100L, !isLoading);
        buttonsBar.setEnabled(104L, !isLoading && showStats);
        buttonsBar.setEnabled(103L, !isLoading && allPoints.size() > 0);
        buttonsBar.setChecked(103L, !isLoading && filter.isActive(hasGeocaches));
        buttonsBar.setEnabled(101L, !isLoading && showStats);
        buttonsBar.setEnabled(102L, !isLoading && showStats);

        // update header
        if (!isLoading && isActive) {
            refreshLeft(false);
        }

        // Pick mode disables these after the general rules, so they stay off whatever the point
        // count.
        if (pickMode) {
            buttonsBar.setEnabled(100L, false);
            buttonsBar.setEnabled(101L, false);
            buttonsBar.setEnabled(104L, false);
        }

        // update sort icon
        Bitmap base = IconFactory.INSTANCE.create(
                R.drawable.ic_sort).size(
                IconSize.MEDIUM).toBitmap();
        Bitmap overlay = IconFactory.INSTANCE.create(
                getSortIconRes(sortMode)).tint(
                ThemeColors.INSTANCE.getTextSecondary()).toBitmap();
        // The sort button shows the current mode's icon as a badge over the base sort icon. An
        // unknown mode makes getSortIconRes throw.
        sortButton.setImageBitmap(new BitmapComposer(base).merge(overlay));

        // notify parent
        if (getDualScreen() != null) {
            refreshLeft(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger4.d("PointsFolderDetail", "onOptionsItemSelected(" + item + ")");
        return false;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // SELECT OPERATIONS
    // ///////////////////////////////////////////////////////////////////////////////

    /**
     * Show select menu popup.
     */
    private void showSelectMenu(View view) {
        // listener for item selection
        Function1<SpinnerItem, Boolean> clickListener = this::onSelectMenuItem;

        // prepare popup menu
        PopupMenuEx pm = new PopupMenuEx(activity, view);
        pm.addItem(1L, ResourceUtils.getString((isActionModeActive()) ? R.string.select_all : R.string.show_all),
                R.drawable.ic_select_all);
        pm.addItem(4L, ResourceUtils.getString((isActionModeActive()) ? R.string.deselect_all : R.string.hide_all),
                R.drawable.ic_deselect);
        // The "first X" submenu appears only when the list has more than 50 rows.
        if (listView.getAdapter().getCount() > 50) {
            pm.addItem(2L, ResourceUtils.getString(R.string.select_first_X_points, "X"), null,
                    si -> showSelectCountMenu(view, clickListener, si)).setIcon(Integer.valueOf(R.drawable.ic_select_limited));
        }
        pm.addItem(5L, Integer.valueOf(R.string.invert), R.drawable.ic_select_invert);

        // show dialog
        pm.addAction(clickListener);
        pm.show();
    }

    /**
     * The same ID list serves both modes. In action mode it changes the selection: 4 deselects, 5
     * or a limit inverts, and 1 selects. Outside action mode every listed point has its
     * visibility flipped through CONTEXT_HIDE. That is why filterPoints returns "points to flip"
     * rather than "points to end up visible".
     */
    private Boolean onSelectMenuItem(SpinnerItem si) {
        TrackIdList selList;
        long btnId = si.getId();

        // get target list
        List<PointItem> trks = getPointsForFilter(btnId);
        selList = toTrackIdList(trks);

        // apply changes
        if (isActionModeActive()) {
            int size = selList.size();
            for (int i = 0; i < size; i++) {
                if (btnId == 4L) {
                    setItemSelected(selList.get(i), false);
                } else if (btnId != 1L) {
                    setItemSelected(selList.get(i),
                            !isItemSelected(selList.get(i)));
                } else {
                    setItemSelected(selList.get(i), true);
                }
            }
            notifyAdapterChanged();
        } else {
            doAction(CONTEXT_HIDE, selList, false, false);
        }

        return true;
    }

    /**
     * Show context menu for number of selected points.
     *
     * @param view View on which popup context menu should be displayed
     */
    private Boolean showSelectCountMenu(View view, Function1<SpinnerItem, Boolean> h,
            SpinnerItem si) {
        // creates popup menu
        PopupMenuEx pm = new PopupMenuEx(activity, view);
        addSelectCountItem(pm, 50);
        addSelectCountItem(pm, 100);
        addSelectCountItem(pm, 200);
        addSelectCountItem(pm, 500);
        addSelectCountItem(pm, 1000);
        addSelectCountItem(pm, 2000);

        pm.addAction(h);
        pm.show();

        return true;
    }

    /**
     * A count is offered only when it is below the row count. With 120 rows, only 50 and 100
     * appear.
     */
    private void addSelectCountItem(PopupMenuEx pm, int count) {
        // add item only if list contains more items
        if (listView.getAdapter().getCount() <= count) {
            return;
        }
        pm.addItem(count, ResourceUtils.getString(
                R.string.select_first_X_points, count));
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // SORT OPERATIONS
    // ///////////////////////////////////////////////////////////////////////////////

    /**
     * Method for displaying sort menu popup.
     *
     * @param view View anchor for popup menu
     */
    private void showSortMenu(View view) {
        // load actual values to temporary variables for sort popup
        pendingSortMode = sortMode;
        // Menu clicks change pending copies. The real fields change only when the result differs,
        // in onSortMenuItem.
        pendingSortReverse = sortReverse;

        // listener for sort item click
        Function1<SpinnerItem, Boolean> clickListener = this::onSortMenuItem;

        // create popup menu with basic sort modes
        PopupMenuEx pm = new PopupMenuEx(activity, view);
        pm.addTitleResource(R.string.sort_by);
        addSortItem(pm, 100);
        addSortItem(pm, 101);
        addSortItem(pm, 102);
        addSortItem(pm, 103);

        // The geocaching sort submenu exists only when the folder contains geocaches.
        if (hasGeocaches) {
            pm.addItem(109L,
                    Integer.valueOf(R.string.geocaching), null,
                    si -> showSortGroupMenu(view, clickListener, si)).setIcon(Integer.valueOf(R.drawable.ic_gc));
        }

        // add settings
        pm.addTitleResource(R.string.settings);

        // add reverse sort
        pm.addCheckItem(99L, Integer.valueOf(R.string.reverse_sort),
                null, sortReverse).setIcon(Integer.valueOf(R.drawable.ic_invert));

        // add click listener and possible selected item
        pm.addAction(clickListener);
        // Highlights the current mode in the popup.
        pm.checkItem((long) sortMode);

        // show dialog
        pm.show();
    }

    /**
     * Return correct string from resources based on sort type constant.
     *
     * @param sortType number of sort type
     * @return String resource
     */
    private int getSortNameRes(int sortType) {
        // Every mode offered in the menus must have an entry here and in getSortIconRes, because
        // unknown values throw.
        if (sortType == 100) {
            return R.string.sort_by_name;
        } else if (sortType == 101) {
            return R.string.sort_by_distance;
        } else if (sortType == 102) {
            return R.string.sort_by_create_date;
        } else if (sortType == 103) {
            return R.string.sort_by_last_update;
        } else if (sortType == 109) {
            return R.string.sort_by_length;
        } else if (sortType == 110) {
            return R.string.sort_by_size;
        } else if (sortType == 111) {
            return R.string.sort_by_difficulty;
        } else if (sortType == 112) {
            return R.string.sort_by_terrain;
        } else if (sortType == 113) {
            return R.string.sort_by_gc_vote;
        } else if (sortType == 114) {
            return R.string.sort_by_gc_favorite;
        } else if (sortType == 115) {
            return R.string.sort_by_hidden_date;
        } else {
            throw new InvalidParameterException("getSortByIcon(" + sortType
                    + "), unknown type");
        }
    }

    /**
     * Get id of drawable as icon for some sort type.
     *
     * @param sortType sort type
     * @return drawable resource
     */
    private int getSortIconRes(int sortType) {
        if (sortType == 100) {
            return R.drawable.ic_symbol_az;
        } else if (sortType == 101) {
            return R.drawable.ic_symbol_distance;
        } else if (sortType == 102) {
            return R.drawable.ic_calendar;
        } else if (sortType == 103) {
            return R.drawable.ic_symbol_time;
        } else if (sortType == 109) {
            return R.drawable.ic_gc;
        } else if (sortType == 110) {
            return R.drawable.ic_gc;
        } else if (sortType == 111) {
            return R.drawable.ic_gc;
        } else if (sortType == 112) {
            return R.drawable.ic_gc;
        } else if (sortType == 113) {
            return R.drawable.ic_gc;
        } else if (sortType == 114) {
            return R.drawable.ic_gc;
        } else if (sortType == 115) {
            return R.drawable.ic_gc;
        } else {
            throw new InvalidParameterException("getSortByIcon(" + sortType
                    + "), unknown type");
        }
    }

    private void addSortItem(PopupMenuEx pm, int sortMode) {
        pm.addItem(sortMode, Integer.valueOf(getSortNameRes(sortMode)),
                getSortIconRes(sortMode));
    }

    /**
     * on click event for sort values.
     *
     * @param si spinner item
     */
    private Boolean onSortMenuItem(SpinnerItem si) {
        // check correct type
        if (si.getId() == 99L) {
            // ID 99 is the reverse checkbox. Every other ID is itself a sort mode.
            pendingSortReverse = si.isChecked();
        } else {
            pendingSortMode = (int) si.getId();
        }

        // so if there is something to change, apply new setting
        if (sortMode != pendingSortMode
                || sortReverse != pendingSortReverse) {
            // set values and sort list
            this.sortMode = pendingSortMode;
            // Only visiblePoints is resorted in place, and allPoints keeps its order. The new mode
            // is saved in onDestroy.
            this.sortReverse = pendingSortReverse;
            applySort(visiblePoints, sortMode, sortReverse);
            notifyAdapterChanged();

            // notify parent
            refreshButtons(false);
        }
        return true;
    }

    private Boolean showSortGroupMenu(View view, Function1<SpinnerItem, Boolean> h, SpinnerItem si) {
        PopupMenuEx pm = new PopupMenuEx(activity, view);
        pm.addTitle(
                ResourceUtils.getString(R.string.sort_by) + " > " + ResourceUtils.getString(R.string.geocaching));
        addSortItem(pm, 115);
        addSortItem(pm, 110);
        addSortItem(pm, 111);
        addSortItem(pm, 112);
        addSortItem(pm, 114);
        addSortItem(pm, 113);

        pm.addAction(h);
        pm.checkItem((long) sortMode);
        pm.show();
        return true;
    }

    /**
     * Apply specified sort based on arguments.
     *
     * @param arr         array to sort
     * @param sortMode    sort mode
     * @param sortReverse use direct or reverse sort
     */
    private void applySort(List<PointItem> arr, int sortMode, boolean sortReverse) {
        if (arr.size() == 0) {
            return;
        }

        // Modes 100 to 103 sort directly on point fields. The geocache modes first copy the chosen
        // attribute into each point's sort value, then sort on that value under the internal key
        // 1000. Other mode values leave the list as it is.
        if (sortMode != 100 && sortMode != 101 && sortMode != 102 && sortMode != 103) {
            if (sortMode == 115 || sortMode == 110 || sortMode == 111
                    || sortMode == 112 || sortMode == 113 || sortMode == 114) {
                int size = arr.size();
                PointItem wpt;
                for (int i = 0; i < size; i++) {
                    wpt = arr.get(i);
                    // Every point starts at 100, so non-geocaches keep 100 and sort together.
                    // Geocaches get their attribute, with a float rating scaled by 10: difficulty
                    // 2.5 becomes 25.
                    wpt.setSortValue(100L);
                    if (wpt.isGeocache()) {
                        GeocacheData gData = wpt.getGeocacheData();
                        if (sortMode == 115) {
                            wpt.setSortValue(gData.hidden);
                        } else if (sortMode == 110) {
                            wpt.setSortValue(gData.size);
                            // A size of 0 is replaced by 10 so it does not sort ahead of every
                            // real size value.
                            if (wpt.getSortValue() == 0L) {
                                wpt.setSortValue(10L);
                            }
                        } else if (sortMode == 111) {
                            // The int cast truncates, so 2.55 becomes 25, the same as 2.5.
                            wpt.setSortValue((int) (gData.difficulty * 10.0f));
                        } else if (sortMode == 112) {
                            wpt.setSortValue((int) (gData.terrain * 10.0f));
                        } else if (sortMode == 113) {
                            wpt.setSortValue((int) (gData.gcVote * 10.0f));
                        } else if (sortMode == 114) {
                            wpt.setSortValue(gData.favorites);
                        }
                    }
                }

                // For 113 (vote) and 114 (favourites) the direction flag is inverted. Without
                // reverse sort these come out in the opposite order from the other modes.
                sortList(arr, 1000, sortMode == 113
                        || sortMode == 114 ? !sortReverse : sortReverse);
            }
        } else {
            sortList(arr, sortMode, sortReverse);
        }
    }

    private void sortList(List<PointItem> arr, int sortMode,
            final boolean direct) {
        // Each comparator takes the direction flag. The date and sort-value comparisons break ties
        // by name.
        if (sortMode == 100) {
            Collections.sort(arr, (wpt1, wpt2) -> compareByName(direct, wpt1, wpt2));
        } else if (sortMode == 101) {
            Collections.sort(arr, (wpt1, wpt2) -> compareByDistance(direct, wpt1, wpt2));
        } else if (sortMode == 102) {
            Collections.sort(arr, (wpt1, wpt2) -> compareByCreateDate(direct, wpt1, wpt2));
        } else if (sortMode == 103) {
            Collections.sort(arr, (wpt1, wpt2) -> compareByLastUpdate(direct, wpt1, wpt2));
        } else if (sortMode == 1000) {
            Collections.sort(arr, (wpt1, wpt2) -> compareByLength(direct, wpt1, wpt2));
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // SORT MODE FUNCTIONS
    // ///////////////////////////////////////////////////////////////////////////////

    private static int compareByName(boolean direct, PointItem wpt1,
            PointItem wpt2) {
        return wpt1.compareNameTo(wpt2, direct);
    }

    private static int compareByDistance(boolean direct, PointItem wpt1,
            PointItem wpt2) {
        return wpt1.compareDistanceTo(wpt2, direct);
    }

    private static int compareByCreateDate(boolean direct, PointItem wpt1,
            PointItem wpt2) {
        return PointItem.compare(wpt1.getCreated(), wpt2.getCreated(),
                wpt1.getName(), wpt2.getName(), direct);
    }

    private static int compareByLastUpdate(boolean direct, PointItem wpt1,
            PointItem wpt2) {
        return PointItem.compare(wpt1.getUpdated(), wpt2.getUpdated(),
                wpt1.getName(), wpt2.getName(), direct);
    }

    private static int compareByLength(boolean direct, PointItem wpt1,
            PointItem wpt2) {
        return PointItem.compare(wpt1.getSortValue(), wpt2.getSortValue(),
                wpt1.getName(), wpt2.getName(), direct);
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // DATA FILTERING
    // ///////////////////////////////////////////////////////////////////////////////

    final void openFilter() {
        // The request code must match the one checked in dispatchActivityResult.
        List<common.PointItem> points = new ArrayList<>();
        for (PointItem p : allPoints) {
            points.add(new common.PointItem(p.getId(), ""));
        }
        PointsFilterActivity.Companion.show(this,
                12300,
                folderId, hasGeocaches, points);
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // TOOLS OPERATIONS
    // ///////////////////////////////////////////////////////////////////////////////

    /**
     * Method for displaying tools menu.
     *
     * @param view View anchor for popup
     */
    private void showToolsMenu(View view) {
        // Phase 1 - prepare default context menu
        PopupMenuEx pm = new PopupMenuEx(activity, view);

        // Phase 2 - check external tools for add-ons
        List<SpinnerItem> intents = IntentHelper.getIntentsForAction(
                "weltatra.android.locus.POINTS_SCREEN_TOOLS", new ArrayList<SpinnerItem>());
        // Entries for the first add-on action go through sendPoints with the IDs flag false, so
        // these add-ons receive a points file path.
        if (intents.size() > 0) {
            for (int i = 0; i < intents.size(); i++) {
                SpinnerItem si = intents.get(i);
                pm.addItem(MenuIds.next(pm), si.getName(), null,
                        item -> onToolsIntentAction(si, item)).setIcon(new BitmapDrawable(activity.getResources(),
                                (Bitmap) si.getIcon()));
            }
        }

        // Phase 3 - check external tools with result for add-ons
        intents = IntentHelper.getIntentsForAction(
                "locus.api.android.INTENT_ITEM_POINTS_SCREEN_TOOLS", new ArrayList<SpinnerItem>());
        // Entries for the second add-on action are sent with the IDs flag true, so these add-ons
        // receive the selected point IDs.
        if (intents.size() > 0) {
            for (int i = 0; i < intents.size(); i++) {
                SpinnerItem si = intents.get(i);
                pm.addItem(MenuIds.next(pm), si.getName(), null,
                        item -> onToolsIntentActionWithResult(si, item)).setIcon(new BitmapDrawable(activity.getResources(),
                                (Bitmap) si.getIcon()));
            }
        }

        // The CONTEXT constants serve as these popup item IDs and as action IDs in handleAction.
        pm.addItem(CONTEXT_UPDATE_ELEVATION,
                Integer.valueOf(R.string.update_elevation),
                R.drawable.ic_fill_elevation);

        // Phase 4 - Change icons
        int enabled = R.drawable.ic_edit;
        CharSequence txt = FeatureManager.INSTANCE.getLevel().getTitle(
                R.string.change_icons);
        pm.addItem(CONTEXT_CHANGE_ICONS,
                txt, enabled);

        // Phase 5 - Geocaching tools
        if (hasGeocaches) {
            enabled = R.drawable.ic_gc_offlinizer;
            txt = FeatureManager.INSTANCE.getLevel().getTitle(
                    R.string.geocache_offlinizer);

            pm.addItem(CONTEXT_GC_OFFLINIZER,
                    txt, enabled);

            enabled = R.drawable.ic_gc_vote;
            txt = FeatureManager.INSTANCE.getLevel().getTitle(
                    R.string.load_gcvote);

            pm.addItem(CONTEXT_GC_VOTE,
                    txt, enabled);
        }

        // Phase 6 - Geotoken
        GeoTokens.INSTANCE.addMenuItem(pm, CONTEXT_GEOTOKEN);

        // Show popup
        pm.addAction(this::onToolsItemSelected);
        pm.show();
    }

    private Boolean onToolsIntentAction(SpinnerItem item, SpinnerItem si) {
        handleAction(new Action((Intent) item.getData(), false));
        return true;
    }

    private Boolean onToolsIntentActionWithResult(SpinnerItem item, SpinnerItem si) {
        handleAction(new Action((Intent) item.getData(), true));
        return true;
    }

    private Boolean onToolsItemSelected(SpinnerItem item) {
        handleAction(new Action((int) item.getId()));
        return true;
    }

    /**
     * Built either from a CONTEXT ID, with a null intent, or from an add-on intent, with id 0.
     * isFromIntent is used as the "send IDs" flag.
     */
    static class Action {

        private int id;
        private Intent intent;
        private boolean isFromIntent;

        Action(int id) {
            this.id = id;
        }

        Action(Intent intent, boolean isFromIntent) {
            this.intent = intent;
            this.isFromIntent = isFromIntent;
        }
    }

    private void handleAction(Action action) {
        // firstly check if anything is selected at all
        if (selection.size() == 0) {
            // Every action, including add-on intents, needs a non-empty selection.
            showNoSelectedDataMessage(false);
            return;
        }

        // send points to add-on
        if (action.intent != null) {
            // Add-on intents bypass the switch and always close the action mode afterwards.
            sendPoints(action.intent, action.isFromIntent);
            finishActionMode(null);
            return;
        }

        // define if action mode should be finished
        final boolean[] finishActionMode = new boolean[1];
        List<ProfileRecord> waypoints;
        switch (action.id) {
            case CONTEXT_UPDATE_ELEVATION:
                updateAltitude();
                break;

            case CONTEXT_CHANGE_ICONS:
                FeatureManager.INSTANCE.getLevel().checkAccess(
                        "change_icons",
                        activity, this::chooseIconsAction);
                break;

            case CONTEXT_GC_OFFLINIZER:
                // finishActionMode is a one-element array so this lambda can set it. The flag only
                // has an effect if runIfAvailable runs the callback before the check at the end of
                // this method.
                FeatureManager.INSTANCE.getLevel().checkAccess(
                        "geocaching_offlinizer",
                        activity, () -> geocachingOfflinizerAction(finishActionMode));
                break;

            case CONTEXT_GC_VOTE:
                FeatureManager.INSTANCE.getLevel().checkAccess(
                        "gc_vote",
                        activity, this::gcVoteAction);
                break;

            case CONTEXT_GEOTOKEN:
                // export as geotoken
                waypoints = getSelectedWaypoints(true, true);
                if (waypoints.size() > 0) {
                    GeoTokens.INSTANCE.share(activity, waypoints);
                }
                finishActionMode[0] = true;
                break;

            case CONTEXT_COPY_TO:
                copyOrMoveTo(CONTEXT_COPY_TO);
                break;

            case CONTEXT_MOVE_TO:
                copyOrMoveTo(CONTEXT_MOVE_TO);
                break;

            case CONTEXT_EXPORT:
                // The export task gets its own copy of the selected IDs.
                TrackIdList tIds = new TrackIdList();
                tIds.addAll(selection);

                ExportJob job = ExportJob.Companion.create(folderId, tIds);
                job.setSettings(new ExportJob.Settings(FolderActions.Mode.DEFAULT));
                ExportActivity.Companion.start(activity, job);
                finishActionMode[0] = true;
                break;

            case CONTEXT_DELETE:
                // delete items
                List<PointItem> arr = filterPoints(0L, true, Filter.ALL);
                // Uses the selection in list order. The confirm dialog shows the count, and the
                // delete itself runs in doAction.
                if (arr.size() > 0) {
                    new DialogBuilder(activity, DialogBuilder.DialogType.DELETE).setMessage(
                            arr.size() + " " + activity.getString(R.string.points))
                            .setPositiveAction((dialog, v, index) -> onDeleteConfirm(arr, dialog, v, index))
                            .show();
                }
                break;

            default:
                Logger4.w("PointsFolderDetail", "Unsupported action:" + action.id);
                break;
        }

        // finish action mode if needed
        if (finishActionMode[0]) {
            finishActionMode(null);
        }
    }

    /**
     * Choose icons action.
     */
    private Unit chooseIconsAction() {
        chooseIcon();
        return Unit.INSTANCE;
    }

    /**
     * Geocaching offlinizer action.
     *
     * @param finishActionMode flag set to mark that action mode should be finished
     */
    private Unit geocachingOfflinizerAction(final boolean[] finishActionMode) {
        openGeocacheList();
        finishActionMode[0] = true;
        return Unit.INSTANCE;
    }

    /**
     * Load GCVote action.
     */
    private Unit gcVoteAction() {
        loadGcVotes();
        return Unit.INSTANCE;
    }

    private boolean onDeleteConfirm(List<PointItem> arrFinal, CustomDialog u, View view, int index) {
        doAction(CONTEXT_DELETE, toTrackIdList(arrFinal), false, true);
        return true;
    }

    /**
     * Send points to an application capable of receiving them.
     *
     * @param intent    intent to use for sending points
     * @param sendIds   if <code>true</code>, than selected points IDs will be sent to target app,
     *                  if <code>false</code> than file will be created and it's path will be sent
     */
    private void sendPoints(final Intent intent, final boolean sendIds) {
        // Buttons are disabled while sending and re-enabled by the next refresh.
        refreshButtons(true);
        WorkerTaskDialog task = new WorkerTaskDialog();
        task.setTask(new TaskCallback() {

            @Override
            public void doInBackground(TaskRunner task) {
                // The add-on receives either the raw point IDs or the path of a points file
                // written here.
                if (sendIds) {
                    sendSelectedIds();
                } else {
                    sendAsPointsFile();
                }
            }

            @Override
            public void onPostExecute() {
                finishActionMode(null);
                // The list is reloaded in full on the next onResume, since the add-on may have
                // changed the points.
                setPendingRefresh(true, false);
            }

            private void sendAsPointsFile() {
                // create points data object
                PointsData pd = new PointsData("data");
                int size = selection.size();
                ProfileRecord p;
                for (int i = 0; i < size; i++) {
                    p = dataManager.loadPoint(selection.get(i));
                    pd.addPoint(ApiConverter.toApiPoint(p));
                }

                // create file with export
                List<PointsData> data = new ArrayList<PointsData>();
                data.add(pd);

                // write data to new file
                File file = new File(AppDirs.Resolver.getDirCache(
                        AppDirs.CacheDir.IMPORT), "data_to_addon");
                // The file always has the same name in the import directory.
                PointsDataWriter.write(data, file.getAbsolutePath());

                // send intent
                intent.putExtra("EXTRA_POINTS_FILE_PATH",
                        file.getAbsolutePath());
                activity.startActivity(intent);
            }

            private void sendSelectedIds() {
                int size = selection.size();
                long[] ids = new long[size];
                for (int i = 0; i < size; i++) {
                    ids[i] = selection.get(i);
                }

                intent.putExtra("INTENT_EXTRA_ITEMS_ID", ids);
                activity.startActivity(intent);
            }

        });
        activity.showDialog(task, "DIALOG_TAG_POINTS_FOLDER_DETAIL_SEND");
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // ACTIONS AND DIALOGS
    // ///////////////////////////////////////////////////////////////////////////////

    /**
     * Dialog for update of altitude of points in database.
     */
    private void updateAltitude() {
        try {
            final List<ProfileRecord> waypoints = getSelectedWaypoints(true, true);
            List<Location2> arr = new ArrayList<Location2>();
            int size = waypoints.size();
            for (int i = 0; i < size; i++) {
                arr.add(waypoints.get(i).getLocation());
            }

            ElevationUpdater.update(activity, "points_folder_update",
                    arr, new ElevationUpdater.Callback() {
                        @Override
                        public void onFinished(boolean success) {
                            // Nothing is written if the elevation update did not succeed, and the
                            // action mode stays open.
                            if (!success) {
                                return;
                            }

                            // update altitudes
                            dataManager.beginTransaction();
                            // All location updates share one transaction. setTransactionSuccessful
                            // is reached only after every update has run.
                            try {
                                int size = waypoints.size();
                                ProfileRecord wpt;
                                for (int i = 0; i < size; i++) {
                                    wpt = waypoints.get(i);
                                    dataManager.updateLocation(
                                            wpt, wpt.getLocation());
                                }
                                ErrorLogger.INSTANCE.showDone();
                                dataManager.setTransactionSuccessful();
                            } catch (Exception e) {
                                Logger4.e(e, "PointsFolderDetail", "updateAltitude()");
                                ErrorLogger.INSTANCE.showError(activity.getString(
                                        R.string.problem_with_loading_database_points)
                                        + "\nE: " + e.toString());
                                return;
                            } finally {
                                dataManager.endTransaction();
                            }
                            finishActionMode(null);
                        }
                    });
        } catch (Exception e) {
            // Also catches the exception getSelectedWaypoints throws for a point that cannot be
            // loaded.
            Logger4.e(e, "updateAltitude()");
            ErrorLogger.INSTANCE.showError(activity.getString(
                    R.string.problem_with_loading_database_points)
                    + "\nE: " + e.toString());
        }
    }

    /**
     * Show dialog for setting icons manually.
     */
    private void chooseIcon() {
        // get selected waypoints
        final List<ProfileRecord> waypoints = getSelectedWaypoints(
                true, false);
        // Geocaches are excluded, and with no remaining points the dialog is not shown.
        if (waypoints.size() == 0) {
            return;
        }

        // select new icon category
        IconCategory.choose(
                activity, category -> updateIconsFromCategory(waypoints, category));
    }

    /**
     * Update selected points to new category (ID).
     *
     * @param allPoints waypoints to work with
     * @param category  selected category
     */
    private void updateIconsFromCategory(List<ProfileRecord> allPoints, IconCategory category) {
        updateIcons(allPoints, category.getId());
    }

    /**
     * Update points in DB with new category ID.
     *
     * @param allPoints  array with selected points
     * @param categoryId category ID
     */
    private void updateIcons(final List<ProfileRecord> allPoints, final String categoryId) {
        WorkerTaskDialog task = new WorkerTaskDialog();
        task.setTask(new TaskCallback() {
            @Override
            public void doInBackground(TaskRunner task) {
                DataManager dm = DataManager.getInstance();

                // load related group information
                Group pointGroup = dm.folder(folderId);
                // The folder's style name is passed with each icon change. It stays empty when the
                // folder cannot be loaded.
                String styleName = "";
                if (pointGroup != null) {
                    // the points database keeps no style name of a folder (its style stays as stored)
                    Logger4.d("PointsFolderDetail", "updateIcons(), folder " + pointGroup.getId());
                }

                // update all values
                dm.beginTransaction();
                ProfileRecord wpt;
                TrackIdList list = new TrackIdList();
                try {
                    int size = allPoints.size();
                    for (int i = 0; i < size; i++) {
                        wpt = allPoints.get(i);
                        dm.updateIcon(wpt, categoryId, styleName);

                        // check if point is visible
                        if (dm.folderStates.isShown(wpt.getId())) {
                            // IDs of points currently shown on the map are collected, so the
                            // RELOAD notification after the transaction covers them.
                            list.add(wpt.getId());
                        }
                    }
                    ErrorLogger.INSTANCE.showDone();
                    dm.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger4.e(e, "updateIcons()");
                    ErrorLogger.INSTANCE.showText(activity.getString(
                            R.string.problem_with_loading_database_points)
                            + "\nE: " + e.toString());
                    return;
                } finally {
                    dm.endTransaction();
                }

                // update related sources
                dm.notifyChanged(folderId, DataChange.Type.RELOAD, null, list);
            }

            @Override
            public void onPostExecute() {
                finishActionMode(null);
                refreshList();
            }
        });
        activity.showDialog(task, "DIALOG_TAG_UPDATE_ICONS");
    }

    /**
     * Open list of selected geocaches.
     */
    private void openGeocacheList() {
        // Stops when AppContext reports the activity as blocked.
        if (AppContext.getInstance().isBlocked(activity)) {
            return;
        }

        // select only geocaches
        List<PointItem> arr = filterPoints(0L, true, Filter.GC_ONLY);
        if (arr.size() == 0) {
            return;
        }

        // iterate over list
        int size = arr.size();
        long[] ids = new long[size];
        for (int i = 0; i < size; i++) {
            ids[i] = arr.get(i).getId();
        }

        // open geocaches
        AppContext.getInstance().openGeocaches(activity, ids);
    }

    /**
     * Load GCVote values for selected geocaches.
     */
    private void loadGcVotes() {
        // get all selected points
        final List<PointItem> list = filterPoints(0L, true, Filter.GC_ONLY);
        if (list.size() == 0) {
            return;
        }

        WorkerTaskDialog task = new WorkerTaskDialog();
        task.setTask(new TaskCallback() {

            // variables
            private final DataManager dm;
            private final SpinnerItem gcData;

            int withCode;
            int skipped;
            int updated;

            {
                // init variables
                dm = DataManager.getInstance();
                withCode = 0;
                skipped = 0;
                updated = 0;
                gcData = dm.getFolder(folderId, true);
            }

            @Override
            public int getMaxProgress() {
                return list.size();
            }

            @Override
            public CharSequence getTitle() {
                return activity.getString(R.string.loading);
            }

            @Override
            public void doInBackground(TaskRunner task) {
                dm.beginTransaction();
                try {
                    List<PointItem> arrLoad = new ArrayList<PointItem>();
                    List<String> idsLoad = new ArrayList<String>();

                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        // get point
                        PointItem pt = list.get(i);

                        // check if point contains cache ID
                        if (!TextUtils.isEmpty(pt.getGeocacheData().cacheCode)) {
                            arrLoad.add(pt);
                            idsLoad.add(pt.getGeocacheData().cacheCode);
                            withCode++;
                        } else {
                            // and if not, get ID from database
                            GeocacheInfo info = dm.loadGeocacheInfo(pt.getId());
                            if (info != null && !TextUtils.isEmpty(info.getCacheCode())) {
                                arrLoad.add(pt);
                                idsLoad.add(info.getCacheCode());

                                // store value
                                pt.getGeocacheData().cacheCode = info.getCacheCode();
                                withCode++;
                            } else {
                                // in other cases, increase counter of skipped points
                                skipped++;
                            }
                        }

                        // check if it's time for flush data
                        if (arrLoad.size() == 100) {
                            flush(arrLoad, idsLoad);
                            task.setProgress(withCode + skipped);
                        }
                    }

                    // flush data
                    flush(arrLoad, idsLoad);

                    // finish transaction
                    dm.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger4.e(e, "PointsFolderDetail", "loadGCVotesValues() - doInBackground");
                } finally {
                    dm.endTransaction();
                }
            }

            @Override
            public void onPostExecute() {
                // message
                String msg = ResourceUtils.getFormatted(R.string.successfully_updated_X_points,
                        updated);
                new DialogBuilder(activity, DialogBuilder.DialogType.INFO).setMessage(msg).show();
                finishActionMode(null);
                refreshList();
            }

            @Override
            public boolean isCancelable() {
                return false;
            }

            // internal methods

            private void flush(final List<PointItem> list, final List<String> idsLoad) {
                // Empty batches are skipped. The lists are cleared either way, including the final
                // flush with the leftover points.
                if (list.size() > 0) {
                    GcVoteLoader.load(null, null, idsLoad, new GcVoteLoader.Callback() {
                        @Override
                        public void onLoaded(List<GcVote> arrGc) {
                            GcVote gcVote;

                            // update selected caches
                            for (int i = arrGc.size() - 1; i >= 0; i--) {
                                gcVote = arrGc.get(i);
                                // Codes are compared ignoring case. A matched point is removed, so
                                // it is stored and counted once even if its code appears twice in
                                // the response.
                                for (int j = list.size() - 1; j >= 0; j--) {
                                    if (gcVote.cacheCode
                                            .equalsIgnoreCase(list.get(j).getGeocacheData()
                                                    .cacheCode)) {
                                        // item match, set score to data
                                        GcVoteLoader.store(list
                                                .remove(j).getId(), gcVote,
                                                folderId, dm, gcData);
                                        updated++;
                                        break;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed() {
                        }

                    });
                }

                // removed all loaded values
                list.clear();
                idsLoad.clear();
            }

        });
        activity.showDialog(task,
                "DIALOG_TAG_POINTS_FOLDER_DETAIL_LOAD_GCVOTE");
    }

    /**
     * Move or copy selected items.
     *
     * @param type CONTEXT_COPY_TO or CONTEXT_MOVE_TO constant for copying or moving
     */
    private void copyOrMoveTo(int type) {
        // folder ID where points should be moved
        targetFolderId = -1L;

        // create list of possible values
        String name = type == CONTEXT_COPY_TO ? ResourceUtils
                .getString(R.string.copy_to) : ResourceUtils
                .getString(R.string.move_to);
        DataManager dm = DataManager.getInstance();
        // The current folder ID is passed to getFolderItems.
        List<SpinnerItem> folderItems = new ArrayList<>();
        for (Group f : dm.inUse()) {
            // the current folder is no target
            if (f.getId() != folderId) {
                folderItems.add(dm.getFolder(f.getId(), true));
            }
        }
        FolderPicker.show(activity, folderItems, name,
                (dialog, view, index) -> onCopyMoveSelected(folderItems, type, dialog, view, index));
    }

    private boolean onCopyMoveSelected(List<SpinnerItem> folderItems, int type, CustomDialog dialog, View view, int index) {
        // targetFolderId is set here, before doAction, because runAction reads it for copy and
        // move.
        targetFolderId = folderItems.get(index).getId();
        doAction(type, selection, false, true);
        return true;
    }

    /**
     * General purpose action. All background actions are handled here.
     * @param actionId          action ID
     * @param ids               IDs of selected items
     * @param isTracksAction    flag written to the log on error
     * @param notifySuccess     show message after successful action
     */
    private void doAction(final int actionId, final TrackIdList ids,
                          final boolean isTracksAction, final boolean notifySuccess) {
        refreshButtons(true);
        WorkerTaskDialog task = new WorkerTaskDialog();
        task.setTask(new TaskCallback() {

            @Override
            public int getMaxProgress() {
                return ids.size();
            }

            @Override
            public void doInBackground(TaskRunner task) {
                dataManager.beginTransaction();
                try {
                    runAction(actionId, ids, task);
                    dataManager.setTransactionSuccessful();
                    if (notifySuccess) {
                        ErrorLogger.INSTANCE.showDone();
                    }

                } catch (Exception e) {
                    Logger4.e(e, "PointsFolderDetail", "doAction(" + actionId + ", "
                                    + isTracksAction + "), doInBackground()");

                    ErrorLogger.INSTANCE.showText(activity.getString(
                            R.string.problem_with_loading_database_points)
                            + "\nE: " + e.toString());
                } finally {
                    dataManager.endTransaction();
                }
            }

            @Override
            public void onPostExecute() {
                try {
                    // remove selected items from list if needed
                    if (actionId == CONTEXT_MOVE_TO
                            || actionId == CONTEXT_DELETE) {
                        // Moved and deleted points leave both in-memory lists, so the list is
                        // updated without reloading from the database.
                        int size = ids.size();
                        long id;
                        PointItem trk;
                        for (int i = 0; i < size; i++) {
                            id = ids.get(i);
                            trk = findPointById(id);
                            // findPointById returns null for an ID not in allPoints, and removing
                            // null leaves both lists unchanged.
                            allPoints.remove(trk);
                            visiblePoints.remove(trk);
                        }
                    }

                    // finish action mode
                    if (actionId != CONTEXT_HIDE) {
                        // Show/hide keeps the action mode open. Every other action closes it.
                        finishActionMode(null);
                    }

                    // refresh list
                    if (visiblePoints.size() == 0) {
                        // When the last visible point is gone, setPointsToList swaps the list for
                        // the empty or no-filter-results panel.
                        setPointsToList();
                    } else {
                        notifyAdapterChanged();
                    }

                    // notify fragment
                    refreshButtons(false);
                } catch (Exception e) {
                    Logger4.w("PointsFolderDetail", "onPostExecute(), e:" + e);
                }
            }

            @Override
            public boolean isCancelable() {
                return false;
            }
        });
        activity.showDialog(task, "DIALOG_TAG_POINTS_FOLDER_DETAIL_DO_ACTION");
    }

    /**
     * Run selected action with given parameters. This method take care of all modes of selected action.
     * @param actionId action ID
     * @param ids      IDs of points
     * @param task     task to update with new info
     */
    private void runAction(int actionId, TrackIdList ids, TaskRunner task) {
        // get related group
        SpinnerItem folder = dataManager.getFolder(folderId, true);

        // Copy and move both import each point into targetFolderId and then update visibility in
        // this folder's group.
        if (actionId == CONTEXT_MOVE_TO || actionId == CONTEXT_COPY_TO) {
            long waypointId;
            int index = -1;
            ProfileRecord wp;

            // importer into target folder
            PointsImporter updateLog = new PointsImporter(activity, targetFolderId, ids.size(), null);

            // process selected waypoints
            int size = ids.size();
            for (int i = 0; i < size; i++) {
                waypointId = ids.get(i);
                index++;

                // load waypoint
                wp = dataManager.loadPoint(waypointId);
                if (actionId == CONTEXT_COPY_TO) {
                    // A copy gets a new identity, built from the name of the in-memory point. The
                    // point must therefore be in allPoints, or findPointById returns null and this
                    // line fails.
                    wp = GeoDataHelper.createCopy(wp, findPointById(waypointId).getName());
                }

                // import into destination folder
                updateLog.importPoint(wp, dataManager.loadExtraData(waypointId));

                // a moved point leaves this folder's points shown on the map
                if (actionId == CONTEXT_MOVE_TO) {
                    PointsVisibility.INSTANCE.hidePoint(dataManager, waypointId, folderId, folder);
                }
                task.setProgress(index);
            }
        } else if (actionId == CONTEXT_HIDE) {
            int size = ids.size();
            long id;
            for (int i = 0; i < size; i++) {
                id = ids.get(i);
                // Each listed point has its visibility inverted. That matches the "points to flip"
                // lists from filterPoints.
                setPointChecked(id, !dataManager.folderStates.isShown(id), folder);
                task.setProgress(i);
            }
        } else if (actionId == CONTEXT_DELETE) {
            int size = ids.size();
            long id;
            for (int i = 0; i < size; i++) {
                // get point ID
                id = ids.get(i);

                // remove waypoint from database
                dataManager.deletePoint(id);
                task.setProgress(i);
            }
        }
    }

    /**
     * Hide/show point with specified ID.
     *
     * @param pointId ID of point to hide/show
     * @param unhide  <code>true</code> if point should be visible / hidden otherwise
     * @param folder      related group
     */
    private void setPointChecked(long pointId, boolean unhide, SpinnerItem folder) {
        // A null group is loaded for the folder, which lets adapter callbacks pass null.
        folder = folder != null ? folder : dataManager.getFolder(folderId, true);

        // get current state
        boolean isChecked = dataManager.folderStates.isShown(pointId);
        // Visibility is written only when it actually changes.
        if (unhide && !isChecked) {
            PointsVisibility.INSTANCE.showPoint(dataManager, pointId, folderId, folder);
        } else if (!unhide && isChecked) {
            PointsVisibility.INSTANCE.hidePoint(dataManager, pointId, folderId, folder);
        }
    }

    /**
     * The cast to T is erased, so a checked Throwable passes out without being declared. It never
     * returns. The RuntimeException return type only lets callers write "throw rethrow(...)" so
     * the compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // LIST ADAPTER
    // ///////////////////////////////////////////////////////////////////////////////

    /**
     * Internal small class that represents one item in list of points. Each item contains point
     * description, image, sub-image and icon.
     */
    public class PointsAdapter extends ArrayAdapter<PointItem>
            implements View.OnClickListener, CheckableImageView.CheckedChangeListener {

        private final LayoutInflater inflater;
        private final boolean showAllDetails;

        /**
         * Default constructor.
         *
         * @param pointList array list with points
         */
        PointsAdapter(List<PointItem> pointList) {
            // The adapter shares the list it is given. Sorting visiblePoints and calling
            // notifyDataSetChanged updates the rows without a new adapter.
            super(PointsFolderDetail.this.activity, 0, pointList);
            inflater = (LayoutInflater) PointsFolderDetail.this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // define if trackables should be always displayed
            boolean helperResult;
            // Evaluated once per adapter, so a new value only shows after a new adapter is set in
            // setPointsToList.
            try {
                helperResult = (Boolean) Class.forName("o.\u028b\u01c3")
                        .getMethod("\u01c3").invoke(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                throw rethrow(cause != null ? cause : e);
            }
            // Expert mode also forces the full detail display.
            showAllDetails = helperResult
                    || AppSettings.INSTANCE.getValue("KEY_B_EXPERIMENTAL_MODE", Boolean.FALSE).booleanValue();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return prepareView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            return prepareView(position, convertView, parent);
        }

        private View prepareView(final int position, View convertView, ViewGroup parent) {
            // holder pattern
            final View view;
            final ViewHolder vh;
            if (convertView == null) {
                view = inflater.inflate(R.layout.view_list_adapter_points,
                        parent, false);
                vh = new ViewHolder(view);
                view.setTag(vh);

                // Registers the visibility button as an ignored view of the row once, when the row
                // is created.
                vh.row.setVisibilityButton(vh.visibilityButton);
            } else {
                view = convertView;
                vh = (ViewHolder) convertView.getTag();
            }

            // get entry object
            final PointItem wpt = getItem(position);
            if (wpt == null) {
                Logger4.w("PointsFolderDetail", "prepareView(), point does not exists");
                return view;
            }

            // refresh location
            wpt.updateDistance(LocationTracker.INSTANCE.getLastLocation());

            // set/unset only if needed
            if (!isActionModeActive()) {
                vh.row.setChecked(false);
            } else {
                vh.row.setChecked(isItemSelected(wpt.getId()));
            }

            // set image
            vh.iconButton.setImageDrawable(
                    Drawables.INSTANCE.get(R.drawable.ic_points));

            // icon click shows point on map
            if (pickMode || isActionModeActive()) {
                // Clearing the tag matters: onClick only reacts when the tag is a PointItem, so
                // recycled rows cannot open the map in pick or action mode.
                vh.iconButton.setTag(null);
                vh.iconButton.setClickable(false);
                vh.iconButton.setOnClickListener(null);
            } else {
                vh.iconButton.setTag(wpt);
                vh.iconButton.setClickable(true);
                vh.iconButton.setOnClickListener(this);
            }

            // set main name
            vh.nameText.setText(wpt.getName());

            // set direction
            Bitmap img = BitmapRotator.INSTANCE.rotate(
                    IconFactory.INSTANCE.create(R.drawable.ic_arrow_simple_up).toBitmap(),
                    (float) wpt.getAzimuth());
            vh.directionImage.setImageBitmap(img);

            // distance
            vh.distanceText.setText(
                    DisplayFormatter.INSTANCE.distance().format(wpt.getDistance()));

            // other informations
            boolean forceSort = true;
            vh.extraIcon.setVisibility(View.GONE);
            vh.extraText.setVisibility(View.GONE);
            vh.extraImage.setVisibility(View.GONE);
            // The extra row shows the value of the active sort where one exists. Modes without a
            // case here fall back to the default content below.
            switch (sortMode) {
                case 102:
                    showTimeRow(wpt.getCreated(), R.drawable.ic_calendar,
                            vh.extraIcon, vh.extraText, true);
                    break;

                case 103:
                    showTimeRow(wpt.getUpdated(), R.drawable.ic_symbol_time,
                            vh.extraIcon, vh.extraText, true);
                    break;

                case 110:
                    showGcSymbols(wpt, vh.extraIcon, vh.extraImage);
                    break;

                case 113:
                    if (wpt.isGeocache()) {
                        vh.extraIcon.setVisibility(View.VISIBLE);
                        vh.extraImage.setVisibility(View.VISIBLE);
                        vh.extraIcon.setImageResource(R.drawable.ic_symbol_text_v);
                        vh.extraImage.setImageBitmap(StarRatingIcons.INSTANCE.bitmap(
                                wpt.getGeocacheData().gcVote));
                    }
                    break;

                case 115:
                    if (wpt.isGeocache()) {
                        showTimeRow(wpt.getGeocacheData().hidden, R.drawable.ic_calendar_export,
                                vh.extraIcon, vh.extraText, true);
                    }
                    break;

                default:
                    forceSort = false;
                    break;

            }
            // By default, folders with geocaches show the size symbol. Otherwise the creation date
            // is shown in normal weight, and only in expert mode.
            if (!forceSort) {
                if (hasGeocaches) {
                    showGcSymbols(wpt, vh.extraIcon, vh.extraImage);
                } else if (AppSettings.INSTANCE.getValue("KEY_B_EXPERIMENTAL_MODE", Boolean.FALSE).booleanValue()) {
                    showTimeRow(wpt.getCreated(), R.drawable.ic_calendar, vh.extraIcon, vh.extraText, false);
                }
            }

            // if not in geocaching mode, try to hide panel
            if (!wpt.isGeocache()) {
                if (vh.gcPanel != null) {
                    vh.gcPanel.setVisibility(View.GONE);
                }
                vh.favoritesText.setVisibility(View.GONE);
            } else {
                // The geocache panel is inflated lazily, so rows that never display a geocache
                // never create it. For the same reason gcPanel may be null in the branch above.
                vh.inflateGcPanel();

                // set geocaching data
                vh.gcPanel.setVisibility(View.VISIBLE);

                // set geocache data
                vh.gcDifficulty.setImageBitmap(
                        StarRatingIcons.INSTANCE.bitmap(
                                wpt.getGeocacheData().difficulty));
                vh.gcTerrain.setImageBitmap(
                        StarRatingIcons.INSTANCE.bitmap(
                                wpt.getGeocacheData().terrain));
                vh.gcWaypoints.setText(Integer.toString(wpt.getGeocacheData().waypointsCount));

                // level from a helper that is looked up by reflection
                int detailLevel;
                // Looked up on every geocache row bind. Any failure is rethrown unchecked and
                // aborts the bind.
                try {
                    detailLevel = (Integer) Class.forName("o.\u028b\u01c3")
                            .getMethod("\u03b9").invoke(null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    throw rethrow(cause != null ? cause : e);
                }

                // check trackables
                if (detailLevel > 2 || showAllDetails) {
                    // Trackables are shown only when the helper level is above 2 or when the
                    // adapter decided to show all details.
                    vh.gcTrackablesSymbol.setVisibility(View.VISIBLE);
                    vh.gcTrackables.setVisibility(View.VISIBLE);

                    // set value
                    vh.gcTrackables.setText(Integer.toString(
                            wpt.getGeocacheData().trackablesCount));
                } else {
                    vh.gcTrackablesSymbol.setVisibility(View.GONE);
                    vh.gcTrackables.setVisibility(View.GONE);
                }

                // OK, if there are some favorites, created drawable
                if (wpt.getGeocacheData().favorites >= 0) {
                    // A count of 0 still shows the heart. Only negative counts leave the text
                    // hidden.
                    vh.favoritesText.setVisibility(View.VISIBLE);

                    // prepare icons
                    Bitmap heart = IconFactory.INSTANCE.create(
                            R.drawable.ic_favorites).tint(
                            ThemeColors.INSTANCE.getFavoriteColor())
                            .size(IconSize.SMALL).toBitmap();

                    // set text
                    vh.favoritesText.setText(Integer.toString(wpt.getGeocacheData().favorites));
                    vh.favoritesText.setCompoundDrawablesWithIntrinsicBounds(
                            new BitmapDrawable(activity.getResources(), heart), null, null, null);
                } else {
                    vh.favoritesText.setVisibility(View.GONE);
                }
            }

            if (!isActionModeActive()) {
                vh.visibilityButton.setVisibility(View.VISIBLE);
                vh.selectionCheckBox.setVisibility(View.GONE);

                // register listener only if needed
                vh.visibilityButton.setTag(wpt.getId());
                // The point ID goes in the tag before the listener is attached, because
                // onCheckedChanged reads the ID from the tag.
                vh.visibilityButton.setChecked(dataManager.folderStates.isShown(wpt.getId()));
                vh.visibilityButton.setOnCheckedChangeListener(this);
            } else {
                vh.visibilityButton.setVisibility(View.GONE);
                vh.selectionCheckBox.setVisibility(View.VISIBLE);
                // The listener is reattached on every bind, so a recycled row toggles its current
                // position.
                vh.selectionCheckBox.setOnClickListener(v -> onSelectionClicked(position, v));
            }

            return view;
        }

        private void onSelectionClicked(int pos, View view) {
            toggleItem(pos);
        }

        @Override
        public void onClick(View v) {
            // get waypoint and update target position
            if (v.getTag() instanceof PointItem) {
                // A tap on the icon makes the point visible before centering, so it is on the map
                // when the map opens.
                PointItem wpt = (PointItem) v.getTag();
                // make point visible
                setPointChecked(wpt.getId(), true, null);
                // center map on point
                MapContent.instance().getMeasurement().moveTo(new Location2(
                        wpt.getLatitude(), wpt.getLongitude()));
                // open map
                AppLauncher.INSTANCE.showMap(activity);
            }
        }

        // ///////////////////////////////////////////////////////////////////////////////
        // CHECKBOX LISTENER
        // ///////////////////////////////////////////////////////////////////////////////

        @Override
        public void onCheckedChanged(CheckableImageView view, boolean isChecked) {
            // check if we have tag set
            if (view.getTag() == null) {
                return;
            }

            // get waypoint ID
            long wptId = NumberParser.INSTANCE.toLong(view.getTag());

            // check if waypoint visibility really changed
            if (dataManager.folderStates.isShown(wptId) != isChecked) {
                // setChecked during binding can fire this listener. Comparing with the stored
                // visibility makes such calls no-ops, so only a real user change writes to the
                // database.
                setPointChecked(wptId, isChecked, null);
                refreshButtons(false);
            }
        }

        // ///////////////////////////////////////////////////////////////////////////////
        // LIST ADAPTER HELPER METHODS
        // ///////////////////////////////////////////////////////////////////////////////

        private void showTimeRow(long time, int icon, ImageView ivIcon,
                TextView tvText, boolean bold) {
            // set icon
            ivIcon.setVisibility(View.VISIBLE);
            tvText.setVisibility(View.VISIBLE);
            setTextStyle(bold, tvText);
            ivIcon.setImageResource(icon);

            // set text
            tvText.setText(TextFormatter2.formatDate(time));
        }

        private void showGcSymbols(PointItem wpt, ImageView ivSize, ImageView ivTerrain) {
            if (wpt.isGeocache()) {
                ivSize.setVisibility(View.VISIBLE);
                ivTerrain.setVisibility(View.VISIBLE);
                ivSize.setImageResource(R.drawable.ic_symbol_text_s);

                // set image
                ivTerrain.setImageBitmap(GcDataHelper.INSTANCE.sizeIcon(wpt
                        .getGeocacheData().size));
            }
        }

        private void setTextStyle(boolean bold, TextView tv) {
            if (bold) {
                tv.setTextColor(ThemeColors.INSTANCE.getTextColor());
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                tv.setTextColor(ThemeColors.INSTANCE.getTextSecondary());
                tv.setTypeface(Typeface.DEFAULT);
            }
        }

        class ViewHolder {

            private final CheckableRow row;
            private final ImageButton iconButton;
            private final TextView nameText;
            private final ImageView directionImage;
            private LinearLayout gcPanel;
            private ImageView gcDifficulty;
            private ImageView gcTerrain;
            private TextView gcWaypoints;
            private ImageView gcTrackablesSymbol;
            private TextView gcTrackables;
            private final TextView distanceText;
            private final ImageView extraIcon;
            private final TextView extraText;
            private final ImageView extraImage;

            private final TextView favoritesText;

            private final CheckableImageView visibilityButton;

            // checkBox for mark selection
            private final CheckBox selectionCheckBox;

            public ViewHolder(View view) {
                // main icon, name etc.
                row = (CheckableRow) view;
                iconButton = (ImageButton) view
                        .findViewById(R.id.image_button_icon);
                nameText = (TextView) view.findViewById(R.id.text_view_name);
                directionImage = (ImageView) view.findViewById(R.id.image_view_01);
                distanceText = (TextView) view.findViewById(R.id.text_view_01);
                extraIcon = (ImageView) view.findViewById(R.id.image_view_02_icon);
                extraText = (TextView) view.findViewById(R.id.text_view_02_value);
                extraImage = (ImageView) view.findViewById(R.id.image_view_02_value);
                // favorite sub-panel
                favoritesText = (TextView) view.findViewById(R.id.text_view_top_right);
                // visibility and selection
                visibilityButton = (CheckableImageView) view
                        .findViewById(R.id.checkable_image_button_visibility);
                selectionCheckBox = (CheckBox) view.findViewById(R.id.checkbox_selection);
            }

            private void inflateGcPanel() {
                // A ViewStub can be inflated only once and is removed from the layout afterwards,
                // so a second call must return before looking it up again.
                if (gcPanel != null) {
                    return;
                }

                // inflate stub definition
                ViewStub stub = (ViewStub) row.findViewById(R.id.view_stub_gc);
                gcPanel = (LinearLayout) stub.inflate();

                // geocaching views
                gcDifficulty = (ImageView) gcPanel.findViewById(R.id.image_view_gc_diff);
                gcTerrain = (ImageView) gcPanel.findViewById(R.id.image_view_gc_terrain);
                gcWaypoints = (TextView) gcPanel.findViewById(R.id.text_view_gc_waypoints);
                gcTrackablesSymbol = (ImageView) gcPanel.findViewById(R.id.image_view_gc_trackables_symbol);
                gcTrackables = (TextView) gcPanel.findViewById(R.id.text_view_gc_trackables);
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // EVENTS
    // ///////////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MapEventBuilder.FolderChanged e) {
        // Only changes to this folder trigger a full reload.
        if (getFolderId() == e.getFolderId()) {
            refreshList();
        }
    }

    /**
     * Row contents are redrawn only while the screen is visible. A hidden screen picks up changes
     * on its next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MapEventBuilder.PointsChanged e) {
        // check if screen is visible
        if (isResumed() && isVisible()) {
            notifyAdapterChanged();
        }
    }
}
