package o;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;
import app.Messages;
import com.dradenia.locus.gis.core.MainActivityGis;
import com.dradenia.locus.gui.activities.track.TrackFragmentMain;

/**
 * Activity used for view of tracks.
 */
public class TrackActivity extends BaseActivity implements
        LocationCallbacks.Listener, BackgroundTask, SatelliteListener {

    /** State of the last resume. */
    private static ResumeState resumeState;

    /** Current track used by this activity. */
    private static TrackRecord currentTrack;

    /** Location on chart. */
    private Location2 chartLocation;

    /**
     * Indicates whether we should reload data on resume.
     */
    private boolean reloadPending;

    /** Pager adapter. */
    private TrackPagerAdapter pagerAdapter;

    /** View pager. */
    private TransformViewPager viewPager;

    /**
     * Visibility of tabs.
     */
    public TabVisibility tabVisibility;

    /**
     * Start {@link TrackActivity}.
     * @param context actual context
     * @param track track to show
     * @param loc1OnTrack position on track
     * @param tabId preferred tab ID
     */
    public static void show(final Activity context, final TrackRecord track,
            final Location2 loc1OnTrack, final long tabId) {
        // Nothing is started when either argument is null; the call is only logged.
        if (context == null || track == null)   {
            Logger4.d("show(" + context + ", " + track
                    + "), invalid parameters");
        } else {
            final android.content.Intent intent = new android.content.Intent(
                    context, TrackActivity.class);

            // set last location
            if (loc1OnTrack != null) {
                intent.putExtra("locOnChart", loc1OnTrack.getAsBytes());
            }

            // set preferred tab
            if (tabId >= 0) {
                intent.putExtra("preferredTab", tabId);
            }

            // start track
            if (TrackPointsKt.isLoaded(track) || track.getId() == -10L) {
                startTrack(context, intent, track);
            } else {
                TrackLoader.INSTANCE.load(
                        track.getId(),
                        ExecutionMode.ASYNC_WITH_DIALOG,
                        new TrackLoader.Callback() {
                            @Override
                            public void onLoaded(TrackRecord track) {
                                startTrack(context, intent, track);
                            }

                            @Override
                            public void onError() {
                                Messages.INSTANCE.show(0,
                                        "Unable to load a track");
                            }
                        });
            }
        }
    }

    /**
     * The track reaches the activity through the static currentTrack field, not through the
     * intent. Every start path must come through here so that the field is set before
     * startActivity.
     */
    private static void startTrack(android.content.Context context, android.content.Intent intent, TrackRecord track) {
        // Any context other than MainActivity gets FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof MainActivityGis)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        currentTrack = track;
        context.startActivity(intent);
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check for current track
        final TrackRecord trackCurrent = getTrack();
        // Without a track set by show(), the activity closes before any layout or pager exists.
        if (trackCurrent == null)   {
            finish();
            return;
        }

        // try to load location on chart from intent
        chartLocation = null;
        // A malformed "locOnChart" extra is only logged and does not stop creation.
        try {
            if (getIntent().hasExtra("locOnChart")) {
                chartLocation = new Location2();
                chartLocation.loadBytes(getIntent().getByteArrayExtra("locOnChart"));
            }
        } catch (Exception e) {
            Logger4.e(e, "cannot restore loc1, from savedInstanceState");
        }

        ActivityUtils.setContentView(this, com.dradenia.locus.core.R.layout.track_screen_core_activity, "");
        tabVisibility = Core.getAppContext().getTabVisibilityFactory().create(this);

        // initialize
        reloadPending = false;

        // load basic track info
        if (savedInstanceState != null) {
            // "tabId" is written in onSaveInstanceState; -1 means no preferred tab.
            update(getTrack(), true, savedInstanceState.getLong("tabId", -1));
        } else {
            update(getTrack(), true, -1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // register receiver...
        if (isSpecialTrack()) {
            // Background tasks are started only for the special track ID, but onStop stops them
            // unconditionally.
            BackgroundTasks.start(this);
        }
        GpsSourceManager.LISTENER.register(this);

        Core.getEventBus().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // check if we already loaded this track
        if (resumeState != null && resumeState.matches(currentTrack)) {
            reloadPending = false;
        }

        if (reloadPending) {
            // notify recorder to receive fresh instance
            TrackDatabases.DATABASE.getRecorder().notifyChanged(getTrack());
            // update track
            update(getTrack(), true, -1);
        }

        // From now on every later resume reloads, unless the resume state matches or the flag is
        // cleared again.
        reloadPending = true;
        resumeState = new ResumeState(currentTrack);
    }

    @Override
    public void onStop() {
        super.onStop();

        // unregister stuff
        BackgroundTasks.stop(this);
        GpsSourceManager.LISTENER.unregister(this);

        Core.getEventBus().unregister(this);

        // save cache if main fragment exists and track is not recorded right now
        if (isFinishing() && isTrackValid() && getFragmentMain() != null) {
            if(!TrackDatabases.DATABASE.getRecorder().isActive(getTrack().getId()))
                OverviewRenderer.CACHE.save(getTrack());
        }
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a tab ID rather than a position, so the same tab can be restored even if the page
        // list changes.
        outState.putLong("tabId", pagerAdapter.getItemIdAt(
                viewPager.getCurrentItem()));
    }

    @Override
    public void onDestroy() {
        // The pager is detached before super.onDestroy, and only when the activity has passed
        // through onStop.
        if (isActivityInOnStop()) {
            ViewPagerBinder.INSTANCE.refreshAdapter(viewPager);
        }

        super.onDestroy();

        if (isFinishing()) {
            ViewPagerCache.INSTANCE.release(viewPager, true);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of Back are consumed. The activity finishes only on the
        // up event, so the default back handling never runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                finish();
                return true;
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /*
     * ###################################
     * ########## INTERNAL SUPPORT #######
     * ###################################
     */

    /**
     * Get associated track for this activity.
     * @return currently associated track for this activity
     */
    public TrackRecord getTrack() {
        return currentTrack;
    }

    /**
     * Track of this activity, as the waypoints page names it.
     * @return currently associated track
     */
    public TrackRecord getCatalog() {
        return currentTrack;
    }

    /**
     * Track of this activity, as the intervals page names it.
     * @return currently associated track
     */
    public TrackRecord getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Track of this activity as the statistics pages read it.
     * @return currently associated track as a {@link Track2}
     */
    public Track2 getSummaryTrack() {
        return Track2.of(currentTrack);
    }

    /**
     * Check availability of current track. If track is not valid,
     * user is notified.
     * @return track is valid and can be used
     */
    public boolean isTrackValid() {
        return checkTrack(true);
    }

    /**
     * General track check and results notification.
     * @param notify notify user if check fails
     * @return track is valid and can be used
     */
    public boolean checkTrack(boolean notify) {
        return TrackRules.check(currentTrack, notify);
    }

    boolean isStateThree() {
        return TrackDatabases.DATABASE.getState(getTrack()) == 3;
    }

    boolean isSpecialType() {
        return CoursePointUtils.getType(currentTrack) == 56;
    }

    public boolean isSpecialTrack() {
        return getTrack().getId() == 999899899L;
    }

    public boolean isTrackLoose() {
        return checkTrack(false);
    }

    public long getStoredTabId() {
        // Only state 1 reads a stored tab from the recorder; otherwise 0 is used. The result is -1
        // when the recorder finds no track for that ID.
        final long tabId = TrackDatabases.DATABASE.getState(getTrack()) == 1 ?
                TrackDatabases.DATABASE.getRecorder().loadTab(
                        getTrack().getId()) :
                0;

        final TrackRecord realTrack = TrackDatabases.DATABASE.getRecorder()
                .find(tabId, false);
        return realTrack == null ? -1 : tabId;
    }

    /**
     * Check availability of current track. If track is not valid,
     * no notification is showed.
     * @return track is valid and can be used
     */
    public boolean isTrackValidLoose() {
        return checkTrack(false);
    }

    /*
     * ###################################
     * ########## FRAGMENTS ##############
     * ###################################
     */

    public GeoDataStyle getStyle() {
        if (isSpecialTrack()) {
            return StyleDefaults.INSTANCE.getDefaultStyle();
        } else {
            if (getTrack().getStyle() != null) {
                return getTrack().getStyle();
            } else {
                return StyleFactory.create(getTrack());
            }
        }
    }

    /**
     * Page ID 1 holds the TrackFragmentMain. The result is null before the adapter exists, or when that
     * page is hidden by the special type or by tab visibility.
     */
    protected TrackFragmentMain getFragmentMain() {
        if (pagerAdapter == null) {
            return null;
        }

        Fragment f = pagerAdapter.findFragment(1L);
        if (f != null) {
            return (TrackFragmentMain) f;
        } else {
            Logger4.d("getFragmentMain(), TrackFragmentMain does not exists!");
            return null;
        }
    }

    private TrackChartFragment getFragmentChart() {
        if (pagerAdapter == null) {
            return null;
        }

        Fragment f = pagerAdapter.findFragment(3L);
        if (f != null) {
            return (TrackChartFragment) f;
        }
        return null;
    }

    /*
     * ###################################
     * ########## INTERNAL METHODS #######
     * ###################################
     */

    /**
     * General update of activity content.
     *
     * @param tab preferred tab
     */
    public void update(final TrackRecord t, boolean newView, long tab) {
        // set new track if it differs
        if (t != null && getTrack() != t) {
            // The reference is replaced only when t is a different non-null object.
            currentTrack = t;
        }

        // create view for data presentation
        if (newView) {
            // A new adapter is built on every new view, so the page list is re-evaluated against
            // the current track type and tab visibility.
            final TrackPagerAdapter previousAdapter = pagerAdapter;
            pagerAdapter = new TrackPagerAdapter();

            long tabId = 0;
            if (viewPager != null) {
                // when viewPager already exists, keep its current tab
                tabId = previousAdapter.getItemIdAt(viewPager.getCurrentItem());
            } else {
                // Tab priority: the explicit argument, then the chart when a chart location or the
                // "chart" extra is present, then the "preferredTab" extra.
                if (tab == -1) {
                    if (chartLocation != null || getIntent().getBooleanExtra("chart", false)) {
                        tab = 3L;
                    } else if (getIntent().hasExtra("preferredTab")) {
                        tab = getIntent().getLongExtra("preferredTab", -1);
                    } else {
                        tab = -1;
                    }
                }

                // use preferred tab only if it is available
                if (tab >= 0 && pagerAdapter.getPosition(tab) >= 0) {
                    tabId = tab;
                }
            }
            final long selectedTabId = tabId;

            viewPager = ViewPagerBinder.INSTANCE.bind(this, pagerAdapter, new ViewPagerBinder.PagerCallback() {
                @Override
                public void onViewPagerReady(ViewPager pager) {
                    // Selection is applied only once the pager is ready; fragments are refreshed
                    // after it.
                    viewPager.setCurrentItem(pagerAdapter.getPosition(selectedTabId));
                    refreshFragments();
                }

                @Override
                public void onPageSelected(int position) {
                    // paging is disabled on chart tab
                    viewPager.setPagingEnabled(pagerAdapter.getItemIdAt(position) != 3L);
                }
            });

        } else {
            refreshFragments();
        }

        // update title and menu
        ActivityUtils.setTitle(this, getTrack().getName());
        super.supportInvalidateOptionsMenu();
    }

    /**
     * Only pages that extend BaseTrackFragment are refreshed; missing pages are skipped by the
     * instanceof check.
     */
    private void refreshFragments() {
        /// refresh all available sub-fragments
        final int pageSize = pagerAdapter.getCount();
        for (int index = 0; index < pageSize; index++) {
            Fragment f = pagerAdapter.getFragmentAt(index);
            if (f instanceof BaseTrackFragment) {
                ((BaseTrackFragment) f).refresh();
            }
        }
    }

    /*
     * ###################################
     * ########## MENU ###################
     * ###################################
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void refresh(boolean bSilent) {
        update(getTrack(), false, -1);
    }

    public boolean isTrackUsable() {
        return canUseTrack() && getTrack().hasContent();
    }

    public boolean canUseTrack() {
        return isTrackValid();
    }

    public boolean isTrackEditable() {
        // A track cannot be edited when it is empty, when it is recorded while the feature flag is
        // on, or when it is planned.
        if (TrackRules.isEmpty(currentTrack)) {
            // nothing to edit if there is no data
            return false;
        } else if (TrackRules.isRecorded(currentTrack)
                && Features.isEnabled()) {
            return false;
        } else {
            return !TrackRules.isPlanned(currentTrack);
        }
    }

    /**
     * Check if we can finish current checked track.
     * @return {@code true} if track can be finished.
     */
    public boolean canFinishTrack() {
        // An empty or non-editable track can never be finished. Otherwise it needs a valid track
        // (which may notify the user) or state 3.
        if (currentTrack.isEmpty()) {
            return false;
        } else if (!isTrackEditable()) {
            return false;
        }

        boolean isValidTrack = isTrackValid();
        if (isValidTrack) {
            return true;
        } else {
            return isStateThree();
        }
    }

    /*
     * ###################################
     * ########## CALLBACKS ##############
     * ###################################
     */

    /**
     * Current location listener.
     */
    @Override
    public void onLocationChanged(Location2 loc) {
        TrackChartFragment f = getFragmentChart();
        if (LocationUtils.isValid(loc)) {
            if (f != null) {
                f.updateLocation(loc);
            }
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    public Mode getMode() {
        return Mode.FOREGROUND;
    }

    @Override
    public void onTaskFailed(TaskError lastError, String now, float sinceLast, double remaining) {
        MainThread.POSTER.post(() -> {
            getFragmentChart();
            return kotlin.Unit.INSTANCE;
        });
    }

    @Override
    public void onSatellitesUpdated(int i, List<GnssSatellite> list) {
    }

    @Override
    public boolean isActive() {
        return false;
    }

    /*
     * ###################################
     * ########## EVENTS #################
     * ###################################
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrackEvents.Event event) {
        switch (event.getCode()) {
            case 12445:
                // Only value -1 is handled; any other value ignores the event.
                if (event.getValue() != -1) {
                    return;
                }

                // update track in editor
                TrackEditor.INSTANCE.update(this.getTrack(), event.getTrackId());

                // update title because it could change
                ActivityUtils.setTitle(this, this.getTrack().getName());

                refreshFragments();
                break;
            case 20303:
                // The style is resolved by the event's track ID and applied only if the info tab
                // exists.
                if (event.getValue() == -1) {
                    boolean isDefault = StyleResolver.isDefault(event.getTrackId());
                    GeoDataStyle style = StyleResolver.resolve(event.getTrackId());
                    TrackFragmentMain fragmentMain = this.getFragmentMain();
                    if (fragmentMain != null) {
                        fragmentMain.applyStyle(isDefault, style);
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionEvents.TrackUpdated event) {
        if (this.getTrack().getId() == event.getTrackId()) {
            // The UI is not refreshed here; reloadPending makes the next onResume rebuild the
            // view.
            currentTrack = TrackLoader.INSTANCE.fromLoaded(event.getTrack());
            this.reloadPending = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionEvents.TrackDeleted event) {
        // A deleted track closes the activity, since nothing remains to show.
        if (this.getTrack().getId() == event.getTrackId()) {
            this.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GuidanceEvents.Finished event) {
        AppLauncher.Navigator.open(this);
    }

    /*
     * ###################################
     * ########## ADAPTER ################
     * ###################################
     */

    /**
     * Track pager adapter.
     */
    class TrackPagerAdapter extends FragmentPagerStateAdapter {

        public TrackPagerAdapter() {
            super(getSupportFragmentManager());
        }

        /**
         * Tab IDs are stable keys, independent of position. Waypoints (5) come before intervals
         * (4). Type 56 shows only statistics and chart, and every page is further filtered by
         * tabVisibility.
         */
        @Override
        public List<Long> getPages() {
            // tab IDs: 1 info, 2 statistics, 3 chart, 4 intervals, 5 waypoints
            List<Long> pages = new ArrayList<>();

            if (!isSpecialType()) {
                addPage(1L, pages);
            }
            addPage(2L, pages);
            addPage(3L, pages);
            if (!isSpecialType()) {
                addPage(5L, pages);
            }
            if (!isSpecialType()) {
                addPage(4L, pages);
            }

            return pages;
        }

        private void addPage(long pageId, List<Long> list) {
            if (tabVisibility.isVisible(pageId)) {
                list.add(pageId);
            }
        }

        @Override
        public CharSequence getPageTitle(long idx) {
            if (idx == 1L) {
                return ResourceUtils.get(com.dradenia.locus.core.R.string.info);
            } else if (idx == 2L) {
                return ResourceUtils.get(com.dradenia.locus.core.R.string.statistics);
            } else if (idx == 3L) {
                return ResourceUtils.get(com.dradenia.locus.core.R.string.chart);
            } else if (idx == 5L) {
                return ResourceUtils.get(com.dradenia.locus.core.R.string.waypoints);
            } else if (idx == 4L) {
                return ResourceUtils.get(com.dradenia.locus.core.R.string.intervals);
            }
            return null;
        }

        @Override
        public Fragment getItem(long idx) {
            if (idx == 1L) {
                return new TrackFragmentMain();
            } else if (idx == 2L) {
                return new o.TrackStatsFragment();
            } else if (idx == 3L) {
                TrackChartFragment fch = new TrackChartFragment();
                // set location on chart
                if (chartLocation != null) {
                    android.os.Bundle b = new android.os.Bundle();
                    // The chart location reaches the fragment as "loc_on_chart" bytes, and only
                    // when one was given.
                    b.putByteArray("loc_on_chart", chartLocation.getAsBytes());
                    fch.setArguments(b);
                }
                return fch;
            } else if (idx == 5L) {
                return new WaypointsFragment();
            } else if (idx == 4L) {
                return new IntervalsFragment();
            }
            return null;
        }
    }

    public abstract static class BaseTrackFragment extends o.BaseFragment {

        protected TrackActivity trackActivity;
        protected View rootView;

        @Override
        public void onAttach(android.content.Context context) {
            super.onAttach(context);
            // The cast means these fragments can only be attached to a TrackActivity.
            trackActivity = (TrackActivity) context;
        }

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public void onActivityCreated(android.os.Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // setup runs after onCreateView, so rootView is already set.
            setup(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 android.os.Bundle savedInstanceState) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            if (rootView == null) {
                throw new NullPointerException("Missing layout views");
            }
            return rootView;
        }

        abstract int getLayoutId();

        abstract void refresh();

        abstract void setup(android.os.Bundle savedInstanceState);
    }

    /**
     * Base of the info page, written against the hooks onCreateContent (views created) and
     * refresh (track changed); {@link #act} is the screen.
     */
    public abstract static class BasicFragment extends BaseTrackFragment {

        protected TrackActivity act;

        @Override
        public void onAttach(android.content.Context context) {
            super.onAttach(context);
            act = trackActivity;
        }

        @Override
        void setup(android.os.Bundle savedInstanceState) {
            onCreateContent(savedInstanceState);
        }

        @Override
        public abstract int getLayoutId();

        @Override
        public abstract void refresh();

        protected abstract void onCreateContent(android.os.Bundle savedInstanceState);
    }

    /**
     * Base of the pages written against the hooks onInitialize (views created), onDataChanged and
     * onRefresh (track changed); {@link #track} is the screen.
     */
    public abstract static class BaseFragment extends BaseTrackFragment {

        protected TrackActivity track;

        @Override
        public void onAttach(android.content.Context context) {
            super.onAttach(context);
            track = trackActivity;
        }

        @Override
        void setup(android.os.Bundle savedInstanceState) {
            onInitialize(savedInstanceState);
        }

        @Override
        void refresh() {
            onDataChanged();
            onRefresh();
        }

        void onInitialize(android.os.Bundle savedInstanceState) {
        }

        void onDataChanged() {
        }

        public void onRefresh() {
        }
    }

    /**
     * Base of the pages written against the hooks onViewCreated(Bundle) and refresh; {@link #activity}
     * is the screen and {@link #getArgs()} the page's arguments.
     */
    public abstract static class Screen extends BaseTrackFragment {

        protected TrackActivity activity;

        @Override
        public void onAttach(android.content.Context context) {
            super.onAttach(context);
            activity = trackActivity;
        }

        @Override
        void setup(android.os.Bundle savedInstanceState) {
            onViewCreated(savedInstanceState);
        }

        abstract void onViewCreated(android.os.Bundle savedInstanceState);

        android.os.Bundle getArgs() {
            return getArguments();
        }
    }

    /**
     * Base of the pages written against the hooks onCreateOptionsMenuInternal (layout),
     * onSaveInternal (views created) and onResumeInternal (track changed); {@link #contentView}
     * is the page's view.
     */
    public abstract static class TrackStatsFragment extends BaseTrackFragment {

        protected View contentView;

        @Override
        int getLayoutId() {
            return onCreateOptionsMenuInternal();
        }

        @Override
        void setup(android.os.Bundle savedInstanceState) {
            contentView = rootView;
            onSaveInternal(savedInstanceState);
        }

        @Override
        void refresh() {
            onResumeInternal();
        }

        protected abstract int onCreateOptionsMenuInternal();

        protected abstract void onResumeInternal();

        protected abstract void onSaveInternal(android.os.Bundle savedInstanceState);
    }

}
