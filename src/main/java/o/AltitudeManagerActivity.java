/*
 * Runs a three-tab altitude setup screen (general toggles and elevation spinners, altitude offset
 * correction, and barometer calibration) inside a view pager. The activity owns the flags
 * correctionEnabled, pressureEnabled and sensorAvailable; every tab fragment reads them through
 * its activity reference, and the settings tab writes the first two as soon as its toggles change.
 * The Set button calls applySettings, which validates the tabs in the order settings, offset,
 * pressure, jumps to the first tab that fails, and otherwise saves all tabs, notifies
 * AltitudeUpdater and finishes. Calibrating from a known altitude takes two passes: validation
 * restarts the sensors and fails, then a PressureEvent produces a sea level pressure whose
 * confirmation re-runs applySettings. The shown tab's id is kept in instance state and in app
 * settings, so the screen can reopen on the same tab.
 */
package o;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.DialogBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

public class AltitudeManagerActivity extends BaseActivity {

    // global activity parameters
    private PagerTabs tabs;
    private FragmentPagerStateAdapter pagerAdapter;

    /**
     * Reopens the tab that onStop last stored; with no stored value the default id 0 selects the
     * settings tab.
     */
    public static void openLastTab(Activity activity) {
        long tabId = AppSettings.INSTANCE.get("KEY_L_ALTITUDE_MANAGER_LAST_TAB_ID", Long.valueOf(0L)).longValue();
        open(activity, tabId);
    }

    /**
     * The tab is passed as a tab id, not a pager position; the pager setup callback in onCreate
     * maps it to a position through the adapter.
     */
    public static void open(Activity activity, long tabId) {
        Intent intent = new Intent(activity, AltitudeManagerActivity.class);
        intent.putExtra("tabId", tabId);
        activity.startActivity(intent);
    }

    // flag whether we should modify altitude corrections data
    private boolean correctionEnabled;
    // flag if pressure sensor is enabled
    private boolean pressureEnabled;
    // flag for reporting the availability of a barometer
    private boolean sensorAvailable;

    /**
     * The flags are set in three steps, and each step overrides the one before it: stored
     * preferences, then the values saved with the instance state (so unsaved toggles survive
     * recreation), then the sensor check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check sensor
        sensorAvailable = EnvironmentSensors.hasPressureSensor();

        // init values
        correctionEnabled = PrefsRegistry.altitude.getCorrectionEnabled().get().booleanValue();
        pressureEnabled = PrefsRegistry.altitude.getPressureEnabled().get().booleanValue();

        // load previous values
        if (savedInstanceState != null) {
            // Bundle.getBoolean returns false for a missing key, so these keys must match the ones
            // written in onSaveInstanceState.
            correctionEnabled = savedInstanceState.getBoolean("enabledCorr");
            pressureEnabled = savedInstanceState.getBoolean("enabledPres");
        }

        // implicit values
        if (!sensorAvailable) {
            // With pressureEnabled forced to false, PressureFragment.isValid returns true at once
            // and refreshViews disables every pressure control, so a device without a barometer
            // can never fail validation on that tab.
            pressureEnabled = false;
        }

        // basic setup of content layout
        ScreenSetup.setup(
                this,
                R.layout.base_screen_view_pager,
                getString(R.string.altitude_manager));

        // init tabs
        pagerAdapter = new TabsAdapter();
        // The listener's setup runs with the pager, and onPageSelected runs for each tab change;
        // both use the adapter created on the line above.
        this.tabs = PagerBinder.Tabs.attach(this, pagerAdapter, new PagerBinder.PageListener() {
            @Override
            public void setup(ViewPager pager) {
                // The tab id is chosen in this priority: saved instance state first, then the
                // intent extra, then 0 (the settings tab).
                long tabId = 0L;
                if (savedInstanceState != null) {
                    tabId = savedInstanceState.getLong("tabId");
                } else if (getIntent().hasExtra("tabId")) {
                    tabId = getIntent().getLongExtra("tabId", 0L);
                }
                // A negative position means the id is not among the adapter's ids, and in that
                // case the pager is left on the page it already shows.
                int position = pagerAdapter.getPositionById(tabId);
                if (position >= 0) {
                    pager.setCurrentItem(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Refreshing the newly shown tab applies any change to the shared flags made on
                // the settings tab, for example enabling or disabling the offset controls after
                // the correction toggle was switched.
                Fragment fragment = pagerAdapter.getItem(position);
                if (fragment instanceof BaseTabFragment) {
                    ((BaseTabFragment) fragment).refreshViews();
                }
            }
        });

        // init action buttons
        ButtonPanel buttonPanel = (ButtonPanel) findViewById(R.id.panel_buttons);
        // The positive button's callback returns the result of applySettings; it is false when
        // validation sent the user to a failing tab or when pressure calibration still has to run.
        buttonPanel.setButton(DialogInterface.BUTTON_POSITIVE, R.string.set,
                integer -> applySettings());
        buttonPanel.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel,
                integer -> {
                    // Cancel only leaves the screen; nothing has been written to preferences yet,
                    // because only applySettings stores data.
                    onBackPressed();
                    return Boolean.TRUE;
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same menu key, 18, is passed here and to onOptionSelected below, so both calls go
        // through the same menu definition in the menu builder.
        AppContext.getMenuHelper().getMenuBuilder().addMenu(this, menu, 18);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only item id 1367 is handled by the menu builder; every other item goes to the default
        // handling.
        if (item.getItemId() == 1367) {
            AppContext.getMenuHelper().getMenuBuilder().onOptionSelected(this, 18);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onStop() {
        // The current pager position is turned back into a tab id before it is stored, so
        // openLastTab keeps working even if the page order changes.
        super.onStop();
        // remember last selected tab
        AppSettings.INSTANCE.put("KEY_L_ALTITUDE_MANAGER_LAST_TAB_ID",
                Long.valueOf(pagerAdapter.getItemId(tabs.getCurrentPosition())));
    }

    /**
     * Maps the fixed tab ids 0, 1 and 2 to the settings, offset and pressure fragments; the order
     * returned by getItemIds is the page order. createFragment and getPageTitle must recognise the
     * same ids, and they return null for any id outside that set.
     */
    class TabsAdapter extends FragmentPagerStateAdapter {

