/*
 * Shows the geocache waypoints attached to the point open in the parent screen as a list, or a
 * hint on how to add them when there are none. fillFromBundle creates the loading switcher and
 * builds the list once. Every resume calls updateContent, which picks the empty or content state
 * and invalidates the options menu so the "show on map" item follows the current waypoint count. A
 * tap on a row opens that waypoint, and a long tap opens it in the add/edit waypoint fragment. The
 * static handle methods give callback objects access to the private list and click handlers.
 */
package com.dradenia.locus.gui.activities.point;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dradenia.locus.core.R;
import com.dradenia.locus.gui.activities.point.menu.PointScreenAddWptFragment;

import o.AppContext;
import o.DateFormatter;
import o.GcWaypoint;
import o.ImageTags;
import o.ItemClickCallback;
import o.ItemLongClickCallback;
import o.ListBuildCallback;
import o.LoadingSwitcher;
import o.MenuAdapter;
import o.MenuHelper;
import o.MenuListBuilder;
import o.PointModes;
import o.ResourceUtils;
import o.SpinnerItem;
import o.Unit;
import o.Waypoint;
import o.WaypointHelper;
import o.WaypointsAdapter;

public class PointFragmentGcWaypoints extends PointScreen.BasicFragment {
    private LoadingSwitcher loadingSwitcher;

    @Override
    public int getLayoutResId() {
        return R.layout.view_loading_switcher_rv_fab;
    }

    @Override
    public boolean validateValues(boolean z) {
        return true;
    }

    @Override
    public void fillFromBundle(Bundle bundle) {
        // The switcher must exist before updateContent runs on resume, because updateContent uses
        // it without a null check.
        loadingSwitcher = new LoadingSwitcher(view, R.id.frame_layout_container);
        initRecyclerView();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        updateContent();
    }

    @Override
    public boolean applyMode(PointModes.PointMode pointMode) {
        return true;
    }

    protected void updateContent() {
        // An empty waypoint list shows a hint built from two icon tags joined by " > " and passed
        // through the formatter. Otherwise the list is rebuilt, so that waypoints added since the
        // last resume appear.
        if (screen.wpt.getGcData().getWaypoints().size() == 0) {
            String spanned = ResourceUtils.formatString(R.string.tap_X_to_add_some, ImageTags.instance.getTag(R.drawable.ic_gc) + " > " + ImageTags.instance.getTag(R.drawable.ic_point_add));
            loadingSwitcher.showEmpty(R.drawable.var_panel_info_empty_01, ResourceUtils.getString(R.string.cache_has_no_waypoints), DateFormatter.instance.format(spanned));
        } else {
            loadingSwitcher.showContent();
            initRecyclerView();
        }
        // Invalidating here lets createOptionsMenu recheck the waypoint count and loading state
        // after every content change.
        screen.supportInvalidateOptionsMenu();
    }

    private void initRecyclerView() {
        new MenuListBuilder(screen, new ListBuildCallback(this)).build(view, R.id.recycler_view);
    }

    private Unit configureList(MenuListBuilder menuListBuilder) {
        // The adapter gets the live waypoint list of the point. Click positions therefore index
        // the same list that openWaypoint and editWaypoint read.
        menuListBuilder.setAdapter(new WaypointsAdapter(screen, screen.wpt, screen.wpt.getGcData().getWaypoints()));
        menuListBuilder.setupLayout();
        menuListBuilder.show();
        menuListBuilder.setClickListener(new ItemClickCallback(this));
        menuListBuilder.setLongClickListener(new ItemLongClickCallback(this));
        return Unit.INSTANCE;
    }

    private void openWaypoint(MenuAdapter menuAdapter, SpinnerItem spinnerItem, int i) {
        // Position i is looked up in the same list the adapter shows, and each entry is cast to
        // GcWaypoint. The helper turns it into a standalone Waypoint tied to the parent point
        // before it is shown.
        GcWaypoint gcWaypoint = (GcWaypoint) screen.wpt.getGcData().getWaypoints().get(i);
        Waypoint createWaypoint = WaypointHelper.INSTANCE.createWaypoint(screen.wpt, gcWaypoint);
        AppContext.getActions().showWaypoint(screen, createWaypoint);
    }

    private boolean editWaypoint(MenuAdapter menuAdapter, SpinnerItem spinnerItem, int i) {
        GcWaypoint gcWaypoint = (GcWaypoint) screen.wpt.getGcData().getWaypoints().get(i);
        Waypoint createWaypoint = WaypointHelper.INSTANCE.createWaypoint(screen.wpt, gcWaypoint);
        // Opens the add/edit fragment with the converted waypoint, -1 and true, and adds it to the
        // back stack through the last true argument.
        screen.openFragment(PointScreenAddWptFragment.class, PointScreenAddWptFragment.Companion.newInstance(createWaypoint, -1, true), true);
        // Returning true marks the long click as consumed.
        return true;
    }

    @Override
    public void createOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The item appears only in NORMAL mode, with a loaded point, while the screen is not
        // loading, and when the point has at least one waypoint.
        if (screen.getMode() == PointModes.PointMode.NORMAL && screen.wpt != null) {
            if (!screen.isLoading() && screen.wpt.getGcData().getWaypoints().size() > 0) {
                // Item id 2 is the id that optionsItemSelected checks for.
                MenuHelper.addMenuItem(menu, screen, 2, R.string.show_on_map, R.drawable.ic_visibility, 6);
            }
        }
    }

    @Override
    public boolean optionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 2) {
            // A visibility of 0 for the current waypoint makes it visible through
            // setWaypointVisible. Any other value makes the whole cache visible instead.
            if (WaypointHelper.INSTANCE.getVisibility(screen.getCurrentWaypoint()) == 0) {
                WaypointHelper.INSTANCE.setWaypointVisible(screen.getCurrentWaypoint(), true, true);
            } else {
                WaypointHelper.INSTANCE.setCacheVisible(screen.getCurrentWaypoint().getGcCache(), true);
            }
            // Refreshes the list and the menu so they match the new visibility state.
            updateContent();
            return true;
        }
        return super.optionsItemSelected(menuItem);
    }

    // accessors used by the list callback classes
    public static Unit handleConfigureList(PointFragmentGcWaypoints pointFragmentGcWaypoints, MenuListBuilder menuListBuilder) {
        return pointFragmentGcWaypoints.configureList(menuListBuilder);
    }

    public static boolean handleEditWaypoint(PointFragmentGcWaypoints pointFragmentGcWaypoints, MenuAdapter menuAdapter, SpinnerItem spinnerItem, int i) {
        return pointFragmentGcWaypoints.editWaypoint(menuAdapter, spinnerItem, i);
    }

    public static void handleOpenWaypoint(PointFragmentGcWaypoints pointFragmentGcWaypoints, MenuAdapter menuAdapter, SpinnerItem spinnerItem, int i) {
        pointFragmentGcWaypoints.openWaypoint(menuAdapter, spinnerItem, i);
    }
}
