/*
 * Lists the tracks of one folder, filters and sorts them, and runs bulk operations on them.
 * loadTracks reads the folder on a background task, filterTracks keeps the tracks that pass the
 * TrackFilter and sorts them into visibleTracks, and updateUi installs a new TrackAdapter over
 * that list. While an ActionMode is active, a second button bar replaces the first and selectedIds
 * collects track ids, which onAction turns into copy, move, export, delete, statistics, style or
 * merge work. Sort settings are stored per folder, and EventBus events reload or refresh the list.
 */
package o;

import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog;

import app.DialogBuilder;
import kotlin.Unit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import androidx.appcompat.view.ActionMode;
import kotlin.jvm.functions.Function1;
import app.Logger4;
import app.TrackFilter;
import com.dradenia.locus.features.tasksQueue.actions.ActionExportTrack;
import com.dradenia.locus.gui.activities.data.filter.TracksFilterDialog;
import common.BitmapComposer;
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import com.dradenia.locus.gui.activities.data.DataFolderDetail;
import kotlin.jvm.functions.Function0;
import org.greenrobot.eventbus.EventBus;

public class TracksFolderDetail extends DataFolderDetail {
    /**
     * Main bottom bar. Its ids are dispatched in createContentView: 101 opens the visibility menu,
     * 102 the sort menu, 103 the filter dialog, and 104 starts selection.
     */
    private ButtonsBar buttonsBar;
    /**
     * Set in onAttach from the "folderId" argument, or 0 without arguments. It keys the per-folder
     * sort settings, the scroll-state prefix and the filter.
     */
    private long folderId;
    /**
     * Non-null exactly while selection mode runs. isActionModeActive tests it, startSelection
     * assigns it and stopActionMode clears it.
     */
    private ActionMode actionMode;
    /**
     * Working copy of the reverse flag while the sort menu is open. It is committed to
     * sortReversed only if the choice differs.
     */
    private boolean pendingReverse;
    /**
     * Read from the host activity in onAttach. When true, tapping a row returns that track's id as
     * the activity result instead of opening the track.
     */
    private boolean pickMode;
    private boolean sortReversed;
    private ListView listView;
    /**
     * Working copy of the sort type while the sort menu is open. It is compared with sortBy before
     * a reload is triggered.
     */
    private int pendingSortBy;
    /**
     * One of the ten sort codes handled by sortNameRes and sortIconRes; any other value makes
     * those methods throw.
     */
    private int sortBy;
    private ViewSwitcher viewSwitcher;
    private TrackDatabase trackRepository = TrackDatabase.getInstance();
    /**
     * Every track of the folder, replaced as a whole by each load. Being empty means the folder
     * itself has no tracks.
     */
    private List<TrackItem> allTracks;
    /**
     * Filtered and sorted subset of allTracks. List positions and adapter rows index into this
     * list.
     */
    private List<TrackItem> visibleTracks;
    private LoadingSwitcher stateView;
    /**
     * Runner of the latest load. An older runner that finishes compares itself with this field and
     * skips the UI update.
     */
    private TaskRunner loadTask;
    private String scrollKeyPrefix;
    /**
     * Created anew each time selection starts, so it is null until the first selection.
     * stopActionMode leaves its contents in place.
     */
    private IdList selectedIds;
    /**
     * Track id that the host asked to show. It is consumed once by updateUi, which sets it to -1.
     */
    private long pendingSelectId;
    private ImageButton sortButton;
    private TrackFilter trackFilter;

