/*
 * Builds the list of stat entries for a track and lays them out as a non-interactive grid inside
 * the fragment's container. createStatItems picks which stat ids and section headers appear, and
 * in what order, from the track's live state and its recorded totals. fillStatsLayout wraps that
 * list in a StatsGridAdapter whose item views are built per stat id and filled by StatsUpdater.
 * The fragment runs the whole path when its content is created and again on each refresh while its
 * view exists, rebuilding the list from the current track every time.
 */
package com.dradenia.locus.gui.activities.track;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenia.locus.core.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import o.FabHelper;
import o.FeatureFlags2;
import o.ResourceUtils;
import o.StatView;
import o.StatViewFactory;
import o.StatsGridAdapter;
import o.StatsUpdater;
import o.Track;
import o.TrackChecks;
import o.TrackStats;
import o.ViewSparseArray;
import o.ViewStyler;

/**
 * Fragment that shows all static stats
 */
public class TrackFragmentStatsBasic extends TrackScreen.BasicFragment {

	@Override
	int getLayoutId() {
		return R.layout.track_screen_stats_basic;
	}

	@Override
	void onCreateContent(Bundle savedInstanceState) {
		// onCreateContent runs from onActivityCreated5, after onCreateView has set view, so the
		// lookups in refreshStats find the inflated layout.
		refreshStats();
	}

	@Override
	void refresh() {
		// TrackScreen.refreshFragments calls this on every pager fragment, including ones not
		// inflated yet; those are skipped and get their stats later from onCreateContent.
		if (view != null) {
			refreshStats();
		}
	}

	/**
	 * The items are rebuilt on each call, so a refresh always reflects the track screen.getTrack()
	 * returns at that moment.
	 */
	private void refreshStats() {
		// get data about stats plan
		List<StatsGridAdapter.StatsGridItem> items =
				createStatItems(screen.getTrack());

		// get layout
		LinearLayout llStatsBasic = (LinearLayout) this.view.findViewById(R.id.linear_layout_container);

		// update list
		FloatingActionButton fabButton = (FloatingActionButton) this.view.findViewById(R.id.fab);
		FabHelper.setup(fabButton);
		fillStatsLayout(screen, llStatsBasic,
				screen.getTrack(), items, ResourceUtils.getDimensionPx(R.dimen.component_padding));
	}

	/**
	 * Create items to show on Track Screen / Stats Basic
	 */
	public static List<StatsGridAdapter.StatsGridItem> createStatItems(Track track) {
		// get stats
		TrackStats stats = track.getStats();

		// A live track shows the time, speed, elevation, heart rate, cadence and power sections
		// whatever their values, while a stored track shows each only when its totals are
		// non-zero; elevation uses != 0, so a track that only descends still counts. Weather is
		// the reverse: it appears only for non-live tracks and only with the WEATHER_STATS flag
		// on. Extensions depend on the count alone.
		List<StatsGridAdapter.StatsGridItem> items = new ArrayList<>();
		// prepare base flags for special stats
		// create time stats item if is enabled
		boolean isTimeVisible = TrackChecks.isLive(track)
				|| stats.getTotalTime() > 0;
		// show speed stats if available
		boolean isSpeedVisible = TrackChecks.isLive(track)
				|| stats.getTotalLength() > 0;
		// show height stats if available
		boolean isElevationVisible = TrackChecks.isLive(track)
				|| stats.getElevationUp() != 0 || stats.getElevationDown() != 0;
		boolean isHrVisible = TrackChecks.isLive(track)
				|| stats.getHeartRateMax() > 0;
		boolean isCadenceVisible = TrackChecks.isLive(track)
				|| stats.getCadenceMax() > 0;
		boolean isPowerVisible = TrackChecks.isLive(track)
				|| stats.getPowerMax() > 0;
		boolean isWeatherVisible = !TrackChecks.isLive(track)
				&& FeatureFlags2.WEATHER_STATS;
		boolean isExtensionVisible = stats.getExtensionCount() > 0;

		// prepare basic fields, headers use the reserved id -9223372036854775807L
		items.add(new StatsGridAdapter.StatsGridItem(
				1202L, "").setHighlighted(true));
		// The highlighted 1202 entry is always first; the time entries follow it with no header of
		// their own.
		if (isTimeVisible) {
			items.add(new StatsGridAdapter.StatsGridItem(
					1210L, ""));
			items.add(new StatsGridAdapter.StatsGridItem(
					1211L, ""));
		}
		if (isSpeedVisible) {
			items.add(new StatsGridAdapter.StatsGridItem(
					-9223372036854775807L, ResourceUtils.getString(R.string.speed)));
			items.add(new StatsGridAdapter.StatsGridItem(
					1212L, ""));
			items.add(new StatsGridAdapter.StatsGridItem(
					1213L, ""));
		}
		if (isElevationVisible) {
			items.add(new StatsGridAdapter.StatsGridItem(
					-9223372036854775807L, ResourceUtils.getString(R.string.elevation)));
			items.add(new StatsGridAdapter.StatsGridItem(
					1207L, ""));
			items.add(new StatsGridAdapter.StatsGridItem(
					1208L, ""));
			items.add(new StatsGridAdapter.StatsGridItem(
					1203L, ""));
			items.add(new StatsGridAdapter.StatsGridItem(
					1204L, ""));
		}
		if (isHrVisible) {
			items.add(new StatsGridAdapter.StatsGridItem(
					-9223372036854775807L, ResourceUtils.getString(R.string.heart_rate)));
			items.add(new StatsGridAdapter.StatsGridItem(
					1217L, ""));
			items.add(new StatsGridAdapter.StatsGridItem(
					1218L, ""));
		}
		if (isCadenceVisible) {
			items.add(new StatsGridAdapter.StatsGridItem(
					-9223372036854775807L, ResourceUtils.getString(R.string.cadence)));
			items.add(new StatsGridAdapter.StatsGridItem(
					1220L, ""));
			items.add(new StatsGridAdapter.StatsGridItem(
					1221L, ""));
		}
		// Heart rate and cadence are not in this condition. Example: a stored track with total
		// time 3600, zero length, no elevation, heart rate, cadence, power or extensions, and the
		// weather flag off, yields 1202, 1210, 1211, this header and 1216.
		if (isSpeedVisible || isElevationVisible ||
				isTimeVisible || isPowerVisible || isWeatherVisible || isExtensionVisible) {
			items.add(new StatsGridAdapter.StatsGridItem(
					-9223372036854775807L, ResourceUtils.getString(R.string.interesting_stats)));
			if (isElevationVisible) {
				items.add(new StatsGridAdapter.StatsGridItem(
						1205L, ""));
				items.add(new StatsGridAdapter.StatsGridItem(
						1206L, ""));
			}
			if (isSpeedVisible) {
				items.add(new StatsGridAdapter.StatsGridItem(
						1214L, ""));
			}
			// Power has no section of its own; 1219 here is its only entry.
			if (isPowerVisible) {
				items.add(new StatsGridAdapter.StatsGridItem(
						1219L, ""));
			}
			if (isTimeVisible) {
				items.add(new StatsGridAdapter.StatsGridItem(
						1216L, ""));
			}
			if (isExtensionVisible) {
				items.add(new StatsGridAdapter.StatsGridItem(
						1222L, ""));
			}
			if (isWeatherVisible) {
				items.add(new StatsGridAdapter.StatsGridItem(
						1223L, ""));
			}
		}
		return items;
	}

