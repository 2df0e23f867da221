/*
 * Displays a summary track as a chart screen with zoom, pan-to-end, axis configuration and a jump
 * to the map. onViewCreated loads the track, which a filter may limit depending on a flag read
 * reflectively from a cached handle. It then wires the bottom buttons to one click listener and
 * calls setupChart, which creates a TrackChartController once and re-applies the axis settings
 * stored in AppSettings on every call. The configuration dialog writes those settings and calls
 * setupChart again. The map button turns the chart's x position into a distance or time,
 * interpolates a point between two track points and centres the map there.
 */
package o;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.dradenia.locus.core.R;

import java.util.List;
import app.Logger4;
import app.Strings;
import app.AppColors;
import o.chart.ChartSettings;

/**
 * Manages screen with track chart.
 */
public class TrackChartFragment extends TrackActivity.Screen {

    /**
     * Static, so shared by every instance of the fragment; it serializes the renderer calls,
     * button state changes, settings writes and map moves made from click handlers and the dialog.
     */
    private static final Object lock = new Object();

    // TRACK
    private Track2 track;

    // LAST LOCATION
    private TrackPoint lastLocation = null;

    // CHART
    private TrackChartController chartRenderer;

    /**
     * Shown instead of the chart content when there are no points or the chart cannot be built;
     * setPanelVisibility toggles it against contentLayout.
     */
    private InfoPanelView infoView;
    private LinearLayout panelBottomButtons;
    private LinearLayout contentLayout;
    /**
     * Checked means keep the chart panned to the end; refresh re-pans only while it is checked on
     * a live track, and any chart touch or zoom clears it.
     */
    private ToggleImageButton oneToOneButton;
    private ImageButton mapButton;

    @Override
    int getLayoutId() {
        return R.layout.track_chart_screen;
    }

