/*
 * Shows a paged, searchable list of points for one folder (rootId) and category (subId), read from
 * a database taken from the parent screen's content. onCreate reads the mode and IDs from the
 * arguments, onCreateView builds the views, and onResume starts the first load, so the views must
 * exist before resume. loadPoints runs a cancellable background task that reads up to 100 points
 * from offset loadedCount, appends them to poiList and calls updateEmptyState to show a list, an
 * empty state or a search hint by mode. The menu item puts every loaded point on the map, and its
 * badge shows how many are loaded.
 */
package o;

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

import java.util.ArrayList;
import java.util.List;
import app.Logger4;

public class DbPoiDetailFragment extends ActionItemFragment {

    // key for detail mode
    static String MODE_KEY = "KEY_I_DETAIL_MODE";

    // key for sub ID to load
    static String SUB_ID_KEY = "KEY_L_SUB_ID";

    // key for root ID to load
    static String ROOT_ID_KEY = "KEY_L_ROOT_ID";

    // if view is still visible
    private boolean viewActive;

    // data source for poi information
    private PoiDatabase dataSource;

    // holder for type of page mode
    private PoiDetail.Mode mode;

    // local information about root ID
    private long rootId;
    /**
     * Category ID from SUB_ID_KEY; used both for the title and as a filter in each database query.
     */
    private long subId;

    // data related variables
    private final ArrayList<PoiListItem> poiList = new ArrayList<>();

    // helper variable for loading
    private int loadedCount = 0;
    /**
     * At most one load runs at a time: cancelPendingLoad stops the old task before a new one is
     * set, and a task that finishes normally clears this field itself.
     */
    private BackgroundTask loadTask = null;

    // loaders, layouts and view holders
    private SearchBarHelper searchBar;
    /**
     * Scroll position saved before an appended page and restored once in updateEmptyState; it is
     * set to null on a full reload so the new list starts at the top.
     */
    private ScrollStateHolder loadingHelper;
    private LinearLayout loadingLayout;
    private ListStateHelper listHelper;
    private RecyclerView recyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing MODE_KEY reads as 0, which selects the first Mode constant, and null arguments
        // throw here.
        super.onCreate(savedInstanceState);
        viewActive = true;

        // load information about mode, which must be present
        mode = PoiDetail.Mode.values()[
                getArguments().getInt(MODE_KEY)];
        rootId = getArguments().getLong(ROOT_ID_KEY);
        subId = getArguments().getLong(SUB_ID_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when the list has no adapter or no items, so coming back from a pause keeps
        // the loaded pages and scroll position.
        viewActive = true;

        // initialize loading helper
        loadingHelper = new ScrollStateHolder("");

        // fill list with data
        if (recyclerView.getAdapter() == null ||
                recyclerView.getAdapter().getItemCount() == 0) {
            // First load: no filter, search bar hidden, list reset to offset 0.
            loadPoints("", true, true);
        }
    }

    @Override
    public void onPause() {
        // The task is cancelled and viewActive cleared, so a task that still finishes drops its
        // results in shouldContinue.
        super.onPause();

        // cancel loading task if running
        cancelPendingLoad();

        // detail view is not visible
        viewActive = false;
    }

    @Override
    public CharSequence getItemName() {
        // Until loadPoints has found the database, the title comes from the parent class.
        if (dataSource == null) {
            return super.getItemName();
        }

        String folderName = dataSource.getFolderName(rootId);
        String catName = dataSource.getCategoryName(subId);

        // With folder "Trips" and category "Cafes" the title reads "Trips | Cafes"; an empty
        // folder name leaves only the category.
        if (folderName.length() > 0) {
            return String.format("%s | %s", folderName,
                    catName);
        } else {
            return catName;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item ID 1010 is the one onOptionsItemSelected checks for.
        MenuItem miShowOnMap = menu.add(0, 1010, 0,
                R.string.items);

        Bitmap iconSrc = Stroke.INSTANCE.load(
                R.drawable.ic_map).tint(ThemeColors.INSTANCE.getIconColor(activity.getSupportActionBar()
                .MediaBrowserCompat$CustomActionResultReceiver())).getBitmap();

        // The badge shows the number of loaded points, which grows with each appended page;
        // updateEmptyState invalidates the menu so the badge is redrawn.
        Bitmap bmp = new BadgeIcon(String.valueOf(
                getItemCount())).draw(iconSrc);
        miShowOnMap.setIcon(new BitmapDrawable(getResources(), bmp));

        miShowOnMap.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Adds every loaded point to the map, not only the visible rows, then opens the map.
        if (item.getItemId() == 1010) {
            addPoiToMap();
            AppLauncher.INSTANCE.showMap();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View hv = inflater.inflate(R.layout.db_poi_folder_detail, container, false);
        // Switches the recycler view area between loading, empty and content states.
        listHelper = new ListStateHelper(hv,
                R.id.recycler_view_data);

        // initialize search bar
        AutoCompleteTextView actv = hv.findViewById(R.id.auto_complete_text_view_search);
        searchBar = new SearchBarHelper(actv, "",
                1,
                activity.getString(R.string.search), "KEY_S_DATA_DB_POI_SEARCH", true);
        searchBar.getTextView().addTextChangedListener(new TextWatcher() {

            // holder for previous text
            private String previousText;

            // minimal length of text to fire search
            private final int minLength = 2;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved before each edit so afterTextChanged can tell whether the text just fell
                // below the minimum length.
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.length() < minLength) {
                    // Reloads the unfiltered list only when the text drops from 2 or more
                    // characters to fewer, e.g. "ab" to "a". Shorter edits below 2 characters
                    // start no load.
                    if (previousText.length() >= minLength) {
                        loadPoints("", false, true);
                    }
                    return;
                }
                // Any text of two or more characters restarts the list from offset 0 with that
                // filter, keeping the search bar visible.
                loadPoints(text, false, true);
            }
        });

        // initialize list view
        recyclerView = hv.findViewById(R.id.recycler_view_data);

        // initialize loading layout
        loadingLayout = hv.findViewById(R.id.linear_layout_bottom_loading);

        return hv;
    }

