/*
 * Draws a track's data as a chart with a left series and an optional right series, keeps it in
 * step with the track, and moves the visible window as the track or highlighted point changes. The
 * setters only store values; initialize builds the TrackChart once, makes a fresh ChartSettings,
 * fills it and then creates the ChartPresenter and its view. Later calls such as setTrack,
 * panToEnd and panLocked change the chart position or pan mode, and most then call
 * refreshRenderer. That method picks the index window of the axis data to show and pushes series,
 * ranges and markers into the settings before the presenter refreshes. The X axis is distance in
 * mode 0 and minutes since the first track point otherwise. Every method that changes the chart
 * requires initialize to have run, because it dereferences chart and presenter.
 */
package o;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;
import app.Logger4;
import common.AppHolder;
import o.chart.ChartSettings;

public class TrackChartController {

	/**
	 * Static, so chart creation and updates are serialized across every controller instance, not
	 * just this one.
	 */
	private static final Object LOCK = new Object();

	private View view;
	private Track2 track;
	private ChartPresenter presenter;

	private boolean showLegend;
	private boolean showPoints;
	private boolean readOnly;
	private ChartSettings chart;
	private TrackPoint currentPoint;
	private int mode;
	private int secondary;
	private int unit;
	private TrackChart trackChart;
	/**
	 * Holds a width in the meter units that refreshRenderer works in; it starts from an integer
	 * resource and is changed only by setVisibleRange.
	 */
	private float visibleRange;
	private final View.OnTouchListener touchListener;

	public interface Callback {

		View getView();

		void onChartReady(ChartSettings chart);
	}

	public TrackChartController(Track2 track, View.OnTouchListener listener) {
		this.track = track;
		this.touchListener = listener;
		this.readOnly = false;
		this.showLegend = true;
		this.mode = 0;
		this.unit = 1;
		this.secondary = 0;
		setShowPoints(true);
		this.currentPoint = null;
		// Mode, unit and secondary are handed to TrackChart only in createChart, so changing them
		// later takes effect on the next initialize.
		this.visibleRange = ResourceUtils.getInteger(R.integer.param_dashboard_chart_default_visible_range);
	}

	public View getView() {
		return view;
	}