        TabsAdapter() {
            super(AltitudeManagerActivity.this.getSupportFragmentManager());
        }

        @Override
        public List<Long> getItemIds() {
            // A new list is built on every call; its order is the order of the pages in the pager.
            List<Long> ids = new ArrayList<>();
            ids.add(0L);
            ids.add(1L);
            ids.add(2L);
            return ids;
        }

        @Override
        public Fragment createFragment(long itemId) {
            if (itemId == 0) {
                return new SettingsFragment();

            } else if (itemId == 1) {
                return new CorrectionFragment();

            } else if (itemId == 2) {
                return new PressureFragment();
            }

            return null;
        }

        @Override
        public CharSequence getPageTitle(long itemId) {
            if (itemId == 0) {
                return getString(R.string.settings);

            } else if (itemId == 1) {
                return getString(R.string.offset);

            } else if (itemId == 2) {
                return getString(R.string.pressure);
            }

            return null;
        }
    }

    /**
     * Get casted {@link SettingsFragment} class.
     *
     * @return casted fragment class
     */
    private SettingsFragment settingsFragment() {
        // The cast relies on id 0 always being created as a SettingsFragment in
        // TabsAdapter.createFragment; the other two accessors rely on ids 1 and 2 in the same way.
        return (SettingsFragment) pagerAdapter.getFragment(0L);
    }

    /**
     * Get casted {@link CorrectionFragment} class.
     *
     * @return casted fragment class
     */
    private CorrectionFragment correctionFragment() {
        return (CorrectionFragment) pagerAdapter.getFragment(1L);
    }

    /**
     * Get casted {@link PressureFragment} class.
     *
     * @return casted fragment class
     */
    private PressureFragment pressureFragment() {
        return (PressureFragment) pagerAdapter.getFragment(2L);
    }

    /**
     * Validate data of all tabs, store them and close the screen.
     *
     * @return <code>true</code> if settings were valid and applied
     */
    private boolean applySettings() {
        // check settings
        SettingsFragment fragSettings = settingsFragment();
        // Each failed check switches to that tab so the user sees the problem, and it returns
        // before any tab has saved, so a failing screen never writes partial data.
        if (!fragSettings.isValid()) {
            tabs.setCurrentItem(0);
            return false;
        }

        // check correction data
        CorrectionFragment fragCorrection = correctionFragment();
        if (!fragCorrection.isValid()) {
            tabs.setCurrentItem(1);
            return false;
        }

        // check pressure data
        PressureFragment fragPressure = pressureFragment();
        if (!fragPressure.isValid()) {
            tabs.setCurrentItem(2);
            return false;
        }

        // store new data
        fragCorrection.saveSettings();
        fragPressure.saveSettings();
        fragSettings.saveSettings();

        // notify app that altitude data has been changed
        AltitudeUpdater.notifyChanged();

        // close screen
        finish();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The tab id, not the position, is saved, so the setup callback in onCreate can find the
        // page again through getPositionById.
        outState.putLong("tabId", pagerAdapter.getItemId(tabs.getCurrentPosition()));
        outState.putBoolean("enabledCorr", correctionEnabled);
        outState.putBoolean("enabledPres", pressureEnabled);
        super.onSaveInstanceState(outState);
    }

    /*********************************************/
    /**** ABSTRACT FRAGMENT                   ****/
    /*********************************************/

    static abstract class BaseTabFragment extends Fragment {

        // global activity link
        AltitudeManagerActivity activity;

        /**
         * The private constructor is still callable by the three nested subclasses, because they
         * sit inside the same top-level class.
         */
        private BaseTabFragment() {}

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            // save reference to parent activity
            this.activity = (AltitudeManagerActivity) context;
        }

