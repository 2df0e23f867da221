/*
 * Shows a dialog with combined statistics for a set of tracks. show() packs the track identifiers
 * into the fragment arguments, and onAttach unpacks them. createDialog2 builds a grid of stat
 * views keyed by statistic identifiers and registers each one in statViews. On every resume the
 * tracks are loaded, their stats are merged into one TrackStats and pushed into the registered
 * views, and then the loading indicator is hidden.
 */
package com.dradenia.locus.gui.fragments;

import common.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;

import o.BaseActivity;
import o.FeatureFlags;
import o.LoadingSwitcher;
import o.ActivityBase;
import o.ActivityProvider;
import o.ResourceUtils;
import o.StatViewFactory;
import o.StatView;
import o.StatsGridAdapter;
import o.StatsUpdater;
import o.Track;
import o.TrackIdList;
import o.TrackManager;
import o.TrackStats;
import o.TaskCallback;
import o.TaskRunner;
import o.ViewSparseArray;

/**
 * Show track statistics
 */
public class TrackStatsDialog extends DialogFragmentEx {

	/**
	 * Reference to host activity
	 */
	private BaseActivity host;

	/**
	 * Stat views created by the adapter, keyed by the int statistic identifier; StatsUpdater fills
	 * them from this map.
	 */
	private ViewSparseArray<StatView<?>> statViews;
	private LoadingSwitcher loadingSwitcher;

	// data
	private TrackIdList trackIds;
	/**
	 * Only tracks found in the database; ids with no stored track are dropped, so this may be
	 * shorter than trackIds.
	 */
	private List<Track> tracks;

	/**
	 * Show this dialog
	 * @param host host in which is dialog shown
	 */
	public static void show(BaseActivity host, TrackIdList trackIds) {
		// create dialog instance
		TrackStatsDialog dialog = new TrackStatsDialog();

		// store data
		Bundle b = new Bundle();
		// Only the raw ids go into the arguments, so they survive fragment re-creation and are
		// read back in onAttach.
		b.putLongArray("tracks", trackIds.getIds());
		dialog.setArguments(b);

		// show dialog
		host.showDialog(dialog, "DIALOG_TAG_TRACK_STATS");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// store host
		this.host = (BaseActivity) context;

		// store data
		Bundle args = getArguments();
		// Rebuilt from the arguments rather than passed in directly, so the list is restored when
		// the system re-creates the fragment.
		this.trackIds = new TrackIdList(args.getLongArray("tracks"));
	}

