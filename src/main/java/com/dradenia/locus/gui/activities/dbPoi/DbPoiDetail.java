/*
 * Shows the points of one database entry, picked by a root ID and a sub ID, as a paged, searchable
 * list in the right pane of a dual screen. onCreate reads the mode and IDs from the arguments,
 * createContentView builds the views, and onResume starts the first fillList. fillList runs a
 * background TaskRunner that fetches 100 items at offset loadedCount from the PoiDatabase taken
 * from the left DbPoiChooser, appends them to items and calls showResults to draw either an empty
 * view or the adapter. Search typing and scrolling to the list end call fillList again, and the
 * shared currentTask and isActive fields let a stopped or superseded load drop its results.
 */
package com.dradenia.locus.gui.activities.dbPoi;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.locus.core.R;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenRight;

import java.util.ArrayList;
import java.util.List;

import o.AnimationType;
import o.AppLauncher;
import o.AppContext;
import o.CountBadge;
import o.DbLoader;
import o.DisplayFormatter;
import app.EndlessScrollListener;
import o.FabHelper;
import o.IconLoader;
import o.KeyboardHelper;
import o.ListConfigurer;
import o.ListState;
import o.LoadingSwitcher;
import o.Location2;
import o.MenuAdapter;
import o.MenuListBuilder;
import o.PoiDatabase;
import o.PopupMenuHelper;
import o.ResourceUtils;
import o.AutoCompleteHistory;
import o.SpinnerItem;
import o.TaskCallback;
import o.TaskRunner;
import o.Waypoint;
import o.ThemeColors;
import o.GeometryUtils2;
import o.TrackPoint;
import app.LinkHandler;
import kotlin.Unit;
import app.Logger4;

public class DbPoiDetail extends DualScreenRight {
	
	// saved values
    static String KEY_L_ROOT_ID = "KEY_L_ROOT_ID";
	static String KEY_L_SUB_ID = "KEY_L_SUB_ID";
	static String KEY_I_DETAIL_MODE = "KEY_I_DETAIL_MODE";

    // main display mode
    DbPoiFragment.DbPoiMode mode;

	// current database identifier
    long rootId;

	// current database sub-item identifier
	long subId;

	// main list objects
    final ArrayList<SpinnerItem> items = new ArrayList<>();
	/**
	 * Offset for the next database page; it grows by 100 per finished load, whatever the page
	 * size, and is reset to 0 only when the list is cleared.
	 */
	int loadedCount = 0;

    private ListState listState;
    private AutoCompleteHistory searchView;
    private RecyclerView recyclerView;

    // views related to user experience
    private LoadingSwitcher loadingSwitcher;
    private LinearLayout bottomLoadingLayout;

	// current loading task and flag if view is still active
	TaskRunner currentTask = null;
	/**
	 * Set in onCreate and onResume and cleared in onStop; a running task reads it through
	 * shouldContinue and gives up once the fragment has stopped.
	 */
	boolean isActive;

    // database to fill data
    PoiDatabase database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() must be set with all three keys. A missing mode reads as 0 and selects
        // the first DbPoiMode constant.
        super.onCreate(savedInstanceState);
		isActive = true;

