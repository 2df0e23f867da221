/*
 * Gives search screens a shared skeleton: a scroll area that holds the subclass form from
 * getContentLayoutId, a results list, attribution views and a search button. Searches start from
 * the button or the keyboard search action, and both call the subclass's performSearch. The
 * presenter then reports through showSearchForm, showSearchingState, showResults,
 * showResultsWithLocation, showEmptyState and showPlaceholder. These switch between the form
 * scroll and the results list under one LoadingSwitcher and refresh the options menu. The search
 * input exists only after a subclass calls setupSearchInput, and a SearchDelegate exists only
 * after startToolSearch. Until then, query saving and delegate result handling are skipped.
 */
package com.dradenia.locus.features.search.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import com.dradenia.android.library.core.mvp.view.MvpFragment;
import com.dradenia.locus.core.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import o.AppContext;
import o.EmptyStateItem;
import o.ErrorLogger;
import o.ItemSelectedCallback;
import o.KeyboardHelper;
import o.ListBinder;
import o.LocationChecks;
import o.LocationListBinder;
import o.LocationResult;
import o.LocationTracker;
import o.Location2;
import o.LoadingSwitcher;
import o.MenuHelper;
import o.MenuListBuilder;
import o.PopupMenuHelper;
import o.ResourceUtils;
import o.SearchDelegate;
import o.SearchHost;
import o.SearchInput;
import o.SearchLifecycleListener;
import o.SearchListener;
import o.SearchPresenter;
import o.SearchActivity;
import o.SpinnerItem;
import o.StringUtils;
import o.Waypoint;
import o.WaypointMapper;
import kotlin.Unit;