	@Override
	public Dialog createDialog2(Bundle savedInstanceState) {

		// inflate combined layout
		View v = View.inflate(host, R.layout.view_loading_switcher_linear_layout_in_sv, null);

		// create loading switcher
		loadingSwitcher = new LoadingSwitcher(v, R.id.linear_layout_container);
		LinearLayout llMainContainer = v.findViewById(R.id.linear_layout_container);

		// create array for grid items
		statViews = new ViewSparseArray<>();

		// resolve item size through a reflective lookup
		float itemSize;
		try {
			// The boxed result of the reflective call is unboxed here and later truncated to int
			// for the adapter item size; any failure is rethrown unchecked.
			itemSize = (Float) Class.forName("o.\u028b\u01c3").getMethod("\u01c3", float.class).invoke(null, 64.0F);
		} catch (Throwable e) {
			// Reflection wraps failures of the invoked method in InvocationTargetException, so its
			// cause is rethrown when present to surface the real error.
			Throwable cause = e.getCause();
			if (cause != null) {
				throw rethrow(cause);
			}
			throw rethrow(e);
		}

		// create array adapter
		StatsGridAdapter adapter = new StatsGridAdapter(host, (int) itemSize, 2, false) {

			@Override
			public List<StatsGridItem> getItems() {
				List<StatsGridItem> list = new ArrayList<>();
				// Only the first item is marked as a header; items with empty labels are stat
				// slots whose id is also the key passed to createStatView.
				list.add(new StatsGridItem(1202L, "").setHeader(true));
				list.add(new StatsGridItem(1210L, ""));
				list.add(new StatsGridItem(1211L, ""));

				// section headers use a reserved identifier
				list.add(new StatsGridItem(-9223372036854775807L, ResourceUtils.getString(R.string.speed)));
				list.add(new StatsGridItem(1212L, ""));
				list.add(new StatsGridItem(1213L, ""));

				list.add(new StatsGridItem(-9223372036854775807L, ResourceUtils.getString(R.string.elevation)));
				list.add(new StatsGridItem(1207L, ""));
				list.add(new StatsGridItem(1208L, ""));
				list.add(new StatsGridItem(1203L, ""));
				list.add(new StatsGridItem(1204L, ""));

				list.add(new StatsGridItem(-9223372036854775807L, ResourceUtils.getString(R.string.heart_rate)));
				list.add(new StatsGridItem(1217L, ""));
				list.add(new StatsGridItem(1218L, ""));

				list.add(new StatsGridItem(-9223372036854775807L, ResourceUtils.getString(R.string.cadence)));
				list.add(new StatsGridItem(1220L, ""));
				list.add(new StatsGridItem(1221L, ""));

				list.add(new StatsGridItem(-9223372036854775807L, ResourceUtils.getString(R.string.interesting_stats)));
				list.add(new StatsGridItem(1205L, ""));
				list.add(new StatsGridItem(1206L, ""));
				list.add(new StatsGridItem(1214L, ""));
				list.add(new StatsGridItem(1219L, ""));
				list.add(new StatsGridItem(1216L, ""));
				list.add(new StatsGridItem(1222L, ""));
				// Item 1215 is added only while the feature flag is off.
				if (!FeatureFlags.isEnabled()) {
					list.add(new StatsGridItem(1215L, ""));
				}
				return list;
			}

			@Override
			public View createItemView(StatsGridAdapter.StatsGridItem item, LinearLayout parent) {
				// Narrowed to int because statViews and StatViewFactory take int keys; stat ids
				// such as 1210 fit without loss.
				int id = (int) item.id;
				return createStatView(id);
			}

			// Left empty because values are written later by updateStats through statViews, not at
			// bind time.
			@Override
			public void bindItemView(View v, StatsGridAdapter.StatsGridItem item) {
			}

			@Override
			public void onItemsChanged(List<StatsGridItem> items) {
			}
		};

		float spacing;
		try {
			spacing = (Float) Class.forName("o.\u028b\u01c3").getMethod("\u01c3", float.class).invoke(null, 2.0F);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			if (cause != null) {
				throw rethrow(cause);
			}
			throw rethrow(e);
		}
		adapter.setSpacing((int) spacing);

		// attach adapter
		adapter.attachTo(v, llMainContainer);

		// add content view
		CustomDialog.Builder b = new CustomDialog.Builder(host, true);
		b.setTitle(R.string.statistics, R.drawable.ic_tracks);
		b.setContentView(v, true);

		// return built dialog
		return b.create();
	}

	/**
	 * Create new statistics view for selected parameters
	 *
	 * @return stats view
	 */
	private StatView createStatView(int key) {
		// get stats view
		StatViewFactory svFactory = StatViewFactory.INSTANCE;
		// Registering the view in statViews below is what lets updateStats reach it; a view that
		// is not put there is never updated.
		StatView sv = svFactory.createView(host, key, 18f);
		sv.setClickable(false);

		// store stats view
		statViews.put(key, sv);

		return sv;
	}

	@Override
	public void onResume() {
		super.onResume();

		// check provided track identifiers
		if (trackIds == null || trackIds.size() == 0) {
			// With no ids nothing is loaded, and this message stays in place of the grid.
			loadingSwitcher.showMessage(ResourceUtils.getString(R.string.select_at_least_one_object));
			return;
		}

		// load tracks
		loadingSwitcher.showLoading();
		// onBackground does the database reads, and onFinished consumes its result to update the
		// views.
		TaskRunner tr = new TaskRunner(new TaskCallback() {

			private List<Track> loaded;

			@Override
			public void onBackground(TaskRunner tr) {
				// get current activity
				ActivityBase activity = ActivityProvider.getCurrentActivity();

				// load items
				List<Track> list = new ArrayList<>();
				for (int i = 0, count = trackIds.size(); i < count; i++) {
					Track item = TrackManager.INSTANCE.getDatabase().getTrack(trackIds.get(i));
					if (item != null) {
						list.add(item);
					}
				}

				// store loaded
				if (ActivityProvider.getCurrentActivity() == activity) {
					loaded = list;
				}
			}

			@Override
			public void onFinished() {
				if (loaded != null) {
					// store tracks
					tracks = loaded;

					// update statistics
					updateStats();
				}
			}
		}, null);
		tr.execute();
	}

	private void updateStats() {
		TrackStats stats = new TrackStats();
		// Starts from an empty TrackStats and merges each track in turn, so two tracks give one
		// combined set of values; if no track was found, the empty stats are shown.
		for (int i = 0, count = tracks.size(); i < count; i++) {
			stats.merge(tracks.get(i).getStats());
		}
		StatsUpdater.INSTANCE.update(stats, statViews);

		// show container
		loadingSwitcher.hide();
	}

	/**
	 * Rethrow any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets any Throwable, checked or not, be thrown without a throws
		// clause; the method never returns normally, and its RuntimeException return type only
		// lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