        /**
         * Refresh displayed views due to changed settings.
         */
        abstract void refreshViews();

    }

    /*********************************************/
    /**** PRESSURE SENSOR TAB                 ****/
    /*********************************************/

    public static class PressureFragment extends BaseTabFragment {

        // auto mode
        private ColoredHintView cohvSensor;
        /**
         * The radio buttons are added to rbGroup in the order automatic, by pressure, by altitude,
         * so their indices 0, 1 and 2 are the modes that isValid checks and saveSettings stores.
         */
        private RadioButton rbCalibrationAutomatic;

        // only in sea level mode
        private EditText etPressure;
        private RadioButton rbCalibrationByPressure;

        // only in altitude mode
        private RadioButton rbCalibrationByAltitude;
        /**
         * Holds the known current altitude; it is read through altWatcher, and a valid value is
         * copied into the altitude field during validation.
         */
        EditText altField;
        private UnitBuilder altWatcher;
        private ImageButton ibGetLocation;
        private GeomTypeGroup rbGroup;
        /**
         * Zero means that no calibration has been confirmed in this session. isValid treats a
         * non-zero value as a finished altitude calibration, and saveSettings stores it only when
         * it is non-zero.
         */
        private float seaLevelPressure = 0f;
        /**
         * Starts from the reference altitude stored by an earlier saveSettings. isValid replaces
         * it when the user enters a new one, and onEventBusEvent uses it as h in the sea level
         * formula.
         */
        private float altitude = AppSettings.INSTANCE.get("KEY_F_SENSORS_PRESSURE_ALTITUDE_VALUE",
                Float.valueOf(0.0F)).floatValue();

        public PressureFragment() {
            super();
        }

        @SuppressWarnings("HardCodedStringLiteral")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            try {
                View v = inflater.inflate(R.layout.altitude_manager_pressure_sensor_fragment,
                        container, false);

                // information that sensor may not be enabled
                cohvSensor = (ColoredHintView) v.findViewById(R.id.colored_hint_view_pressure_sensor);

                // automatic calibration
                rbCalibrationAutomatic = (RadioButton) v.findViewById(R.id.radio_button_cal_automatic);
                // Without a barometer none of the three calibration modes can be picked.
                rbCalibrationAutomatic.setEnabled(activity.sensorAvailable);

                // label is provided by a class resolved at runtime
                RadioButton automaticButton = this.rbCalibrationAutomatic;
                // The label text comes from a method named read, looked up through ClassLookup and
                // invoked on the FeatureAccess handle with the resource id. If the call throws,
                // the wrapped cause is rethrown when there is one, so callers see the underlying
                // exception rather than the reflection wrapper.
                Object handle = FeatureAccess.INSTANCE.getHandle();
                int automatic = R.string.automatic;
                CharSequence automaticText;
                try {
                    Object[] args = {automatic};
                    automaticText = (CharSequence) ((Class) ClassLookup.find(11
                            - TextUtils.lastIndexOf("", '0'),
                            (char) (53181 - (ViewConfiguration.getLongPressTimeout() >> 16)),
                            MotionEvent.axisFromString("") + 10)).getMethod("read", int.class).invoke(handle, args);
                } catch (Throwable e) {
                    // Exceptions thrown inside a reflective call arrive wrapped, and the real
                    // exception is their cause; the wrapper itself is rethrown only when it has no
                    // cause.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                automaticButton.setText(automaticText);

                // pressure calibration
                rbCalibrationByPressure = (RadioButton) v.findViewById(R.id.radio_button_cal_by_pressure);
                rbCalibrationByPressure.setEnabled(activity.sensorAvailable);

                // altitude calibration
                rbCalibrationByAltitude = (RadioButton) v.findViewById(R.id.radio_button_cal_by_altitude);
                rbCalibrationByAltitude.setEnabled(activity.sensorAvailable);

                // setup pressure
                etPressure = (EditText) v.findViewById(R.id.edit_text_cal_by_pressure);
                // The hint names the unit, because the field is read as a plain hPa number with no
                // unit conversion.
                etPressure.setHint(Strings.get(R.string.pressure) + " (hPa)");
                // A stored reference pressure of exactly 0 is treated as not set, and the field is
                // left empty so its hint shows.
                if (PrefsRegistry.altitude.getReferencePressure().get().floatValue() != 0.0) {
                    etPressure.setText(String.valueOf(PrefsRegistry.altitude.getReferencePressure().get()));
                }

                // setup altitude
                altField = (EditText) v.findViewById(R.id.edit_text_cal_by_altitude);
                // The same altWatcher, with the current altitude unit and one decimal, is used to
                // bind the field here and to read it in isValid, so the text is parsed in the unit
                // it was shown in.
                altWatcher = new UnitBuilder();
                altWatcher.setUnit(DisplayFormatter.altitudeFormat.getUnit().getValue());
                altWatcher.setDecimals(1);
                DisplayFormatter.altitudeFormat.bindEditText(altField, altitude,
                        altWatcher, R.string.altitude);

                // set image icon for getting location altitude / GPS
                ibGetLocation = (ImageButton) v.findViewById(R.id.image_button_get_altitude);
                IconLoader.loader.load(R.drawable.ic_get_location).into(ibGetLocation);
                // The popup has two entries: id 1 copies the altitude of the last known location,
                // and id 2 asks AltitudeFiller to fill the altitude for that location.
                ibGetLocation.setOnClickListener(view -> {
                    // create menu
                    PopupMenuBuilder pmb = new PopupMenuBuilder(activity, view);
                    pmb.addItem(1L, Integer.valueOf(R.string.gps));
                    pmb.addItem(2L, Integer.valueOf(R.string.add_elevation));

                    // set callback
                    pmb.setOnItemSelected(item -> {
                        final int itemId = (int) item.getId();

                        // get last location
                        Pair<Location2, CharSequence> lastLoc = LocationTracker.tracker.getLastLocation();
                        // With no last location, the second element of the pair is shown as the
                        // message of an info dialog, and the field is left unchanged.
                        if (lastLoc.getFirst() == null) {
                            new DialogBuilder(activity, DialogBuilder.DialogType.INFO)
                                    .setMessage(lastLoc.getSecond())
                                    .show();

                        } else {
                            // update according to selected item
                            Location2 location = lastLoc.getFirst();
                            if (itemId == 1) {
                                // use elevation from location
                                String altitude = DisplayFormatter.altitudeFormat.formatValue(location.getAltitude(), 1, 3);
                                altField.setText(altitude);

                            } else if (itemId == 2) {
                                // use elevation data
                                List<Location2> values = new ArrayList<>();
                                values.add(location);
                                // The filled altitude is read back from the same Location2 object
                                // that was placed in the list, so the result depends on the filler
                                // updating that object.
                                AltitudeFiller.Filler.start(activity, "am_pressure_fill", values, new AltitudeFiller.Callback() {
                                    @Override
                                    public boolean shouldRun() {
                                        // always run this task
                                        return true;
                                    }

                                    @Override
                                    public void onResult(boolean success) {
                                        if (success) {
                                            // get altitude data from filled location and fill into field
                                            double altitude = location.getAltitude();
                                            String valAlt = DisplayFormatter.altitudeFormat.formatValue(altitude, 1, 3);
                                            altField.setText(valAlt);

                                        } else {
                                            // no data available
                                            DownloadHelper.INSTANCE.reportCancel();
                                        }
                                    }
                                });
                            }
                        }
                        return Boolean.TRUE;
                    });
                    pmb.show();
                });

                // set customized tab selector
                rbGroup = new GeomTypeGroup();
                rbGroup.add(rbCalibrationAutomatic);
                rbGroup.add(rbCalibrationByPressure);
                rbGroup.add(rbCalibrationByAltitude);
                // Every change of mode enables only the input that belongs to it: the pressure
                // field for mode 1, and the altitude field and its button for mode 2. While the
                // sensor is enabled, a warning is also shown unless the user has chosen not to be
                // asked again.
                rbGroup.setOnSelectedListener(selected -> {
                    // check whether to show warning
                    if (activity.pressureEnabled) {
                        // check if we should show dialog
                        String message =
                                Strings.get(R.string.pressure_sensor_problem_01) + "<br /><br />" +
                                        Strings.get(R.string.pressure_sensor_problem_02);
                        new DialogBuilder(activity, DialogBuilder.DialogType.WARNING)
                                .setMessage(message)
                                .setDontAskKey("KEY_B_DONT_ASK_PRESSURE_SENSOR_PROBLEM")
                                .show();
                    }

                    // manage enable of UI fields
                    etPressure.setEnabled(selected == rbCalibrationByPressure);
                    altField.setEnabled(selected == rbCalibrationByAltitude);
                    ibGetLocation.setEnabled(selected == rbCalibrationByAltitude);
                });
                // The stored mode is used directly as an index into the group, so it depends on
                // the order in which the buttons were added above.
                rbGroup.setSelectedIndex(PrefsRegistry.altitude.getPressureMode().get().intValue());

                // return view
                return v;
            } catch (Throwable thrown) {
                // rethrow lets checked Throwables from the reflective call leave onCreateView,
                // which declares no checked exceptions.
                throw rethrow(thrown);
            }
        }

        /**
         * Registers this fragment on the bus, so PressureEvent reaches onEventBusEvent.
         * onDestroyView removes it again.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // register for bus events
            EventBus.getDefault().register(this);
        }

        @Override
        public void onDestroyView() {
            // The subscription made in onCreate is removed here, so onEventBusEvent no longer runs
            // once the view and its fields are gone.
            super.onDestroyView();
            // unregister
            EventBus.getDefault().unregister(this);
        }

        /**
         * Check if pressure sensor data are valid.
         *
         * @return <code>true</code> if valid data
         */
        @SuppressWarnings("HardCodedStringLiteral")
        boolean isValid() {
            try {
                // With the sensor disabled there is nothing to calibrate, so the tab always
                // passes.
                if (!this.activity.pressureEnabled) {
                    // sensor is not enabled
                    return true;
                }

                // In automatic mode the result comes from a reflectively invoked method that
                // receives the key "altitude_pressure_automatic", the activity and a callback that
                // does nothing. The Boolean it returns is the validation result, and exceptions
                // are unwrapped in the same way as in onCreateView.
                if (rbGroup.getSelectedIndex() == 0) {
                    // automatic calibration is checked by a class resolved at runtime
                    Object handle = FeatureAccess.INSTANCE.getHandle();
                    AltitudeManagerActivity activity = this.activity;
                    aYG callback = () -> kotlin.Unit.INSTANCE;
                    try {
                        Object[] args = new Object[3];
                        args[2] = callback;
                        args[1] = activity;
                        args[0] = "altitude_pressure_automatic";
                        int first = 12 - (ViewConfiguration.getEdgeSlop() >> 16);
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        return (Boolean) ((Class) ClassLookup.find(first,
                                (char) (53182 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                                10 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)))
                                .getMethod("MediaBrowserCompat$CustomActionResultReceiver", String.class,
                                AppActivity.class, aYG.class).invoke(handle, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }

                // Mode 1 is valid only when the field holds a number that Validator accepts; an
                // empty field fails.
                if (rbGroup.getSelectedIndex() == 1) {
                    // check string with hPa value
                    return Validator.isValid(Validator.parse(etPressure, false));
                }

                if (rbGroup.getSelectedIndex() == 2) {
                    // check if sea level pressure is already known
                    if (seaLevelPressure != 0) {
                        return true;
                    }

                    // try to parse real altitude value
                    double tmpAltitude = DisplayFormatter.altitudeFormat.readEditText(
                            altField, altWatcher,
                            aDouble -> aDouble > 0);
                    if (!Validator.isValid(tmpAltitude)) {
                        return false;
                    }

                    // pressure has not been filled, we need to run calibration
                    altitude = (float) tmpAltitude;
                    // Returning false stops applySettings before anything is saved. Saving happens
                    // later: the PressureEvent opens the calibration dialog, and confirming it
                    // calls applySettings again, which then passes the check above.
                    EnvironmentSensors.restart(this.activity);
                    return false;
                }

                // Any other index, such as no selection, passes validation.
                return true;
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        void saveSettings() {
            // save selected calibration mode
            int mode = rbGroup.getSelectedIndex();
            // The mode is stored as the group index: 0 automatic, 1 by pressure, 2 by altitude.
            PrefsRegistry.altitude.getPressureMode().set(mode);

            // save reference data
            float referencePressure = NumberParser.INSTANCE.parse(
                    etPressure.getText().toString());
            PrefsRegistry.altitude.getReferencePressure().set(referencePressure);

            // store reference altitude
            AppSettings.INSTANCE.put("KEY_F_SENSORS_PRESSURE_ALTITUDE_VALUE", Float.valueOf(altitude));

            // store sea level pressure, if calibrated in this session
            if (seaLevelPressure != 0) {
                PrefsRegistry.altitude.getSeaLevelPressure().set(seaLevelPressure);
            }

            // LocationTracker.tracker.save() is called each time this tab is saved, whichever mode
            // is selected.
            LocationTracker.tracker.save();
        }

        @Override
        void refreshViews() {
            // check if show hint label
            if (activity.pressureEnabled) {
                // The hint view is shown only while the pressure sensor is enabled.
                ViewVisibility.show(cohvSensor);
            } else {
                ViewVisibility.hide(cohvSensor);
            }

            // manage availability of UI items
            rbGroup.setEnabled(activity.pressureEnabled);
            RadioButton selectedRB = rbGroup.getSelected();
            // Each input is enabled only when the sensor is enabled and its own mode is selected,
            // the same rule the selection listener uses, with the shared flag added.
            etPressure.setEnabled(activity.pressureEnabled
                    && (selectedRB == rbCalibrationByPressure));
            altField.setEnabled(activity.pressureEnabled
                    && (selectedRB == rbCalibrationByAltitude));
            ibGetLocation.setEnabled(activity.pressureEnabled
                    && (selectedRB == rbCalibrationByAltitude));
        }

        /*********************************************/
        /**** CALLBACKS                           ****/
        /*********************************************/

        @SuppressWarnings("HardCodedStringLiteral")
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventBusEvent(ActionEvents.PressureEvent event) {
            // get current pressure
            double pressureHpa = event.getPressure();

            // calculate pressure on sea level
            float h = altitude;
            float sh = 44330f;
            float si = 5.255f;
            // h must stay below 44330, or the base of the power turns zero or negative.
            float seaLevelPressure = (float) (1.0 / Math.pow(1f - (h / sh), si) * pressureHpa);

            // create text dialog
            String message =
                    Strings.get(R.string.altitude) + ": " + DisplayFormatter.altitudeFormat.getUnit().format(altitude, true) + "<br /><br />" +
                            Strings.get(R.string.pressure) + ": " + DisplayFormatter.altitudeFormat.formatNumber(pressureHpa, 2) + "hPa<br /><br />" +
                            Strings.get(R.string.pressure_at_sea_level) + ": " + DisplayFormatter.altitudeFormat.formatNumber((double) seaLevelPressure, 2) + "hPa";

            // calculation of MSL pressure was successful, display results
            AlertDialogs.Builder adb = new AlertDialogs.Builder(activity, false);
            adb.setTitle(Strings.get(R.string.calibration),
                    R.drawable.ic_info_outline);
            adb.setMessage(message);
            adb.setPositiveButton(R.string.confirm, (dialog, view, which) -> {
                // save new sea level pressure
                this.seaLevelPressure = seaLevelPressure;

                // apply all settings
                activity.applySettings();
                return true;
            });
            // Cancel leaves the field at 0, so the next Set press in mode 2 starts another
            // calibration.
            adb.setNegativeButton(R.string.cancel, (dialog, view, which) -> true);

            adb.show();
        }

        /**
         * Rethrow any throwable without declaring it.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The generic cast is unchecked, so the compiler lets any Throwable through without a
            // throws clause. The declared return type only lets callers write throw rethrow(...);
            // the method never returns normally.
            throw (T) thrown;
        }
    }

    /*********************************************/
    /**** ALTITUDE CORRECTION TAB             ****/
    /*********************************************/

    public static class CorrectionFragment extends BaseTabFragment {

        /**
         * The three radio buttons are added to rbGroup in the order manual, automatic, NMEA, which
         * gives the indices 0, 1 and 2 that isValid and saveSettings use.
         */
        private ColoredHintView cohvHint;
        private RadioButton rbManual;
        private EditText etvManual;
        private RadioButton rbAutomatic;
        private RadioButton rbNmea;
        private GeomTypeGroup rbGroup;

        public CorrectionFragment() {
            super();
        }

        @SuppressWarnings("HardCodedStringLiteral")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.altitude_manager_correction_fragment,
                    container, false);

            // init UI components
            cohvHint = (ColoredHintView) v.findViewById(R.id.colored_hint_view_alt_correct);
            rbManual = (RadioButton) v.findViewById(R.id.radio_button_manual);
            rbAutomatic = (RadioButton) v.findViewById(R.id.radio_button_automatic);
            rbNmea = (RadioButton) v.findViewById(R.id.radio_button_nmea);
            etvManual = (EditText) v.findViewById(R.id.edit_text_manual);

            // init EditText views
            DisplayFormatter.altitudeFormat.bindEditText(
                    etvManual,
                    PrefsRegistry.altitude.getAltitudeOffset().get().floatValue(),
                    DisplayFormatter.altitudeFormat.getUnit(),
                    R.string.altitude);

            // init radio buttons
            rbGroup = new GeomTypeGroup();
            rbGroup.add(rbManual);
            rbGroup.add(rbAutomatic);
            rbGroup.add(rbNmea);
            // Only the manual mode uses the offset field, so every other selection disables it.
            rbGroup.setOnSelectedListener(selected -> etvManual.setEnabled(selected == rbManual));
            // The stored correction mode is used directly as the group index.
            rbGroup.setSelectedIndex(PrefsRegistry.altitude.getCorrectionMode().get().intValue());

            // return view
            return v;
        }

        /**
         * Check if we have valid correction settings data.
         *
         * @return <code>true</code> if altitude correction data are valid
         */
        boolean isValid() {
            // nothing to check when correction is disabled
            if (!activity.correctionEnabled) {
                // With correction disabled the tab always passes.
                return true;
            }

            // verify it according to selected mode
            if (rbGroup.getSelectedIndex() == 0) {
                // The predicate rejects 0, so an offset of zero counts as invalid in manual mode,
                // although saveSettings will store 0 if it is asked to.
                return Validator.isValid(DisplayFormatter.altitudeFormat.readEditText(
                        etvManual,
                        DisplayFormatter.altitudeFormat.getUnit(),
                        value -> value != 0));

            } else if (rbGroup.getSelectedIndex() == 1) {
                // Automatic mode needs the geoid file. When it is missing, the user is offered a
                // download and validation fails, so applySettings stops on this tab.
                MapInfo mapInfo = MapInfoProvider.INSTANCE.getInfo();
                if (mapInfo.isAvailable()) {
                    return true;
                }

                // we do not have package downloaded, show dialog for
                // downloading package
                AlertDialogs.ClickListener cl = (dialog, view, which) -> {
                    // The download dialog runs applySettings itself when it succeeds, so the user
                    // does not have to press Set again.
                    showDownloadDialog();
                    return true;
                };
                new DialogBuilder(activity, DialogBuilder.DialogType.QUESTION)
                        .setMessage(R.string.file_with_geoid_missing)
                        .setPositive(R.string.download, cl)
                        .setNegative(R.string.cancel,
                                AlertDialogs.DISMISS_LISTENER)
                        .show();
                return false;

            } else if (rbGroup.getSelectedIndex() == 2) {
                // NMEA mode needs no data, so it always passes.
                return true;

            } else {
                // Reached when no mode is selected, which keeps the screen open.
                return false;
            }
        }

        /**
         * Show dialog for downloading missing data for geoid.
         */
        private void showDownloadDialog() {
            // show download dialog
            DownloadDialog dlgDownload = new DownloadDialog();
            dlgDownload.setTask(new DownloadTask() {

                // flag if data are available after the task
                boolean success = false;

                @Override
                public CharSequence getTitle() {
                    return Strings.get(R.string.downloading);
                }

                @Override
                public void doInBackground(ProgressReporter pr) {
                    // download data
                    MapInfo info = MapInfoProvider.INSTANCE.getInfo();
                    // getInfo is asked again on the worker thread. An error result that is not a
                    // success ends the task with success still false; in every other case the task
                    // counts as successful.
                    if (!info.isAvailable()) {
                        ErrorResult er = info.getError();
                        if (!er.isSuccess()) {
                            // report error
                            DownloadHelper.INSTANCE.reportError(er);
                            return;
                        }
                    }

                    // downloaded
                    success = true;
                }

                @Override
                public void onPostExecute() {
                    // recheck activity
                    AltitudeManagerActivity activity = (AltitudeManagerActivity) CorrectionFragment.this.getActivity();
                    // The download can finish after the screen has closed, so the activity is
                    // fetched again and used only if it still exists and is not finishing;
                    // otherwise only a warning is logged.
                    if (activity != null && !activity.isFinishing()) {
                        // check if we have new data
                        if (success) {
                            // report success
                            DownloadHelper.INSTANCE.reportSuccess();

                            // apply new values
                            activity.applySettings();
                            return;
                        }
                        DownloadHelper.INSTANCE.reportFailure();
                        // After a failed download the mode falls back to manual, index 0, so the
                        // next Set press does not ask again for the missing file.
                        CorrectionFragment.this.rbGroup.setSelectedIndex(0);
                        return;
                    }
                    Logger4.w("onPostExecute(), invalid state:" + activity);
                }
            });
            activity.showDialog(dlgDownload, "DIALOG_TAG_DOWNLOAD_ALTITUDE");
        }

        void saveSettings() {
            // save selected mode
            int mode = rbGroup.getSelectedIndex();
            PrefsRegistry.altitude.getCorrectionMode().set(mode);

            // save value
            double altitudeOffset = DisplayFormatter.altitudeFormat.readEditText(
                    etvManual,
                    DisplayFormatter.altitudeFormat.getUnit(),
                    aDouble -> aDouble != 0);
            if (!Validator.isValid(altitudeOffset)) {
                altitudeOffset = 0;
            }
            PrefsRegistry.altitude.getAltitudeOffset().set((float) altitudeOffset);
        }

        @Override
        void refreshViews() {
            // check if show hint label
            if (activity.correctionEnabled) {
                ViewVisibility.show(cohvHint);
            } else {
                ViewVisibility.hide(cohvHint);
            }

            // manage availability of UI items
            rbGroup.setEnabled(activity.correctionEnabled);
            // The offset field is editable only while correction is enabled and the manual mode is
            // selected.
            etvManual.setEnabled(activity.correctionEnabled
                    && (rbGroup.getSelected() == rbManual));
        }

    }

    /*********************************************/
    /**** SETTINGS TAB                        ****/
    /*********************************************/

    public static class SettingsFragment extends BaseTabFragment {
        /**
         * The two toggles mirror the activity's correctionEnabled and pressureEnabled flags: they
         * are set from the flags here and in refreshViews, and changing a toggle writes the flag.
         */
        private ToggleHolder correctionToggle;
        private ToggleHolder pressureToggle;
        private Spinner elevationDataSpinner;
        private Spinner elevationFilterSpinner;

        public SettingsFragment() {
            super();
        }

        @SuppressWarnings("unchecked")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            try {
                View v = inflater.inflate(R.layout.altitude_manager_settings_fragment,
                        container, false);

                // setup correction
                correctionToggle = new ToggleHolder(v.findViewById(R.id.toggle_correction));
                correctionToggle.init();
                correctionToggle.setTitle(R.string.use_altitude_offset);
                correctionToggle.setChecked(activity.correctionEnabled);
                // The toggle writes the flag at once, so the offset tab validates against the new
                // state even before this tab is saved.
                correctionToggle.setOnCheckedChangeListener(this::onCorrectionToggled);

                // setup pressure sensor
                pressureToggle = new ToggleHolder(v.findViewById(R.id.toggle_pressure));
                pressureToggle.init();
                pressureToggle.setTitle(R.string.use_pressure_sensor);
                pressureToggle.setChecked(activity.pressureEnabled);
                // Without a barometer the toggle cannot be turned on, which matches the flag
                // forced to false in onCreate.
                pressureToggle.setEnabled(activity.sensorAvailable);
                pressureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> activity.pressureEnabled = isChecked);

                // header for elevation data, text is provided by a class resolved at runtime
                HeaderView header = (HeaderView) v.findViewById(R.id.subheader_elevation_data);
                // The header text comes from a method named read, invoked reflectively on the
                // elevation data preference's resource handle with a string resource id; the
                // wrapped cause of a failure is rethrown in the same way as in the pressure tab.
                Object resourceHandle = PrefsRegistry.altitude.getElevationDataMode().getResourceHandle();
                int elevationData = R.string.elevation_data;
                CharSequence headerText;
                try {
                    Object[] args = {elevationData};
                    headerText = (CharSequence) ((Class) ClassLookup.find(12
                            - TextUtils.getCapsMode("", 0, 0), (char) (53180 - TextUtils.lastIndexOf("", '0', 0)),
                            TextUtils.lastIndexOf("", '0', 0) + 10)).getMethod("read", int.class).invoke(resourceHandle, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                header.setText(headerText);

                // elevation data usage
                elevationDataSpinner = (Spinner) v.findViewById(R.id.spinner_elevation_data);
                populateElevationData();

                // elevation data filter
                elevationFilterSpinner = (Spinner) v.findViewById(R.id.spinner_elevation_filter);
                populateElevationFilter();

                return v;
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Bound as a method reference, it copies the new toggle state into the shared flag that
         * CorrectionFragment reads.
         */
        void onCorrectionToggled(CompoundButton button, boolean b) {
            activity.correctionEnabled = b;
        }

        private void populateElevationData() {
            try {
                List<SpinnerItem> items = new ArrayList<>();
                // Each item's id equals its list position, 0 to 2. That lets the stored mode be
                // passed to setSelection as a position and lets saveSettings store getId() as the
                // mode. Each lambda returns Unit because the item setup is a Kotlin function type.
                items.add(new SpinnerItem(0L, item -> {
                    item.setTitle(Integer.valueOf(R.string.srtm_data_usage_no));
                    return kotlin.Unit.INSTANCE;
                }));
                items.add(new SpinnerItem(1L, item -> {
                    item.setTitle(Integer.valueOf(R.string.srtm_data_usage_optimize));
                    return kotlin.Unit.INSTANCE;
                }));
                items.add(new SpinnerItem(2L, item -> {
                    item.setTitle(Integer.valueOf(R.string.srtm_data_usage_replace));
                    return kotlin.Unit.INSTANCE;
                }));

                ItemsAdapter adapter = new ItemsAdapter(activity, items);
                elevationDataSpinner.setAdapter(adapter);

                // set current value
                elevationDataSpinner.setSelection(PrefsRegistry.altitude.getElevationDataMode().get().intValue());

                // enabled state is provided by a class resolved at runtime
                Spinner spinner = this.elevationDataSpinner;
                // The spinner's enabled state comes from a method invoked reflectively with no
                // arguments on the preference's resource handle, and the Boolean it returns is
                // used directly; the null passed to getMethod and invoke means an empty parameter
                // list.
                Object resourceHandle = PrefsRegistry.altitude.getElevationDataMode().getResourceHandle();
                boolean enabled;
                try {
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    enabled = (Boolean) ((Class) ClassLookup.find((packedPositionForChild
                            < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 13,
                            (char) ((convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1)
                            + 53181), ExpandableListView.getPackedPositionChild(0L) + 10))
                            .getMethod("MediaBrowserCompat$CustomActionResultReceiver", null).invoke(resourceHandle, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                spinner.setEnabled(enabled);
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        private void populateElevationFilter() {
            try {
                List<SpinnerItem> items = new ArrayList<>();
                // The five filter items likewise use ids 0 to 4 that match their positions, and
                // the stored filter level is used as both.
                items.add(new SpinnerItem(0L, item -> {
                    item.setTitle(Integer.valueOf(R.string.pref_sensors_orient_filter_no_filter));
                    return kotlin.Unit.INSTANCE;
                }));
                items.add(new SpinnerItem(1L, item -> {
                    item.setTitle(Integer.valueOf(R.string.pref_sensors_orient_filter_ligth));
                    return kotlin.Unit.INSTANCE;
                }));
                items.add(new SpinnerItem(2L, item -> {
                    item.setTitle(Integer.valueOf(R.string.pref_sensors_orient_filter_medium));
                    return kotlin.Unit.INSTANCE;
                }));
                items.add(new SpinnerItem(3L, item -> {
                    item.setTitle(Integer.valueOf(R.string.pref_sensors_orient_filter_heavy));
                    return kotlin.Unit.INSTANCE;
                }));
                items.add(new SpinnerItem(4L, item -> {
                    item.setTitle(Integer.valueOf(R.string.pref_sensors_orient_filter_ultra));
                    return kotlin.Unit.INSTANCE;
                }));

                ItemsAdapter adapter = new ItemsAdapter(activity, items);
                elevationFilterSpinner.setAdapter(adapter);

                // set current value
                elevationFilterSpinner.setSelection(PrefsRegistry.altitude.getElevationFilter().get().intValue());

                // enabled state is provided by a class resolved at runtime
                Spinner spinner = this.elevationFilterSpinner;
                // As with the data spinner, the enabled state is a Boolean returned by a
                // reflective no-argument call on the filter preference's handle.
                Object resourceHandle = PrefsRegistry.altitude.getElevationFilter().getResourceHandle();
                boolean enabled;
                try {
                    enabled = (Boolean) ((Class) ClassLookup.find((android.os.Process.myTid()
                            >> 22) + 12, (char) (53181 - Color.argb(0, 0, 0, 0)),
                            (ViewConfiguration.getJumpTapTimeout() >> 16) + 9))
                            .getMethod("MediaBrowserCompat$CustomActionResultReceiver", null).invoke(resourceHandle, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                spinner.setEnabled(enabled);
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        boolean isValid() {
            // Nothing on this tab can be invalid, so applySettings always moves on to the offset
            // tab.
            return true;
        }

        void saveSettings() {
            // The flags are read from the toggles, which match the activity's flags because every
            // change goes through the toggle listeners.
            PrefsRegistry.altitude.getCorrectionEnabled().set(correctionToggle.isChecked());
            PrefsRegistry.altitude.getPressureEnabled().set(pressureToggle.isChecked());

            // The selected item's id, not its position, is stored, although the two are equal for
            // these lists.
            int dataItem = (int) ((SpinnerItem) elevationDataSpinner.getSelectedItem()).getId();
            PrefsRegistry.altitude.getElevationDataMode().set(dataItem);

            int filterItem = (int) ((SpinnerItem) elevationFilterSpinner.getSelectedItem()).getId();
            PrefsRegistry.altitude.getElevationFilter().set(filterItem);
        }

        @Override
        void refreshViews() {
            // Brings the toggles back in line with the shared flags, for example after they were
            // restored from the saved instance state.
            correctionToggle.setChecked(activity.correctionEnabled);
            pressureToggle.setChecked(activity.pressureEnabled);
        }

        /**
         * Rethrow any throwable without declaring it.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The same unchecked trick as in PressureFragment lets checked Throwables from the
            // reflective calls leave methods that declare none.
            throw (T) thrown;
        }
    }

}