public abstract class MvpSearchFragment<P extends SearchPresenter>
        extends MvpFragment<P>
        implements SearchListener, SearchLifecycleListener {

    /**
     * Set in onAttach by casting the Context, so the hosting activity must implement SearchHost.
     */
    private SearchHost host;
    private View rootView;
    private LoadingSwitcher stateView;
    private ScrollView contentScroll;
    private RecyclerView resultsList;
    /**
     * Null until setupSearchInput runs; every use checks for that.
     */
    private SearchInput searchInput;

    private ImageView attributionImage;
    private TextView attributionText;

    private FloatingActionButton searchFab;

    /**
     * Helper for internal usage.
     */
    private SearchDelegate searchDelegate;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.host = (SearchHost) context;
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_fragment_base, container, false);

        // set state view switcher
        stateView = new LoadingSwitcher(rootView, R.id.linear_layout_content);

        // store scroll view
        contentScroll = rootView.findViewById(R.id.scroll_view_base);

        // bind results list
        MenuListBuilder builder = new MenuListBuilder(host);
        // This builder only prepares and locates the recycler; each later result set is bound
        // through a new MenuListBuilder built onto resultsList.
        builder.prepare();
        builder.initialize();
        resultsList = builder.findRecycler(rootView, R.id.recycler_view_results);

        // bind attribution views
        attributionImage = rootView.findViewById(R.id.image_view_attribution);
        attributionText = rootView.findViewById(R.id.text_view_attribution);
        // Passing null hides both the attribution text and the image at start.
        setAttribution(null);

        // inflate custom content into scroll view
        inflater.inflate(getContentLayoutId(), contentScroll);

        searchFab = rootView.findViewById(R.id.fab_search);
        searchFab.setImageResource(R.drawable.ic_search);
        searchFab.setOnClickListener(MvpSearchFragment.this::onSearchClicked);

        // add custom content to root content
        onViewCreated10(rootView, savedInstanceState);

        return rootView;
    }

    /**
     * Called last in onCreateView, after every base view exists, so subclasses can use them and
     * call setupSearchInput here.
     */
    protected abstract void onViewCreated10(@NonNull View view, @Nullable Bundle savedInstanceState);

    /**
     * Get layout resource identifier for custom view that will be placed inside main content
     * scroll view.
     * @return layout resource identifier
     */
    protected abstract int getContentLayoutId();

    // CALLBACKS

    private void onSearchClicked(View sourceView) {
        // The search runs before the keyboard is hidden.
        performSearch();
        KeyboardHelper.INSTANCE.hideKeyboard(getSearchHost());
    }

    @Override
    public void onResume() {
        super.onResume();

        // store current query in host
        if (searchInput != null) {
            // The current input text is copied to the host unless the fragment is detached or the
            // host is finishing.
            searchInput.refresh();
            if (isAdded() && !getSearchHost().isFinishing()) {
                getSearchHost().setQuery(searchInput.getTextView().getText().toString());
            }
        }
    }

    /**
     * Perform generic search operation according to currently set
     * call parameters.
     */
    protected abstract void performSearch();

    /**
     * Get reference to current <code>SearchHost</code> object.
     * @return current host instance
     */
    public SearchHost getSearchHost() {
        return host;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle potential sub-search activity result
        if (searchDelegate != null) {
            // The tool delegate gets the result first; if it consumes it, super is not called.
            if (searchDelegate.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }

        // otherwise pass to super
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isShowingResults() {
        // True only when the switcher shows content and that content is the results list rather
        // than the form.
        return stateView.isContentVisible() && resultsList.getVisibility() == View.VISIBLE;
    }

    // LAYOUT

    public RecyclerView getResultsList() {
        return resultsList;
    }

    protected SearchInput getSearchInput() {
        return searchInput;
    }

    /**
     * Start text: on a fresh start, the host's stored query, or the host fallback query when that
     * has no text (stored "" with fallback "x" gives "x"). On recreation, the value saved under
     * EXTRA_ATV_PRE_VALUE, or "" if absent.
     */
    public void setupSearchInput(@Nullable Bundle savedInstanceState, String hintText, CharSequence autocompleteType) {
        String preValue;

        AutoCompleteTextView autoCompleteTextView = rootView.findViewById(R.id.edit_text_search_text);
        autoCompleteTextView.setOnEditorActionListener(MvpSearchFragment.this::onEditorAction);

        if (savedInstanceState == null) {
            preValue = getSearchHost().getSearchState().getQuery();
            if (!StringUtils.hasText(preValue)) {
                preValue = getSearchHost().getFallbackQuery();
            }
        } else {
            preValue = savedInstanceState.getString("EXTRA_ATV_PRE_VALUE", "");
        }
        searchInput = new SearchInput(autoCompleteTextView, preValue,
            1, autocompleteType,
            hintText, true);
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only the search action is consumed; other actions return false so default handling
        // continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            return true;
        }
        return false;
    }

    protected FloatingActionButton getSearchFab() {
        return searchFab;
    }

    // SEARCH TOOLS

    /**
     * Get currently set location to search from.
     * @return current search location
     */
    public Location2 getSearchLocation() {
        // Null until startToolSearch has created a delegate.
        return searchDelegate != null ? searchDelegate.getLocation(true) : null;
    }

    public SearchDelegate getSearchHelper() {
        return searchDelegate;
    }

    /**
     * Start search tool flow for given search tool identifier.
     * @param toolToCall identifier of tool that should be called
     */
    public void startToolSearch(int toolToCall) {
        // init internal helper
        searchDelegate = new SearchDelegate(getSearchHost(), this, rootView);

        // start from last location, or from current location as fallback
        Location2 loc = LocationTracker.INSTANCE.getLastLocation();
        // The last known location is used when valid and not the default. Otherwise the app's current
        // location is used, with a different request code.
        if (LocationChecks.isValid(loc) && !LocationChecks.isDefault(loc)) {
            // Each call makes a new delegate, so only the latest one sees activity results.
            searchDelegate.start(loc, 10104, toolToCall);
        } else {
            searchDelegate.start(AppContext.getInstance().getCurrentLocation(),
                10105, toolToCall);
        }
    }

    // ATTRIBUTION

    public void setAttribution(@Nullable CharSequence sequence) {
        // Text and image attribution exclude each other: showing text always hides the image, and
        // setAttributionImage hides the text.
        if (StringUtils.hasText(sequence)) {
            attributionText.setText(sequence);
            attributionText.setVisibility(View.VISIBLE);
        } else {
            attributionText.setVisibility(View.GONE);
        }
        // set image always gone
        attributionImage.setVisibility(View.GONE);
    }

    public void setAttributionImage(int drawableId) {
        // set image and show it
        attributionImage.setImageResource(drawableId);
        attributionImage.setVisibility(View.VISIBLE);

        // set text to gone
        attributionText.setVisibility(View.GONE);
    }

    // MENU

    protected boolean showToolsMenu() {
        // Subclasses return true to offer the tools menu item.
        return false;
    }

    // INHERITED

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater menuInflater) {
        // add tool menu item
        if (showToolsMenu() && isShowingResults()) {
            // Id 1354 links this item to onOptionsItemSelected. It appears only while results are
            // visible, and the state methods call supportInvalidateOptionsMenu so this check runs
            // again.
            MenuHelper.addItem(menu, getSearchHost(), 1354, R.string.tools, R.drawable.ic_tools, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem menuItem) {
        if (menuItem.getItemId() == 1354) {
            // show tool menu
            PopupMenuEx menu = new PopupMenuEx(host, host.findViewById(menuItem.getItemId()));
            onPopupMenuCreated(menu);

            PopupMenuHelper.INSTANCE.show(getResultsList(), menu, this);
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    protected void onPopupMenuCreated(PopupMenuEx menu) {
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (getSearchInput() != null) {
            String text = getSearchInput().getTextView().getText().toString();
            // The same key is read back by setupSearchInput on recreation.
            outState.putString("EXTRA_ATV_PRE_VALUE", text);
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the switcher reports a panel, back is consumed without asking the presenter.
        if (stateView.isShowingPanel()) {
            return true;
        }
        return ((SearchPresenter) getPresenter()).handleBack();
    }

    @Override
    public void closeHost() {
        host.finish();
    }

    // STATES

    public void showSearchForm() {
        // The form replaces the results list.
        contentScroll.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);

        // show state
        stateView.showContent();

        // open keyboard if this search is the active one
        if (getSearchHost().isSearchFor(getClass()) && getSearchInput() != null) {
            KeyboardHelper.INSTANCE.showKeyboard(getSearchInput().getTextView(), KeyboardHelper.CursorPosition.END_OF_TEXT);
        }

        host.supportInvalidateOptionsMenu();
    }

    public void showSearchingState() {
        stateView.showLoading(ResourceUtils.getByResId(R.string.searching), true);
        // Button -1 calls the presenter's retry and returns true.
        stateView.getPanel().setButton(
            -1, R.string.cancel,
            MvpSearchFragment.this::onCancelRequested);
        host.supportInvalidateOptionsMenu();
    }

    private Boolean onCancelRequested(Integer i) {
        ((SearchPresenter) getPresenter()).retry();
        return true;
    }

    @Deprecated
    public void showMessage(CharSequence msg) {
        stateView.showError(msg);
        // Retry is routed to the presenter.
        stateView.setRetry(ErrorLogger.Level.MEDIUM, MvpSearchFragment.this::onRetry);
    }

    private Unit onRetry() {
        ((SearchPresenter) getPresenter()).retry();
        return Unit.INSTANCE;
    }

    public void showPlaceholder(EmptyStateItem emptyState) {
        stateView.showItem(emptyState);
        stateView.setRetry(ErrorLogger.Level.MEDIUM, MvpSearchFragment.this::onPlaceholderRetry);
    }

    private Unit onPlaceholderRetry() {
        ((SearchPresenter) getPresenter()).retry();
        return Unit.INSTANCE;
    }

    public boolean showResults(List<Waypoint> waypoints) {
        // A null or empty list shows the empty state and returns false; shownResults is left
        // unchanged.
        if (waypoints == null || waypoints.size() == 0) {
            showEmptyState(ResourceUtils.getByResId(R.string.search_address_offline_no_results));
            return false;
        }

        // Kept so sortResults can redraw the same items in another order.
        shownResults = waypoints;
        new MenuListBuilder(host,
            builder -> bindResultsList(waypoints, builder)).build(resultsList);
        showResultsView();
        return true;
    }

    // results shown last by showResults
    private List<Waypoint> shownResults;

    /** Shows the results shown last again, in the order of comparator. */
    public void sortResults(java.util.Comparator<Waypoint> comparator) {
        // Does nothing before the first successful showResults. A copy is sorted, then shown and
        // stored, so [C, A, B] sorted by name is shown as [A, B, C], which becomes the new stored
        // list.
        if (shownResults == null) return;
        List<Waypoint> sorted = new java.util.ArrayList<>(shownResults);
        java.util.Collections.sort(sorted, comparator);
        showResults(sorted);
    }

    @NotNull
    private Unit bindResultsList(List<Waypoint> items, MenuListBuilder builder) {
        // Row selection is handled by an ItemSelectedCallback bound to this fragment.
        ListBinder.bind(builder, items, new ItemSelectedCallback(MvpSearchFragment.this));
        return Unit.INSTANCE;
    }

    public SpinnerItem createItem(@NotNull Waypoint waypoint) {
        return WaypointMapper.map(waypoint, waypoint.getSource());
    }

    public void showResultsWithLocation(List<LocationResult> results, Location2 currentLocation) {
        // Unlike showResults, nothing is stored here for sortResults.
        if (results.size() == 0) {
            showEmptyState(ResourceUtils.getByResId(R.string.search_address_offline_no_results));
        } else {
            new MenuListBuilder(host,
                builder -> bindLocationResults(results, currentLocation, builder)).build(resultsList);
            showResultsView();
        }
    }

    @NotNull
    private static Unit bindLocationResults(List<LocationResult> results, Location2 currentLocation, MenuListBuilder builder) {
        LocationListBinder.bindLocations(builder, results, currentLocation);
        return Unit.INSTANCE;
    }

    protected void showResultsView() {
        // Inverse of showSearchForm: the list replaces the form.
        contentScroll.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);

        // set state
        stateView.showContent();
        host.supportInvalidateOptionsMenu();
    }

    protected void showEmptyState(CharSequence msg) {
        // show state
        stateView.showEmptyDetails(
            R.drawable.var_panel_info_search, "", msg,
            "", null, true);
        stateView.setRetry(
            ErrorLogger.Level.MEDIUM, MvpSearchFragment.this::onEmptyRetry);
        host.supportInvalidateOptionsMenu();
    }

    private Unit onEmptyRetry() {
        ((SearchPresenter) getPresenter()).retry();
        return Unit.INSTANCE;
    }

    /**
     * The search activity this screen is shown in.
     */
    public SearchActivity getAct() {
        // Throws ClassCastException if the host is not a SearchActivity.
        return (SearchActivity) host;
    }
}