    public long getFolderId() {
        return this.folderId;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tracks_folder_detail, container, false);
        // Key is "KEY_I_TMST_" plus the folder id, for example "KEY_I_TMST_7" for folder 7. The
        // same keys are written in onDestroy, so each folder keeps its own sort type and
        // direction.
        this.sortBy = AppSettings.INSTANCE.getValue("KEY_I_TMST_" + this.folderId,
                Integer.valueOf(ResourceHelper.getInt(R.integer.param_tracks_sorted_default))).intValue();
        this.sortReversed = AppSettings.INSTANCE.getValue("KEY_B_TMSI_" + this.folderId,
                Boolean.valueOf(ResourceHelper.getBoolean(R.bool.param_tracks_sorted_default_invert))).booleanValue();
        // Each folder gets its own filter. A FilterChanged event for this folder replaces it with
        // a freshly built one.
        this.trackFilter = new TrackFilter(this.folderId);
        this.allTracks = new ArrayList<>();
        this.visibleTracks = new ArrayList<>();
        this.trackRepository = TrackDatabase.getInstance();
        this.stateView = new LoadingSwitcher(rootView, R.id.list_view_data);
        this.listView = rootView.findViewById(R.id.list_view_data);
        // Starts with an empty adapter so that onStop2 and showSelectMenu, which call
        // getAdapter().getCount() without a null check, work before the first load completes.
        this.listView.setAdapter(new TrackAdapter(new ArrayList<>()));
        this.viewSwitcher = rootView.findViewById(R.id.view_switcher_bottom);
        this.buttonsBar = rootView.findViewById(R.id.buttons_bar_base);
        this.buttonsBar.createButton(101L, Integer.valueOf(R.drawable.ic_visibility));
        // Only the sort button is kept, because updateButtons redraws its icon to show the current
        // sort type.
        this.sortButton = this.buttonsBar.createButton(102L, Integer.valueOf(R.drawable.ic_sort));
        this.buttonsBar.createCheckable(103L, R.drawable.ic_filter);
        this.buttonsBar.createButton(104L, Integer.valueOf(R.drawable.ic_tools));
        this.buttonsBar.setButtonsClickListener(new ButtonsBar.ButtonsClickListener() {
            @Override
            public void onClick(long id, ImageButton view) {
                if (id == 101L) {
                    TracksFolderDetail.this.showSelectMenu(view);
                    return;
                }
                if (id == 102L) {
                    TracksFolderDetail.this.showSortMenu(view);
                    return;
                }
                // Opens the filter dialog and immediately flips the button's checked state.
                // updateButtons later resets that state from trackFilter.isCollapsedMode().
                if (id == 103L) {
                    TracksFilterDialog filterDialog = new TracksFilterDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("folderId", TracksFolderDetail.this.folderId);
                    filterDialog.setArguments(bundle);
                    TracksFolderDetail.this.activity.showDialog(filterDialog, "DIALOG_TAG_TRACKS_FILTER");
                    TracksFolderDetail.this.buttonsBar.setChecked(103L,
                            !TracksFolderDetail.this.buttonsBar.isButtonChecked(103L));
                    return;
                }
                if (id == 104L) {
                    // Passing true seeds the selection from selectedIdsFor(0). That call runs
                    // before actionMode is set, so it picks the tracks currently shown on the map.
                    TracksFolderDetail.this.startSelection(true);
                }
            }

            @Override
            public void onLongClick(long id, ImageButton view) {
            }
        });
        // Shown while viewSwitcher displays child 1. Ids 110 to 113 map to onAction codes 3 to 6,
        // 114 opens the extra action menu and 115 ends selection.
        ButtonsBar selectionBar = rootView.findViewById(R.id.buttons_bar_selection);
        selectionBar.createButton(110L, Integer.valueOf(R.drawable.ic_copy));
        selectionBar.createButton(111L, Integer.valueOf(R.drawable.ic_move));
        selectionBar.createButton(112L, Integer.valueOf(R.drawable.ic_export));
        selectionBar.createButton(113L, Integer.valueOf(R.drawable.ic_delete));
        selectionBar.createButton(114L, Integer.valueOf(R.drawable.ic_arrow_simple_up));
        int i = R.drawable.ic_cancel;
        ButtonsBar.ButtonParams style = ButtonsBar.ButtonParams.Companion.defaultParams();
        selectionBar.createButton(115L, Integer.valueOf(i), style);
        selectionBar.setButtonsClickListener(new ButtonsBar.ButtonsClickListener() {
            @Override
            public void onClick(long id, ImageButton view) {
                if (id == 115L) {
                    // A null mode tells stopActionMode to finish the ActionMode itself.
                    TracksFolderDetail.this.stopActionMode(null);
                    return;
                }
                if (id == 110L) {
                    TracksFolderDetail.this.onAction(3);
                    return;
                }
                if (id == 111L) {
                    TracksFolderDetail.this.onAction(4);
                    return;
                }
                if (id == 112L) {
                    TracksFolderDetail.this.onAction(5);
                    return;
                }
                if (id == 113L) {
                    TracksFolderDetail.this.onAction(6);
                    return;
                }
                if (id == 114L) {
                    TracksFolderDetail.this.showActionMenu(view);
                }
            }

            @Override
            public void onLongClick(long id, ImageButton view) {
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.folderId = getArguments() != null ? getArguments().getLong("folderId") : 0L;
        this.scrollKeyPrefix = "KEY_BASE_SCROLL_TRACKS_FOLDER_" + this.folderId + "_";
        // Assumes the hosting activity is a HostActivity. The cast fails for any other activity.
        this.pickMode = ((HostActivity) activity).isSelectionMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only on first creation. After a recreation the requested id is not taken again, so
        // the jump to that track does not repeat.
        if (savedInstanceState == null) {
            pendingSelectId = ((HostActivity) activity).getRequestedId();
        }
        // Registered here and unregistered in onDestroy, so the onEvent handlers also receive
        // events while the fragment is stopped; they run on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.trackRepository = TrackDatabase.getInstance();
        // Reloads on every resume, so changes made on other screens appear when the user returns.
        loadTracks();
    }

    @Override
    public void onStop2() {
        super.onStop2();
        // Saves the scroll position only when rows exist, so an empty list does not overwrite the
        // stored position.
        if (this.listView.getAdapter().getCount() > 0) {
            new ScrollState(this.scrollKeyPrefix).save(this.listView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels a load that is still pending and clears the field. A task that still finishes
        // then finds isCurrent false and does not touch the destroyed views.
        TaskRunner backgroundTask = this.loadTask;
        if (backgroundTask != null) {
            backgroundTask.cancel();
            this.loadTask = null;
        }
        this.trackFilter.reset();
        // Stores the sort settings under the same keys read in createContentView, so they survive
        // until this folder is opened again.
        AppSettings.INSTANCE.putValue("KEY_I_TMST_" + this.folderId, Integer.valueOf(this.sortBy));
        AppSettings.INSTANCE.putValue("KEY_B_TMSI_" + this.folderId, Boolean.valueOf(this.sortReversed));
    }

    @Override
    public boolean onBackPressed() {
        // When the host was opened for a specific track id, Back closes the whole activity instead
        // of going back within it.
        if (((HostActivity) this.activity).getRequestedId() > 0L) {
            this.activity.finish();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected int getHeaderResId() {
        // Returns the number of visible tracks rather than a resource id.
        return this.visibleTracks.size();
    }

    private final void loadTracks() {
        // The loading state stays up until updateUi hides it or shows one of the empty states.
        this.stateView.showLoading();
        final TracksFolderDetail self = this;
        // Each call replaces loadTask without cancelling the previous runner. Only the runner
        // still stored in the field when its background work ends updates the UI.
        this.loadTask = new TaskRunner(new TaskCallback() {
            private boolean isCurrent;

            @Override
            public void doInBackground(TaskRunner task) {
                // Both steps run on the background thread and replace allTracks and then
                // visibleTracks.
                self.allTracks = self.trackRepository.getTracks(self.getFolderId());
                self.filterTracks();
                // Checked after the work is done. If another loadTracks started meanwhile,
                // loadTask points at the newer runner, this result is dropped and the newer runner
                // fills the list.
                this.isCurrent = self.loadTask == task;
            }

            @Override
            public void onPostExecute() {
                if (!this.isCurrent) {
                    Logger4.d("TracksFolderDetail", "fillList(), task canceled");
                    return;
                }
                self.loadTask = null;
                self.updateUi();
                // Re-enables the buttons that applyAction or showTaskDialog disabled.
                self.updateButtons(false);
            }
        }, null);
        this.loadTask.execute();
    }

    private final void filterTracks() {
        // With an empty folder, visibleTracks keeps its earlier contents. updateUi tests allTracks
        // first and shows the empty-folder state anyway.
        if (this.allTracks.size() == 0) {
            return;
        }
        List<TrackItem> filtered = new ArrayList<>();
        for (int i = 0; i < this.allTracks.size(); i++) {
            TrackItem tr = this.allTracks.get(i);
            boolean matches = this.trackFilter.isTrackValid(tr);
            // With invert on, the result flips. A track the filter accepts is dropped, and a
            // rejected one is kept.
            if (this.trackFilter.getInvert()) {
                matches ^= true;
            }
            if (matches) {
                filtered.add(tr);
            }
        }
        if (filtered.size() == 0) {
            this.visibleTracks = filtered;
            return;
        }
        // Sorts in place before publishing, so the list never shows the filtered tracks unsorted.
        sortTracks(filtered, this.sortBy, this.sortReversed);
        this.visibleTracks = filtered;
    }

    private final void updateUi() {
        // Two different empty states: the folder has no tracks at all, or the filter removed every
        // track.
        if (this.allTracks.size() == 0) {
            this.stateView.showEmpty(R.drawable.ill_empty, new UiText.Resource(R.string.nothing_here_yet),
                    new UiText.Resource(R.string.tracks_folder_empty));
            return;
        }
        if (this.visibleTracks.size() == 0) {
            this.stateView.showEmpty(R.drawable.ill_empty, new UiText.Resource(R.string.filter_no_results),
                    new UiText.Resource(R.string.filter_change_criteria));
            return;
        }
        // Saves the old adapter's scroll position before replacing it, so the restore at the end
        // returns the new list to the same spot.
        if (this.listView.getAdapter() != null && this.listView.getAdapter().getCount() > 0) {
            new ScrollState(this.scrollKeyPrefix).save(this.listView);
        }
        this.listView.setAdapter(new TrackAdapter(this.visibleTracks));
        // Fast scrolling is turned on only above 100 rows. For example, 101 tracks enable it and
        // 100 do not.
        this.listView.setFastScrollEnabled(this.visibleTracks.size() > 100);
        if (this.pickMode) {
            this.listView.setOnItemClickListener((adapterView, view, i, j) -> {
                Intent intent = new Intent();
                intent.putExtra("id", this.visibleTracks.get(i).id);
                // -1 is Activity.RESULT_OK. The picked track's id travels back in the "id" extra.
                this.activity.setResult(-1, intent);
                this.activity.finish();
            });
        } else {
            // A reload during selection still needs its rows rebound with their checked state.
            if (isActionModeActive()) {
                refreshAdapter();
            }
            this.listView.setOnItemClickListener((adapterView, view, i, j) -> {
                if (!isActionModeActive()) {
                    long trackId = this.visibleTracks.get(i).id;
                    FeatureHolder.getTrackFeature().openTrack(this.activity, trackId);
                    return;
                }
                toggleChecked(i);
            });
            // A long press outside selection starts an empty selection and then toggles the
            // pressed row, so that row becomes the first selected. Returning true consumes the
            // press so no click follows.
            this.listView.setOnItemLongClickListener((adapterView, view, i, j) -> {
                if (!isActionModeActive()) {
                    startSelection(false);
                }
                toggleChecked(i);
                return true;
            });
            // Linear search for the requested id. iCount ends as the row index or -1; for example,
            // a match in the fourth row gives 3.
            if (this.pendingSelectId > 0L) {
                int iCount = 0;
                int size = this.visibleTracks.size();
                while (true) {
                    if (iCount >= size) {
                        iCount = -1;
                        break;
                    }
                    int i = iCount + 1;
                    TrackItem trackItem = this.visibleTracks.get(iCount);
                    if (trackItem.id == this.pendingSelectId) {
                        break;
                    } else {
                        iCount = i;
                    }
                }

                // Only a found index above 0 scrolls; 0 and -1 leave the list where it is.
                if (iCount > 0) {
                    ListView trackListView = this.listView;
                    float offset;
                    // helper resolved by name at runtime
                    try {
                        java.lang.Object[] os = {10.0F};
                        // The float returned by the helper for 10.0F is truncated to int and
                        // passed as the pixel distance from the top of the list.
                        offset = (java.lang.Float) java.lang.Class.forName("o.access$300")
                                .getMethod("read", float.class).invoke(null, os);
                    } catch (Throwable e) {
                        // A reflective invocation wraps the target's exception. Its cause is
                        // rethrown unchecked, or the reflection failure itself if there is no
                        // cause.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw sneakyThrow(cause);
                        }
                        throw sneakyThrow(e);
                    }
                    trackListView.setSelectionFromTop(iCount, (int) offset);
                }
                // Reset so the jump happens once. The early return also skips the scroll restore
                // for this pass.
                this.pendingSelectId = -1L;
                this.stateView.hide();
                return;
            }
            new ScrollState(this.scrollKeyPrefix).restore(this.listView);
        }
        this.stateView.hide();
    }

    private final void refreshAdapter() {
        // Notifies only a TrackAdapter, which rebinds the visible rows so their checked state and
        // buttons match the current mode.
        if (this.listView.getAdapter() instanceof TrackAdapter) {
            Logger4.d("TracksFolderDetail", "refreshAdapter()");
            ((TrackAdapter) this.listView.getAdapter()).notifyDataSetChanged();
        }
    }

    private final boolean isActionModeActive() {
        return this.actionMode != null;
    }

    /**
     * Returns at once if selection is already active. fromSelected chooses between an empty
     * selection and one seeded with the tracks currently shown on the map.
     */
    private final void startSelection(boolean fromSelected) {
        if (isActionModeActive()) {
            return;
        }
        // Child 1 is the selection bar. stopActionMode switches back to child 0.
        this.viewSwitcher.setDisplayedChild(1);
        if (!fromSelected) {
            this.selectedIds = new IdList();
        } else {
            this.selectedIds = selectedIdsFor(0L);
        }
        final TracksFolderDetail self = this;
        ActionMode.Callback callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Adds a single menu item whose action view is a custom bar with select and sort
                // buttons. showAsAction 2 is MenuItem.SHOW_AS_ACTION_ALWAYS.
                menu.add(0, 0, 0, "");
                MenuItem menuItem = menu.findItem(0);
                int iconColor = ResourceUtils.getAttrColor(R.attr.colorOnCabBar);
                View actionBarView = View.inflate(self.activity, R.layout.view_points_tracks_action_bar, null);
                ImageButton imageButton = actionBarView.findViewById(R.id.image_button_select);
                imageButton.setImageDrawable(IconFactory.INSTANCE.create(R.drawable.ic_select).tint(iconColor).toDrawable());
                imageButton.setOnClickListener(view -> self.showSelectMenu(view));
                ImageButton sortActionButton = actionBarView.findViewById(R.id.image_button_sort);
                sortActionButton.setImageDrawable(IconFactory.INSTANCE.create(R.drawable.ic_sort).tint(iconColor).toDrawable());
                sortActionButton.setOnClickListener(this::showSort);
                menuItem.setActionView(actionBarView);
                menuItem.setShowAsAction(2);
                return true;
            }

            void showSort(View view) {
                self.showSortMenu(view);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // When the system closes the mode, for example by Back, the mode arrives here
                // non-null, so stopActionMode does not call finish a second time.
                self.stopActionMode(mode);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return true;
            }
        };
        // actionMode is assigned only after selectedIds was built, which is why the seeding above
        // used map visibility instead of a selection.
        this.actionMode = this.activity.startSupportActionMode(callback);
        refreshAdapter();
        // Called to write the title with the starting count, for example " 3 tracks" when three
        // tracks were seeded.
        setSelected(0L, false);
    }

    private final void stopActionMode(ActionMode mode) {
        // A second call, such as from onDestroyActionMode after the cancel button, returns here
        // early.
        if (!isActionModeActive()) {
            return;
        }
        // A mode not yet ending is finished; its onDestroyActionMode comes back here with it.
        if (mode == null) {
            this.actionMode.finish();
        }
        this.viewSwitcher.setDisplayedChild(0);
        this.actionMode = null;
        refreshAdapter();
        // Re-enables the filter and tools buttons that are kept disabled during selection.
        updateButtons(false);
    }

    /**
     * position indexes visibleTracks. The row is updated directly only if it is on screen; an
     * off-screen row gets its state when it is next bound.
     */
    private final void toggleChecked(int position) {
        long id = this.visibleTracks.get(position).id;
        boolean selected = !isSelected(id);
        setSelected(id, selected);
        ListView trackListView = this.listView;
        // Converts the list position to a child index: position 12 with first visible position 10
        // gives child 2.
        View childAt = trackListView.getChildAt(position - trackListView.getFirstVisiblePosition());
        if (childAt != null) {
            ((CheckableRow) childAt).setChecked(selected);
        }
    }

    /**
     * Adds an id only if it is absent, so the list holds no duplicates. actionMode must be set,
     * because the title is rewritten on each call.
     */
    private final void setSelected(long id, boolean selected) {
        Logger4.w("TracksFolderDetail", "addSelectedTrack(" + id + ", " + selected + ")");
        if (selected) {
            if (!isSelected(id)) {
                this.selectedIds.add(id);
            }
        } else {
            this.selectedIds.remove(id);
        }
        this.actionMode.setTitle(" " + this.selectedIds.size() + " " + ResourceHelper.getString(R.string.tracks));
    }

    private final boolean isSelected(long trackId) {
        // Linear lookup in selectedIds, so the cost grows with the selection size.
        return this.selectedIds.indexOf(trackId) >= 0;
    }

    /**
     * Picks tracks for a menu option. "selected" means in selectedIds during selection and shown
     * on the map otherwise. Options 0 and 4 take selected tracks, 1 takes unselected ones and 5
     * takes all. Any other value N is a limit: it takes unselected tracks before index N and
     * selected tracks from index N on.
     */
    private final List<TrackItem> tracksMatching(long option) {
        List<TrackItem> matching = new ArrayList<>();
        boolean actionModeActive = isActionModeActive();
        int size = this.visibleTracks.size();
        int index = 0;
        for (int i = 0; i < size; i++) {
            TrackItem trackItem = this.visibleTracks.get(i);
            boolean selected;
            if (actionModeActive) {
                selected = this.selectedIds.indexOf(trackItem.id) >= 0;
            } else {
                selected = TrackStateManager.INSTANCE.isVisible(trackItem.id);
            }
            if (option == 0L) {
                if (selected) {
                    matching.add(trackItem);
                }
            } else if (option == 1L) {
                if (!selected) {
                    matching.add(trackItem);
                }
            } else if (option == 4L) {
                if (selected) {
                    matching.add(trackItem);
                }
            } else if (option == 5L) {
                matching.add(trackItem);
            } else if (selected && index >= option) {
                matching.add(trackItem);
            } else if (!selected && index < option) {
                matching.add(trackItem);
            }
            index++;
        }
        return matching;
    }

    /**
     * Returns the ids of the tracks matching the option, in visibleTracks order.
     */
    private final IdList selectedIdsFor(long option) {
        IdList idList = new IdList();
        List<TrackItem> matching = tracksMatching(option);
        int size = matching.size();
        for (int i = 0; i < size; i++) {
            idList.add(matching.get(i).id);
        }
        return idList;
    }

    private final void updateButtons(boolean disabled) {
        // An empty folder disables everything that depends on the flag. i is 1 only when at least
        // one track passes the filter.
        if (this.allTracks.size() == 0) {
            disabled = true;
        }
        int i = 0;
        if (this.visibleTracks.size() > 0) {
            i = 1;
        }
        // Visibility and sort need rows to act on, so they also require a non-empty filtered list.
        this.buttonsBar.setEnabled(101L, !disabled && i != 0);
        this.buttonsBar.setEnabled(102L, !disabled && i != 0);
        if (isActionModeActive()) {
            this.buttonsBar.setEnabled(103L, false);
            this.buttonsBar.setEnabled(104L, false);
        } else {
            this.buttonsBar.setEnabled(103L, !disabled);
            this.buttonsBar.setChecked(103L, this.trackFilter.isCollapsedMode());
            this.buttonsBar.setEnabled(104L, !disabled && i != 0);
            // Pick mode has no visibility toggling or selection, so those two buttons stay off.
            if (this.pickMode) {
                this.buttonsBar.setEnabled(101L, false);
                this.buttonsBar.setEnabled(104L, false);
            }
        }
        // Redraws the sort button as the base sort icon merged with the icon of the current type.
        // For example, sortBy 104 overlays ic_symbol_distance.
        Bitmap bitmapMerge = IconFactory.INSTANCE.create(R.drawable.ic_sort).size(IconSize.BASIC).toBitmap();
        Bitmap bitmapPreProcessImageForLegend = IconFactory.INSTANCE.create(sortIconRes(this.sortBy))
                .tint(ThemeColors.INSTANCE.getTextColor()).toBitmap();
        this.sortButton.setImageBitmap(new BitmapComposer(bitmapMerge).merge(bitmapPreProcessImageForLegend));
        if (getView() != null) {
            getView().invalidate();
        }
    }

    /**
     * Applies the work on a worker dialog. Type 1 toggles map visibility of each id, 2 removes
     * each track, and 3 shows each track, passing true as the second argument only for the last
     * id. Buttons are disabled first.
     */
    private final void applyAction(final int type, final IdList ids) {
        updateButtons(true);
        WorkerTaskDialog workerDialog = new WorkerTaskDialog();
        workerDialog.setTask(new TaskCallback() {
            @Override
            public void doInBackground(TaskRunner task) {
                IdList idList = ids;
                // A null or empty list does no work and is only logged.
                if (idList != null && idList.size() != 0) {
                    try {
                        int iSize = ids.size();
                        for (int i = 0; i < iSize; i++) {
                            long j = ids.get(i);
                            if (type == 2) {
                                TrackStateManager.INSTANCE.removeTrack(j, true, null);
                            } else if (type == 1) {
                                if (TrackStateManager.INSTANCE.isVisible(j)) {
                                    TrackStateManager.INSTANCE.hide(j, false);
                                } else {
                                    TrackStateManager.INSTANCE.show(j, false, false);
                                }
                            } else if (type == 3) {
                                TrackStateManager.INSTANCE.show(j, i == iSize - 1, false);
                            }
                        }
                    } catch (java.lang.Exception e) {
                        Logger4.e(e, "TracksFolderDetail", "manageTracks(" + type + ", " + String.valueOf(ids) + ")");
                    }
                    return;
                }
                Logger4.w("TracksFolderDetail", "manageTracks(), called action, but no tracks to handle");
            }

            @Override
            public void onPostExecute() {
                try {
                    // Deletion ends selection and reloads the list, and type 1 only rebinds rows.
                    // Type 3 opens the map and returns before buttons are re-enabled or a result
                    // is set.
                    if (type == 2) {
                        TracksFolderDetail.this.stopActionMode(null);
                        TracksFolderDetail.this.loadTracks();
                    } else if (type == 1) {
                        TracksFolderDetail.this.refreshAdapter();
                    } else if (type == 3) {
                        AppLauncher.INSTANCE.showMap(TracksFolderDetail.this.activity);
                        return;
                    }
                    TracksFolderDetail.this.updateButtons(false);
                    // Only deletion reports a changed result to the host.
                    TracksFolderDetail.this.setResultChanged(type == 2);
                } catch (java.lang.Exception e) {
                    Logger4.e(e, "TracksFolderDetail", "onPostExecute()");
                }
            }
        });
        this.activity.showDialog(workerDialog, "DIALOG_TAG_TRACK_FOLDER_DETAIL_WORKER");
    }

    private final void showSelectMenu(View view) {
        // One listener serves the top menu and the limit submenu. The item id becomes the
        // tracksMatching option, so a limit item with id 100 selects by the "first 100" rule.
        final Function1<SpinnerItem, Boolean> listener = menuEvent -> {
            long itemId = menuEvent.getId();
            IdList idListSelectedIdsFor = selectedIdsFor(itemId);
            if (isActionModeActive()) {
                int iSize = idListSelectedIdsFor.size();
                for (int i = 0; i < iSize; i++) {
                    if (itemId == 4L) {
                        setSelected(idListSelectedIdsFor.get(i), false);
                    } else if (itemId == 5L) {
                        // Option 5 matches every row, so each track's selected state is flipped.
                        setSelected(idListSelectedIdsFor.get(i), !isSelected(idListSelectedIdsFor.get(i)));
                    } else {
                        setSelected(idListSelectedIdsFor.get(i), true);
                    }
                }
                refreshAdapter();
            } else {
                // Outside selection, each option toggles map visibility of the matching ids. For
                // example, "show all" (option 1) matches only the hidden tracks and shows them.
                applyAction(1, idListSelectedIdsFor);
            }
            return Boolean.TRUE;
        };
        PopupMenuEx popupMenuBuilder = new PopupMenuEx(this.activity, view);
        // Item labels depend on the mode: select and deselect during selection, show and hide on
        // the map otherwise.
        popupMenuBuilder.addItem(1L, ResourceHelper.getString(isActionModeActive() ? R.string.select_all : R.string.show_all),
                Integer.valueOf(R.drawable.ic_select_all));
        popupMenuBuilder.addItem(4L, ResourceHelper.getString(isActionModeActive() ? R.string.deselect_all : R.string.hide_all),
                Integer.valueOf(R.drawable.ic_deselect));
        // The limit entry appears only with more than 50 rows.
        if (this.listView.getAdapter().getCount() > 50) {
            String title = ResourceHelper.getString(R.string.select_first_X_tracks, "X");
            int iconRes = R.drawable.ic_select_limited;
            Function1<SpinnerItem, Boolean> limitListener = menuEvent -> {
                PopupMenuEx limitMenu = new PopupMenuEx(this.activity, view);
                addSelectLimit(limitMenu, 50);
                addSelectLimit(limitMenu, 100);
                addSelectLimit(limitMenu, 200);
                addSelectLimit(limitMenu, 500);
                addSelectLimit(limitMenu, 1000);
                addSelectLimit(limitMenu, 2000);
                limitMenu.addAction(listener);
                limitMenu.show();
                return Boolean.TRUE;
            };
            popupMenuBuilder.addItem(2L, title, null, limitListener).setIcon(Integer.valueOf(iconRes));
        }
        popupMenuBuilder.addItem(5L, Integer.valueOf(R.string.invert), Integer.valueOf(R.drawable.ic_select_invert));
        popupMenuBuilder.addAction(listener);
        popupMenuBuilder.show();
    }

    private final void addSelectLimit(PopupMenuEx builder, int limit) {
        // Offers only limits below the row count. For example, 120 rows give the entries 50 and
        // 100.
        if (this.listView.getAdapter().getCount() <= limit) {
            return;
        }
        builder.addItem(limit, ResourceHelper.getString(R.string.select_first_X_tracks, Integer.valueOf(limit)));
    }

    private final void showSortMenu(View view) {
        // The working copies start from the current values, so a choice that matches them leaves
        // the list alone.
        this.pendingSortBy = this.sortBy;
        this.pendingReverse = this.sortReversed;
        final Function1<SpinnerItem, Boolean> listener = menuEvent -> {
            // Id 99 is the reverse check item. Any other id is a sort code and becomes the new
            // sort type.
            if (menuEvent.getId() == 99L) {
                this.pendingReverse = menuEvent.isChecked();
            } else {
                this.pendingSortBy = (int) menuEvent.getId();
            }
            // Reloads only when the type or the direction actually changed.
            if (this.sortBy != this.pendingSortBy || this.sortReversed != this.pendingReverse) {
                this.sortBy = this.pendingSortBy;
                this.sortReversed = this.pendingReverse;
                loadTracks();
            }
            return Boolean.TRUE;
        };
        PopupMenuEx builder = new PopupMenuEx(this.activity, view);
        builder.addTitleResource(R.string.sort_by);
        addSortItem(builder, 100);
        addSortItem(builder, 103);
        addSortItem(builder, 109);
        addSortItem(builder, 104);
        addSortItem(builder, 106);
        addSortItem(builder, 107);
        builder.addItem(150L, Integer.valueOf(R.string.advanced), null,
                menuEvent -> showAdvancedSortMenu(view, listener, menuEvent)).setIcon(Integer.valueOf(R.drawable.ic_sort));
        builder.addTitleResource(R.string.settings);
        builder.addCheckItem(99L, Integer.valueOf(R.string.reverse_sort), null, this.pendingReverse).setIcon(Integer.valueOf(R.drawable.ic_invert));
        builder.addAction(listener);
        // Marks the current sort type in the menu.
        builder.checkItem((long) this.sortBy);
        builder.show();
    }

    /**
     * Lists the advanced sort codes 101, 102, 105 and 108 under a combined title and marks the
     * current one.
     */
    Boolean showAdvancedSortMenu(View anchor, Function1<SpinnerItem, Boolean> listener, SpinnerItem e) {
        PopupMenuEx builder = new PopupMenuEx(this.activity, anchor);
        builder.addTitle(ResourceHelper.getString(R.string.sort_by) + " > " + ResourceHelper.getString(R.string.advanced));
        addSortItem(builder, 101);
        addSortItem(builder, 102);
        addSortItem(builder, 105);
        addSortItem(builder, 108);
        builder.addAction(listener);
        builder.checkItem((long) this.sortBy);
        builder.show();
        return Boolean.TRUE;
    }

    private final void addSortItem(PopupMenuEx builder, int type) {
        // The item id is the sort code itself, which the listener casts back to the sort type.
        builder.addItem(type, Integer.valueOf(sortNameRes(type)), sortIconRes(type));
    }

    /**
     * Maps each of the ten sort codes to its label. Any other value throws
     * InvalidParameterException.
     */
    private final int sortNameRes(int type) {
        if (type == 100) {
            return R.string.sort_by_name;
        }
        if (type == 103) {
            return R.string.sort_by_create_date;
        }
        if (type == 109) {
            return R.string.sort_by_last_update;
        }
        if (type == 104) {
            return R.string.sort_by_distance;
        }
        if (type == 106) {
            return R.string.sort_by_track_time;
        }
        if (type == 107) {
            return R.string.sort_by_distance_nearest;
        }
        if (type == 101) {
            return R.string.sort_by_distance_to_start;
        }
        if (type == 102) {
            return R.string.sort_by_distance_to_end;
        }
        if (type == 105) {
            return R.string.var_elevation_uphill;
        }
        if (type == 108) {
            return R.string.average_speed;
        }
        throw new java.security.InvalidParameterException("getSortByIcon(" + type + "), unknown type");
    }

    /**
     * Maps each sort code to an icon; 106 and 109 share ic_symbol_time. Any other value throws,
     * and updateButtons calls this with the stored sortBy.
     */
    private final int sortIconRes(int type) {
        if (type == 100) {
            return R.drawable.ic_symbol_az;
        }
        if (type == 103) {
            return R.drawable.ic_calendar;
        }
        if (type == 109) {
            return R.drawable.ic_symbol_time;
        }
        if (type == 104) {
            return R.drawable.ic_symbol_distance;
        }
        if (type == 106) {
            return R.drawable.ic_symbol_time;
        }
        if (type == 107) {
            return R.drawable.ic_guide_on;
        }
        if (type == 101) {
            return R.drawable.ic_symbol_distance_to_start;
        }
        if (type == 102) {
            return R.drawable.ic_symbol_distance_to_end;
        }
        if (type == 105) {
            return R.drawable.ic_symbol_elevation_up;
        }
        if (type == 108) {
            return R.drawable.ic_symbol_speed_avg;
        }
        throw new java.security.InvalidParameterException("getSortByIcon(" + type + "), unknown type");
    }

    /**
     * The direction is passed into each comparator rather than reversing the list afterwards.
     * Collections.sort is stable, so tracks that compare equal keep their order from the
     * repository.
     */
    private final void sortTracks(List<TrackItem> tracks, final int type, final boolean reversed) {
        if (tracks.size() == 0) {
            return;
        }
        // Codes 107, 101 and 102 first pass the list to sortByDistance with the last known
        // location and an anchor, then fall through to compareByDistance in the final else.
        if (type == 107) {
            this.trackRepository.sortByDistance(tracks, TrackDatabase.Anchor.NEAREST, LocationTracker.INSTANCE.getLastLocation());
        } else if (type == 101) {
            this.trackRepository.sortByDistance(tracks, TrackDatabase.Anchor.START, LocationTracker.INSTANCE.getLastLocation());
        } else if (type == 102) {
            this.trackRepository.sortByDistance(tracks, TrackDatabase.Anchor.END, LocationTracker.INSTANCE.getLastLocation());
        }
        if (type == 100) {
            Collections.sort(tracks, (o1, o2) -> compareByName(reversed, o1, o2));
            return;
        }
        if (type == 103) {
            Collections.sort(tracks, (o1, o2) -> TrackItem.Comparators.compare(o1.getCreated(), o2.getCreated(), reversed));
            return;
        }
        if (type == 109) {
            Collections.sort(tracks, (o1, o2) -> compareByLastUpdate(reversed, o1, o2));
            return;
        }
        if (type == 104) {
            Collections.sort(tracks, (o1, o2) -> TrackItem.Comparators.compare(o1.getStats().getDistance(),
                    o2.getStats().getDistance(), reversed));
            return;
        }
        if (type == 106) {
            Collections.sort(tracks, (o1, o2) -> TrackItem.Comparators.compare(o1.getStats().getDuration(),
                    o2.getStats().getDuration(), reversed));
            return;
        }
        // Only the three distance codes take the else branch. 105 and 108 are the remaining types;
        // any other value leaves the list in repository order.
        if (type != 107 && type != 101 && type != 102) {
            if (type == 105) {
                Collections.sort(tracks, (o1, o2) -> TrackItem.Comparators.compare(o1.getStats().getAscent(),
                        o2.getStats().getAscent(), reversed));
                return;
            }
            if (type == 108) {
                Collections.sort(tracks, (o1, o2) -> compareBySpeed(reversed, o1, o2));
                return;
            }
        } else {
            Collections.sort(tracks, (o1, o2) -> o1.compareByDistance(o2, reversed));
        }
    }

    static int compareByName(boolean reversed, TrackItem o1, TrackItem o2) {
        return o1.compareByName(o2, reversed);
    }

    static int compareByLastUpdate(boolean reversed, TrackItem o1, TrackItem o2) {
        return TrackItem.Comparators.compare(o1.getLastUpdated(), o2.getLastUpdated(), reversed);
    }

    static int compareBySpeed(boolean reversed, TrackItem o1, TrackItem o2) {
        // Speed is compared by getSpeedFor(false) on both tracks.
        return TrackItem.Comparators.compare(o1.getStats().getSpeedFor(false), o2.getStats().getSpeedFor(false), reversed);
    }

    private final void showActionMenu(View anchor) {
        PopupMenuEx builder = new PopupMenuEx(this.activity, anchor);
        int statistics = R.string.statistics;
        int iconStatistic = R.drawable.ic_statistic;
        // Item ids 10, 11 and 12 are the onAction codes for statistics, style and merge.
        builder.addItem(10L, Integer.valueOf(statistics), Integer.valueOf(iconStatistic));
        java.lang.Object handler = FeatureAccess.getHandler();
        int changeTrackStyle = R.string.change_track_style;
        java.lang.Object styleTitle;
        // target class and method are resolved at runtime
        try {
            // The resolved class's read(int) is invoked on the handler with the style-change
            // string resource, and its result becomes the title of item 11.
            java.lang.Object[] os = {changeTrackStyle};
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            int nameIndex = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 11;
            char key = (char) (53181 - Color.argb(0, 0, 0, 0));
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            styleTitle = ((java.lang.Class) ClassResolver.resolve(nameIndex, key,
                    10 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)))
                    .getMethod("read", int.class).invoke(handler, os);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        builder.addItem(11L, styleTitle, Integer.valueOf(R.drawable.ic_edit));
        int mergeTracks = R.string.merge_tracks;
        int iconMerge = R.drawable.ic_track_merge;
        builder.addItem(12L, Integer.valueOf(mergeTracks), Integer.valueOf(iconMerge));
        builder.addAction(menuEvent -> {
            onAction((int) menuEvent.getId());
            return Boolean.TRUE;
        });
        builder.show();
    }

    private final void onAction(int actionCode) {
        // With nothing selected, every action stops at an info dialog.
        if (this.selectedIds.size() == 0) {
            new DialogBuilder(this.activity, DialogBuilder.DialogType.INFO)
                    .setMessage(R.string.select_at_least_one_object)
                    .show();
            return;
        }
        // Stays true only for codes 1, 5 and 10, which end selection at the bottom. The other
        // branches end it themselves or keep it open for a later dialog.
        boolean changed = true;
        if (actionCode != 1) {
            if (actionCode != 3) {
                if (actionCode != 4) {
                    if (actionCode == 5) {
                        // Works on a copy of the selection and queues one export task per track.
                        IdList exportIds = new IdList();
                        exportIds.addAll(this.selectedIds);
                        // each track is exported by the tasks queue into the export folder
                        String exportDir = FolderPaths.dirOf(PrefsRegistry.Companion.getDirExport()).getPath();
                        for (int i = 0; i < exportIds.size(); i++) {
                            ActionTask task = new ActionTask();
                            task.setTitle(ResourceHelper.getString(R.string.export));
                            task.setDescription(task.getTitle());
                            task.setAction(new ActionExportTrack(exportIds.get(i), new ExportParams(ExportParams.MODE_DIR, exportDir)));
                            TaskQueue.getInstance().addTask(task, true);
                        }
                    } else if (actionCode != 6) {
                        switch (actionCode) {
                            case 10:
                                // Opens the statistics dialog for the selected ids. changed stays
                                // true, so selection ends afterwards.
                                TrackStatsDialog.show(this.activity, toLongArrayList(this.selectedIds));
                                break;
                            case 11: {
                                java.lang.Object handler = FeatureAccess.getHandler();
                                HostActivity host = this.activity;
                                // Opens the style editor with request code 20300, starting from
                                // the folder's style or a new default style when the folder has
                                // none.
                                Function0 onContinue = () -> {
                                    GeoDataStyle folderStyle = this.trackRepository.getRecorder().getFolderStyle(this.folderId);
                                    StyleEditorLauncher.launch(this.activity, 20300,
                                            folderStyle != null ? folderStyle : new GeoDataStyle(),
                                            this.folderId, false, true, true);
                                    return Unit.INSTANCE;
                                };
                                // target class is resolved at runtime
                                try {
                                    // Invokes the resolved method on the handler with
                                    // "change_style", the host activity and onContinue. Its
                                    // boolean result is not used.
                                    java.lang.Object[] os = new java.lang.Object[3];
                                    os[2] = onContinue;
                                    os[1] = host;
                                    os[0] = "change_style";
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    int nameIndex = 13 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                                    char key = (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 53181);
                                    float length = PointF.length(0.0F, 0.0F);
                                    ((Boolean) ((java.lang.Class) ClassResolver.resolve(nameIndex, key,
                                            (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 9))
                                            .getMethod("MediaBrowserCompat$CustomActionResultReceiver",
                                                    String.class, BaseActivity.class, Function0.class)
                                            .invoke(handler, os)).booleanValue();
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw sneakyThrow(cause);
                                    }
                                    throw sneakyThrow(e);
                                }
                                // Selection stays open so selectedIds still holds the tracks when
                                // the editor result reaches applyStyle.
                                changed = false;
                                break;
                            }
                            case 12:
                                // Selection ends first, but selectedIds keeps its values, so the
                                // merge dialog still receives the chosen ids.
                                stopActionMode(null);
                                MergeTracksDialog.Companion.show(this.activity, getFolderId(), this.selectedIds.toLongArray());
                                changed = false;
                                break;
                            default:
                                changed = false;
                                break;
                        }
                    } else {
                        // The confirmation shows the count, such as "3 tracks". Confirming runs
                        // applyAction type 2, whose completion ends selection.
                        new DialogBuilder(this.activity, DialogBuilder.DialogType.DELETE)
                                .setMessage(this.selectedIds.size() + " " + ResourceHelper.getString(R.string.tracks))
                                .setPositiveAction((dialog, view, position) -> {
                                    applyAction(2, this.selectedIds);
                                    return true;
                                }).show();
                        changed = false;
                    }
                } else {
                    // Folder list for the move target. The current folder's id is passed here,
                    // whereas copy passes null.
                    final List listFolders = this.trackRepository.getFolders(new long[]{getFolderId()});
                    FolderPicker.show(this.activity, listFolders, ResourceHelper.getString(R.string.move_to),
                            (dialog, view, position) -> {
                                // Moves run one by one on the UI thread after selection ends. Each
                                // reads selectedIds, which stopActionMode leaves unchanged.
                                stopActionMode(null);
                                long targetFolderId = ((SpinnerItem) listFolders.get(position)).getId();
                                int count = this.selectedIds.size();
                                for (int i = 0; i < count; i++) {
                                    long trackId = this.selectedIds.get(i);
                                    Track2 track = this.trackRepository.getTrack(trackId);
                                    this.trackRepository.moveTrack(track, targetFolderId);
                                }
                                reloadAndNotify();
                                return true;
                            });
                    changed = false;
                }
            } else {
                final List allFolders = this.trackRepository.getFolders(null);
                FolderPicker.show(this.activity, allFolders, ResourceHelper.getString(R.string.copy_to),
                        (dialog, view, position) -> {
                            stopActionMode(null);
                            long targetFolderId = ((SpinnerItem) allFolders.get(position)).getId();
                            // Copying into the same folder renames each copy by appending " -
                            // copy".
                            copyTracks(this.selectedIds, targetFolderId, targetFolderId == getFolderId());
                            return true;
                        });
                changed = false;
            }
        } else {
            // Collects the tracks whose map visibility differs from their selection. For example,
            // A selected and hidden, B unselected and shown, and C selected and shown yield A and
            // B. Toggling those makes the map match the selection.
            IdList toggledIds = new IdList();
            int size = this.visibleTracks.size();
            for (int i = 0; i < size; i++) {
                long trackId = this.visibleTracks.get(i).id;
                boolean isVisible = TrackStateManager.INSTANCE.isVisible(trackId);
                if (this.selectedIds.contains(trackId) && !isVisible) {
                    toggledIds.add(trackId);
                } else if (!this.selectedIds.contains(trackId) && isVisible) {
                    toggledIds.add(trackId);
                }
            }
            applyAction(1, toggledIds);
        }
        if (changed) {
            stopActionMode(null);
        }
    }

    /**
     * All saves run in one repository transaction. Tracks that TrackStateManager cannot return are
     * skipped. The first save that returns a negative id stops the
     * loop, but copies saved before it are still committed. An exception skips the commit and is
     * only logged. end() runs in every case.
     */
    private final void copyTracks(final IdList trackIds, final long targetFolderId, final boolean rename) {
        WorkerTaskDialog workerDialog = new WorkerTaskDialog();
        final TracksFolderDetail self = this;
        workerDialog.setTask(new TaskCallback() {
            @Override
            public void onPostExecute() {
                // Reloads after the worker finishes, even when nothing was copied.
                self.reloadAndNotify();
            }

            @Override
            public void doInBackground(TaskRunner task) {
                if (trackIds.size() == 0) {
                    return;
                }
                self.trackRepository.begin();
                try {
                    for (int i = 0; i < trackIds.size(); i++) {
                        long j = trackIds.get(i);
                        Track2 dbTrack = TrackStateManager.INSTANCE.getTrack(j);
                        if (dbTrack != null) {
                            // The copy is built from the loaded track, and its name is changed
                            // only when rename is set.
                            Track2 trackCopy = Track2.of(TrackChecks.copy(dbTrack, true, AppContext.getCopyMode()));
                            if (rename) {
                                trackCopy.setName(trackCopy.getName() + " - copy");
                            }
                            if (self.trackRepository.saveTrack(targetFolderId, trackCopy, false) < 0L) {
                                break;
                            }
                        }
                    }
                    self.trackRepository.commit();
                } catch (java.lang.Exception e) {
                    Logger4.e(e, "TracksFolderDetail", "taskCopyTracks(" + String.valueOf(trackIds) + ")");
                } finally {
                    self.trackRepository.end();
                }
            }
        });
        showTaskDialog(workerDialog);
    }

    private final void showTaskDialog(WorkerTaskDialog dialog) {
        // Buttons stay disabled until the next load's onPostExecute re-enables them.
        updateButtons(true);
        this.activity.showDialog(dialog, "DIALOG_TAG_MERGE_TRACKS");
    }

    private final void reloadAndNotify() {
        try {
            // Reloads and reports a changed result to the host. An exception is only logged.
            loadTracks();
            setResultChanged(true);
        } catch (java.lang.Exception e) {
            Logger4.e(e, "TracksFolderDetail", "onPostExecute()");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.ActivityResultEvent event) {
        // Handles only the style editor launched with 20300 and only RESULT_OK (-1). Other results
        // are ignored.
        if (event.getRequestCode() == 20300 && event.getResultCode() == -1) {
            applyStyle(StyleEditorLauncher.getVisible(event.getData()), StyleEditorLauncher.getStyle(event.getData()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataEvents.DataChangeEvent event) {
        // Searches visibleTracks for the changed id. Only a track in the visible list triggers a
        // rebind.
        int size = this.visibleTracks.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            if (this.visibleTracks.get(index).id == event.getItemId()) {
                break;
            }
            index++;
        }
        if (index >= 0) {
            refreshAdapter();
        }
    }

    private final void applyStyle(boolean visible, GeoDataStyle style) {
        // Works on the tracks selected when the editor was opened. A track that cannot be loaded
        // is logged and skipped.
        int size = this.selectedIds.size();
        for (int i = 0; i < size; i++) {
            long trackId = this.selectedIds.get(i);
            Track2 track = this.trackRepository.getTrack(trackId);
            if (track == null) {
                Logger4.d("onStyleChanged(" + visible + ", " + style + "), unable to load track " + trackId + " from DB");
            } else {
                track.setVisible(visible);
                track.setStyle(style);
                this.trackRepository.updateTrack(track);
                TrackStateManager.INSTANCE.refresh(track);
                // Passes a null style when the track is visible and the chosen style otherwise.
                this.trackRepository.setTrackStyle(trackId, visible ? null : style);
                OverviewRenderer.INSTANCE.writeById(trackId);
            }
        }
        // Ends selection and reloads so the list shows the new styles.
        stopActionMode(null);
        loadTracks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataEvents.FilterChanged event) {
        // Only events for this folder rebuild the filter and reload the list.
        if (getFolderId() == event.getId()) {
            this.trackFilter = new TrackFilter(this.folderId);
            loadTracks();
            updateButtons(false);
        }
    }

    // the IDs as the statistics dialog takes them
    private static LongArrayList toLongArrayList(IdList ids) {
        // Capacity is set to the id count, and the order of ids is kept.
        LongArrayList list = new LongArrayList(ids.size());
        for (int i = 0; i < ids.size(); i++) {
            list.add(ids.get(i));
        }
        return list;
    }

    /**
     * The generic cast is erased, so any Throwable, checked ones included, is rethrown without
     * being declared. The RuntimeException return type lets callers write "throw sneakyThrow(...)"
     * although the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds a row's views, looked up once and stored in the row's tag. The root view itself must
     * be a CheckableRow.
     */
    public static class ViewHolder {
        private final CheckableRow checkableRow;
        public final TextView nameView;
        private final ImageButton overviewButton;
        private final CheckableImageView visibilityButton;
        private final CheckBox selectionBox;
        private final TextView infoView;
        private final ImageView icon1;
        private final TextView text1;
        private final ImageView icon2;
        private final TextView text2;
        private final ImageView icon3;
        private final TextView text3;
        private final ImageView icon4;
        private final TextView text4;

        ViewHolder(View view) {
            this.checkableRow = (CheckableRow) view;
            this.nameView = view.findViewById(R.id.text_view_name);
            this.overviewButton = view.findViewById(R.id.image_button_overview);
            this.visibilityButton = view.findViewById(R.id.checkable_image_button_visibility);
            this.selectionBox = view.findViewById(R.id.checkbox_selection);
            this.infoView = view.findViewById(R.id.text_view_info);
            this.icon1 = view.findViewById(R.id.image_view_01);
            this.text1 = view.findViewById(R.id.text_view_01);
            this.icon2 = view.findViewById(R.id.image_view_02);
            this.text2 = view.findViewById(R.id.text_view_02);
            this.icon3 = view.findViewById(R.id.image_view_03);
            this.text3 = view.findViewById(R.id.text_view_03);
            this.icon4 = view.findViewById(R.id.image_view_04);
            this.text4 = view.findViewById(R.id.text_view_04);
        }
    }

    /**
     * Binds rows from a track list and listens to each row's eye button to show or hide that track
     * on the map.
     */
    class TrackAdapter extends ArrayAdapter<TrackItem> implements CheckableImageView.CheckedChangeListener {
        private final LayoutInflater inflater;
        boolean showPreviews;
        private final Drawable noTrackDrawable;

        TrackAdapter(List<TrackItem> list) {
            super(TracksFolderDetail.this.activity, 0, list);
            // Uses the activity's layout inflater, looked up once per adapter.
            this.inflater = (LayoutInflater) TracksFolderDetail.this.activity.getSystemService("layout_inflater");
            boolean booleanValue;
            // flag resolved by name at runtime
            try {
                booleanValue = (Boolean) java.lang.Class.forName("o.access$300")
                        .getMethod("MediaBrowserCompat$ItemReceiver", (java.lang.Class<?>[]) null)
                        .invoke(null, (java.lang.Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(e);
            }
            this.showPreviews = booleanValue || AppSettings.INSTANCE.getValue("KEY_B_TRACKS_SHOW_PREVIEW", Boolean.TRUE).booleanValue();
            // One placeholder drawable shared by every row.
            this.noTrackDrawable = IconFactory.INSTANCE.create(R.drawable.ic_no_track_overview)
                    .size(IconSize.INFO).toDrawable();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createOrBindView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createOrBindView(position, convertView, parent);
        }

        private final View createOrBindView(final int n, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled view. The overview button shrinks to 75
            // percent once per view, for example 64 px to 48, so recycled rows are not shrunk
            // again.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.view_list_adapter_tracks, parent, false);
                ViewHolder newHolder = new ViewHolder(convertView);
                convertView.setTag(newHolder);
                newHolder.checkableRow.setVisibilityButton(newHolder.visibilityButton);
                ViewGroup.LayoutParams layoutParams = newHolder.overviewButton.getLayoutParams();
                layoutParams.width = (int) (layoutParams.width * 0.75);
                ViewGroup.LayoutParams layoutParams2 = newHolder.overviewButton.getLayoutParams();
                layoutParams2.height = (int) (layoutParams2.height * 0.75);
                FontResolver.setFont(newHolder.overviewButton, null);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            TrackItem item = getItem(n);
            // Recycled rows may carry an old checked state, so it is set on every bind: from
            // selectedIds during selection and cleared otherwise.
            if (!isActionModeActive()) {
                holder.checkableRow.setChecked(false);
            } else {
                holder.checkableRow.setChecked(isSelected(item.id));
            }
            holder.nameView.setText(item.name);
            IconInfo info = IconInfo.forType(item.getTypeId());
            // Types with no icon clear any drawable left by a recycled row.
            if (info.getCount() == 0) {
                holder.nameView.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable drawableWrite = IconFactory.INSTANCE.create(info.getIconRes()).size(IconSize.TEXT)
                        .tint(ThemeColors.INSTANCE.getIconColor()).toDrawable();
                TextView nameView = holder.nameView;
                float padding;
                // helper resolved by name at runtime
                try {
                    java.lang.Object[] os = {8.0F};
                    padding = (java.lang.Float) java.lang.Class.forName("o.access$300")
                            .getMethod("read", float.class).invoke(null, os);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw sneakyThrow(cause);
                    }
                    throw sneakyThrow(e);
                }
                // The float returned by the helper for 8.0F is truncated to int and used as the
                // gap between the icon and the name.
                nameView.setCompoundDrawablePadding((int) padding);
                holder.nameView.setCompoundDrawables(drawableWrite, null, null, null);
            }
            // Loads the track's stored overview, the placeholder until it is read.
            TrackThumbnails.load(item.id, holder.overviewButton, this.noTrackDrawable);
            // In pick or selection mode the overview button is inert. Its null tag also makes
            // onOverviewClick return early.
            if (pickMode || isActionModeActive()) {
                holder.overviewButton.setTag(null);
                holder.overviewButton.setClickable(false);
                holder.overviewButton.setOnClickListener(null);
                holder.overviewButton.setOnLongClickListener(null);
            } else {
                holder.overviewButton.setTag(Long.valueOf(item.id));
                holder.overviewButton.setClickable(true);
                holder.overviewButton.setOnClickListener(view -> onOverviewClick((ImageButton) view, false));
                holder.overviewButton.setOnLongClickListener(view -> {
                    onOverviewClick((ImageButton) view, true);
                    return true;
                });
            }
            TrackRecord meta = trackRepository.getTrackMeta(item.id);
            // Parameter 30 of the track's metadata is shown as the description. Without metadata
            // the string is empty and the view is hidden (8 is View.GONE, 0 is View.VISIBLE).
            String description = meta != null ? meta.getParameter(30) : "";
            if (StringUtils.isNotEmpty(description)) {
                holder.infoView.setVisibility(0);
                if (HtmlFormatter.INSTANCE.canFormat(description)) {
                    holder.infoView.setText(HtmlFormatter.INSTANCE.format(description));
                } else {
                    holder.infoView.setText(description);
                }
            } else {
                holder.infoView.setVisibility(8);
            }
            bindCreateDate(item, holder.icon1, holder.text1);
            // The second stat slot follows the sort type: last update, distance to an anchor,
            // speed, or otherwise ascent. For example, sortBy 104 shows ascent here while slot
            // three shows the highlighted distance.
            if (sortBy == 109) {
                bindLastUpdate(item, holder.icon2, holder.text2);
            } else if (sortBy == 107) {
                bindSortField(item, 107, R.drawable.ic_guide_on, holder.icon2, holder.text2);
            } else if (sortBy == 101) {
                bindSortField(item, 101, R.drawable.ic_symbol_distance_to_start, holder.icon2, holder.text2);
            } else if (sortBy == 102) {
                bindSortField(item, 102, R.drawable.ic_symbol_distance_to_end, holder.icon2, holder.text2);
            } else if (sortBy == 108) {
                bindSpeed(item, holder.icon2, holder.text2);
            } else {
                bindElevation(item, holder.icon2, holder.text2);
            }
            bindDistance(item, holder.icon3, holder.text3);
            bindDuration(item, holder.icon4, holder.text4);
            // Pick mode shows neither control, selection shows the checkbox, and normal mode shows
            // the eye button.
            if (pickMode) {
                holder.visibilityButton.setVisibility(8);
                holder.selectionBox.setVisibility(8);
            } else if (isActionModeActive()) {
                holder.visibilityButton.setVisibility(8);
                holder.selectionBox.setVisibility(0);
                // The listener captures this bind's position, and each rebind replaces it.
                holder.selectionBox.setOnClickListener(view -> TracksFolderDetail.this.toggleChecked(n));
            } else {
                holder.visibilityButton.setVisibility(0);
                holder.selectionBox.setVisibility(8);
                holder.visibilityButton.setTag(Long.valueOf(item.id));
                // The listener is attached before setVisibilityState sets the checked state. If
                // that notifies the listener, onCheckedChanged sees that the state matches the map
                // and does nothing.
                holder.visibilityButton.setOnCheckedChangeListener(this);
                setVisibilityState(holder.visibilityButton);
            }
            return convertView;
        }

        private final void setVisibilityState(CheckableImageView button) {
            // The eye button's checked state mirrors the track's current map visibility.
            boolean isVisible = TrackStateManager.INSTANCE.isVisible(((Long) button.getTag()).longValue());
            button.setImageResource(R.drawable.as_ic_eye);
            button.setChecked(isVisible);
            button.refreshDrawableState();
        }

        /**
         * A short click shows just this track on the map via applyAction type 3. A long click
         * shows the placeholder, loads the track asynchronously, cancels any pending image
         * load for the button, and renders a new overview.
         */
        private void onOverviewClick(final ImageButton button, boolean onLongClick) {
            if (button.getTag() == null) {
                return;
            }
            long j = ((Long) button.getTag()).longValue();
            if (!onLongClick) {
                IdList idList = new IdList();
                idList.add(j);
                TracksFolderDetail.this.applyAction(3, idList);
                return;
            }
            button.setImageDrawable(this.noTrackDrawable);
            TrackStateManager.INSTANCE.loadTrack(j, ExecutionMode.ASYNC, new TrackStateManager.Callback() {
                @Override
                public void onLoaded(Track2 track) {
                    TrackThumbnails.cancel(button);
                    OverviewRenderer.INSTANCE.generateOverviewMini(track);
                }

                @Override
                public void onCancelled() {
                }
            });
        }

        @Override
        public void onCheckedChanged(CheckableImageView buttonView, boolean isChecked) {
            // Buttons without a tag are ignored, and so is any change that already matches the
            // map.
            if (buttonView.getTag() == null) {
                return;
            }
            long j = ((Long) buttonView.getTag()).longValue();
            boolean isVisible = TrackStateManager.INSTANCE.isVisible(j);
            if (isVisible != isChecked) {
                // Hiding runs synchronously. Showing loads the track first and centers it only if
                // shouldCenter says so. Both paths report a change and refresh the buttons, and
                // the cancelled case does the same.
                if (isVisible) {
                    TrackStateManager.INSTANCE.hide(j, false);
                    TracksFolderDetail.this.setResultChanged(false);
                    TracksFolderDetail.this.updateButtons(false);
                    return;
                }
                TrackStateManager.Callback callback = new TrackStateManager.Callback() {
                    @Override
                    public void onLoaded(Track2 track) {
                        TrackStateManager.INSTANCE.showTrack(track,
                                TrackStateManager.INSTANCE.shouldCenter(track.getId()), false, false);
                        onFinished();
                    }

                    @Override
                    public void onCancelled() {
                        onFinished();
                    }

                    private void onFinished() {
                        TracksFolderDetail.this.setResultChanged(false);
                        TracksFolderDetail.this.updateButtons(false);
                    }
                };
                TrackStateManager.INSTANCE.loadTrack(j, ExecutionMode.ASYNC, callback);
            }
        }

        private final void bindSortField(TrackItem item, int type, int iconRes, ImageView ivIcon, TextView tvText) {
            // Highlighted only when the list is sorted by this code. The text is the item's sort
            // distance.
            setHighlighted(sortBy == type, tvText);
            ivIcon.setImageResource(iconRes);
            tvText.setText(DisplayFormatter.INSTANCE.distance().format(item.getSortDistance()));
        }

        private final void bindCreateDate(TrackItem item, ImageView ivIcon, TextView tvText) {
            setHighlighted(sortBy == 103, tvText);
            ivIcon.setImageResource(R.drawable.ic_calendar);
            // A creation time of zero or less shows "-".
            if (item.getCreated() <= 0L) {
                tvText.setText("-");
                return;
            }
            tvText.setText(TextFormatter2.INSTANCE.formatDate(item.getCreated()));
        }

        private final void bindLastUpdate(TrackItem item, ImageView ivIcon, TextView tvText) {
            setHighlighted(sortBy == 109, tvText);
            ivIcon.setImageResource(R.drawable.ic_symbol_time);
            if (item.getLastUpdated() <= 0L) {
                tvText.setText("-");
                return;
            }
            tvText.setText(TextFormatter2.INSTANCE.formatDate(item.getLastUpdated()));
        }

        private final void bindDistance(TrackItem item, ImageView ivIcon, TextView tvText) {
            setHighlighted(sortBy == 104, tvText);
            ivIcon.setImageResource(R.drawable.ic_symbol_distance);
            tvText.setText(DisplayFormatter.INSTANCE.distance().format(item.getStats().getDistance()));
        }

        private final void bindDuration(TrackItem item, ImageView ivIcon, TextView tvText) {
            setHighlighted(sortBy == 106, tvText);
            ivIcon.setImageResource(R.drawable.ic_symbol_time);
            // A zero duration shows "--:--" instead of a formatted time.
            if (item.getStats().getDuration() == 0L) {
                tvText.setText("--:--");
                return;
            }
            tvText.setText(DisplayFormatter.INSTANCE.formatDuration(item.getStats().getDuration(),
                    DisplayFormatter.TimeFormat.HH_MM_SS));
        }

        private final void bindElevation(TrackItem item, ImageView ivIcon, TextView tvText) {
            setHighlighted(sortBy == 105, tvText);
            ivIcon.setImageResource(R.drawable.ic_symbol_elevation_up);
            tvText.setText(DisplayFormatter.INSTANCE.getAltitudeFormatter().format(item.getStats().getAscent()));
        }

        private final void bindSpeed(TrackItem item, ImageView ivIcon, TextView tvText) {
            // This field is never highlighted, even when sorting by speed.
            setHighlighted(false, tvText);
            ivIcon.setImageResource(R.drawable.ic_symbol_speed_avg);
            // Divides distance by the duration over 1000. For example, 3600 over 1,200,000 gives
            // 3600 / 1200 = 3.0 for the speed formatter.
            double d = item.getStats().getDistance() / (item.getStats().getDuration() / 1000.0);
            tvText.setText(DisplayFormatter.INSTANCE.speedFormatter().format(d));
        }

        private final void setHighlighted(boolean highlighted, TextView view) {
            if (highlighted) {
                view.setTextColor(ThemeColors.INSTANCE.getHighlightColor());
                view.setTypeface(Typeface.DEFAULT_BOLD);
                return;
            }
            // Sets the normal color and typeface every time, so recycled views do not keep a
            // highlight.
            view.setTextColor(ThemeColors.INSTANCE.getTextColor());
            view.setTypeface(Typeface.DEFAULT);
        }
    }
}
