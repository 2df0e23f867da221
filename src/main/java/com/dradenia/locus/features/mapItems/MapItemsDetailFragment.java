/*
 * Shows the detail screen for one map item file. newInstance stores the file's path in the
 * arguments, and every resume looks the item up by that path through the host activity, then
 * either shows an error or binds it. The first bind after a view is created builds an info panel,
 * either one supplied by the detail providers or the default built here, and adds it with the
 * floating buttons to the frame container. Later binds only refresh the header row and the
 * statistics. The static forwarders at the end expose the private show, hide, toggle and zoom
 * actions to outside callers.
 */
package com.dradenia.locus.features.mapItems;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.dradenia.android.library.core.gui.FragmentEx;
import com.dradenia.locus.core.R;
import com.dradenia.locus.gui.activities.track.TrackFragmentStatsBasic;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import o.AnimationHelper;
import o.AnimationUtils;
import o.AppActions;
import o.AppContext;
import o.AppSettings;
import o.FabBehavior;
import o.FabHelper;
import o.FileLinkInfo;
import o.FileManager;
import o.HomeClickListener;
import o.IconLoader;
import o.InfoTextView;
import o.ItemCenterInfo;
import o.ItemSelectListener;
import o.LegendItem;
import o.LoadingSwitcher;
import o.MapItemFile;
import o.MapItemsHost;
import o.MapItemsRegistry;
import o.PointUtils;
import o.ResourceUtils;
import o.ShowClickListener;
import o.StatsGridAdapter;
import o.StringUtils;
import o.TableInfoBuilder;
import o.TableRow;
import o.TextFormatter2;
import o.ThemeColors;
import o.ToggleRunnable;
import o.Track;
import o.TrackPreviewParams;
import o.TrackPreviewView;
import o.TrackStats;
import o.ViewBinder;
import o.VisibilityClickListener;

/**
 * Relies on onAttach6 running before loadItem, because mActivity supplies the items manager and
 * the context for every view built here.
 */
public class MapItemsDetailFragment extends FragmentEx {

    private MapItemsHost mActivity;
    /**
     * Switches the frame container between its loading, error and content states.
     */
    private LoadingSwitcher mSwitcher;
    private FrameLayout mFrameContainer;

    private TableInfoBuilder mInfoPanel;
    private InfoTextView mTitleView;
    private TableLayout mStatsTable;
    /**
     * True only when the default panel was built, because only that panel's setupStatsSection
     * fills mTitleView and mStatsTable, which updateStats writes to.
     */
    private boolean mStatsAdded;

    // floating action button
    private FloatingActionButton mFab;

