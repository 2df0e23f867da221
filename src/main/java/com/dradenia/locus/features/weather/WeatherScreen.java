/*
 * Shows a weather forecast screen whose content is chosen by its presenter: onCreate builds the
 * top panel and starts the loader, and the presenter then calls showPlace, showMultiDay,
 * showSingleDay, showLoading, showEmpty or showMessage. Content fragments are swapped into one
 * container, and the LoadingSwitcher moves that container between content, loading, empty and
 * message states. Both fragments read the week from the presenter's weather model when their views
 * are created and fill rows through helpers shared in ContentFragment. Tapping a day row in the
 * week list asks the presenter to select that day; the single-day view plots hourly temperatures
 * and fills its detail panels from the chosen hour. The options menu opens a dialog of earlier
 * forecasts.
 */
package com.dradenia.locus.features.weather;

import common.CustomDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.android.library.core.gui.FragmentEx;
import com.dradenia.locus.core.R;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import o.LineChart;
import o.XAxis;
import o.LineDataSet;
import o.LineData;
import o.ValueFormatter;
import o.WeatherLoader;
import o.PointOffset;
import o.Highlight;
import o.OnChartValueSelectedListener;
import kotlin.Unit;
import kotlin.Pair;
import o.Waypoint;
import o.Location2;
import o.PresenterActivity;
import o.ViewStyler;
import o.ReporterHolder;
import o.ErrorReporter;
import o.TextFormatter2;
import o.DateFormatter;
import o.AppContext;
import o.ImageCache;
import o.SunCalculator;
import o.MenuHelper;
import o.ActionBarHelper;
import o.ListItemView;
import androidx.fragment.app.FragmentTransaction;
import o.ErrorLogger;
import o.PlaceResultParser;
import o.PlaceContract;
import o.PresenterBinding;
import o.WeatherFormatter;
import o.IntentHelper;
import o.WeatherModel;
import o.ResourceUtils;
import o.StringUtils;
import o.ActivityBase;
import o.EmptyStateItem;
import o.IconLoader;
import o.ThemeColors;
import o.PicassoLoader;
import o.LoadingSwitcher;
import o.MenuAdapter;
import o.MenuListBuilder;
import o.SpinnerItem;
import o.BitmapRotator;
import o.SpanStyler;
import o.BitmapUtils;
import o.DrawableFactory;
import o.WeatherPresenter;

/**
 * The generic base is typed to WeatherPresenter, so getPresenter calls below need no cast.
 */
@PresenterBinding(presenter = WeatherPresenter.class)
public class WeatherScreen extends PresenterActivity<WeatherPresenter> {

    /**
     * Holds the place name that showPlace writes; it is found inside the top panel in onCreate.
     */
    private TextView addressView;

    /**
     * Gets its icon and click handler only in showPlace, so it opens the place picker only after a
     * place has been shown.
     */
    private ImageButton changeButton;

    /**
     * Wraps the same container that showFragment replaces, so every content change goes through
     * it.
     */
    private LoadingSwitcher contentSwitcher;

    public static void start(ActivityBase a) {
        Intent intent = new Intent(a, WeatherScreen.class);
        a.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first, before the layout is set and views are looked up.
        super.onCreate(savedInstanceState);
        // Sets the content layout and title; the findViewById calls below depend on this layout.
        ActionBarHelper.setup(this, R.layout.weather_screen, ResourceUtils.getString(R.string.weather));
        contentSwitcher = new LoadingSwitcher(this, R.id.relative_layout_content);
        LinearLayout topPanel = findViewById(R.id.linear_layout_container_top);
        addressView = topPanel.findViewById(R.id.text_view_address);
        changeButton = topPanel.findViewById(R.id.image_button_change_place);
        // Adds a hint row to the top panel; initHint fills its secondary text.
        ListItemView.show(
                topPanel,
                ResourceUtils.getString(R.string.chv_weather_fragment_location),
                WeatherScreen::initHint
        );
        // Starting the loader last means the views and the switcher already exist when results
        // arrive.
        WeatherLoader.start(this);
    }

    private static Unit initHint(ListItemView hintView) {
        // Builds text with an inline location icon, the same drawable that showPlace sets on the
        // change button.
        hintView.setTextSec(ResourceUtils.getTextWithIcon(R.string.to_change_location_of_forecast_tap_on_button, R.drawable.ic_get_location));
        // Returns Unit because the callback is a Kotlin function type.
        return Unit.INSTANCE;
    }