	public ChartPresenter getPresenter() {
		return presenter;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public void setSecondary(int secondary) {
		this.secondary = secondary;
	}

	public void setShowPoints(boolean value) {
		showPoints = value;
	}

	public void setCurrentPoint(TrackPoint point) {
		currentPoint = point;
	}

	public List<ChartSeries> buildData(boolean isSingleCache) {
		return trackChart.buildData(isSingleCache);
	}

	/**
	 * Values the left ([left]) or right Y axis can show for this track: those the track has data
	 * for; the right axis also offers none.
	 */
	public List<AxisValue> getAxisValues(boolean left) {
		List<AxisValue> list = new ArrayList<>();
		for (ChartItem item : trackChart.getMenuItemsFor(left)) {
			// An entry with id 0 is kept whatever getValue returns; any other entry is kept only
			// when getValue is true.
			if (item.getId() == 0L || item.getValue()) {
				list.add(new AxisValue(item.getId(), item.getTitle().toString()));
			}
		}
		return list;
	}

	public void setVisibleRange(float range) {
		// A value under 200 is ignored and the previous range is kept; for example 150 only logs a
		// warning.
		if (range < 200) {
			Logger4.w("setVisibleRange(" + range + "), value too low");
			return;
		}
		this.visibleRange = range;
	}

	public boolean isReady() {
		// All three are set only once createChart has reached the presenter step, so before that
		// the state methods do nothing.
		return trackChart != null && chart != null && view != null;
	}

	public boolean initialize(Callback callback) {
		synchronized (LOCK) {
			// Returns whether the track has data for the left series.
			return createChart(callback);
		}
	}

	private boolean createChart(Callback callback) {
		try {
			if (callback == null) {
				throw new IllegalArgumentException("'Optimizer' cannot be null");
			}

			Context context = AppHolder.INSTANCE.getContext();

			// Create TrackChart if needed.
			if (trackChart == null) {
				// The TrackChart is built only on the first call and reused afterwards, but a new
				// ChartSettings is built on every call.
				trackChart = new TrackChart(TrackChart.Source.CHART);
				assignTrack(track);
			}
			trackChart.setAxisX(mode);
			trackChart.setLeftId(unit);
			trackChart.setRightId(secondary);

			// Prepare chart settings.
			chart = new ChartSettings(2);
			chart.attachView(context);

			// Padding sizes are resolved through reflection.
			float topPadding;
			try {
				Object[] args = {12.0F};
				// Calls the static read(float) method by reflection, passing 12.0F. A failure
				// inside the method arrives wrapped, so its cause is rethrown instead of the
				// wrapper.
				topPadding = (Float) Class.forName("o.access$300").getMethod("read", float.class)
						.invoke(null, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			chart.setTopPadding(topPadding);
			float bottomPadding;
			try {
				Object[] args = {12.0F};
				bottomPadding = (Float) Class.forName("o.access$300").getMethod("read", float.class)
						.invoke(null, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			chart.setBottomPadding(bottomPadding);
			chart.setShowGrid(true);
			chart.setTextColor(context.getResources());
			chart.setGridColor(context.getResources());
			chart.setTypeface(context);

			StringBuilder titleBuilder = new StringBuilder();
			titleBuilder.append(trackChart.getAxisLabel());
			chart.setShowLegend(showLegend);

			// Prepare primary settings.
			chart.addSeriesStyle(createSeriesStyle(mode, unit));
			// In read-only mode the axis labels are blank and the text goes into the title;
			// otherwise the labels stay on the axes and the title is emptied.
			if (readOnly) {
				chart.setLabel("", 0);
			} else {
				chart.setLabel(trackChart.getLeftLabel(), 0);
			}
			chart.setLabelAlign(Paint.Align.LEFT, 0);
			chart.setSeriesFormatter(0, unit);
			// The built title has the form "axis / left", with " | right" appended when a
			// secondary series exists.
			titleBuilder.append(" / ").append(trackChart.getLeftLabel());

			// Check secondary data.
			if (secondary != 0) {
				chart.addSeriesStyle(createSeriesStyle(mode, secondary));
				if (readOnly) {
					chart.setLabel("", 1);
				} else {
					chart.setLabel(trackChart.getRightLabel(), 1);
				}
				chart.setLabelAlign(Paint.Align.LEFT, 1);
				chart.setSeriesFormatter(1, secondary);
				titleBuilder.append(" | ").append(trackChart.getRightLabel());
			}

			if (readOnly) {
				// Update chart title.
				chart.setTitle(titleBuilder.toString());
			} else {
				// Hide the chart title.
				chart.setTitle("");
			}

			// Prepare common settings.
			chart.setSubtitle(trackChart.getAxisLabel());
			chart.setMaxTicks(5);
			chart.setTitleAlign(Paint.Align.CENTER);
			chart.setTickCount(5);
			chart.setTitleRotation(-90.0f);
			chart.setAxisAlign(Paint.Align.LEFT, 0);
			chart.setAxisAlign(Paint.Align.RIGHT, 1);

			// Notify the optimizer that chart has been created.
			callback.onChartReady(chart);

			// Render with generated content.
			refreshRenderer(chart.getPan());

			// Create ChartPresenter and attach its view.
			ChartRenderer renderer = new ChartRenderer(trackChart, chart);
			presenter = new ChartPresenter(renderer);
			// A view supplied by the callback is reused; otherwise the presenter creates one that
			// uses the stored touch listener.
			if (callback.getView() != null) {
				this.view = callback.getView();
				presenter.setView(this.view);
			} else {
				this.view = presenter.create(context, touchListener);
			}

			if (currentPoint != null && track != null) {
				int index = findNearestIndex(currentPoint);
				if (index >= 0) {
					if (mode == 0) {
						// In mode 0 the highlight is the track length from point 0 up to the
						// matched index, converted with fromMeters.
						float distance = (float) TrackChart.fromMeters(TrackUtils.computeLength(track, 0, index));
						chart.setHighlight(distance, 0);
						chart.setHighlight(distance, 1);
					} else {
						Location2 point = track.getPoints().get(0);
						long s = point.getTime();
						// Otherwise the highlight is in minutes since the first point; a point
						// 150000 ms after it gives 2.5.
						float time = (float) (currentPoint.getTime() - s) / 60000.0F;
						chart.setHighlight(time, 0);
						chart.setHighlight(time, 1);
					}
				}
			}

			return trackChart.hasLeftData();
		} catch (Throwable t) {
			// Any throwable, checked or not, leaves unwrapped, even though this method declares no
			// checked exceptions.
			throw sneakyThrow(t);
		}
	}

	private SeriesStyle createSeriesStyle(final int mode, int unit) {
		SeriesStyle style = new SeriesStyle();
		style.setUnit(unit);
		style.setFlag(true);
		style.setScale(1.0f); // the chart's values are in display units
		style.setFormatter(new SeriesStyle.ValueFormatter() {
			@Override
			public String formatValue(float value, boolean string) {
				return TrackChart.formatValue(unit, value, string);
			}

			@Override
			public String formatLabel(float value) {
				String description = TrackChart.formatMarker(mode, value);
				if (mode == 1) {
					Location2 point = track.getPoints().get(0);
					long s = point.getTime();
					// A label value is minutes from the first point, so 2.5 becomes start time
					// plus 150000 ms, and that clock time is appended.
					long timestamp = (long) (s + value * 60.0F * 1000.0F);
					description += " (" + DisplayFormatter.INSTANCE.formatTime(timestamp) + ")";
				}
				return description;
			}
		});
		return style;
	}

	/**
	 * Returns the first index whose distance to the point is under 0.1, not the closest one, or -1
	 * when none qualifies.
	 */
	private int findNearestIndex(TrackPoint point) {
		if (track == null) return -1;

		final double MARGIN = 0.1;
		List<Location2> points = track.getPoints();
		int count = points.size();
		for (int i = 0; i < count; i++) {
			if (GeoMath.distance(points.get(i), point) < MARGIN) {
				return i;
			}
		}
		return -1;
	}

	public void restoreState(Bundle data) {
		if (isReady() && data != null) {
			chart.restoreState(data);
		}
	}

	public void saveState(Bundle data) {
		if (isReady() && data != null) {
			chart.saveState(data);
			// The presenter is refreshed after the settings are written into the bundle.
			presenter.refresh();
		}
	}

	public void setHighlight(TrackPoint point) {
		setTrack(track, point);
	}

	public void refresh() {
		setTrack(track, null);
	}

	public void setTrackAt(Track2 track, float distanceTo) {
		updateChart(track, null, distanceTo);
	}

	public void setTrack(Track2 track, TrackPoint extra) { updateChart(track, extra, 0);
	}

	private void updateChart(Track2 track, TrackPoint extra, float distanceTo) {
		synchronized (LOCK) {
			boolean render = false;
			try {
				// Returns true when a different track was assigned, so the finally block
				// re-renders even if a return below is taken.
				render = assignTrack(track);
				chart.setPosition(0.0f);
				if (track == null) return;

				float point = 0;
				if (distanceTo <= 0) {
					// With no positive distance, the position comes from the extra point. It is
					// skipped when that point is not in the track or lies more than 1000 from its
					// matched point.
					int index = extra == null ? -1 : TrackUtils.INSTANCE.indexOf(track, extra);
					if (index < 0) {
						return;
					}
					Location2 s = track.getPoints().get(index);
					double distance = (extra == null ? Double.MAX_VALUE : GeoMath.distance(s, extra));
					if (distance > 1000) {
						return;
					}
					point = trackChart.getAxisData().valueAt(index);
				} else {
					point = (float) trackChart.getAxisValue(distanceTo);
				}
				// A position of 0 or less leaves the position at the 0.0 set above.
				if (point > 0) {
					chart.setPosition(point);
				}

				// Re-rendering is forced unless the pan mode is one of the two manual modes or
				// AT_END.
				if (chart.getPan() != ChartSettings.Pan.NO_AUTO_PAN
						&& chart.getPan() != ChartSettings.Pan.NO_AUTO_PAN_SCALE_ALL
						&& chart.getPan() != ChartSettings.Pan.AT_END) {
					render = true;
				}
			} finally {
				if (render) {
					refreshRenderer(chart.getPan());
				}
				presenter.refresh();
			}
		}
	}

	private boolean assignTrack(Track2 track) {
		this.track = track;
		boolean changed = true;
		if (trackChart.getChartTrack() != null && track != null) {
			changed = trackChart.getChartTrack().getTrack() != track;
		}
		if (changed) {
			// A track with content is passed with the first flag true and the second false, and
			// the reverse for an empty or null track.
			boolean filter = this.track != null && this.track.hasContent();
			trackChart.setTrack(track, filter, !filter);
		}
		return changed;
	}

	public void panToEnd() {
		synchronized (LOCK) {
			// When the track is null or empty the pan stays NO_AUTO_PAN_SCALE_ALL, so the whole
			// range is shown instead of the end.
			chart.setPan(ChartSettings.Pan.NO_AUTO_PAN_SCALE_ALL);
			if (track != null && track.hasContent()) {
				chart.setPan(ChartSettings.Pan.AT_END);
			}
			refreshRenderer(chart.getPan());
			presenter.refresh();
		}
	}

	public void panLocked() {
		synchronized (LOCK) {
			chart.setPan(ChartSettings.Pan.NO_AUTO_PAN);
			// Neither this method nor refreshLocked calls refreshRenderer, so the series keep
			// their current window.
			presenter.reset();
		}
	}

	public void refreshLocked() {
		synchronized (LOCK) {
			chart.setPan(ChartSettings.Pan.NO_AUTO_PAN);
			presenter.redraw();
		}
	}

	private void refreshRenderer(ChartSettings.Pan pan) {
		// Find first point that is visible on screen.
		int first = findFirstAbove(trackChart.getAxisData());

		// Render with generated content.
		ChartData content = trackChart.getAxisData();
		if (!content.isReady()) {
			Logger4.d("refreshRenderer(" + pan + "), content not yet ready");
			return;
		}

		// Describe where we start and end in terms of scale.
		int min = 0;
		int max = content.size() - 1;

		// Get variable for independent axis.
		float[] buffer = content.values();

		// Correct indexes by pan settings.
		if (pan != ChartSettings.Pan.NO_AUTO_PAN && pan != ChartSettings.Pan.NO_AUTO_PAN_SCALE_ALL) {
			// Each branch clips a window of visibleRange in meters. For AT_CENTER with a first
			// value of 3000, a range of 1000 and data from 0 to 10000, the window is 2500 to 3500.
			if (first >= 0 && first < buffer.length) {
				double minV = TrackChart.toMeters(buffer[0]);
				double maxV = TrackChart.toMeters(buffer[buffer.length - 1]);
				double valueF = TrackChart.toMeters(buffer[first]);

				double startV;
				if (pan == ChartSettings.Pan.AT_START) {
					startV = Math.max(minV, valueF - 200);
					maxV = Math.min(maxV, startV + visibleRange);
					valueF = startV;
				} else if (pan == ChartSettings.Pan.AT_1_4) {
					startV = Math.max(minV, valueF - visibleRange / 4);
					maxV = Math.min(maxV, startV + visibleRange);
					valueF = startV;
				} else if (pan == ChartSettings.Pan.AT_CENTER) {
					startV = Math.max(minV, valueF - visibleRange / 2);
					maxV = Math.min(maxV, startV + visibleRange);
					valueF = startV;
				} else if (pan == ChartSettings.Pan.AT_END) {
					maxV = Math.min(maxV, valueF + 200);
					startV = maxV - visibleRange;
					// AT_END clamps the start at 0, not at minV.
					valueF = (startV < 0 ? 0 : startV);
				} else {
					maxV = valueF;
				}

				// Find precise minimal index.
				double bound = TrackChart.fromMeters(valueF);
				// Walks back from first - 1 to the last index at or below the start bound; if it
				// runs past 0, the last index checked is used.
				min = first - 1;
				int previous = first;
				while (true) {
					if (min < 0) {
						min = previous;
						break;
					}
					if (buffer[min] <= bound) {
						break;
					}
					previous = min;
					min--;
				}
				max = first;

				// Find precise maximal index.
				bound = TrackChart.fromMeters(maxV);
				// Walks forward to the first index at or above the end bound; if none reaches it,
				// max ends at the last index.
				for (int i = first + 1; i < buffer.length; i++) {
					if (buffer[i] >= bound) {
						max = i;
						break;
					}
					max = i;
				}
			}
		}

		ChartData independent = trackChart.getAxisData();
		ChartData secondary = trackChart.getLeftData();
		ChartData tertiary = trackChart.getRightData();

		// With NO_AUTO_PAN the from, to, values and unit are not refilled, but series and ranges
		// are still set below.
		if (pan != ChartSettings.Pan.NO_AUTO_PAN) {
			fillSeries(independent, secondary, 0, min, max);
			fillSeries(independent, tertiary, 1, min, max);
		}

		chart.setSeries(0, independent, secondary);
		chart.setSeries(1, independent, tertiary);
		chart.setRange(0, independent, secondary);
		chart.setRange(1, independent, tertiary);

		chart.setHorizontalMargin(true, Dimensions.MARGIN);
		chart.setVerticalMargin(true, Dimensions.MARGIN);

		chart.update();

		if (!showPoints) {
			return;
		}

		List<TrackChart.Marker> waypoints = trackChart.getMarkers();
		if (waypoints.size() > 0) {
			int count = waypoints.size();
			for (int i = 0; i < count; i++) {
				TrackChart.Marker info = waypoints.get(i);
				// Markers use the distance in mode 0 and the minutes otherwise.
				float value = (mode == 0 ? info.distance : info.minutes);
				if (info.icon != null) {
					chart.setMarker(value, info.icon);
				} else {
					chart.setMarkerStyle(value, info.label);
				}
			}
		}
	}

	private void fillSeries(ChartData independent, ChartData dependent, int axis, int min, int max) {
		// A null series is skipped, so a chart without a right series leaves axis 1 unfilled.
		if (independent == null || dependent == null) return;
		chart.setFrom(independent.valueAt(min), axis);
		chart.setTo(independent.valueAt(max), axis);
		chart.setValues(dependent.values(), axis);
		// Axis 0 uses the primary unit, and any other axis uses the secondary unit.
		chart.setUnit(axis == 0 ? unit : secondary, axis);
	}

	private int findFirstAbove(ChartData scale) {
		double minimum = chart.getMinimum();
		// A negative minimum means no window is applied.
		if (minimum < 0) {
			return -1;
		}

		int length = scale.size();
		for (int i = 0; i < length; i++) {
			if (scale.valueAt(i) >= minimum) {
				// When the first value already reaches the minimum, -1 is returned too, as it is
				// when no value does. With values 0, 50 and 120 and a minimum of 100, the result
				// is 2.
				if (i == 0) {
					return -1;
				}
				return i;
			} else if (i == length - 1) {
				return -1;
			}
		}

		return -1;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic erasure removes the cast, and T is inferred as an unchecked type at the call
		// site, so the compiler accepts rethrowing a checked throwable.
		throw (T) thrown;
	}

}
