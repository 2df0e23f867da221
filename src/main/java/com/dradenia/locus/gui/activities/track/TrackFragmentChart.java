/*
 * Draws a chart of the track held by the parent screen and links it back to the map. The track is
 * read with loadTrack, and non-premium users get a limited copy. onCreateContent builds the
 * buttons and then either shows a warning for a track with no points or creates the ChartView
 * through updateChart, which reads the axis and waypoint settings from AppSettings. The
 * configuration dialog writes those settings back and rebuilds the chart. The map button converts
 * the chart's first x value into a distance or a time offset, finds the matching point between two
 * track points, and sends that interpolated location to the navigator. A shared static lock
 * serializes zoom, config and seek work.
 */
package com.dradenia.locus.gui.activities.track;

import common.CustomDialog;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.dradenia.locus.core.R;

import java.util.List;

import o.AnimationUtils;
import o.AppActions;
import o.AppContext;
import o.AppSettings;
import o.ButtonClickListener;
import o.ChartEventListener;
import o.ChartView;
import o.CheckableImageButton;
import o.ColoredHintView;
import o.ConfigSaveListener;
import app.DialogBuilder;
import o.DisplayUtils;
import o.ErrorLogger;
import o.FabHelper;
import o.GeoUtils;
import o.IconLoader;
import o.InfoPanelView;
import o.InfoTextView;
import o.LicenseManager;
import o.ListSpinnerAdapter;
import o.Location2;
import o.RadioGroupSet;
import o.ResourceUtils;
import o.SeriesOptions;
import o.SpinnerItem;
import o.ThemeColors;
import o.Track;
import o.TrackChecks;
import o.TrackDefaults;
import o.TrackLoader;
import o.TrackPoint;
import o.Unit;
import o.UnitConverter;
import o.UpdateVersionClickListener;
import o.ViewStyler;
import app.Logger4;

    /**
     * chartView stays null when the track has no points, so every handler that uses it must check
     * for null first.
     */
    public class TrackFragmentChart extends TrackScreen.BasicFragment {
    // lock object
    private static final Object lock = new Object();

    // current track
    private Track track;
    
    // views
    private LinearLayout contentLayout;
    private ChartView chartView;
    private LinearLayout bottomButtons;
    private CheckableImageButton oneToOneButton;
    private ImageButton mapButton;
    private InfoPanelView infoPanel;

    // location cursor position on the chart
   	private Location2 locationOnChart = null;

    /**
     * Called when a fragment's layout should be initialized. This method
     * should return the basic fragment's layout.
     *
     * @return resource ID of the fragment's layout.
     */
    @Override
    int getLayoutId() {
        return R.layout.track_chart_screen;
    }

    @Override
    void onCreateContent(Bundle savedInstanceState) {
        // obtain track from activity and possibly limit it
        loadTrack();

        // inflate info panel
        ViewStub vs = view.findViewById(R.id.view_stub_panel_info_view);
        // The info panel sits in a ViewStub and is inflated once here. setPanelsVisible later only
        // toggles its visibility.
        infoPanel = (InfoPanelView) vs.inflate();

        // initialize initial UI
        contentLayout = view.findViewById(R.id.linear_layout_content);
        ColoredHintView hintView = view.findViewById(R.id.colored_hint_view_track_screen_chart);
        // Premium users get no upgrade hint. Other users get a hint whose button starts the update
        // flow.
        if (LicenseManager.instance.getLicense().isPremium()) {
            FabHelper.hide(hintView);
        } else {
            hintView.setButton(R.string.update_version, new UpdateVersionClickListener(this));
        }
        bottomButtons = (LinearLayout) view.findViewById(R.id.panel_bottom_buttons);
        oneToOneButton = (CheckableImageButton) view.findViewById(R.id.toggle_image_button_one_to_one);
        oneToOneButton.setImageResource(R.drawable.ic_chart_whole);
        ((ImageButton) view.findViewById(R.id.btn_chart_type)).setImageResource(R.drawable.ic_chart_type);
        mapButton = view.findViewById(R.id.btn_map);
        IconLoader.INSTANCE.load(R.drawable.ic_map_offset).into(mapButton);
        ((ImageButton) view.findViewById(R.id.image_button_zoom_in)).setImageResource(R.drawable.ic_zoom_in);
        ((ImageButton) view.findViewById(R.id.image_button_zoom_out)).setImageResource(R.drawable.ic_zoom_out);

        // check if this track could run in 1to1 mode
        if (TrackChecks.isOneToOneAllowed(track)) {
            // The 1:1 toggle starts checked only when TrackChecks allows 1:1 display for this
            // track. refresh depends on this state.
            oneToOneButton.setChecked(true);
        }
        // prepare buttons
        ButtonClickListener buttonListener = new ButtonClickListener(this);
        // All five buttons share one listener, which passes the clicked view to onButtonClick
        // through handleButtonClick.
        ViewStyler.setClickListeners(view, new int[] {
                R.id.btn_chart_type,
                R.id.toggle_image_button_one_to_one,
                R.id.btn_map,
                R.id.image_button_zoom_out,
                R.id.image_button_zoom_in, },
                buttonListener, null);

        // With no points, the warning is shown and the method returns before a chart is built, so
        // chartView remains null.
        if (track.getPoints().size() == 0) {
            // we have no data to show
            infoPanel.setContent(R.drawable.ic_warning, ResourceUtils.getString(R.string.chart_not_available), "");
            setPanelsVisible(false, false);
            return ;
        }

        // obtain location position on chart object
        try {
            // A location passed in as bytes under "loc_on_chart" becomes the cursor position on
            // the chart. A parse failure is only logged, and the chart is still built.
            if (getArguments() != null && getArguments().containsKey("loc_on_chart")) {
                locationOnChart = new Location2();
                locationOnChart.fromBytes(getArguments().getByteArray("loc_on_chart"));
            }
        } catch (Exception e) {
            Logger4.e(e, "obtaining location");
        }

        // generate new chart view
        updateChart();

        // if bundle is available, reload state
        if (savedInstanceState != null) {
            // State is restored only after updateChart, because the chart view has to exist first.
            if (chartView != null) {
                chartView.restoreState(savedInstanceState);
            }
        }
    }

    /**
     * Remember this screen as actual
     */
    private Unit rememberChartScreen() {
        LicenseManager.instance.getLicense().rememberScreen("track_chart", screen);
        return Unit.INSTANCE;
    }

    /**
     * Called to handle only buttons in basic part of the screen.
     * @param v view that was pressed
     */
    private void onButtonClick(View v) {
        // This guard covers tracks without points, where no chart was built.
        if (chartView == null) {
            ErrorLogger.instance.showMessage(R.string.action_not_possible);
            return;
        }

        if (v.getId() == R.id.btn_chart_type) {
            showConfigDialog();
        } else if (v.getId() == R.id.toggle_image_button_one_to_one) {
            // Resetting zoom returns the chart to its whole view. The toggle is cleared again when
            // 1:1 is not allowed, so it cannot stay checked for such a track.
            synchronized (lock) {
                chartView.resetZoom();
                if (!TrackChecks.isOneToOneAllowed(track)) {
                    oneToOneButton.setChecked(false);
                }
            }

        } else if (v.getId() == R.id.btn_map) {
            // The first x value of series 0 locates the map cursor. A null array means there is no
            // selection to jump to.
            float[] xValues = chartView.getData().getValues(0);
            if (xValues == null){
                return;
            }

            // Axis index 0 is distance and index 1 is time, which matches the order of the radio
            // buttons in showConfigDialog.
            if (getAxisX() == 0) {
                seekToDistance(UnitConverter.toDistance(xValues[0]));
            } else {
                // The x value is multiplied by 60 × 1000 to give milliseconds, so a value of 2.5
                // becomes 150000 ms after the first point's timestamp.
                seekToTime(xValues[0] * 60.0 * 1000.0);
            }

        } else if (v.getId() == R.id.image_button_zoom_out) {
            synchronized (lock) {
                // Any manual zoom leaves 1:1 mode, so the toggle is unchecked before zooming.
                oneToOneButton.setChecked(false);
                chartView.zoomOut();
            }
        } else if (v.getId() == R.id.image_button_zoom_in) {
            synchronized (lock) {
                oneToOneButton.setChecked(false);
                chartView.zoomIn();
            }
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        if (chartView == null) {
            return;
        }

        chartView.saveState(outState);
    }

    /*******************************************
     * PUBLIC METHODS
     *******************************************/

    @Override
    void refresh() {
        // Reloads the track from the screen and applies the premium limit again before the chart
        // is refreshed.
        if (!loadTrack()) {
            return;
        }
        
        // refresh chart only if 1to1 mode is allowed and active
        if (chartView != null && TrackChecks.isOneToOneAllowed(track) && oneToOneButton.isChecked()) {
            chartView.refresh();
        }
    }

    public void onTrackChanged(TrackPoint trackPoint) {
        // not used
    }
    
    /*******************************************
     * INTERNAL METHODS
     *******************************************/

    private boolean loadTrack() {
        // load track from parent activity
        Track t = screen.getTrack();
        // Non-premium users see only the result of TrackDefaults.limitTrack called with 5.
        if (LicenseManager.instance.getLicense().isPremium()) {
            track = t;
        } else {
            track = TrackDefaults.limitTrack(t, 5);
        }
        return true;
    }

    /**
     * Set visibility of content parts
     *
     * @param mainVisible true to enable main panel
     * @param bottomButtonsVisible true if bottom buttons panel is visible
     */
    private void setPanelsVisible(boolean mainVisible, boolean bottomButtonsVisible) {
        // The info panel and the chart content are always opposite: hiding the chart shows the
        // panel, and showing the chart hides it.
        infoPanel.setVisibility(mainVisible ? View.GONE : View.VISIBLE);
        contentLayout.setVisibility(mainVisible ? View.VISIBLE : View.GONE);

        bottomButtons.setVisibility(bottomButtonsVisible ? View.VISIBLE : View.GONE);
    }

    private void showConfigDialog() {
        // prepare view
        View v = View.inflate(screen, R.layout.track_chart_configuration_dialog, null);
        // configure x-axis
        final RadioGroupSet radioGroup = new RadioGroupSet();
        radioGroup.add((RadioButton) v.findViewById(R.id.radio_button_distance));
        radioGroup.add((RadioButton) v.findViewById(R.id.radio_button_time));
        // The stored x-axis index selects the radio button directly: distance is index 0 and time
        // is index 1.
        radioGroup.setSelectedIndex(getAxisX());
        // configure y-axis(-left)
        int prefsAxY1 = AppSettings.instance.get("KEY_I_CHART_AXIS_Y1", 1);
        ((InfoTextView) v.findViewById(R.id.list_header_axis_y_left)).setText(ResourceUtils.getString(R.string.axis_y) + " (" + ResourceUtils.getString(R.string.left) + ")");
        // configure y-axis(-right)
        final int prefsAxY2 = AppSettings.instance.get("KEY_I_CHART_AXIS_Y2", 0);
        ((InfoTextView) v.findViewById(R.id.list_header_axis_y_right)).setText(ResourceUtils.getString(R.string.axis_y) + " (" + ResourceUtils.getString(R.string.right) + ")");
        final Spinner spinAxY1 = v.findViewById(R.id.spinner_axis_y_left);
        // Both spinners take their items from chartView. This works because the dialog is reached
        // only through onButtonClick, which returns early when chartView is null.
        fillAxisSpinner(spinAxY1, true, prefsAxY1);
        final Spinner spinAxY2 = v.findViewById(R.id.spinner_axis_y_right);
        fillAxisSpinner(spinAxY2, false, prefsAxY2);
        // show marker configuration
        final CheckBox chbWpts = v.findViewById(R.id.checkbox_show_waypoints);
        chbWpts.setChecked(isShowWaypoints());

        // prepare builder
        CustomDialog.Builder b = new CustomDialog.Builder(screen, true);
        b.setTitle(R.string.settings, R.drawable.ic_chart_type);
        b.setView(v, true);
        // On confirm, the listener passes these views to saveConfig through handleSaveConfig.
        b.setPositiveButton(R.string.set, new ConfigSaveListener
                (this, spinAxY1, spinAxY2, radioGroup, chbWpts));
        b.setNegativeButton(R.string.cancel, DialogBuilder.dismissListener);
        b.setPosition(DialogBuilder.Position.MIDDLE);
        b.show();
    }

    /**
     * Save configuration defined in config dialog.
     * @param y1Spinner y-axis #1 spinner
     * @param y2Spinner y-axis #2 spinner
     * @param radioGroup axis-x change type
     * @param wptCheckbox marker configuration.
     * @param d dialog
     * @return return true in case of success.
     */
    private boolean saveConfig(
            final Spinner y1Spinner,
            final Spinner y2Spinner,
            final RadioGroupSet radioGroup,
            final CheckBox wptCheckbox,
            DialogBuilder d,
            View which,
            int whichInt
    ) {
        ListSpinnerAdapter a = (ListSpinnerAdapter) y1Spinner.getAdapter();
        // The spinner stores each axis option as a SpinnerItem value, which is cast to the int
        // that is kept in settings.
        final int prefsAxY1 = (int) a.getItem(y1Spinner.getSelectedItemPosition()).getValue();
        a = (ListSpinnerAdapter) y2Spinner.getAdapter();
        final int prefsAxY2 = (int) a.getItem(y2Spinner.getSelectedItemPosition()).getValue();
        // set new values of chart
        synchronized (lock) {
            AppSettings.instance.set("KEY_I_CHART_AXIS_X", radioGroup.getSelectedIndex());
            AppSettings.instance.set("KEY_I_CHART_AXIS_Y1", prefsAxY1);
            AppSettings.instance.set("KEY_I_CHART_AXIS_Y2", prefsAxY2);
            AppSettings.instance.set("KEY_B_CHART_SHOW_WAYPOINTS", wptCheckbox.isChecked());
            // regenerate chart
            updateChart();
        }
        return true;
    }

    /**
     * Prepare spinner for Y-axis
     * @param spinner spinner to be filled
     * @param isY1 if this spinner is for Y axis 1
     * @param value default value to be set
     */
    private void fillAxisSpinner(final Spinner spinner, boolean isY1, int value) {
        List<SpinnerItem> items = chartView.getAxisItems(isY1);
        spinner.setAdapter(new ListSpinnerAdapter(screen, items));
        // The first item whose value equals the stored value is selected. If none matches, the
        // spinner falls back to position 0.
        int pos = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getValue() == value) {
                pos = i;
                break;
            }
        }
        spinner.setSelection(pos);
    }

    /**
     * Get enabled X axis configuration.
     * @return enabled type of X axis.
     */
    private int getAxisX() {
        return AppSettings.instance.get("KEY_I_CHART_AXIS_X", 0);
    }

    /**
     * Is showing waypoints enabled.
     * @return {@code true} if waypoints are shown.
     */
    private boolean isShowWaypoints() {
        return AppSettings.instance.get("KEY_B_CHART_SHOW_WAYPOINTS", true);
    }

    /**
     * Configure chart view and regenerate the chart.
     */
    private void updateChart() {
        // prepare chart view
        if (chartView == null) {
            // The ChartView is created once and then reused. Later calls only apply the new
            // settings and initialize it again.
            chartView = new ChartView(track, new ChartEventListener(this));
        }

        chartView.setAxisX(getAxisX());
        chartView.setAxisY1(AppSettings.instance.get("KEY_I_CHART_AXIS_Y1", 1));
        chartView.setAxisY2(AppSettings.instance.get("KEY_I_CHART_AXIS_Y2", 0));
        chartView.setLocation(locationOnChart);
        chartView.setShowWaypoints(isShowWaypoints());
        // The map button stays disabled until a touch on the chart gives onChartTouch an x value
        // to use.
        mapButton.setEnabled(false);

        AnimationUtils.instance.animateVisibility(contentLayout, false);
        ChartView.ChartCallbacks chartCallbacks = new ChartView.ChartCallbacks() {

            @Override
            public View getOverlayView() {
                return null;
            }

            @Override
            public void configureSeries(SeriesOptions options) {
                int clr = ThemeColors.INSTANCE.getAccentColor();
                options.setColor(clr);
                options.setLabelColor(clr);
                // Labels are placed at the end of the series only for tracks that allow 1:1
                // display.
                if (TrackChecks.isOneToOneAllowed(track)) {
                    options.setLabelPosition(SeriesOptions.LabelPosition.AT_END);
                }
            }
        };

        // init and show chart
        if (chartView.initChart(chartCallbacks)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The chart gets a 4 dp margin on each side, converted to pixels for the current
            // display.
            int margins = (int) DisplayUtils.dpToPx(4.0f);
            params.setMargins(margins, margins, margins, margins);
            contentLayout.addView(chartView.getView(), params);

            setPanelsVisible(true, true);
        } else {
            infoPanel.setContent(R.drawable.var_panel_info_empty_01, ResourceUtils.getString(R.string.nothing_here_yet),
                    ResourceUtils.getString(R.string.no_data_on_left_y_axis));
            setPanelsVisible(false, true);
        }
    }

    private boolean onChartTouch(View v, MotionEvent event) {
        // Touching the chart leaves 1:1 mode, the same as zooming.
        oneToOneButton.setChecked(false);

        float[] valuesX = chartView.getData().getValues(0);
        // The map button is enabled only when the chart has x values and TrackChecks allows map
        // use for this track.
        mapButton.setEnabled(valuesX != null && TrackChecks.isMapAllowed(track));
        // Returning false leaves the touch event unconsumed, so the chart still handles its own
        // gestures.
        return false;
    }

    /**
     * Show location on this chart
     * 
     * @param loc	location to be checked and shown
     */
    public void showLocation(Location2 loc) {
    	// This does nothing until a chart has been built for a loaded track.
    	if (chartView != null && track != null) {
    		chartView.showLocation(loc);
    	}
    }

    /**
     * Updates the location to the point found at a given distance on the track.
     */
    private void seekToDistance(double distance) {
        synchronized (lock) {
            List<Location2> points = track.getPoints();
            int count = points.size();

            Location2 first = points.get(0);
            Location2 second;
            double sum = 0.0;

            for (int i = 1; i < count; i++) {
                second = points.get(i);
                // The loop adds up segment lengths until the sum reaches the target distance. The
                // factor is then the fraction of the last segment still needed. For segments of
                // 100 and 50 and a target of 120, the second segment gives sum 150 and d 50, so
                // the factor is (120 - 150 + 50) / 50 = 0.4.
                sum += GeoUtils.distanceBetween(first, second);
                if (sum < distance) {
                    first = second;
                    continue;
                }

                // Location found!
                double d = GeoUtils.distanceBetween(first, second);
                double factor = 0.0;
                // A zero-length segment keeps the factor at 0 to avoid dividing by zero, which
                // places the location on the first point.
                if (d > 0.0) {
                    factor = (distance - sum + d) / d;
                }
                setInterpolatedLocation(factor, first, second);
                break;
            }
        }
    }

    /**
     * Updates the location to the point found at a given time on the track.
     */
    private void seekToTime(double time) {
        synchronized (lock) {
            List<Location2> points = track.getPoints();
            int count = points.size();

            if (count < 1) {
                return;
            }

            Location2 first;
            Location2 second;
            // The offset is added to the first point's timestamp, which turns chart time into an
            // absolute time.
            long ti = (long)(points.get(0).getTime() + time);

            for (int i = 1; i < count; i++) {
                second = points.get(i);

                // The first point later than the target closes the segment. For points at 0 and
                // 10000 ms and a target of 4000, the factor is 0.4. A target at or after the last
                // point matches nothing, and no location is set.
                if (second.getTime() > ti) {
                    first = points.get(i - 1);

                    // Location found!
                    double total = second.getTime() - first.getTime();
                    double factor = (ti - first.getTime()) / total;
                    setInterpolatedLocation(factor, first, second);
                    break;
                }
            }
        }
    }

    /**
     * Updates the location to an interpolated point between first and second. To all listeners send an event.
     *
     * @param factor Interpolation factor in range <0.0, 1.0>.
     * @param first Starting point.
     * @param second Ending point.
     */
    private void setInterpolatedLocation(double factor, Location2 first, Location2 second) {
        Location2 loc = new Location2();
        // Latitude and longitude are interpolated linearly and separately between the two points.
        loc.setLatitude(first.getLatitude() + (second.getLatitude() - first.getLatitude()) * factor);
        loc.setLongitude(first.getLongitude() + factor * (second.getLongitude() - first.getLongitude()));
        // The navigator location is replaced, then the track is reloaded unless its type is 56,
        // and the screen is refreshed.
        AppContext.getContext().getNavigator().setLocation(loc);
        if (track.getType() != 56) {
            TrackLoader.INSTANCE.loadTrack(screen.getTrack(), false);
        }
        AppActions.INSTANCE.refresh(screen);
    }

    // accessors used by the listener classes
    public static void handleButtonClick(TrackFragmentChart chart, View view) {
        chart.onButtonClick(view);
    }

    public static boolean handleChartTouch(TrackFragmentChart chart, View view, MotionEvent event) {
        return chart.onChartTouch(view, event);
    }

    public static boolean handleSaveConfig(TrackFragmentChart chart, Spinner y1Spinner, Spinner y2Spinner,
            RadioGroupSet radioGroup, CheckBox wptCheckbox, DialogBuilder d, View which, int whichInt) {
        return chart.saveConfig(y1Spinner, y2Spinner, radioGroup, wptCheckbox, d, which, whichInt);
    }

    public static Unit handleRememberChartScreen(TrackFragmentChart chart) {
        return chart.rememberChartScreen();
    }
}
