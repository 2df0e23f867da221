/*
 * Shows the geocache waypoints of the screen's current point as a list inside a detail tab,
 * switching between an empty state and the list. onCreateContent creates the state switcher and a
 * first list. Each time the tab is shown, refreshContent checks the waypoint count again, rebuilds
 * the list when there are waypoints, and invalidates the options menu so onCreateMenu can add or
 * drop the show-on-map item. A click opens a waypoint's detail and a long click opens an edit
 * drawer; both first turn the waypoint at the clicked position into a point with GeocacheHelper.
 */
package o;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dradenia.locus.core.R;
import core.RecyclerViewBuilder;
import app.Logger4;

/**
 * Detail tab listing the geocache waypoints of activity.waypoint. It shows an empty state when there
 * are none.
 */
public class WaypointsListFragment extends PointDetailTab {

    /**
     * View switcher.
     */
    private LoadingSwitcher stateSwitcher;

    @Override
    public int getLayoutId() {
        // The layout must hold the frame_layout_container and recycler_view ids that are looked up
        // later in rootView.
        return R.layout.view_loading_switcher_rv_fab;
    }

    /**
     * The switcher is created here because refreshContent, run from onShown, uses it. The list is
     * built even when there are no waypoints.
     */
    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // basic initialization
        stateSwitcher = new LoadingSwitcher(rootView, R.id.frame_layout_container);

        // init basic content
        setupRecycler();
    }

    @Override
    public void onShown() {
        super.onShown();

        // refresh content
        refreshContent();
    }

    @Override
    public boolean allowStateChange(WaypointScreen.WPT_MODE previousState) {
        return true;
    }

    @Override
    public boolean onBack(boolean canGoBack) {
        return true;
    }

    /**
     * Called on every show and after the map toggle, so both the content state and the menu follow
     * the current waypoint list.
     */
    protected void refreshContent() {
        Logger4.d("refreshContent()");

        // make basic switching
        if (activity.waypoint
                .getGcData()
                .getWaypoints().size() == 0) {
            // no waypoints available
            stateSwitcher.showEmpty(R.drawable.ill_empty,
                    // title
                    new EmptyText.Text(R.string.cache_has_no_waypoints),
                    // action
                    new EmptyText.Text(R.string.tap_X_to_add_some,
                            new EmptyText.Action.Icon(
                                    R.drawable.ic_gc)));
        } else {
            // show waypoints list
            stateSwitcher.showContent();
            // A new adapter is built over the current waypoints list, so waypoints added since the
            // last show appear.
            setupRecycler();
        }

        // update menu
        activity.supportInvalidateOptionsMenu();
    }

    /**
     * Set up the list of waypoints.
     */
    private void setupRecycler() {
        // The builder takes a Kotlin function, which is why the lambda returns Unit.INSTANCE after
        // it configures the adapter.
        final RecyclerViewBuilder ahFiles = new RecyclerViewBuilder(activity,
                a -> {
                    // initialize adapter
                    a.setAdapter(new WaypointAdapter(
                            activity, activity.waypoint,
                            activity.waypoint
                                    .getGcData()
                                    .getWaypoints()));
                    a.enableFastScroller();
                    a.enableDragAndDrop();

                    // click listener
                    a.setOnItemClickListener(this::onItemClick);

                    // long click listener
                    a.setOnItemLongClickListener((ItemAdapter adapter, ItemAdapter.ItemViewHolder holder, int position) -> {
                        // get selected item
                        EventBuilder item = (EventBuilder) activity.waypoint.getGcData()
                                .getWaypoints().get(position);
                        // Position indexes the same waypoints list that was handed to the adapter,
                        // so the adapter's rows must stay in that list's order.
                        ProfileRecord track = GeocacheHelper.INSTANCE
                                .createPoint(activity.waypoint, item);

                        // open details
                        activity.openDrawer(WaypointEditDialog.class,
                                WaypointEditDialog.Companion.createArguments(
                                        track, -1, true), true);
                        return true;
                    });
                    return kotlin.Unit.INSTANCE;
                });
        ahFiles.build(rootView, R.id.recycler_view);
    }

    /**
     * Open detail of the clicked waypoint.
     */
    void onItemClick(ItemAdapter adapter, ItemAdapter.ItemViewHolder holder, int position) {
        // get selected item
        EventBuilder item = (EventBuilder) activity.waypoint.getGcData()
                .getWaypoints().get(position);
        ProfileRecord track = GeocacheHelper.INSTANCE
                .createPoint(activity.waypoint, item);

        // show default details UI
        PointActions.getInstance().openDetail(activity, track);
    }

    /**
     * Every condition must hold; with zero waypoints the item is left out, and refreshContent
     * invalidates the menu so it appears once waypoints exist.
     */
    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater) {
        // show item only in normal state, with existing point, closed drawer
        // and some waypoints available
        if (activity.getMode() == WaypointScreen.WPT_MODE.NORMAL &&
                activity.waypoint != null &&
                !activity.isDrawerVisible() &&
                activity.waypoint.getGcData()
                        .getWaypoints().size() > 0) {
            // Item id 2 must match case 2 in onMenuItemSelected.
            MenuHelper.addItem(menu, activity,
                    2, R.string.show_on_map, R.drawable.ic_visibility,
                    MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // check menu
        switch (item.getItemId()) {
            // Toggle: when no waypoint is visible all are shown; otherwise all are hidden. With 3
            // waypoints and 1 visible, the count is 1, so all are hidden.
            case 2: {
                // toggle waypoints on map
                if (GeocacheHelper.INSTANCE.getVisibleCount(activity.getWaypoint()) == 0) {
                    GeocacheHelper.INSTANCE.showWaypoints(activity.getWaypoint(), true, true);
                } else {
                    GeocacheHelper.INSTANCE.hideWaypoints(
                            activity.getWaypoint()
                                    .getId(), true);
                }

                // refresh content
                refreshContent();
            }
            // Item 2 is reported as handled; every other id goes on to the superclass.
            return true;

        }

        return super.onMenuItemSelected(item);
    }
}