	/**
	 * Wraps items in an anonymous StatsGridAdapter and inflates one stat view per item into
	 * container, with the same padding on all four sides. Every exception, checked or not, goes
	 * through rethrow, so the method needs no throws clause.
	 */
	public static void fillStatsLayout(final Context c, LinearLayout container,
	                                   final Track track, final List<StatsGridAdapter.StatsGridItem> items, int padding) {
		try {
			// item height, resolved through a reflective helper
			float itemHeight;
			// Method.invoke wraps anything the target throws in an InvocationTargetException, so
			// the catch rethrows its cause to surface the original error; a throwable with no
			// cause is rethrown unchanged.
			try {
				Object[] args = {64.0F};
				itemHeight = (Float) Class.forName("o.\u028b\u01c3").getMethod("\u01c3", float.class).invoke(null, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			// create adapter
			StatsGridAdapter adapter = new StatsGridAdapter(c,
					(int) itemHeight,
					2, false) {

				// holder for all views
				private final ViewSparseArray<StatView<?>> statViews =
						new ViewSparseArray<>();

				// The list captured from the caller is returned, and setItems does nothing, so the
				// items are fixed for the life of this adapter.
				@Override
				public List<StatsGridItem> getItems() {
					return items;
				}

				@Override
				public void setItems(List<StatsGridItem> items) {

				}

				@Override
				public void onItemClick(View view, StatsGridItem item) {

				}

				// Each view is stored under its stat id, which is the item's long id cast to int,
				// so updateViews can pass all of them to StatsUpdater in one call.
				@Override
				public View createItemView(StatsGridItem item, LinearLayout container) {
					// get type of stat
					int type = (int) item.id;
					// create item and save it to map
					StatView<?> statView = createStatView(type);
					statViews.put(type, statView);
					return statView;
				}

				// Values are not set when the views are created; they are filled in here from the
				// captured track.
				@Override
				public void updateViews() {
					// update all
					StatsUpdater.INSTANCE.update(track, statViews);
				}

				private StatView<?> createStatView(int type) {
					// create basic stat item
					StatView<?> item = StatViewFactory.INSTANCE.create(c, type, 18f);
					// prepare click listener
					item.setClickable(false);
					// Together with the empty onItemClick, this leaves every stat view without
					// click handling or click feedback.
					ViewStyler.setClickEffect(item, null);

					return item;
				}
			};

			// set proper paddings
			adapter.setPaddingLeft(padding);
			adapter.setPaddingTop(padding);
			adapter.setPaddingRight(padding);
			adapter.setPaddingBottom(padding);

			// spacing between items, resolved through a reflective helper
			float spacing;
			// The same reflective call and unwrapping as for the item height, here with 2.0F; the
			// resulting float is truncated to int.
			try {
				Object[] args = {2.0F};
				spacing = (Float) Class.forName("o.\u028b\u01c3").getMethod("\u01c3", float.class).invoke(null, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			adapter.setSpacing((int) spacing);

			// update adapter
			adapter.fillLayout(container, container);
		} catch (Throwable t) {
			// rethrow is declared to return RuntimeException only so that this throw statement
			// compiles; it never returns, and the original throwable propagates unchanged.
			throw rethrow(t);
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so it causes no ClassCastException,
		// and checked exceptions escape without being declared.
		throw (T) thrown;
	}
}