    /*option menu*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item id 1001 must match the case in onOptionsItemSelected that opens the history dialog.
        MenuHelper.addItem(menu, this,1001, R.string.weather_forecast_history,
                R.drawable.ic_symbol_time, 0);
        // Adds menu entries for module 35; the 1365 case below reopens that same module.
        AppContext.getInstance().getModules().addMenu(this, menu, 35);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1001:
                showHistory();
                return true;

            case 1365:
                AppContext.getInstance().getModules().openModule(this, 35);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 20160 is the request code passed to the picker in onChangePlaceClick, so only picker
        // results reach the presenter.
        if (requestCode == 20160) {
            Waypoint waypoint = PlaceResultParser.parse(resultCode, data);
            // A null waypoint, such as from a cancelled pick, is ignored and the current place
            // stays.
            if (waypoint != null) {
                getPresenter().onPlaceSelected(waypoint.getLocation());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackEvent(ActivityBase.BackEvent e) {
        // While the presenter has a place, the back event is consumed and the base handler never
        // runs.
        if (getPresenter().hasPlace()) {
            return true;
        }
        return super.onBackEvent(e);
    }

    public void showPlace(WeatherPresenter.Forecast forecast) {
        if (addressView != null) {
            addressView.setText(forecast.getName());
        }
        // The button is bound here and not in onCreate, so its click is wired only once a forecast
        // is shown.
        changeButton.setImageResource(R.drawable.ic_get_location);
        changeButton.setOnClickListener(
                this::onChangePlaceClick
        );
    }

    private void onChangePlaceClick(View v) {
        // The request carries the code 20160 that onActivityResult checks.
        PlaceResultParser.startPicker(this, new PlaceContract.Request(20160));
    }

    public void showMultiDay() {
        ContentFragment fragment = new MultiDayFragment();
        showFragment(fragment);
    }

    public void showSingleDay(int day) {
        ContentFragment fragment = new SingleDayFragment();
        Bundle bundle = new Bundle();
        // The day index goes in the fragment's arguments under "day", which SingleDayFragment
        // reads and validates.
        bundle.putInt("day", day);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    private void showFragment(ContentFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replace drops any earlier content fragment, so only one of the two views is shown at a
        // time.
        ft.replace(R.id.relative_layout_content, fragment);
        ft.commit();
        // The switcher moves to the content state right after the commit is queued.
        contentSwitcher.showContent();
    }

    public void showLoading() {
        contentSwitcher.showLoading();
    }

    public void showEmpty(EmptyStateItem item) {
        contentSwitcher.showEmpty(item);
    }

    public void showMessage(CharSequence text) {
        contentSwitcher.showMessage(text);
    }

    private void showHistory() {
        List<WeatherPresenter.Forecast> history = getPresenter().getForecasts();
        // A null or empty history shows a toast instead of an empty dialog.
        if (history == null || history.size() == 0) {
            ErrorLogger.INSTANCE.showToast(R.string.nothing_here_yet);
            return;
        }
        List<SpinnerItem> items = new ArrayList<>();

        for (WeatherPresenter.Forecast forecast : history) {
            // Each row keeps its Forecast in the item's data, which onHistoryItemSelected reads
            // back by position.
            SpinnerItem item = new SpinnerItem(0L);
            item.setTitle(forecast.getName());
            item.setIcon(R.drawable.ic_symbol_time);
            item.setSubtitle((Object) TextFormatter2.formatDate(forecast.getDate()));
            item.setData(forecast);
            items.add(item);
        }
        // A one-element array lets the click lambda reach the dialog, which is created only after
        // the listener is set.
        CustomDialog[] dialogRef = new CustomDialog[1];

        MenuListBuilder builder = new MenuListBuilder(this);
        builder.setItems(items);
        builder.prepare();
        builder.setOnItemClickListener(
                (adapter, item, pos) -> onHistoryItemSelected(items, dialogRef, adapter, item, pos)
        );
        // Only the first view of the pair goes into the dialog; the RecyclerView is not used here.
        Pair<View, RecyclerView> views = builder.build(true, true);

        CustomDialog.Builder db = new CustomDialog.Builder(this, true);
        db.setTitle(R.string.weather_forecast_history);
        db.setView(views.getFirst());
        dialogRef[0] = db.create();
        dialogRef[0].show();
    }

    private void onHistoryItemSelected(List<SpinnerItem> items, CustomDialog[] dialogRef, MenuAdapter adapter, SpinnerItem item, int pos) {
        // The item is read from the list by pos, not from the item argument, so pos must index the
        // same list the builder got.
        WeatherPresenter.Forecast forecast = (WeatherPresenter.Forecast) items.get(pos).getData();
        getPresenter().onForecastSelected(forecast);
        // Dismisses through the array filled in showHistory; the dialog already exists because a
        // click can only come after show.
        dialogRef[0].dismiss();
    }

    /*views*/