    /**
     * Order matters: the track must be loaded before the point-count check and setupChart, and the
     * chart must exist before saved state is restored.
     */
    @Override
    void onViewCreated(Bundle savedInstanceState) {
        // load track
        loadTrackState();

        // set static content
        infoView = (InfoPanelView) ((ViewStub) rootView.findViewById(R.id.view_stub_panel_info_view)).inflate();
        contentLayout = rootView.findViewById(R.id.linear_layout_content);

        // subscribe to Colored hint view
        HintView hintView = rootView.findViewById(R.id.colored_hint_view_track_screen_chart);

        // query state through the reflectively resolved handle
        Object handle = ReflectiveHandleCache.INSTANCE.getHandle();
        boolean enabled;
        try {
            // Resolves a class reflectively and calls a no-argument method on the cached handle;
            // its Boolean result decides whether the hint view is hidden or offered with an update
            // button.
            enabled = (Boolean) ((Class<?>) ClassResolver.resolve(ExpandableListView.getPackedPositionGroup(0L) + 12,
                    (char) (Color.alpha(0) + 53181), TextUtils.lastIndexOf("", '0') + 10))
                    .getMethod("MediaBrowserCompat$CustomActionResultReceiver", (Class<?>[]) null)
                    .invoke(handle, (Object[]) null);
        } catch (Throwable e) {
            // Method.invoke wraps the target's exception in InvocationTargetException, so the
            // cause is rethrown when present, otherwise the reflective error itself.
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
        if (enabled) {
            HintViewHelper.hide(hintView);
        } else {
            // The update button calls notifyTrackChanged, which returns kotlin.Unit so it fits a
            // Kotlin function type.
            hintView.setButton(R.string.update_version, this::notifyTrackChanged);
        }

        panelBottomButtons = rootView.findViewById(R.id.panel_bottom_buttons);
        oneToOneButton = rootView.findViewById(R.id.toggle_image_button_one_to_one);
        oneToOneButton.setImageResource(R.drawable.ic_chart_whole);
        ((ImageButton) rootView.findViewById(R.id.btn_chart_type)).setImageResource(R.drawable.ic_chart_type);
        mapButton = rootView.findViewById(R.id.btn_map);
        IconLoader.INSTANCE.load(R.drawable.ic_map_offset).into(mapButton);
        ((ImageButton) rootView.findViewById(R.id.image_button_zoom_in)).setImageResource(R.drawable.ic_zoom_in);
        ((ImageButton) rootView.findViewById(R.id.image_button_zoom_out)).setImageResource(R.drawable.ic_zoom_out);

        // set ONE TOO ONE value
        if (TrackUtils.isLiveTrack(track)) {
            // Live tracks start in pan-to-end mode, so refresh keeps following new points.
            oneToOneButton.setChecked(true);
        }

        // prepare click listener for all buttons
        View.OnClickListener listener = view -> {
            // show information about action that it's currently not available
            if (chartRenderer == null) {
                // chartRenderer stays null when the track has no points, because onViewCreated
                // returns before setupChart.
                Toasts.INSTANCE.show(R.string.action_not_possible);
                return;
            }

            // control click
            if (view.getId() == R.id.btn_chart_type) {
                showConfigDialog();

            } else if (view.getId() == R.id.toggle_image_button_one_to_one) {
                synchronized (lock) {
                    // For a non-live track the button acts as a one-shot pan, so it is unchecked
                    // right after panning.
                    chartRenderer.panToEnd();
                    if (!TrackUtils.isLiveTrack(track)) {
                        oneToOneButton.setChecked(false);
                    }
                }
            } else if (view.getId() == R.id.btn_map) {
                // Null means the presenter has no position yet, for example before any touch on
                // the chart, and the click is ignored.
                float[] currentPosition = chartRenderer.getPresenter().getPosition(0);
                if (currentPosition == null) {
                    return;
                }
                int xAxisType = getAxisXSetting();
                // Mode 0 is distance, converted by TrackChart.toMeters; any other value is time in
                // minutes, so 2.5 becomes 150000 ms measured from the first point's time.
                if (xAxisType == 0) {
                    moveToDistance(TrackChart.toMeters(currentPosition[0]));
                } else {
                    double millis = currentPosition[0] * 60.0 * 1000.0;
                    moveToTime(millis);
                }
            } else if (view.getId() == R.id.image_button_zoom_out) {
                synchronized (lock) {
                    oneToOneButton.setChecked(false);
                    chartRenderer.getPresenter().zoomOut();
                }

            } else if (view.getId() == R.id.image_button_zoom_in) {
                synchronized (lock) {
                    oneToOneButton.setChecked(false);
                    chartRenderer.getPresenter().zoomIn();
                }
            }
        };

        // set listener to all components
        ViewHelper.setClickListener(rootView, new int[]{R.id.btn_chart_type,
                        R.id.toggle_image_button_one_to_one, R.id.btn_map, R.id.image_button_zoom_out,
                        R.id.image_button_zoom_in}, listener, null);

        // With no points the info panel shows a warning, and both the content and the bottom
        // buttons are hidden.
        if (track.getPoints().size() == 0) {
            infoView.setContent(
                    R.drawable.ic_warning,
                    new InfoContent.ContentSpec(R.string.chart_not_available));
            setPanelVisibility(false, false);
            return;
        }

        // set last location
        try {
            // The optional argument carries a serialized TrackPoint; a bad byte array is only
            // logged, and the chart's current point is then not set from it.
            if (getArgs() != null
                    && getArgs().containsKey("loc_on_chart")) {
                lastLocation = new TrackPoint();
                lastLocation.loadBytes(getArgs().getByteArray("loc_on_chart"));
            }
        } catch (Exception e) {
            Logger4.e(e, "obtaining location");
        }

        // create chart
        setupChart();

        // restore saved instance state after we sure
        // that chart has been already initialized
        if (savedInstanceState != null && chartRenderer != null) {
            // Restored only after setupChart so the controller exists to receive the state.
            chartRenderer.restoreState(savedInstanceState);
        }
    }

    /**
     * Invoked by the hint view button; reflectively resolves a class and calls a two-argument
     * method on the cached handle with the fixed "track_chart" string and the hosting activity.
     */
    kotlin.Unit notifyTrackChanged() {
        Object handle = ReflectiveHandleCache.INSTANCE.getHandle();
        try {
            ((Class<?>) ClassResolver.resolve(Color.blue(0) + 12,
                    (char) (Gravity.getAbsoluteGravity(0, 0) + 53181), View.getDefaultSize(0, 0) + 9))
                    .getMethod("RemoteActionCompatParcelizer", String.class, BaseActivity.class)
                    .invoke(handle, "track_chart", activity);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (chartRenderer == null) {
            return;
        }
        // Only a built chart has state to save; the empty-track screen saves nothing extra.
        chartRenderer.saveState(outState);
    }

    @Override
    void refresh() {
        // loadTrackState always returns true in this code, so the early return is never taken
        // here.
        if (!loadTrackState()) {
            return;
        }

        // Keeps a live chart pinned to its newest data while the one-to-one toggle stays checked.
        if (chartRenderer != null
                && TrackUtils.isLiveTrack(track) && oneToOneButton.isChecked()) {
            chartRenderer.panToEnd();
        }
    }

    /**
     * Method that loads track object from the activity.
     * Track may be reduced by the track filter.
     *
     * @return <code>boolean</code> true for success
     */
    private boolean loadTrackState() {
        Track2 orig = activity.getSummaryTrack();
        // Same reflective Boolean query as in onViewCreated; when true the full summary track is
        // used, otherwise TrackFilter limits it with a value of 5.
        Object handle = ReflectiveHandleCache.INSTANCE.getHandle();
        boolean dp;
        try {
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            float length = PointF.length(0.0F, 0.0F);
            dp = (Boolean) ((Class<?>) ClassResolver.resolve(13
                    - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                    (char) (53181 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)), 9 - KeyEvent.getDeadChar(0, 0)))
                    .getMethod("MediaBrowserCompat$CustomActionResultReceiver", (Class<?>[]) null)
                    .invoke(handle, (Object[]) null);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
        if (dp) {
            track = orig;
        } else {
            track = TrackFilter.INSTANCE.limit(orig, 5);
        }
        return true;
    }

    /**
     * The first flag works inversely for infoView: true shows the content and hides the info
     * panel, false shows the info panel and hides the content. The second flag alone controls the
     * bottom buttons.
     */
    private void setPanelVisibility(boolean panelInfoVisible, boolean panelBottomButtonsVisible) {
        infoView.setVisibility(panelInfoVisible ? View.GONE : View.VISIBLE);
        contentLayout.setVisibility(panelInfoVisible ? View.VISIBLE : View.GONE);
        panelBottomButtons.setVisibility(panelBottomButtonsVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs chartRenderer to be non-null, because setupAxisSpinner asks it for axis values; the
     * click listener opens this dialog only after that check.
     */
    private void showConfigDialog() {
        // create view with all base components
        final View view = View.inflate(activity, R.layout.track_chart_configuration_dialog, null);

        // distance/time chooser
        final GeomTypeGroup geomTypeGroup = new GeomTypeGroup();
        RadioButton rb = view.findViewById(R.id.radio_button_distance);
        geomTypeGroup.addButton(rb);
        rb = view.findViewById(R.id.radio_button_time);
        geomTypeGroup.addButton(rb);
        // Preselects distance or time from the stored x-axis mode.
        geomTypeGroup.setSelected(getAxisXSetting());

        // spinner for Y1
        int selectedValue = AppSettings.INSTANCE.get("KEY_I_CHART_AXIS_Y1", 1);
        ListHeaderView header = view.findViewById(R.id.list_header_axis_y_left);
        header.setText(Strings.get(R.string.axis_y) + " (" + Strings.get(R.string.left) + ")");
        final Spinner spinnerY1 = view.findViewById(R.id.spinner_axis_y_left);
        // Defaults are 1 for the left axis and 0 for the right, the same defaults setupChart
        // reads.
        setupAxisSpinner(spinnerY1, true, selectedValue);

        // spinner for Y2
        selectedValue = AppSettings.INSTANCE.get("KEY_I_CHART_AXIS_Y2", 0);
        header = view.findViewById(R.id.list_header_axis_y_right);
        header.setText(Strings.get(R.string.axis_y) + " (" + Strings.get(R.string.right) + ")");
        final Spinner spinnerY2 = view.findViewById(R.id.spinner_axis_y_right);
        setupAxisSpinner(spinnerY2, false, selectedValue);

        // option to show/hide loc point
        final CheckBox cbShowLocation = view.findViewById(R.id.checkbox_show_waypoints);
        cbShowLocation.setChecked(isShowWaypoints());

        // create dialog
        common.CustomDialog.Builder builder = new common.CustomDialog.Builder(activity, true);
        builder.setTitle(R.string.settings, R.drawable.ic_chart_type);
        builder.setContentView(view, true);
        // Item ids, not spinner positions, are stored, so a setting stays valid if the adapter
        // list changes order.
        builder.setPositiveButton(R.string.set, (dlg, btn, which) -> {
            // get all values
            int y1 = (int) ((AxisValueAdapter) spinnerY1.getAdapter()).getItem(spinnerY1.getSelectedItemPosition()).getId();
            int y2 = (int) ((AxisValueAdapter) spinnerY2.getAdapter()).getItem(spinnerY2.getSelectedItemPosition()).getId();

            // lock and launch action
            synchronized (lock) {
                // save values
                AppSettings.INSTANCE.put("KEY_I_CHART_AXIS_X", geomTypeGroup.getSelected());
                AppSettings.INSTANCE.put("KEY_I_CHART_AXIS_Y1", y1);
                AppSettings.INSTANCE.put("KEY_I_CHART_AXIS_Y2", y2);
                AppSettings.INSTANCE.put("KEY_B_CHART_SHOW_WAYPOINTS", cbShowLocation.isChecked());

                // apply values
                setupChart();
            }
            // Returning true lets the dialog close; the chart has already been rebuilt by
            // setupChart, which reuses the existing controller with the new values.
            return true;
        });
        builder.setNegativeButton(R.string.cancel, common.CustomDialog.CLOSE);
        builder.show(common.CustomDialog.Size.MIDDLE);

    }

    /**
     * Selects the entry whose id equals the stored value; if none matches, for example when the
     * stored type is not offered on this axis, the first entry is selected.
     */
    private void setupAxisSpinner(Spinner yAxisSpinner, boolean leftYAxis, int defaultSelected) {
        // get list of allowed items
        List<AxisValue> dataValues = chartRenderer.getAxisValues(leftYAxis);
        yAxisSpinner.setAdapter(new AxisValueAdapter(activity, dataValues));
        for (int i = 0; i < dataValues.size(); i++) {
            if (dataValues.get(i).getId() == defaultSelected) {
                yAxisSpinner.setSelection(i);
                return;
            }
        }
        yAxisSpinner.setSelection(0);
    }

    private int getAxisXSetting() {
        return AppSettings.INSTANCE.get("KEY_I_CHART_AXIS_X", 0);
    }

    private boolean isShowWaypoints() {
        return AppSettings.INSTANCE.get("KEY_B_CHART_SHOW_WAYPOINTS", true);
    }

    ///////////////////////////////////////////////////////////////////////////
    // GRAPH PART
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Setup chart according to current values.
     */
    private void setupChart() {
        // create chart if needed
        if (chartRenderer == null) {
            // Created only on the first call; later calls reuse it and only re-apply settings. Its
            // touch listener clears the one-to-one toggle and enables the map button only when a
            // position exists and the track can be shown on the map, then returns false.
            chartRenderer = new TrackChartController(track, (view, event) -> {
                // disable 1:1 mode
                oneToOneButton.setChecked(false);

                // enable/disable bottom tool bar
                float[] cPos = chartRenderer.getPresenter().getPosition(0);

                mapButton.setEnabled(cPos != null && TrackUtils.canShowOnMap(track));
                return false;
            });
        }
        // set chart axis settings
        chartRenderer.setMode(getAxisXSetting());
        // Y1 defaults to 1 and Y2 to 0, matching showConfigDialog.
        chartRenderer.setUnit(AppSettings.INSTANCE.get("KEY_I_CHART_AXIS_Y1", 1));
        chartRenderer.setSecondary(AppSettings.INSTANCE.get("KEY_I_CHART_AXIS_Y2", 0));

        // set last location
        chartRenderer.setCurrentPoint(lastLocation);
        chartRenderer.setShowPoints(isShowWaypoints());

        // disable to set location to map
        mapButton.setEnabled(false);

        // delete all content
        ViewGroups.INSTANCE.removeAll(contentLayout, false);
        // Old chart views were removed just before this, so a repeated setupChart does not stack
        // charts. The callback colours series 0 with the app chart colour and pans live tracks to
        // the end.
        TrackChartController.Callback listener = new TrackChartController.Callback() {

            @Override
            public View getView() {
                return null;
            }

            @Override
            public void onChartReady(ChartSettings e) {
                // change color of chart
                int color = AppColors.INSTANCE.getChartColor();
                e.getSeriesStyle(0).setLineColor(color);

                e.getSeriesStyle(0).setFillColor(color);

                // align chart to the end
                if (TrackUtils.isLiveTrack(track)) {
                    e.setPan(ChartSettings.Pan.AT_END);
                }
            }
        };

        // check if graph can be painted
        boolean graphLoaded = chartRenderer.initialize(listener);

        // When initialize returns false, the info panel shows the empty illustration with two
        // messages, and the bottom buttons stay visible so the configuration dialog can still be
        // opened.
        if (graphLoaded) {
            // create layout container
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // A 4 dp margin on each side, converted to pixels for the current screen density.
            int margin = (int) ScreenMetrics.dpToPx(4.0f);
            lp.setMargins(margin, margin, margin, margin);

            // add chart to panel
            contentLayout.addView(chartRenderer.getView(), lp);
            setPanelVisibility(true, true);

        } else {
            infoView.setContent(
                    R.drawable.ill_empty,
                    new InfoContent.ContentSpec(R.string.nothing_here_yet),
                    new InfoContent.ContentSpec(R.string.no_data_on_left_y_axis));
            setPanelVisibility(false, true);
        }
    }

    /**
     * Current location of the device, shown on the chart as a point of the track.
     */
    public void updateLocation(Location2 loc) {
        setLocation(new TrackPoint(loc));
    }

    public void setLocation(TrackPoint loc) {
        // Updates arriving before the chart exists, or with no track, are dropped.
        if (chartRenderer == null || track == null) {
            return;
        }

        // set location
        chartRenderer.setHighlight(loc);
    }

    /**
     * Finds position at given distance along the track and moves to it.
     */
    private void moveToDistance(double l) {
        // Sums segment lengths until the running total reaches l, then interpolates inside that
        // segment. Example: segments of 100 m and 200 m with l = 150; after the first the total is
        // 100 < 150, after the second it is 300, so it steps back to 100 and ratio = (150 − 100) /
        // 200 = 0.25 from the second to the third point. If l exceeds the whole length, nothing
        // moves.
        synchronized (lock) {
            List<TrackPoint> points = TrackPointsKt.trackPoints(track);
            int size = points.size();
            TrackPoint p0, p1;
            p0 = points.get(0);
            double diffs = 0;
            for (int i = 1; i < size; i++) {
                p1 = points.get(i);
                diffs += PointUtils.distance(p0, p1);
                // check for found diff
                if (diffs < l) {
                    p0 = p1;
                    continue;
                }
                diffs -= PointUtils.distance(p0, p1);
                double seg = PointUtils.distance(p0, p1);
                // A zero-length segment gives ratio 0, avoiding a division by zero and landing on
                // p0.
                double ratio = (seg > 0) ? (l - diffs) / seg : 0.0;
                interpolateAndMove(ratio, p0, p1);
                return;
            }
        }
    }

    /**
     * Method move position according selected time.
     *
     * @param l double with time
     */
    private void moveToTime(double l) {
        synchronized (lock) {
            List<TrackPoint> points = TrackPointsKt.trackPoints(track);
            int size = points.size();
            if (size > 0) {
                // The target is absolute: the first point's time plus the offset, so 1000 + 150000
                // = 151000 ms.
                long timeToFind = (long) (points.get(0).getTime() + l);
                for (int i = 1; i < size; i++) {
                    TrackPoint p1 = points.get(i);
                    // The first point later than the target ends the search; with p0 at 100000 and
                    // p1 at 200000 the ratio is 51000 / 100000 = 0.51. If the target lies past the
                    // last point, nothing moves.
                    if (p1.getTime() > timeToFind) {
                        TrackPoint p0 = points.get(i - 1);
                        double seg = p1.getTime() - p0.getTime();
                        double ratio = (timeToFind - p0.getTime()) / seg;
                        interpolateAndMove(ratio, p0, p1);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Interpolates latitude and longitude linearly, so ratio 0 gives p0 and 1 gives p1. The map is
     * centred first, then the activity's track is shown unless the track's course-point mode is
     * 56, then the map screen opens.
     */
    private void interpolateAndMove(double ratio, TrackPoint p0, TrackPoint p1) {
        TrackPoint tpNew = new TrackPoint();
        tpNew.setLatitude(p0.getLatitude() + ratio * (p1.getLatitude() - p0.getLatitude()));
        tpNew.setLongitude(p0.getLongitude() + ratio * (p1.getLongitude() - p0.getLongitude()));
        AppContext.mapContent().setCenter(tpNew);

        if (CoursePointUtils.getMode(track) != 56) {
            ActionTools.INSTANCE.showTrack(activity.getTrack());
        }
        AppLauncher.INSTANCE.showMap(activity);
    }

    /**
     * Throws any Throwable without declaring it by casting to an inferred type variable; the
     * RuntimeException return type lets callers write throw rethrow(...) so the compiler treats
     * that path as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