    /**
     * Loads the next page with the text now in the search bar; the scroll listener calls it with
     * forceClear false so the page is appended.
     */
    void searchWithText(boolean hideSearchBar, boolean forceClear) {
        loadPoints(searchBar.getTextView().getText().toString(), hideSearchBar, forceClear);
    }

    /**
     * Load next part of points for current folder and category.
     *
     * @param hideSearchBar if search bar should be hidden when list is cleared
     * @param forceClear if list should be cleared and loaded from start
     */
    private void loadPoints(final String filter, boolean hideSearchBar, boolean forceClear) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The database is fetched lazily from the parent screen's content, cast to DbPoiData; if
        // it is still missing, nothing loads and the list stays as it is.
        if (dataSource == null) {
            if (getParentScreen() != null && getParentScreen().getContent() != null) {
                dataSource = ((DbPoiData)
                        getParentScreen().getContent()).database;
            }
            if (dataSource == null) {
                Logger4.w("DbPoiDetail", "fillList(), problem with loading database");
                return;
            }
        }

        // cancel old loading task
        cancelPendingLoad();

        // A full reload resets the offset and drops any saved scroll position; an append saves the
        // current scroll position and shows the bottom loading row instead of the full loading
        // state.
        if (forceClear) {
            poiList.clear();
            loadedCount = 0;
            loadingHelper = null;
            if (hideSearchBar) {
                searchBar.getTextView().setVisibility(View.GONE);
            }
            listHelper.showLoading();
        } else {
            // update loading helper
            loadingHelper = new ScrollStateHolder("");
            loadingHelper.save(recyclerView);

            // make loading view visible
            ViewFader.show(loadingLayout,
                    Animations.Type.ALPHA);
        }

        // results is filled by doInBackground and read by onPostExecute; both check shouldContinue
        // so a paused view or cancelled task never changes the list.
        loadTask = new BackgroundTask(new BackgroundTaskCallback() {

            private List<PoiListItem> results;

            @Override
            public void doInBackground(BackgroundTask task) {
                // search needs filter with minimal length
                if (mode == PoiDetail.Mode.ONLY_SEARCH &&
                        filter.length() < 2) {
                    Logger4.w("DbPoiDetail", "shouldContinue(), not enough points");
                    poiList.clear();
                    results = new ArrayList<>();
                    return;
                }

                // load data
                results = dataSource.getPoints(
                        rootId,
                        subId,
                        filter,
                        loadedCount,
                        100,
                        mode == PoiDetail.Mode.ONLY_AROUND);
                // A null result closes the activity on the UI thread, and onPostExecute then does
                // nothing because results is null.
                if (results == null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
                    return;
                }
                if (!shouldContinue()) {
                    return;
                }

                // load distances to center point
                Location2 loc = GeometryUtils2.INSTANCE.getMapCenter();
                SelectionActions.INSTANCE.updateDistances(results, loc);
            }

            @Override
            public void onPostExecute() {
                if (results == null || !shouldContinue()) {
                    Logger4.w("DbPoiDetail", "onPostExecute(), no data");
                    return;
                }
                // Cleared only here, after the checks, so cancelPendingLoad sees no task once a
                // page is in.
                loadTask = null;

                // add results to list
                poiList.addAll(results);
                // The offset always grows by the page size, not by the number returned: a page of
                // 37 results still moves the next offset from 0 to 100.
                loadedCount += 100;
                Logger4.d("DbPoiDetail", "found:" + results.size()
                        + ", so total:" + poiList.size());

                // refresh list
                updateEmptyState();
            }

            @Override
            public boolean isCancelable() {
                return true;
            }

            // Checked both after loading and before showing results, so a pause or cancel during
            // the query drops the page.
            private boolean shouldContinue() {
                if (!viewActive) {
                    // view is no longer active, stop task (onPause already cancelled it)
                    Logger4.w("DbPoiDetail", "shouldContinue(), view not active");
                    return false;
                }
                if (isCancelled()) {
                    Logger4.w("DbPoiDetail", "shouldContinue(), already canceled");
                    return false;
                }
                return true;
            }
        }, null);