    public static class ContentFragment extends FragmentEx {

        /**
         * Set in onAttach, so it is valid from then on for all view creation and binding.
         */
        protected WeatherScreen screen;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The cast throws if this fragment is attached to any other activity.
            screen = (WeatherScreen) context;
        }

        /**
         * Fills the header panel from one hour: date and time, sunrise and sunset, weather icon
         * and temperature.
         */
        void bindHeader(View view, WeatherModel.Hour hour) {
            SpannableStringBuilder dateBuilder = new SpannableStringBuilder();
            String dateDay = DateFormatter.INSTANCE.formatDay(hour.getTime());
            // The day text is drawn at 0.9 size and the time at 1.2 bold, three spaces apart.
            SpanStyler.INSTANCE.append(dateBuilder, dateDay, 0.9f, Typeface.NORMAL, 0);
            dateBuilder.append("   ");
            String dateMonth = WeatherFormatter.INSTANCE.formatTime(hour.getTime());
            SpanStyler.INSTANCE.append(dateBuilder, dateMonth, 1.2f, Typeface.BOLD, 0);

            setText(view, R.id.text_view_date, dateBuilder);

            ImageView sunrise = view.findViewById(R.id.image_view_icon_sunrise);
            sunrise.setImageResource(R.drawable.ic_weather_sunrise);
            ImageView sunset = view.findViewById(R.id.image_view_icon_sunset);
            sunset.setImageResource(R.drawable.ic_weather_sunset);

            // Both sun times use the day's location and the hour's date, so every hour of a day
            // shows the same values.
            setText(view, R.id.text_view_sunrise, formatSunTime(hour.getDay().getLocation(), hour.getTime(), false));
            setText(view, R.id.text_view_sunset, formatSunTime(hour.getDay().getLocation(), hour.getTime(), true));

            ImageView imageView = view.findViewById(R.id.image_view_icon);
            // The icon loads asynchronously into the view, fit-centered.
            PicassoLoader.Request request = new PicassoLoader.Request(hour.getIcon(), imageView);
            request.setScaleType(ImageView.ScaleType.FIT_CENTER);
            PicassoLoader.getInstance().load(request);

            setText(view, R.id.text_view_temp, hour.getTemperature());
        }

        /**
         * Shows wind speed with its unit and a direction arrow; speeds above 10 are drawn bold in
         * the primary color.
         */
        void bindWind(WeatherModel.Hour hour, View view) {
            boolean importantWind = hour.getWindSpeed() > 10;
            setText(
                    view,
                    R.id.text_view_wind,
                    formatValue(
                            importantWind,
                            WeatherFormatter.INSTANCE.getSpeed().format(hour.getWindSpeed(), false),
                            WeatherFormatter.INSTANCE.getSpeed().getUnit(hour.getWindSpeed()).toString()
                    )
            );

            // The arrow takes the accent tint above speed 1 and the muted tint otherwise, so calm
            // wind looks faded.
            Bitmap arrow = IconLoader.INSTANCE.load(R.drawable.ic_small_arrow)
                    .tint(hour.getWindSpeed() > 1 ? ThemeColors.INSTANCE.getAccent() : ThemeColors.INSTANCE.getMuted())
                    .get();
            // The arrow is turned by the bearing plus 180 degrees; a bearing of 90 gives a turn of
            // 270.
            arrow = BitmapRotator.INSTANCE.rotate(arrow, (float) (hour.getWindBearing() + 180.0));
            ImageView azimuth = view.findViewById(R.id.image_view_azimuth);
            azimuth.setImageBitmap(arrow);
        }

