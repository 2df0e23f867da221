/*
 * Shows one track in a tabbed pager whose tabs depend on tab ids, visibility settings and the
 * track's type. The track does not travel in the intent. show2 loads it if needed, and
 * launchActivity stores it in the static currentTrack before starting the activity; each instance
 * then reads that field. onStart registers the screen with the track listener, event bus and mode
 * monitor, and onStop drops it. Event handlers replace the track, and onResume rebuilds the tabs
 * when the track differs from the snapshot taken at the previous resume. Fragments extend
 * BasicFragment so that refreshFragments can ask each of them to redraw.
 */
package com.dradenia.locus.gui.activities.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dradenia.android.library.core.gui.FragmentEx;
import com.dradenia.locus.core.R;
import com.dradenia.locus.data.tracks.style.LineStyleEditDialog;

import java.util.ArrayList;
import java.util.List;

import o.ActionBarHelper;
import o.ActivityBase;
import o.ActivityCallbacks;
import o.AppActions;
import o.AppContext;
import o.BaseActivity;
import o.DeviceChecks;
import o.ErrorLogger;
import o.EventBusEvents;
import o.EventBusRegistry;
import o.ExecutionMode;
import o.KeyboardHelper;
import o.Location2;
import o.LocationChecks;
import o.MapEventBuilder;
import o.MapEvents;
import o.PagerBuilder;
import o.PagerUtils;
import o.ResourceUtils;
import o.RouteEventTask;
import o.ScreenCallbacks;
import o.ScreenInterface;
import o.TabItem;
import o.TabPagerAdapter;
import o.TabVisibility;
import o.Track;
import o.TrackChecks;
import o.TrackDefaults;
import o.TrackEditor;
import o.TrackListener;
import o.TrackLoader;
import o.TrackManager;
import o.TrackPoint;
import o.TrackSaver;
import o.TrackSnapshot;
import o.TrackStyle;
import o.ViewPagerWrapper;
import kotlin.Unit;
import o.blr;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

/**
 * Base Track Screen
 */
public class TrackScreen extends BaseActivity implements ActivityCallbacks.Listener, ScreenCallbacks, ScreenInterface {

	/**
	 * Shared by all instances and set before the activity starts; onCreate finishes the screen
	 * when it is null.
	 */
	private static Track currentTrack;
	/**
	 * Snapshot of currentTrack taken at the end of each onResume and compared at the next one.
	 */
	private static TrackSnapshot lastTrackCheck;

	private TrackScreen.TrackPagerAdapter pagerAdapter;
	private ViewPagerWrapper viewPager;

	protected TabVisibility tabVisibility;

	private boolean trackChanged;
	private Location2 loc;