        // restore saved values
        mode = DbPoiFragment.DbPoiMode.values()[
        	getArguments().getInt(KEY_I_DETAIL_MODE)];
        rootId = getArguments().getLong(KEY_L_ROOT_ID);
		subId = getArguments().getLong(KEY_L_SUB_ID);
    }

	@Override
	public void onResume() {
		super.onResume();
		// recyclerView is assigned in createContentView, so that must have run before this method.
		isActive = true;

		listState = new ListState("");

		// ensure that opening watched folder will show data correctly
		if (recyclerView.getAdapter() == null ||
				recyclerView.getAdapter().getItemCount() == 0) {
			// Loads only when nothing is shown yet, so returning to a filled list keeps its items
			// and loaded offset.
			fillList("", true, true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Cancelling here and clearing isActive stops a pending task from adding items after the
		// fragment stopped.
		cancelLoading();
		isActive = false;
	}

	private int getItemCount() {
		return items.size();
	}

    @Override
    public CharSequence getItemName() {
        // check if database is loaded
        if (database == null) {
            // database stays null until fillList has taken it from the left fragment, so the title
            // falls back to the default until the first load.
            return super.getItemName();
        }

        // otherwise prepare title
        String rootName = database.getRootName(rootId);
        String subName = database.getSubName(subId);
        if (rootName.length() > 0) {
            // For example, root "Europe" and sub "Cafes" give "Europe | Cafes"; an empty root name
            // yields only the sub name.
            return String.format("%s | %s", rootName, subName);
        } else {
            return subName;
        }
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// update view for right fragment
		MenuItem item = menu.add(0, 1010, 0, R.string.items);
		Bitmap b = IconLoader.INSTANCE.load(R.drawable.ic_map)
				.tint(ThemeColors.INSTANCE.resolve(activity.getSupportActionBar().getThemedContext()))
				.build();
		// The badge shows the number of items loaded so far, not the full database count;
		// showResults invalidates the menu so this is redrawn after each page.
		b = new CountBadge(String.valueOf(getItemCount())).draw(b);
		item.setIcon(new BitmapDrawable(getResources(), b));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1010) {
			addAllToSelection();
			AppLauncher.Navigator.open(activity);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// create hierarchy
		View rootView = inflater.inflate(R.layout.db_poi_folder_detail, container, false);

        // prepare loading
        loadingSwitcher = new LoadingSwitcher(rootView, R.id.recycler_view_data);

        // add search filter to components
        searchView = new AutoCompleteHistory(
                (AutoCompleteTextView) rootView.findViewById(R.id.auto_complete_text_view_search),
                "",
                1,
                activity.getString(R.string.search),
				"KEY_S_DATA_DB_POI_SEARCH",
                true);
        searchView.getInput().addTextChangedListener(new TextWatcher() {
            // keep previous text
            private String previousText;
            // we need at least 2 chars to initialize predictive search
            private final int minLength = 2;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // stub
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                if (text.length() < minLength) {
                    // Reloads the unfiltered list only when the text drops from exactly two
                    // characters, e.g. "ab" to "a"; shorter edits below two characters trigger no
                    // load.
                    if (previousText.length() == minLength) {
                        fillList("", false, true);
                    }
                } else {
                    // Every change at two or more characters starts a fresh, cleared search, and
                    // fillList cancels the load still running for the previous text.
                    fillList(text, false, true);
                }
            }
        });

        // prepare loading
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_data);
        bottomLoadingLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_bottom_loading);

        return rootView;
	}

    /**
     * Fill list with current items.
     */
    private void reloadList(boolean force, boolean clear) {
        String search = searchView.getInput().getText().toString();
        // Keeps the current search text, so the paging triggered by the scroll listener continues
        // the same filtered query.
        fillList(search, force, clear);
    }

	/**
	 * Fill list with points.
	 * @param filterText text to filtration/ sort items
	 * @param setup true if have to setup adapter
	 */
	private void fillList(final String filterText, final boolean setup, final boolean clear) {
		// check base state
		if (activity == null || activity.isFinishing())
            return;

        // correctly prepare database
        if (database == null
                && getDualScreen() != null
                && getDualScreen().getLeftFragment() != null) {
            // The database object belongs to the left DbPoiChooser; this pane only borrows its
            // poiDb field.
            database = ((DbPoiChooser) getDualScreen().getLeftFragment()).poiDb;
        }

        if (database == null) {
            Logger4.w("DbPoiDetail", "fillList(), problem with loading database");
            return;
        }

		// stop any previous loading
		cancelLoading();

        // reset list and start adding items
        if (clear) {
            items.clear();
            loadedCount = 0;
            // A cleared load restores no scroll position; setup additionally hides the search
            // field until showResults decides its visibility.
            listState = null;

            if (setup) {
                searchView.getInput().setVisibility(View.GONE);
            }
            loadingSwitcher.showLoading();
        } else {
            // Paging keeps existing items and records the list state so showResults can detach it
            // after the new rows arrive, while the bottom indicator shows the extra load.
            listState = new ListState("");
            listState.attach(recyclerView);
            FabHelper.show(bottomLoadingLayout, AnimationType.Property.ALPHA);
        }

        // setup new task
        currentTask = new TaskRunner(new TaskCallback() {
            private List<SpinnerItem> results;

            @Override
            public void doInBackground(TaskRunner task) {
                // check if is possible to do filtration - or better to say if in SEARCH mode filter has
                // been correctly chosen
                if (mode == DbPoiFragment.DbPoiMode.ONLY_SEARCH && filterText.length() < 2) {
                    // In search mode a filter under two characters gives an empty page without
                    // touching the database.
                    Logger4.w("DbPoiDetail", "shouldContinue(), not enough points");
                    results = new ArrayList<>();
                    return;
                }
                // Requests up to 100 items starting at loadedCount, e.g. offset 200 for the third
                // page; the last flag limits results to the area around the user in ONLY_AROUND
                // mode.
                results = database.getItems(rootId, subId, filterText, loadedCount, 100,
                        mode == DbPoiFragment.DbPoiMode.ONLY_AROUND);

                // check results
                if (results == null) {
                    // A null result is treated as a failed database, and the whole activity is
                    // finished on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishActivity();
                        }
                    });
                    return;
                }

                // add items to main list
                if (!shouldContinue()) {
                    return;
                }

                // add distance to all items
                Location2 loc = GeometryUtils2.INSTANCE.currentLocation();
                // Distances are added relative to the current location before the results reach
                // the UI thread.
                PopupMenuHelper.PopupMenuItems.addResults(results, loc);
            }

            private void finishActivity() {
                activity.finish();
            }

            @Override
            public void onPostExecute() {
                // check if can continue with parsing
                if (results == null || !shouldContinue()) {
                    Logger4.w("DbPoiDetail", "onPostExecute(), no data");
                    return;
                }

                // start with new adding
                currentTask = null;
                if (mode == DbPoiFragment.DbPoiMode.ONLY_SEARCH && filterText.length() < 2) {
                    // A too-short search replaces the list with the empty result instead of
                    // appending to old matches.
                    items.clear();
                }
                items.addAll(results);
                loadedCount += 100;

                // finish with work
                Logger4.d("DbPoiDetail", "found:" + results.size()
                        + ", so total:" + items.size());
                showResults();
            }

            private boolean shouldContinue() {
                // check if activity is available
                if (!isActive) {
                    cancelLoading();
                    Logger4.w("DbPoiDetail", "shouldContinue(), view not active");
                    return false;
                }

                if (currentTask == null || currentTask.isCancelled()) {
                     Logger4.w("DbPoiDetail", "shouldContinue(), already canceled");
                    return false;
                }
                return true;
            }

            @Override
            public boolean isCancelable() {
                return true;
            }
        }, null);
        currentTask.execute();
	}

    /**
     * Show results.
     */
    final void showResults() {
        // The bottom indicator shown for paging is hidden in every outcome, empty or not.
        FabHelper.hide(bottomLoadingLayout, AnimationType.Property.ALPHA);

        // add results to main list
        if (items.size() == 0) {
            // create empty view
            if (mode == DbPoiFragment.DbPoiMode.ONLY_AROUND) {
                loadingSwitcher.showEmpty(
                        R.drawable.var_panel_info_empty_01,
                        ResourceUtils.getString(R.string.no_data_in_list),
                        ResourceUtils.getString(
                                R.string.no_points_around_X,
                                DisplayFormatter.INSTANCE.distance().format(20000.0, false)));
            } else if (mode == DbPoiFragment.DbPoiMode.ONLY_SEARCH) {
                loadingSwitcher.showEmpty(
                        R.drawable.var_panel_info_empty_01,
                        ResourceUtils.getString(R.string.no_data_in_list),
                        ResourceUtils.getString(
                                R.string.no_points_filter_add_at_least_X_chars,
                                2));
                // In search mode an empty list shows the search field and opens the keyboard so
                // the user can type at least two characters.
                searchView.getInput().setVisibility(View.VISIBLE);

                KeyboardHelper.INSTANCE.show(searchView.getInput());
            } else {
                loadingSwitcher.showEmpty(
                        R.drawable.var_panel_info_empty_01,
                        ResourceUtils.getString(R.string.no_data_in_list),
                        ResourceUtils.getString(R.string.selected_folder_does_not_contain_any_data));
            }
        } else {
            // setup or refresh adapter
            if (recyclerView.getAdapter() == null) {
                // The adapter and the endless scroll listener are created only on the first
                // non-empty result; later loads reuse them and only notify data changes.
                new MenuListBuilder(activity, this::setupAdapter)
                        .attach(recyclerView);
                recyclerView.addOnScrollListener(new EndlessScrollListener(recyclerView.getLayoutManager()) {
                    @Override
                    public void onPageReached(int currentPage, int totalItemsCount, RecyclerView view) {
                        // Reaching the end requests the next page with force and clear both false,
                        // appending to items.
                        reloadList(false, false);
                    }
                });
            } else {
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            // setup search bar
            searchView.getInput().setVisibility(
                    mode == DbPoiFragment.DbPoiMode.ONLY_AROUND ? View.GONE : View.VISIBLE);

            // show final UI
            loadingSwitcher.showContent();
        }

        // restore view
        if (listState != null) {
            // Detaches the state recorded when this page load began and drops it so later loads
            // start without a recorded state.
            listState.detach(recyclerView);
            listState = null;
        }
        // Rebuilds the options menu so the item count badge matches the new list size.
        activity.supportInvalidateOptionsMenu();
    }

    private Unit setupAdapter(MenuListBuilder b) {
        // The adapter is built over the shared items list, which is why later pages only need
        // notifyDataSetChanged.
        ListConfigurer.configure(b, items, 2);
        b.prepare();
        b.setItemClickListener(this::onItemClick);
        return Unit.INSTANCE;
    }

    private void onItemClick(MenuAdapter adapter, SpinnerItem item, int itemPos) {
        // show selected point
        Waypoint wpt = (Waypoint) item.getValue();
        LinkHandler.INSTANCE.showPoint(wpt.getName(), new TrackPoint(wpt.getLocation()), true);
    }

    // ROUTINES:
    // CANCEL LOADING
    final void cancelLoading() {
        // Nulling currentTask after cancel also makes the cancelled task's shouldContinue return
        // false.
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    // MENU
	private void addAllToSelection() {
		for (int i = 0; i < items.size(); i++) {
			Waypoint wpt = (Waypoint) items.get(i).getValue();
			DbLoader.delete(wpt);
		}
	}

}