        void bindPrecipitation(WeatherModel.Hour hour, View view) {
            // Both the hourly and the single-day paths go through bindRain with the hour's
            // intensity and chance.
            bindRain(hour.getRainIntensity(), hour.getRainChance(), view);
        }

        /**
         * Intensity is taken in millimetres; highlighting and the icon choice below always use
         * that raw value, whatever unit is shown.
         */
        void bindRain(double intensity, int chance, View view) {
            SpannableStringBuilder rainBuilder = new SpannableStringBuilder();
            // In miles mode, millimetres are shown as inches with two decimals, e.g. 5 mm becomes
            // 0.0393701 × 5 ≈ 0.20 in.
            if (WeatherFormatter.INSTANCE.getDistance().isMiles()) {
                rainBuilder.append(
                        formatValue(
                                intensity > 1,
                                WeatherFormatter.INSTANCE.formatNumber(0.0393701 * intensity, 2),
                                "in"
                        )
                );
            } else {
                rainBuilder.append(
                        formatValue(
                                intensity > 1,
                                WeatherFormatter.INSTANCE.formatNumber(intensity, 1),
                                "mm"
                        )
                );
            }
            // value resolved through reflection
            int level;
            try {
                level = (Integer) Class.forName("o.\u028b\u01c3").getMethod("\u03b9").invoke(null);
            } catch (Throwable e) {
                // Reflection wraps a failure thrown by the target; its cause is unwrapped so the
                // original exception propagates.
                Throwable cause = e.getCause();
                throw rethrow(cause != null ? cause : e);
            }
            // The chance is added only when the level is at least 4 and the chance is positive,
            // e.g. 40 appends " (40 %)"; the day rows pass 0, so they never show it.
            if (level >= 4 && chance > 0) {
                rainBuilder.append(" (").append(Integer.toString(chance)).append(" %)");
            }
            setText(view, R.id.text_view_rain, rainBuilder);

            ImageView rainIcon = view.findViewById(R.id.image_view_rain);
            // Anything above 0.05 counts as rain and gets the accented icon; lower values get the
            // muted icon.
            if (intensity > 0.05) {
                IconLoader.INSTANCE.load(R.drawable.ic_weather_rain)
                        .tint(ThemeColors.INSTANCE.getAccent())
                        .into(rainIcon);
            } else {
                IconLoader.INSTANCE.load(R.drawable.ic_weather_rain_no)
                        .tint(ThemeColors.INSTANCE.getMuted())
                        .into(rainIcon);
            }
        }

        /**
         * Turns a fractional hour from the sun calculator into "H:MM", with the minutes
         * zero-padded.
         */
        String formatSunTime(Location2 location, Calendar date, boolean isSunset) {
            double sunTime = isSunset ? SunCalculator.INSTANCE.sunsetTime(SunCalculator.Zenith.OFFICIAL, location, date)
                    : SunCalculator.INSTANCE.sunriseTime(SunCalculator.Zenith.OFFICIAL, location, date);
            int hours = (int) sunTime;
            // The remainder after the whole hours times 60 gives minutes, e.g. 6.5 gives 6 and 0.5
            // × 60 = 30, so "6:30".
            int minutes = (int) (sunTime % hours * 60);

            return new StringBuilder().append(hours).append(":").append(minutes < 10 ? "0" : "").append(minutes).toString();
        }

        /**
         * Builds "value unit" with the unit at 0.7 size; highlighted values are bold in the
         * primary color, others normal in the secondary color.
         */
        CharSequence formatValue(boolean highlighted, String value, String unit) {
            SpannableStringBuilder valueBuilder = new SpannableStringBuilder();
            int color = ThemeColors.INSTANCE.getTextSecondary();
            int style = Typeface.NORMAL;

            if (highlighted) {
                color = ThemeColors.INSTANCE.getTextPrimary();
                style = Typeface.BOLD;
            }
            SpanStyler.INSTANCE.append(valueBuilder, value, 1, style, color);
            valueBuilder.append(" ");
            SpanStyler.INSTANCE.append(valueBuilder, unit, 0.7f, style, color);
            return valueBuilder;
        }