	/**
	 * Create and show {@link TrackScreen} for selected track.
	 */
	public static void show2(Activity activity, Track track, Location2 loc, long tab) {
		// basic check
		if (activity == null || track == null) {
			Logger4.w("show(" + activity + ", " + track + "), invalid parameters");
			return;
		}

		// create intent
		final Intent intent = new Intent(activity, TrackScreen.class);
		// The location travels as bytes and is read back in onCreate. A tab below zero adds no
		// extra, which leaves the choice to setupTabs.
		if (loc != null) {
			intent.putExtra("locOnChart", loc.toBytes());
		}
		if (tab >= 0) {
			intent.putExtra("preferredTab", tab);
		}

		// verify if track is loaded
		if (!TrackDefaults.isLoaded(track) && track.getId() != -10L) {
			// reload track if needed
			final Activity activity1 = activity;
			// A track that is not loaded, other than id -10, is first loaded asynchronously with a
			// dialog. The screen opens only from onLoaded; a failure only shows an error.
			TrackLoader.INSTANCE.load(track.getId(), ExecutionMode.ASYNC_WITH_DIALOG,
					new TrackLoader.LoadListener() {
						@Override
						public void onLoaded(Track track) {
							TrackScreen.launchActivity(activity1, intent, track);
						}

						@Override
						public void onFailed() {
							ErrorLogger.INSTANCE.show(0, "Unable to load a track");
						}
					});
		} else {
			// simply show activity
			TrackScreen.launchActivity(activity, intent, track);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing was stored through launchActivity, so there is no track to show.
		if (getTrack() == null) {
			finish();
			return;
		}
		loc = null;
		try {
			if (getIntent().hasExtra("locOnChart")) {
				loc = new Location2();
				loc.read(getIntent().getByteArrayExtra("locOnChart"));
			}
		} catch (Exception e) {
			Logger4.e(e, "cannot restore loc1, from savedInstanceState");
		}

		// create action bar
		ActionBarHelper.setContent(this, R.layout.track_screen_core_activity, "");
		tabVisibility = AppContext.getInstance().getTabConfig().createTabVisibility(this);

		trackChanged = false;
		// A recreated activity returns to the tab id saved in onSaveInstanceState; a fresh start
		// passes -1, so setupTabs picks the tab from the intent.
		if (savedInstanceState != null) {
		    // activity was destroyed and created again, for example during configuration change
			setupTabs(getTrack(), true, savedInstanceState.getLong("tabId", -1));
		} else {
			setupTabs(getTrack(), true, -1);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// listen to track changes
		if (isTemporaryTrack()) {
			// Only the temporary track is followed through TrackListener, but onStop unregisters
			// in every case.
			TrackListener.register(this);
		}
		EventBusRegistry.INSTANCE.register(this);

		// monitor display mode changes
		AppContext.getModeMonitor().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// After the first resume, trackChanged always ends up true, so on later resumes the reload
		// depends only on whether currentTrack still matches lastTrackCheck. On the first resume
		// it also depends on events received since onCreate.
		if (lastTrackCheck != null && lastTrackCheck.matches(currentTrack)) {
			trackChanged = false;
		}

		if (trackChanged) {
			// update stored track and reload tabs
			final Track track = getTrack();
			// The track is written back to the manager's collection before the pager is rebuilt
			// with it.
			TrackManager.INSTANCE.getTracks().update(track);
			setupTabs(track, true, -1);
		}
		trackChanged = true;

		lastTrackCheck = new TrackSnapshot(currentTrack);
	}

	@Override
	public void onStop() {
		super.onStop();

		// stop tracking changes
		TrackListener.unregister(this);
		EventBusRegistry.INSTANCE.unregister((ScreenCallbacks) this);

		// stop listening to mode changes
		AppContext.getModeMonitor().unregister(this);

		// store track
		if (isFinishing() && isSavedTrack() && getFragmentMain2() != null) {
			// Saving happens only for a finishing screen with a valid stored track and an existing
			// main fragment, and only when the collection does not already hold the track's id.
			if (!TrackManager.INSTANCE.getTracks().contains(getTrack().getId())) {
				TrackSaver.INSTANCE.save(getTrack());
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tab id is stored rather than the position; onCreate passes it to setupTabs, which
		// checks it against the rebuilt tab list.
		outState.putLong("tabId", pagerAdapter.getTabId(viewPager.getCurrentPosition()));
	}

	@Override
	public void onDestroy() {
		// release the pager before the view is destroyed
		if (hasContentView()) {
			// The pager is released before super.onDestroy, while the content view still exists.
			// The adapter is destroyed only when the activity is finishing, not when it is
			// recreated.
			PagerBuilder.INSTANCE.release(viewPager);
		}

		super.onDestroy();

		// destroy pager adapter correctly
		if (isFinishing()) {
			PagerUtils.INSTANCE.destroy(viewPager, true);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Back is consumed on both down and up, so the default handling never runs, and finish is
		// called once, on release.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				finish();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public Track getTrack() {
		return currentTrack;
	}

	public boolean isSavedTrack() {
		return checkTrack(true);
	}

	boolean checkTrack(boolean isStored) {
		return TrackChecks.isValid(currentTrack, isStored);
	}

	boolean isRecording() {
		return TrackManager.INSTANCE.getRecordState(getTrack()) == 3;
	}

	boolean isSpecialType() {
		return currentTrack.getType() == 56;
	}

	boolean isTemporaryTrack() {
		return getTrack().getId() == 999899899L;
	}

	boolean isTrackLoaded() {
		return checkTrack(false);
	}

	/**
	 * The id is returned only when the record state is 1 and the manager finds it. Otherwise id 0
	 * is looked up, giving 0 only if a track with id 0 exists and -1 if not.
	 */
	long getRecordedTrackId() {
		long id;
		if (TrackManager.INSTANCE.getRecordState(getTrack()) == 1) {
			id = TrackManager.INSTANCE.getTracks().getRecordedId(getTrack().getId());
		} else {
			id = 0;
		}
		return (TrackManager.INSTANCE.getTracks().get(id, false) == null) ? -1 : id;
	}

	boolean isTrackReady() {
		return checkTrack(false);
	}

	/**
	 * Order of precedence: the default style for the temporary track, then the track's own style,
	 * then the style TrackDefaults derives for it.
	 */
	protected TrackStyle getTrackSettings() {
		TrackStyle settings;
		if (isTemporaryTrack()) {
			settings = TrackDefaults.getDefaultStyle();
		} else if (getTrack().getStyle() != null) {
			settings = getTrack().getStyle();
		} else {
			settings = TrackDefaults.getStyle(getTrack());
		}
		return settings;
	}

	/**
	 * Returns null when the pager is not built yet or the adapter holds no fragment for tab 1.
	 */
	protected TrackFragmentMain getFragmentMain2() {
		if (pagerAdapter == null) {
			return null;
		}

		Fragment fragment = pagerAdapter.getFragment(1L);
		if (fragment != null) {
			return (TrackFragmentMain) fragment;
		}

		Logger4.w("getFragmentMain(), TrackFragmentMain does not exists!");
		return null;
	}

	private TrackFragmentChart getFragmentChart() {
		if (pagerAdapter == null) {
			return null;
		}
		Fragment f = pagerAdapter.getFragment(3L);
		if (f != null) {
			return (TrackFragmentChart) f;
		}
		return null;
	}

	public void setupTabs(Track track, boolean clearedCache, long preferredTabId) {
		// currentTrack is replaced only when a different instance is passed; null keeps the
		// current track.
		if ((track != null) && (getTrack() != track)) {
			currentTrack = track;
		}
		// true builds a new adapter and pager; false keeps both and only refreshes the fragments.
		if (clearedCache) {
			// create pager adapter
			pagerAdapter = new TrackScreen.TrackPagerAdapter();
			// get tab
			final long tabToSet;
			// When a pager already exists, its current position is mapped to a tab id through the
			// new adapter, so the same tab stays selected.
			if (viewPager != null) { // reset exist tabs
				tabToSet = pagerAdapter.getTabId(viewPager.getCurrentPosition());
			} else {
				// use passed tab or the one requested by the intent
				long ti = preferredTabId;
				// The tab comes from the explicit id if given, else tab 3 when a location or the
				// chart extra was supplied, else the intent's preferredTab. Example: preferredTab
				// 5 for a track of type 56, which gets no tab 5, fails the index check and falls
				// back to 0.
				if (ti == -1) {
					if ((loc == null) && (!getIntent().getBooleanExtra("chart", false))) {
						if (getIntent().hasExtra("preferredTab")) {
							ti = getIntent().getLongExtra("preferredTab", -1);
						} else {
							ti = -1;
						}
					} else {
						ti = 3L;
					}
				}

				if (ti >= 0 && pagerAdapter.getTabIndex(ti) >= 0) {
					tabToSet = ti;
				} else {
					tabToSet = 0;
				}
			}
			final long finalTab = tabToSet;

			viewPager = PagerBuilder.INSTANCE.create(this, pagerAdapter,
					new PagerBuilder.PagerListener() {
				@Override
				public void onCreated(ViewPager p) {
					// The page is chosen from the tab id captured in finalTab, and then every
					// fragment is refreshed.
					viewPager.setCurrentItem(pagerAdapter.getTabIndex(finalTab));
					refreshFragments();
				}

				@Override
				public void onPageSelected(int tabId) {
					// Paging is turned off while tab 3 is selected and back on for any other tab.
					viewPager.setPagingEnabled(pagerAdapter.getTabId(tabId) != 3L);
				}
			});
    	} else {
    		// refresh track fragments
			refreshFragments();
		}

		// set action bar color
		ActionBarHelper.setColor(this, getTrack().getColor());
    	super.supportInvalidateOptionsMenu();
    }

    private void refreshFragments() {
		// refresh fragments
		final int fragCount = pagerAdapter.getCount();
		// Positions without a fragment, or with one that is not a BasicFragment, fail the
		// instanceof check and are skipped.
		for (int i = 0; i < fragCount; i++) {
			Fragment frag = pagerAdapter.getFragmentAt(i);
			if (frag instanceof TrackScreen.BasicFragment) {
				((TrackScreen.BasicFragment) frag).refresh();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public void onTabsLoaded(int index, List<TabItem> routeTab) {

	}

	@Override
	public boolean shouldShowRoute() {
		return false;
	}

	@Override
	public void onRefreshRequested(boolean removedWptId) {
		// Refreshes in place without rebuilding the pager.
		setupTabs(getTrack(), false, -1);
	}

	@Override
	public void showLocation(Location2 loc) {
		TrackFragmentChart frag = getFragmentChart();
		// Invalid locations are dropped, and so are calls made while no chart fragment exists.
		if ((LocationChecks.isValid(loc)) && (frag != null)) {
			frag.showLocation(loc);
		}
	}

	@Override
	public void onDataLoaded() {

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
	public void onPointSelected(TrackPoint loc) {

	}

	@Override
	public void onRouteEvent(TrackPoint loc, String type, float azimuth, double distanceToEndM) {
		KeyboardHelper.INSTANCE.post(new RouteEventTask(this, loc));
	}

	private Unit updateChart(TrackPoint loc) {
		TrackFragmentChart frag = getFragmentChart();
		if (frag != null) frag.onTrackChanged(loc);
		// Returns Unit so that updateChartStatic can hand the result to Kotlin callers.
		return Unit.INSTANCE;
	}

	protected boolean canExport() {
		return isTrackStored() && getTrack().isExportable();
	}

	boolean isTrackStored() {
		return isSavedTrack();
	}

	boolean isTrackEditable() {
		// A live track is never editable, and a shared track is not editable on a restricted
		// device; any other track is editable only if it is not locked.
		if (TrackChecks.isLive(currentTrack)) {
			return false;
		}
		if (TrackChecks.isShared(currentTrack) && DeviceChecks.isRestricted()) {
			return false;
		}
		return !TrackChecks.isLocked(currentTrack);
	}

	boolean canShowPlan() {
		if (currentTrack.isReadOnly()) {
			return false;
		}
	    if (!isTrackEditable()) {
	    	return false;
	    }
	    // Beyond being writable and editable, the track must be stored or be recording.
	    return isSavedTrack() || isRecording();
	}

	@blr(ı = ThreadMode.MAIN)
	public void onEvent(EventBusEvents.ActivityResultEvent event) {
		// editing color...
		if (event.getRequestCode() == 12445) {
			// A cancelled color pick changes nothing. On success the new color goes to the track,
			// the action bar and every fragment.
			if (event.getResultCode() != Activity.RESULT_OK) {
				return;
			}

			TrackEditor.INSTANCE.applyColor(getTrack(), event.getData());

			// update color of track
			ActionBarHelper.setColor(this, getTrack().getColor());
			refreshFragments();
		} else if (event.getRequestCode() == 20303) {
			// The result carries both the style and whether the folder should change too, and both
			// are handed to the main fragment.
			if (event.getResultCode() == Activity.RESULT_OK) {
				// get values
				boolean folderModify = LineStyleEditDialog.getFolderModify(event.getData());
				TrackStyle settings = LineStyleEditDialog.getStyle(event.getData());

				// show dialog for update settings
				getFragmentMain2().updateStyle(folderModify, settings);
			}
		}
	}

	@blr(ı = ThreadMode.MAIN)
	public void onEvent(MapEventBuilder.TrackUpdated tuv) {
		if (getTrack().getId() == tuv.getTrackId()) {
			// The track is rebuilt from the event data and flagged as changed; onResume then uses
			// the snapshot to decide whether to rebuild the tabs.
			currentTrack = TrackLoader.INSTANCE.restore(tuv.getData());
			trackChanged = true;
		}
	}

	@blr(ı = ThreadMode.MAIN)
	public void onEvent(MapEventBuilder.TrackRemoved dtuv) {
		if (getTrack().getId() == dtuv.getTrackId()) {
			finish();
		}
	}

	@blr(ı = ThreadMode.MAIN)
	public void onEvent(MapEvents.RefreshEvent event) {
		AppActions.INSTANCE.refresh(this);
	}

	// static access to private method
	public static Unit updateChartStatic(TrackScreen tsv, TrackPoint loc) {
		return tsv.updateChart(loc);
	}

	// STATIC METHODS
	private static void launchActivity(Context context, Intent intent, Track track) {
		if (!(context instanceof ActivityBase)) {
			// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
			// not an activity; here it is added whenever the context is not an ActivityBase.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// The track is stored before startActivity so that it is in place when the new instance
		// reads it in onCreate.
		currentTrack = track;
		context.startActivity(intent);
	}

	/**
	 * Base for the pager fragments. It inflates getLayoutId into view, calls onCreateContent once
	 * the activity exists, and provides refresh for TrackScreen.refreshFragments; view stays null
	 * until onCreateView runs.
	 */
	public abstract static class BasicFragment extends FragmentEx {
		protected View view;
		protected TrackScreen screen;

		@Override
		public void onAttach24(Context c) {
			super.onAttach24(c);
			// The host must be a TrackScreen, or this cast throws ClassCastException.
			this.screen = (TrackScreen) c;
		}

		@Override
		public void onCreate14(Bundle savedInstanceState) {
			super.onCreate14(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public void onActivityCreated5(Bundle savedInstanceState) {
			super.onActivityCreated5(savedInstanceState);
			onCreateContent(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// create view
			view = inflater.inflate(getLayoutId(), container, false);
			if (view == null) {
				throw new NullPointerException("Missing layout views");
			}
			return view;
		}

		/**
		 * @return  Id of layout to be inflated.
		 */
		abstract int getLayoutId();

		/**
		 * Called when the content of the inflated layout should be initialized.
		 * @param savedInstanceState    state snapshot
		 */
		abstract void onCreateContent(Bundle savedInstanceState);

		/**
		 * Called whenever content of this fragment should be updated (track stats recalculated,
		 * appearance changed etc.).
		 */
		abstract void refresh();
	}

	/**
	 * Inner class which represent pager adapter.
	 */
	class TrackPagerAdapter extends TabPagerAdapter {

		public TrackPagerAdapter() {
			super(getSupportFragmentManager());
		}

		/**
		 * Tabs come in the order 1, 2, 3, 5, 4, each only if tabVisibility allows it; a track of
		 * type 56 can get only tabs 2 and 3.
		 */
		@Override
		public List<Long> getTabIds() {
			final List<Long> ids = new ArrayList<>();
			if (!isSpecialType()) {
				addTabIfVisible(1L, ids);
			}
			addTabIfVisible(2L, ids);
			addTabIfVisible(3L, ids);
			if (!isSpecialType()) addTabIfVisible(5L, ids);
			if (!isSpecialType()) addTabIfVisible(4L, ids);
			return ids;
		}

		private void addTabIfVisible(long tabId, List<Long> ids) {
			if (tabVisibility.isVisible(tabId)) {
				ids.add(tabId);
			}
		}

		@Override
		public CharSequence getPageTitle(long tabId) {
			if (tabId == 1L) {
				return ResourceUtils.getString(R.string.info);
			} else if (tabId == 2L) {
				return ResourceUtils.getString(R.string.statistics);
			} else if (tabId == 6L) {
				return "Dashboard test";
			} else if (tabId == 3L) {
				return ResourceUtils.getString(R.string.chart);
			} else if (tabId == 5L) {
				return ResourceUtils.getString(R.string.waypoints);
			} else if (tabId == 4L) {
				return ResourceUtils.getString(R.string.intervals);
			}

			return null;
		}

		@Override
		public Fragment createFragment(long tabId) {
			if (tabId == 1L) {
				return new TrackFragmentMain();
			} else if (tabId == 2L) {
				return new TrackFragmentStatsBasic();
			} else if (tabId == 6L) {
				return new TrackFragmentDashboard();
			} else if (tabId == 3L) {
				// The chart fragment receives the screen's location under its own argument key,
				// loc_on_chart, not the intent's locOnChart.
				TrackFragmentChart frag = new TrackFragmentChart();
				if (loc != null) {
					Bundle bundle = new Bundle();
					bundle.putByteArray("loc_on_chart", loc.toBytes());
					frag.setArguments(bundle);
				}
				return frag;
			} else if (tabId == 5L) {
				return new TrackFragmentWaypoints();
			} else if (tabId == 4L) {
				return new TrackFragmentIntervals();
			}

			// fallback
			return null;
		}
	}
}