    /**
     * The file path is the only argument, and loadItem uses it as the lookup key in the host's
     * items manager.
     */
    public static MapItemsDetailFragment newInstance(MapItemFile mapItem) {
        MapItemsDetailFragment fragment = new MapItemsDetailFragment();

        Bundle args = new Bundle();
        args.putString("item", mapItem.getFile().getPath());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach6(Context context) {
        super.onAttach6(context);
        // The attaching context must implement MapItemsHost; any other context fails here with a
        // ClassCastException.
        mActivity = (MapItemsHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_loading_switcher_frame_layout, container, false);

        // Resets the panel state so that a recreated view gets a new panel; otherwise bindItem
        // would skip building one and nothing would be added to the new container.
        mStatsAdded = false;
        mInfoPanel = null;
        mSwitcher = new LoadingSwitcher(view, R.id.frame_layout_container);
        mFrameContainer = (FrameLayout) view.findViewById(R.id.frame_layout_container);

        return view;
    }

    @Override
    public void onResume4() {
        super.onResume4();

        // Reloading on every resume picks up changes made while the screen was hidden, such as the
        // item being removed or its data changing.
        loadItem();
    }

    public void loadItem() {
        String mapItemTitle = "";
        if (getArguments() != null) {
            // Despite the variable name, this holds the file path stored by newInstance.
            mapItemTitle = getArguments().getString("item");
        }

        // If the arguments are missing, the lookup uses an empty key. A failed lookup in either
        // case leads to the error view.
        MapItemFile mapItem = (MapItemFile) mActivity.getItemsManager().getItem(mapItemTitle);
        if (mapItem == null) {
            showDataError();
        } else {
            bindItem(mapItem, mapItem.getFileLinkInfo());
        }
    }

    protected void showDataError() {
        mSwitcher.showError(ResourceUtils.getString(R.string.problem_with_data_files));
    }

    protected void bindItem(final MapItemFile mapItem, FileLinkInfo fileInfo) {
        final MapItemsRegistry.ItemInfo itemInfo = mapItem.getItemInfo();

        // create info panel if missing
        if (mInfoPanel == null) {
            // check if info panel is already predefined
            mInfoPanel = AppContext.getInstance().getDetailProviders().createInfoPanel(mActivity,
                    new File(mapItem.getFile().getPath()));

            // if still null, create default panel
            if (mInfoPanel == null) {
                // create info panel
                mInfoPanel = createInfoPanel(mapItem);
                // Only the default panel feeds the stats table, so stats stay off when a provider
                // supplied the panel.
                mStatsAdded = true;
            }

            // add view to container
            AnimationUtils.INSTANCE.prepareContainer(mFrameContainer, false);
            mFrameContainer.addView(mInfoPanel.createView(mActivity));

            // create floating buttons
            setupFloatingButtons(mapItem);
        }

        // show content
        mSwitcher.showContent();

        // check file link Info
        boolean noData = false;
        TableRow row = mInfoPanel.getHeaderRow();
        // The header row is restyled and given a new listener on every bind, so it follows the
        // manager's current row style.
        row.setStyle(mActivity.getItemsManager().getRowStyle());
        row.setOnClickListener(new ItemSelectListener(this, mapItem));
        // The header falls back to a legend or app icon when there is no link info or when its
        // center info is empty, meaning there is nothing to locate.
        if (fileInfo == null) {
            noData = true;
        } else {
            if (!PointUtils.getCenterInfo(fileInfo).isEmpty()) {
                row.setData(fileInfo);
            } else {
                noData = true;
            }
        }
        if (noData) {
            setupPreviewIcon(itemInfo);
        }

        // update stats
        updateStats(fileInfo);
    }

    private void showItem(final MapItemFile mapItem, View v) {
        showItem(mapItem, true, true);
    }

    /**
     * Hides the properties section, title views and stats title that it does not use. It keeps the
     * stats title and table for updateStats, a file section with name, size and last update, an
     * optional description and an optional preview.
     */
    private TableInfoBuilder createInfoPanel(final MapItemFile mapItem) {
        final MapItemsRegistry.ItemInfo itemInfo = mapItem.getItemInfo();
        return new TableInfoBuilder() {

            @Override
            public void setupPropertiesSection(InfoTextView titleView, TableLayout tableLayout) {
                titleView.setVisibility(View.GONE);
                tableLayout.setVisibility(View.GONE);
            }

            @Override
            public View createExtraView(InfoTextView titleView) {
                titleView.setVisibility(View.GONE);
                LinearLayout llLoading = new LinearLayout(mActivity);
                llLoading.addView(ViewBinder.INSTANCE.createView(mActivity));
                return llLoading;
            }

            @Override
            public void setupHeader(InfoTextView titleView, TableRow tableRow) {
                titleView.setVisibility(View.GONE);
                // The header icon is 160 dp, larger than the 128 dp preview built in
                // createPreview.
                tableRow.setIconSize((int) dpToPixels(160.0F));
            }

            @Override
            public void setupFileSection(InfoTextView titleView, TableLayout tableLayout) {
                titleView.setText(ResourceUtils.getString(R.string.file));
                TableInfoBuilder.addRow(mActivity, tableLayout,
                        ResourceUtils.getString(R.string.name),
                        mapItem.getFile().getName());
                TableInfoBuilder.addRow(mActivity, tableLayout,
                        ResourceUtils.getString(R.string.size),
                        TextFormatter2.formatFileSize(mapItem.getFile().getSize(), 0));
                TableInfoBuilder.addRow(mActivity, tableLayout,
                        ResourceUtils.getString(R.string.last_updated),
                        TextFormatter2.formatDate(mapItem.getFile().getLastModified()));
            }

            @Override
            public View createDescription() {
                // add description
                String description = itemInfo.getDescription();
                if (StringUtils.isNotEmpty(description)) {
                    return AnimationUtils.INSTANCE.createTextView(mActivity, description);
                } else {
                    return null;
                }
            }

            @Override
            public void setupStatsSection(InfoTextView titleView, TableLayout tableLayout) {
                mTitleView = titleView;
                mStatsTable = tableLayout;
            }

            @Override
            public View createPreview() {
                // prepare list of items
                List palis = new ArrayList<>();

                // skip the first legend item if there are more of them
                List<LegendItem> llLegends = itemInfo.getLegendItems();
                // With legend items A, B and C plus two extra items, the preview gets B, C and
                // both extras, four in all. A single legend item is kept.
                if (llLegends.size() > 1) {
                    llLegends.remove(0);
                }
                palis.addAll(llLegends);
                palis.addAll(itemInfo.getExtraItems());
                // With no legend and no extra items there is nothing to draw, and returning null
                // leaves out the preview.
                if (palis.size() == 0)
                    return null;

                TrackPreviewView trackPreview = new TrackPreviewView(mActivity);
                trackPreview.setPreviewWidth((int) dpToPixels(128.0F));
                trackPreview.setPreviewHeight((int) dpToPixels(128.0F));
                trackPreview.setArguments(
                        mActivity, null, palis,
                        TrackPreviewParams.Mode.DEFAULT.getValue(), itemInfo.getBounds().getArea());

                return trackPreview;
            }
        };
    }

    // size value resolved through a helper class looked up at runtime
    private static float dpToPixels(float dp) {
        // Dp values are converted through a static method found by reflection.
        try {
            Object[] args = {dp};
            return (Float) Class.forName("o.\u028b\u01c3").getMethod("\u01c3", float.class)
                    .invoke(null, args);
        } catch (Throwable e) {
            // Reflection wraps an exception from the invoked method, so its cause is rethrown to
            // surface the real failure. An exception such as a missing class or method has no
            // cause and is rethrown itself.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private void setupFloatingButtons(final MapItemFile mapItem) {
        // prepare "Home" button
        View.inflate(mActivity, R.layout.view_floating_button_bl_home, mFrameContainer);
        mFrameContainer.findViewById(R.id.fab_home).setOnClickListener(HomeClickListener.INSTANCE);

        // prepare floating button
        View.inflate(mActivity, R.layout.view_floating_button_br, mFrameContainer);
        mFab = (FloatingActionButton) mFrameContainer.findViewById(R.id.fab);
        updateFabIcon(mapItem);
    }

    private static void goHome(View v) {
        AppActions.INSTANCE.goHome();
    }

    private void updateFabIcon(final MapItemFile mapItem) {
        // Clears the button's behavior callback before it is restyled.
        FabHelper.setCallback((View) mFab, (FabBehavior.Callback) null);
        // init floating button
        if (FileManager.isActive(mapItem.getFile())) {
            AnimationUtils.INSTANCE.setBackgroundColor(mFab, ThemeColors.INSTANCE.getActiveBackground());
            AnimationUtils.INSTANCE.setIconColor(mFab, ThemeColors.INSTANCE.getActiveForeground());
            IconLoader.INSTANCE.load(R.drawable.ic_hide).into(mFab);
            mFab.setOnClickListener(new ShowClickListener(this, mapItem));
        } else {
            AnimationUtils.INSTANCE.setBackgroundColor(mFab, ThemeColors.INSTANCE.getInactiveBackground());
            AnimationUtils.INSTANCE.setIconColor(mFab, ThemeColors.INSTANCE.getInactiveForeground());
            IconLoader.INSTANCE.load(R.drawable.ic_visibility).into(mFab);
            mFab.setOnClickListener(new VisibilityClickListener(this, mapItem));
        }
    }

    private void toggleVisibility(final MapItemFile mapItem, View v) {
        // Deactivating changes the state updateFabIcon checks, so the button is redrawn right
        // after.
        FileManager.deactivate(mapItem.getFile());
        updateFabIcon(mapItem);
    }

    private void onHideClick(final MapItemFile mapItem, View v) {
        // Activates the file if needed, without centering or opening the map.
        showItem(mapItem, false, false);
    }

    private void setupPreviewIcon(MapItemsRegistry.ItemInfo itemInfo) {
        // set icon to header row
        TableRow row = mInfoPanel.getHeaderRow();
        // use icon of the first legend item if any
        if (itemInfo.getLegendItems().size() > 0) {
            // Uses the icon of the first legend item, the same one createPreview leaves out when
            // there are more.
            row.setIcon(((LegendItem) itemInfo.getLegendItems().get(0)).getIcon());
        } else {
            // set application default icon
            row.setIcon(AppSettings.INSTANCE.getDefaults().getAppIcon());
        }
    }

    private void updateStats(FileLinkInfo fileInfo) {
        // stats are shown only in the default panel
        if (!mStatsAdded) {
            return;
        }

        // remove all views
        mStatsTable.removeAllViews();

        if (fileInfo == null) {
            // set visibility
            mTitleView.setVisibility(View.GONE);
        } else {
            PointUtils.Summary summary = PointUtils.getSummary(fileInfo);
            // check if we have just 1 track
            if (summary.getTracksCount() == 1 && summary.getTotalCount() == 1) {
                List tracks = PointUtils.getTracks(fileInfo);
                Track track = (Track) tracks.get(0);
                addTrackStats(track);
                return;
            }

            // set as visible
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(ResourceUtils.getString(R.string.item));
            // add general stats
            if (summary.getPointsCount() > 0) {
                TableInfoBuilder.addRow(mActivity, mStatsTable,
                        ResourceUtils.getString(R.string.points),
                        Integer.toString(summary.getPointsCount()));
            }
            if (summary.getTracksCount() > 0) {
                TableInfoBuilder.addRow(mActivity, mStatsTable,
                        ResourceUtils.getString(R.string.tracks),
                        Integer.toString(summary.getTracksCount()));
            }
            if (summary.getOverlaysCount() > 0) {
                TableInfoBuilder.addRow(mActivity, mStatsTable,
                        ResourceUtils.getString(R.string.kml_ground_overlay),
                        Integer.toString(summary.getOverlaysCount()));
            }
        }
    }

    private void addTrackStats(Track track) {
        // generate stats list
        TrackStats stats = track.getStats();
        List<StatsGridAdapter.StatsGridItem> list = new ArrayList<>();
        // Without recorded time, the first entry is highlighted and the time entry is left out. A
        // track with time and elevation gets five entries; one with neither gets two.
        boolean isTime = stats.getTotalTime() > 0L;
        list.add(new StatsGridAdapter.StatsGridItem(1202L, "").setHighlighted(!isTime));
        if (isTime) {
            list.add(new StatsGridAdapter.StatsGridItem(1210L, ""));
        }
        if (stats.hasElevation()) {
            list.add(new StatsGridAdapter.StatsGridItem(1205L, ""));
            list.add(new StatsGridAdapter.StatsGridItem(1206L, ""));
        }
        list.add(new StatsGridAdapter.StatsGridItem(1199L, ""));

        // add stats view
        LinearLayout llStats = new LinearLayout(mActivity);
        // Starting hidden lets the grid animate in while the fragment is resumed; otherwise it is
        // simply made visible.
        llStats.setVisibility(View.GONE);
        TrackFragmentStatsBasic.addStatsViews(mActivity, llStats, track, list, 0);
        mStatsTable.addView(llStats);
        if (isLifecycleResumed()) {
            AnimationHelper.animateShow(llStats);
        } else {
            llStats.setVisibility(View.VISIBLE);
        }
    }

    private void showItem(final MapItemFile mapItem, boolean openMap, boolean center) {
        // action performed once the item is active
        Runnable downloadCallback = new ToggleRunnable(this, center, mapItem, openMap);

        // run directly if the item is already active
        if (FileManager.isActive(mapItem.getFile())) {
            downloadCallback.run();
        } else {
            File fileRemote = new File(mapItem.getFile().getPath());
            // When the file is not active, the callback is handed to FileManager.activate rather
            // than run here.
            FileManager.activate(fileRemote, false, downloadCallback);
        }
    }

    private void zoomOrOpen(boolean center, MapItemFile mapItem, boolean openMap) {
        if (center) {
            // Loads the file's data to work out where to center, then centers the map on it.
            ItemCenterInfo mci = PointUtils.getCenterInfo(FileManager.loadData(mapItem.getFile()));
            AppContext.getMapInstance().getMapView().centerOn(mci, 10f);
        }

        if (openMap) {
            AppActions.INSTANCE.openMap(mActivity);
        } else {
            // When the map is not opened, the screen stays visible, so the button is refreshed to
            // show the new activation state.
            updateFabIcon(mapItem);
        }
    }

    /**
     * Static forwarders like this one give callers outside the class a way to reach the matching
     * private instance methods.
     */
    public static void onHideItem(MapItemsDetailFragment mapItemsDetailFragment, MapItemFile mapItemFile, View view) {
        mapItemsDetailFragment.onHideClick(mapItemFile, view);
    }

    public static void onToggleItem(MapItemsDetailFragment mapItemsDetailFragment, MapItemFile mapItemFile, View view) {
        mapItemsDetailFragment.toggleVisibility(mapItemFile, view);
    }

    public static void onHomeClick(View view) {
        goHome(view);
    }

    public static void onShowItem(MapItemsDetailFragment mapItemsDetailFragment, MapItemFile mapItemFile, View view) {
        mapItemsDetailFragment.showItem(mapItemFile, view);
    }

    public static void onZoomItem(MapItemsDetailFragment mapItemsDetailFragment, boolean center, MapItemFile mapItemFile, boolean openMap) {
        mapItemsDetailFragment.zoomOrOpen(center, mapItemFile, openMap);
    }
}