        /**
         * A missing view is skipped, so layouts without some fields can share these binders.
         */
        void setText(View root, int viewId, CharSequence text) {
            TextView view = root.findViewById(viewId);
            if (view == null) {
                return;
            }
            // Null or empty text clears the view instead of leaving old content.
            if (StringUtils.isNotEmpty(text)) {
                view.setText(text);
            } else {
                view.setText("");
            }
        }

        /**
         * Rethrows any throwable unwrapped; the declared return type lets callers write throw
         * rethrow(...) so the compiler sees that the path ends.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Lists up to seven days under a header for the week's header hour.
     */
    public static class MultiDayFragment extends ContentFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.weather_screen_multi_day, container, false);
            LinearLayout layout = view.findViewById(R.id.linear_layout_container);

            LinearLayout topLayout = view.findViewById(R.id.linear_layout_day_top);
            // The week is read once when the view is created, so later model changes need a new
            // fragment.
            WeatherModel.Week week = screen.getPresenter().getWeatherModel().getWeek();
            if (week != null) {
                bindHeader(topLayout, week.getHeader());

                // Indexes 0 to 6 give at most seven rows; the loop stops at the first missing day,
                // so there are no gaps.
                for (int i = 0; i <= 6; i++) {
                    WeatherModel.Day day = week.getDay(i);
                    if (day == null) {
                        break;
                    }
                    addDayView(inflater, layout, day, i);
                }
            } else {
                // With no week, the connection message is posted half a second later on the
                // activity's root view instead of during view creation.
                screen.rootView.postDelayed(
                        this::showConnectionError,
                        500
                );
            }

            // The attribution button is set up whether or not a week exists.
            Button attribution = view.findViewById(R.id.button_attribution);
            attribution.setText("Powered by Dark Sky");
            attribution.setOnClickListener(
                    this::openAttribution
            );

            return view;
        }

        private void showConnectionError() {
            screen.showMessage(ResourceUtils.getString(R.string.check_connection_or_try_again_later));
        }

        private void openAttribution(View v) {
            IntentHelper.openUrl(screen, "https://darksky.net/poweredby");
        }

        private void addDayView(LayoutInflater inflater, LinearLayout layout, WeatherModel.Day day, int position) {
            // The row is inflated without attaching, because addView below chooses where it goes.
            View weekView = inflater.inflate(R.layout.weather_screen_event_day, layout, false);

            String date = DateFormatter.INSTANCE.formatDay(day.getDate().getTime());
            setText(weekView, R.id.text_view_date, date);

            ImageView imageView = weekView.findViewById(R.id.image_view_icon);
            PicassoLoader.Request request = new PicassoLoader.Request(day.getIcon(), imageView);
            PicassoLoader.getInstance().load(request);
            setText(weekView, R.id.text_view_temp_max, day.getTempMax().getTemperature());
            setText(weekView, R.id.text_view_temp_min, day.getTempMin().getTemperature());

            // The day's wind comes from one representative hour, while rain uses the day total
            // with chance 0.
            bindWind(day.getWindHour(), weekView);
            bindRain(day.getRain(), 0, weekView);

            ImageView arrow = weekView.findViewById(R.id.image_view_more);
            arrow.setImageResource(R.drawable.ic_arrow_simple_right);

            RelativeLayout rl = weekView.findViewById(R.id.relative_layout_day_line);
            // A tap passes this row's index to the presenter, the same index used with
            // week.getDay.
            rl.setOnClickListener(
                    v -> selectDay(position, v)
            );

            // Each row goes before the layout's current last child, so that child stays at the
            // bottom and the days keep their order; on an empty layout the index is -1, which
            // appends.
            layout.addView(weekView, layout.getChildCount() - 1);
        }

        private void selectDay(int position, View v) {
            screen.getPresenter().selectDay(position);
        }

    }

    /**
     * Shows one day as a temperature chart, detail panels for the chosen hour and a list of hour
     * rows.
     */
    public static class SingleDayFragment extends ContentFragment {

        /**
         * These panels are kept as fields because bindDetails fills them later, when a chart value
         * is chosen.
         */
        private LinearLayout topLayout;
        private LinearLayout bottomLayout;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Without a live activity or arguments, the error is logged if a reporter exists, the
            // activity is finished, and a blank view is returned.
            if (getActivity() == null || getActivity().isFinishing() || getArguments() == null) {
                ErrorReporter reporter = ReporterHolder.INSTANCE.getReporter();
                String tag = "WeatherScreen";
                if (reporter != null) {
                    reporter.log(tag, "onCreateView(), no valid context or parameters", null);

                }
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return new View(getContext());
            }

            WeatherModel.Week week = screen.getPresenter().getWeatherModel().getWeek();
            // A missing week posts the connection message after 500 ms and returns no view.
            if (week == null) {
                screen.rootView.postDelayed(
                        this::showConnectionError,
                        500
                );
                return null;
            }

            // Reads the index stored by showSingleDay.
            int position = getArguments().getInt("day");
            WeatherModel.Day day = week.getDay(position);

            View view = inflater.inflate(R.layout.weather_screen_single_day, container, false);
            topLayout = view.findViewById(R.id.linear_layout_day_top);
            bottomLayout = view.findViewById(R.id.linear_layout_day_bottom);
            LinearLayout chartLayout = view.findViewById(R.id.linear_layout_extra);
            LinearLayout listLayout = view.findViewById(R.id.linear_layout_day_events);

            // The chart takes the list from getHours(0) and the hour rows below take the list from
            // getHours(3).
            List<WeatherModel.Hour> hours = day.getHours(0);
            List<Entry> valuesForChart = new ArrayList<>();
            int previous = -1;
            int i = 0;
            for (WeatherModel.Hour hour : hours) {
                Drawable drawable = null;

                // hours past midnight continue after 24 to keep the axis increasing
                int h = hour.getHour();
                if (h < previous) {
                    h += 24;
                }
                // Only every third entry (0, 3, 6, ...) can carry an icon, and only if its bitmap
                // is already cached; the rest get none.
                if (i % 3 == 0) {
                    Bitmap bm = ImageCache.getInstance().get(hour.getIcon());
                    if (bm != null) {
                        // size resolved through reflection
                        float iconSize;
                        try {
                            iconSize = (Float) Class.forName("o.\u028b\u01c3").getMethod("\u01c3", float.class)
                                    .invoke(null, 28.0F);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            throw rethrow(cause != null ? cause : e);
                        }
                        // The cached bitmap is scaled to the size from the call above, then
                        // wrapped as a drawable for the entry.
                        bm = BitmapUtils.scale(bm, (int) iconSize);
                        drawable = DrawableFactory.create(bm);
                    }
                }

                // Each entry keeps its Hour as data, which the selection listener casts back to
                // fill the details.
                Entry entry = new Entry(h, (float) hour.getTemperatureValue(), hour);
                entry.setIcon(drawable);
                valuesForChart.add(entry);
                previous = h;
                i++;
            }

            LineDataSet dataSet = new LineDataSet(valuesForChart, ResourceUtils.getString(R.string.temperature));
            // Cubic smoothing with no value labels or circles, and a fill under the line, leaves
            // only the curve and the icons.
            dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            dataSet.setLineWidth(3f);
            dataSet.setDrawValues(false);
            dataSet.setDrawCircles(false);
            dataSet.setColor(ThemeColors.INSTANCE.getTextPrimary());
            dataSet.setDrawFilled(true);
            dataSet.setFillColor(ThemeColors.INSTANCE.getAccent());
            dataSet.setHighlightLineWidth(1.0f);
            // Icons are drawn 10 units above their points.
            dataSet.setIconsOffset(new PointOffset(0, -10));

            LineData lineData = new LineData();
            lineData.addDataSet(dataSet);

            LineChart chart = new LineChart(screen);
            // height resolved through reflection
            float chartHeight;
            try {
                chartHeight = (Float) Class.forName("o.\u028b\u01c3").getMethod("\u01c3", float.class)
                        .invoke(null, 200.0F);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                throw rethrow(cause != null ? cause : e);
            }
            // The chart fills the width (-1 means match parent) and its height comes from the
            // reflected call.
            chartLayout.addView(chart, -1, (int) chartHeight);
            chart.setData(lineData);
            // Only the right axis shows temperatures, formatted with their unit by the formatter
            // below.
            chart.getAxisLeft().setEnabled(false);
            chart.setGridBackgroundColor(ThemeColors.INSTANCE.getGrid());
            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.getXAxis().setTextColor(ThemeColors.INSTANCE.getAxis());
            chart.getAxisRight().setTextColor(ThemeColors.INSTANCE.getAxis());
            chart.getAxisRight().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return WeatherFormatter.INSTANCE.getTemperature().format(value, true);
                }
            });
            chart.getLegend().setEnabled(false);
            // Taps stay on for selecting hours, while drag, scale and zoom are off, so the axis
            // range never changes.
            chart.setTouchEnabled(true);
            chart.setDragEnabled(false);
            chart.setScaleEnabled(false);
            chart.setPinchZoom(false);
            chart.setDoubleTapToZoomEnabled(false);

            chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry entry, Highlight highlight) {
                    WeatherModel.Hour hour = (WeatherModel.Hour) entry.getData();
                    // Selecting a point refills the header and the bottom panel from that point's
                    // hour.
                    bindDetails(hour);
                }

                @Override
                public void onNothingSelected() {

                }
            });

            // Highlighting follows taps only, not drags.
            chart.setHighlightPerDragEnabled(false);
            chart.setHighlightPerTapEnabled(true);
            chart.invalidate();

            // Day 0 starts on the hour that covers the current time, and later days start on their
            // summary hour.
            if (position == 0) {
                chart.highlightValue(day.getHourAt(System.currentTimeMillis()).getHour(), 0);
            } else {
                chart.highlightValue(day.getSummary().getHour(), 0);
            }

            // Existing rows are cleared once before the hour views are inflated and added.
            if (listLayout.getChildCount() > 0) {
                // Removing existing rows first means the hour rows are never added twice to the
                // same list.
                ViewStyler.removeAllViews(listLayout);
            }
            for (WeatherModel.Hour hour : day.getHours(3)) {
                addHourView(inflater, listLayout, hour);
            }
            return view;
        }

        private void showConnectionError() {
            screen.showMessage(ResourceUtils.getString(R.string.check_connection_or_try_again_later));
        }

        /**
         * Binds one hour into both panels: header, wind, rain, humidity, visibility and pressure.
         */
        private void bindDetails(WeatherModel.Hour hour) {
            bindHeader(topLayout, hour);
            bindWind(hour, bottomLayout);
            bindPrecipitation(hour, bottomLayout);

            setText(bottomLayout, R.id.text_view_humidity, formatValue(
                    false, String.valueOf(hour.getHumidity()), "%"));

            CharSequence visibility = " - ";
            // Visibility of 1 or less shows " - " instead of a number.
            if (hour.getVisibility() > 1) {
                visibility = formatValue(
                        false,
                        WeatherFormatter.INSTANCE.getDistance().format(hour.getVisibility(), false),
                        WeatherFormatter.INSTANCE.getDistance().symbolBase(hour.getVisibility()).toString()
                );
            }
            setText(bottomLayout, R.id.text_view_visibility, visibility);

            // Pressure is cut to a whole number, e.g. 1013.7 shows as 1013 mBar.
            setText(bottomLayout, R.id.text_view_pressure, formatValue(
                    false, Integer.toString((int) hour.getPressure()), "mBar"));
        }

        /**
         * Adds one hour row with time, icon, temperature, summary, wind and rain, appended at the
         * end of the list.
         */
        void addHourView(LayoutInflater inflater, LinearLayout layout, WeatherModel.Hour hour) {

            View hourView = inflater.inflate(R.layout.weather_screen_event_hour, layout, false);

            Calendar calendar = hour.getTime();
            String time = WeatherFormatter.INSTANCE.formatTime(calendar);
            setText(hourView, R.id.text_view_date, time);

            ImageView imageView = hourView.findViewById(R.id.image_view_icon);
            PicassoLoader.Request request = new PicassoLoader.Request(hour.getIcon(), imageView);
            PicassoLoader.getInstance().load(request);

            setText(hourView, R.id.text_view_temperature, hour.getTemperature());
            setText(hourView, R.id.text_view_summary, hour.getSummary());

            bindWind(hour, hourView);
            bindPrecipitation(hour, hourView);

            layout.addView(hourView);
        }

        /**
         * Same unwrapped rethrow as in ContentFragment; it is declared again because that one is
         * private.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