        loadTask.execute();
    }

    /**
     * Hides the bottom loader, then shows an empty state chosen by mode or the list, restores any
     * saved scroll position and refreshes the menu badge.
     */
    private void updateEmptyState() {
        // hide progress
        ViewFader.hide(loadingLayout, Animations.Type.ALPHA);

        // show empty state or list content
        if (poiList.size() == 0) {
            if (mode == PoiDetail.Mode.ONLY_AROUND) {
                // In ONLY_AROUND mode the message names the radius, formatting 20000.0 with the
                // default distance formatter.
                listHelper.showEmpty(R.drawable.ill_empty,
                        new UiText.Resource(R.string.no_data_in_list),
                        new UiText.Resource(
                                R.string.no_points_around_X,
                                new UiText.Arg[]{new UiText.Arg.Text(DisplayFormatter.DEFAULT
                                        .getDistanceFormatter()
                                        .format(20000.0).toString())}));

            } else if (mode == PoiDetail.Mode.ONLY_SEARCH) {
                // Search-only mode asks for at least two characters and shows the search bar with
                // the keyboard so the user can type.
                listHelper.showEmpty(R.drawable.ill_empty,
                        new UiText.Resource(R.string.no_data_in_list),
                        new UiText.Resource(
                                R.string.no_points_filter_add_at_least_X_chars,
                                new UiText.Arg[]{new UiText.Arg.Text(
                                        String.valueOf(2))}));
                searchBar.getTextView().setVisibility(View.VISIBLE);
                KeyboardHelper.INSTANCE.show(searchBar.getTextView());
            } else {
                listHelper.showEmpty(R.drawable.ill_empty,
                        new UiText.Resource(R.string.no_data_in_list),
                        new UiText.Resource(R.string.selected_folder_does_not_contain_any_data));
            }
        } else {
            // The adapter is built once, on the first non-empty load, over poiList itself, so
            // later pages need only notifyDataSetChanged; the scroll listener is added in the same
            // branch, so it is registered once.
            if (recyclerView.getAdapter() == null) {
                // set initial data and scroll listener
                new PoiListAdapterBuilder(activity,
                        param -> {
                            ListViewFactory.fillItems(param, poiList,
                                    2);
                            param.setupLayout();
                            param.setupStyle();
                            // Each row's data is cast to ProfileRecord and opened in the point
                            // detail.
                            param.setOnItemClickListener((port, holder, item) -> {
                                // get clicked point
                                final ProfileRecord poi = (ProfileRecord) holder
                                        .getData();

                                // open point
                                AppContext.getPoiActions().openDetail(activity, poi);
                            });

                            return kotlin.Unit.INSTANCE;
                        }).attachTo(recyclerView);

                // set scroll listeners
                recyclerView.addOnScrollListener(new DbPoiDetailScrollListener(this,
                        recyclerView.getLayoutManager()));
            } else {
                // notify adapter about new data
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            // The search bar is hidden in ONLY_AROUND mode and shown in every other mode once
            // there is content.
            searchBar.getTextView().setVisibility(
                    mode == PoiDetail.Mode.ONLY_AROUND ?
                            View.GONE : View.VISIBLE);
            listHelper.showContent();
        }
        // Restored after the new data is applied, so appending a page keeps the current scroll
        // position.
        if (loadingHelper != null) {
            loadingHelper.restore(recyclerView);
            loadingHelper = null;
        }
        // Rebuilds the options menu so the badge count matches poiList.
        activity.supportInvalidateOptionsMenu();
    }

    private void cancelPendingLoad() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
    }

    /**
     * Every loaded item's data must be a ProfileRecord, or the cast throws.
     */
    private void addPoiToMap() {
        for (int i = 0, size = poiList.size(); i < size; i++) {
            MapPoints.add(
                    (ProfileRecord) poiList.get(i).getData());
        }
    }

    private int getItemCount() {
        return poiList.size();
    }
}
