/*
 * Edits altitude settings across three pager tabs: general toggles and spinners, the altitude
 * offset, and pressure-sensor calibration. Nothing is written to the settings singletons until
 * every tab passes validation. The activity holds the shared state: the sensor flag and two enable
 * flags, which the first tab's switches change and the other tabs read to enable their controls
 * and to decide whether to validate. The button labelled set runs trySave, which checks the tabs
 * in order, jumps to the first failing one, or else saves all three and finishes. Two checks
 * finish asynchronously (geoid download, pressure reading) and then call trySave again.
 */
package com.dradenia.locus.gui.activities;

import common.CustomDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog;
import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;

import o.ActionBarHelper;
import o.AltitudeFormat;
import o.AppContext;
import o.AppSettings;
import o.AltitudeSettings;
import o.AltitudeCorrectionEnabledPreferenceFactoryKt;
import o.AltCorrectionTypePreferenceFactoryKt;
import o.AltCorrectionManualPreferenceFactoryKt;
import o.BaseActivity;
import app.ColoredHintView;
import app.DialogBuilder;
import o.EmptyStateItem;
import o.ErrorLogger;
import o.FabHelper;
import o.FeatureManager;
import o.FillHelper;
import o.GeoidManager;
import o.GeoidResult;
import o.IconLoader;
import o.InfoTextView;
import o.ListSpinnerAdapter;
import o.Location2;
import o.LocationTracker;
import o.MapEventBuilder;
import o.NumberParser;
import o.PagerHelper;
import o.ButtonPanel;
import o.RadioGroupSet;
import o.ResourceUtils;
import o.SensorHelper;
import o.EnvironmentSensors;
import o.SpinnerItem;
import o.StrictModeHelper;
import o.StringUtils;
import common.SwitchWrapper;
import o.FragmentPagerStateAdapter;
import o.TaskCallback;
import o.TaskRunner;
import o.UnitHelper;
import o.TabPager;
import kotlin.Unit;
import kotlin.Pair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

/**
 * Altitude settings manager.
 */
public class AltitudeManagerActivity extends BaseActivity {

    /**
     * Pager with the tabs.
     */
    private TabPager tabPager;

    /**
     * Tab manager for this activity.
     */
    private FragmentPagerStateAdapter tabAdapter;

    /**
     * Flag indicates if device has barometer sensor.
     */
    private boolean hasSensors;

    /**
     * Working copy of the offset switch, shared by all tabs; it starts from the stored preference,
     * is replaced by saved instance state, and is changed live by BasicsFragment's switch.
     */
    private boolean correctionEnabled;
    /**
     * Working copy of the pressure-sensor switch; onCreate forces it to false when the device
     * reports no pressure sensor, whatever the preference or saved state says.
     */
    private boolean pressureEnabled;


    // INTERFACE


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save current tab id
        outState.putLong("tabId", tabAdapter.getItemId(tabPager.getCurrentPosition()));

        // some variables
        outState.putBoolean("enabledCorr", correctionEnabled);
        // The two flags are saved here because they may differ from the stored preferences until
        // the user saves, and a recreated activity would otherwise lose the unsaved switch
        // positions.
        outState.putBoolean("enabledPres", pressureEnabled);

        // The tab id put here is read back in onPagerReady to restore the visible page after
        // recreation.
        super.onSaveInstanceState(outState);
    }

    // BASE METHODS


    /**
     * Start activity with already initialized CurrentTab to
     * last know value.
     *
     * @param context   caller context
     */
    public static void start(final Activity context) {
        // read last known value
        long lastKnownTab = AppSettings.INSTANCE.getValue("KEY_L_ALTITUDE_MANAGER_LAST_TAB_ID", 0L);

        // start activity with custom tab
        start(context, lastKnownTab);
    }

    /**
     * Start activity with specified CurrentTab value.
     *
     * @param context   caller context
     * @param tabId     one of enabled tabs (see TabAdapter.TAB_ID_*)
     */
    public static void start(final Activity context, long tabId) {
        // prepare intent
        Intent mIntent = new Intent(context, AltitudeManagerActivity.class);
        // A tab id that the adapter does not know is tolerated: onPagerReady gets a negative
        // position for it and leaves the pager on its default page.
        mIntent.putExtra("tabId", tabId);

        // start activity
        context.startActivity(mIntent);
    }

    /**
     * Initialises the working flags, builds the three-tab pager and wires the bottom buttons; tab
     * restoration waits for onPagerReady because the pager is not ready during setup.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // set sensors
        hasSensors = EnvironmentSensors.INSTANCE.hasPressureSensor();
        // Both flags are first read from the stored preferences, the source used on a fresh start.
        correctionEnabled = AltitudeCorrectionEnabledPreferenceFactoryKt.getAltitudeCorrectionEnabled().getValue();
        pressureEnabled = AltitudeSettings.INSTANCE.getUsePressureSensor().getValue();

        // retain state
        if (bundle != null) {
            // On recreation the saved flags win over the preferences, so unsaved switch changes
            // survive rotation.
            correctionEnabled = bundle.getBoolean("enabledCorr");
            pressureEnabled = bundle.getBoolean("enabledPres");
        }

        // correct sensor
        if (!hasSensors) {
            // Applied after the restore so that neither source can enable the pressure sensor on a
            // device without a barometer.
            pressureEnabled = false;
        }

        // set content
        ActionBarHelper.INSTANCE.setup(this, R.layout.base_screen_view_pager, getString(R.string.altitude_manager));

        // set tab adapter
        tabAdapter = new TabAdapter();
        // The listener is the hook for restoring the selected page and for refreshing a tab each
        // time it becomes visible.
        tabPager = PagerHelper.setupPager(this, tabAdapter, new PagerHelper.PagerListener() {

            @Override
            public void onPagerReady(ViewPager viewPager) {
                // Priority for the starting tab: saved instance state, then the intent extra, then
                // id 0 (the basics tab).
                long tabId = 0L;
                if (bundle != null) {
                    // get ID of current tab
                    tabId = bundle.getLong("tabId");
                } else if (getIntent().hasExtra("tabId")) {
                    tabId = getIntent().getLongExtra("tabId", 0L);
                }

                // check current tab
                int selectedTabIndex = tabAdapter.getPositionById(tabId);
                // getPositionById gives a negative value for an unknown id, which is ignored here
                // so the pager stays on its first page.
                if (selectedTabIndex >= 0) {
                    viewPager.setCurrentItem(selectedTabIndex);
                }
            }

            // Switch changes on the basics tab only update the activity flags, so each tab
            // recomputes its enabled controls here when shown; only TabFragment pages are
            // refreshed.
            @Override
            public void onPageSelected(int i) {
                Fragment f = tabAdapter.getFragmentAt(i);
                // The instanceof check also handles a null fragment, for example when the adapter
                // has not yet created the page.
                if (f instanceof TabFragment) {
                    ((TabFragment) f).updateViews();
                }
            }
        });

        // set buttons info
        ButtonPanel buttons = findViewById(R.id.panel_buttons);
        // The panel is hidden by default in the shared pager layout and must be shown explicitly.
        buttons.setVisibility(View.VISIBLE);
        // The positive button, labelled set, is bound to cancelSettings, which performs the
        // validated save through trySave.
        buttons.setButton(
                DialogInterface.BUTTON_POSITIVE,
                R.string.set,
                this::cancelSettings);
        // The negative button, labelled cancel, is bound to applySettings, which only leaves the
        // screen through onBackPressed and writes nothing.
        buttons.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                R.string.cancel,
                this::applySettings);
    }

    /**
     * Validates the tabs in page order and moves the pager to the first invalid one. Only when all
     * three pass are they saved and the activity finished. Returns false while any check fails or
     * is still in progress (geoid download, pressure measurement). Those flows call back here once
     * they finish, so this method can run several times in one session. It depends on all three
     * fragments existing, because the getters cast the results of findFragment.
     */
    private boolean trySave() {
        BasicsFragment basics = getBasicsFragment();
        if (!basics.isTabReady()) {
            // Page indexes 0, 1 and 2 match the tab ids TAB_ID_BASICS, TAB_ID_CORRECTION and
            // TAB_ID_PRESSURE_SENSOR.
            tabPager.setCurrentItem(0);
            return false;
        }
        CorrectionFragment corr = getCorrectionFragment();
        if (!corr.isValid()) {
            tabPager.setCurrentItem(1);
            return false;
        }
        PressureSensorFragment press = getPressureFragment();
        if (!press.isValid()) {
            tabPager.setCurrentItem(2);
            return false;
        }

        // save and quit
        corr.saveSettings();
        press.saveSettings();
        basics.saveSettings();
        // Called once after all three tabs have written their settings and before the screen
        // closes.
        StrictModeHelper.update();
        finish();
        return true;
    }

    /**
     * Handler for the positive button; it returns the save result, false while validation fails or
     * is still pending.
     */
    private Boolean cancelSettings(Integer button) {
        // just try to save settings
        return trySave();
    }

    /**
     * Handler for the negative button; it returns true after starting back navigation.
     */
    private Boolean applySettings(Integer button) {
        // just quit
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The key 18 passed here is the same one used in onOptionsItemSelected to show the module
        // menu.
        AppContext.getInstance().getModuleMenu().addMenuItem(this, menu, 18);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selecting the item with id 1365 opens the module menu under key 18; any other item goes
        // to the base class.
        if (item.getItemId() == 1365) {
            AppContext.getInstance().getModuleMenu().showMenu(this, 18);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        // The current tab id is stored on each stop, so the one-argument start can reopen the same
        // tab next time.
        super.onStop();

        // store last tab ID
        AppSettings.INSTANCE.setValue(
                "KEY_L_ALTITUDE_MANAGER_LAST_TAB_ID",
                tabAdapter.getItemId(tabPager.getCurrentPosition()));
    }

    // PRIVATE CLASSES


    abstract static class TabFragment extends Fragment {

        /**
         * Set in onAttach and used by every subclass to read and write the shared flags; it stays
         * null until the fragment is attached.
         */
        AltitudeManagerActivity activity;

        private TabFragment() {}

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The cast means these fragments can only be hosted by AltitudeManagerActivity; any
            // other host throws ClassCastException.
            activity = (AltitudeManagerActivity) context;
        }

        /**
         * Called by the pager each time the page is selected, to re-apply the activity's flags to
         * the views.
         */
        abstract void updateViews();
    }

    // BASICS FRAGMENT


    public static class BasicsFragment extends TabFragment {

        /* category SRTM */
        private Spinner srtmSpinner;

        /* category altitude filter */
        private Spinner filterSpinner;

        /**
         * Its listener copies every change into activity.correctionEnabled so the offset tab sees
         * it without a save.
         */
        private SwitchWrapper correctionToggle;
        /**
         * Disabled in onCreateView when the device has no pressure sensor, so the user cannot turn
         * it on there.
         */
        private SwitchWrapper pressureToggle;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Builds the two switches from the activity flags, not the preferences, so unsaved
            // changes made before recreation are kept.
            View root = inflater.inflate(R.layout.altitude_manager_settings_fragment, container, false);

            correctionToggle = new SwitchWrapper(root.findViewById(R.id.toggle_correction));
            correctionToggle.bindViews();
            correctionToggle.setTitle(R.string.use_altitude_offset);
            correctionToggle.setChecked(activity.correctionEnabled);
            correctionToggle.setOnCheckedChangeListener(this::onCorrectionToggled);

            pressureToggle = new SwitchWrapper(root.findViewById(R.id.toggle_pressure));
            pressureToggle.bindViews();
            pressureToggle.setTitle(R.string.use_pressure_sensor);
            pressureToggle.setChecked(activity.pressureEnabled);
            pressureToggle.setEnabled(activity.hasSensors);
            pressureToggle.setOnCheckedChangeListener(this::onPressureToggled);

            // category srtm data
            InfoTextView subheader = root.findViewById(R.id.subheader_srtm_data);
            // The subheader title comes from the SRTM setting's level, the same level whose
            // availability decides below whether the spinner is enabled.
            subheader.setText(AltitudeSettings.INSTANCE.getSrtmOptimization().getLevel().getTitle(R.string.srtm_data));
            srtmSpinner = root.findViewById(R.id.spinner_srtm_data);
            setupSrtmSpinner();

            // category altitude filter
            filterSpinner = root.findViewById(R.id.spinner_elevation_filter);
            setupFilterSpinner();

            // return main layout
            return root;
        }

        private void onCorrectionToggled(CompoundButton compoundButton, boolean checked) {
            activity.correctionEnabled = checked;
        }

        private void onPressureToggled(CompoundButton compoundButton, boolean checked) {
            activity.pressureEnabled = checked;
        }

        /**
         * Item ids 0 to 2 equal their list positions, so the stored value can be used directly as
         * the selection index and getId round-trips on save.
         */
        private void setupSrtmSpinner() {
            List<SpinnerItem> data = new ArrayList<>();
            data.add(new SpinnerItem(0, BasicsFragment::noSrtmLabel));
            data.add(new SpinnerItem(1, BasicsFragment::optimizeSrtmLabel));
            data.add(new SpinnerItem(2, BasicsFragment::replaceSrtmLabel));
            srtmSpinner.setAdapter(new ListSpinnerAdapter(activity, data));
            srtmSpinner.setSelection(AltitudeSettings.INSTANCE.getSrtmOptimization().getValue());
            srtmSpinner.setEnabled(AltitudeSettings.INSTANCE.getSrtmOptimization().getLevel().isAvailable());
        }

        /**
         * Label callbacks return Unit because SpinnerItem takes a Kotlin function; each one only
         * sets the title.
         */
        private static Unit noSrtmLabel(SpinnerItem item) {
            item.setTitle(R.string.srtm_data_usage_no);
            return Unit.INSTANCE;
        }

        private static Unit optimizeSrtmLabel(SpinnerItem item) {
            item.setTitle(R.string.srtm_data_usage_optimize);
            return Unit.INSTANCE;
        }

        private static Unit replaceSrtmLabel(SpinnerItem item) {
            item.setTitle(R.string.srtm_data_usage_replace);
            return Unit.INSTANCE;
        }

        /**
         * Same id-equals-position rule as the SRTM spinner, here with five levels from 0 to 4.
         */
        private void setupFilterSpinner() {
            List<SpinnerItem> data = new ArrayList<>();
            data.add(new SpinnerItem(0, BasicsFragment::noFilterLabel));
            data.add(new SpinnerItem(1, BasicsFragment::lightFilterLabel));
            data.add(new SpinnerItem(2, BasicsFragment::mediumFilterLabel));
            data.add(new SpinnerItem(3, BasicsFragment::heavyFilterLabel));
            data.add(new SpinnerItem(4, BasicsFragment::ultraFilterLabel));
            filterSpinner.setAdapter(new ListSpinnerAdapter(activity, data));
            filterSpinner.setSelection(AltitudeSettings.INSTANCE.getAltitudeSmoothing().getValue());
            filterSpinner.setEnabled(AltitudeSettings.INSTANCE.getAltitudeSmoothing().getLevel().isAvailable());
        }

        private static Unit noFilterLabel(SpinnerItem item) {
            item.setTitle(R.string.pref_sensors_orient_filter_no_filter);
            return Unit.INSTANCE;
        }

        private static Unit lightFilterLabel(SpinnerItem item) {
            item.setTitle(R.string.pref_sensors_orient_filter_ligth);
            return Unit.INSTANCE;
        }

        private static Unit mediumFilterLabel(SpinnerItem item) {
            item.setTitle(R.string.pref_sensors_orient_filter_medium);
            return Unit.INSTANCE;
        }

        private static Unit heavyFilterLabel(SpinnerItem item) {
            item.setTitle(R.string.pref_sensors_orient_filter_heavy);
            return Unit.INSTANCE;
        }

        private static Unit ultraFilterLabel(SpinnerItem item) {
            item.setTitle(R.string.pref_sensors_orient_filter_ultra);
            return Unit.INSTANCE;
        }

        /**
         * The basics tab has no invalid state, so trySave never stops on page 0 with the current
         * code.
         */
        boolean isTabReady() {
            return true;
        }

        /**
         * Writes both switches and both spinner choices; the ids are longs narrowed to int, safe
         * for the values 0 to 4 used here.
         */
        void saveSettings() {
            // correction and pressure
            boolean correction = correctionToggle.isChecked();
            AltitudeCorrectionEnabledPreferenceFactoryKt.getAltitudeCorrectionEnabled().setValue(correction);
            boolean pressure = pressureToggle.isChecked();
            AltitudeSettings.INSTANCE.getUsePressureSensor().setValue(pressure);

            // srtm data usage
            int srtmUsage = (int) ((SpinnerItem) srtmSpinner.getSelectedItem()).getId();
            AltitudeSettings.INSTANCE.getSrtmOptimization().setValue(srtmUsage);

            // set altitude filter
            int filter = (int) ((SpinnerItem) filterSpinner.getSelectedItem()).getId();
            AltitudeSettings.INSTANCE.getAltitudeSmoothing().setValue(filter);
        }

        /**
         * Resets the switches from the activity flags whenever this page becomes visible.
         */
        @Override
        void updateViews() {
            correctionToggle.setChecked(activity.correctionEnabled);
            pressureToggle.setChecked(activity.pressureEnabled);
        }

    }

    // CORRECTION FRAGMENT


    public static class CorrectionFragment extends TabFragment {

        private ColoredHintView hintView;

        /**
         * Button order sets the stored correction type: manual is 0, automatic is 1, NMEA is 2,
         * matching the indexes checked in isValid.
         */
        private RadioGroupSet modeGroup;
        private RadioButton manualRadio;
        private EditText manualEdit;
        private RadioButton automaticRadio;
        private RadioButton nmeaRadio;
        private InfoTextView subheader;
        private CheckBox alsoBtGpsCheck;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Fills the manual field from the stored offset and selects the stored correction
            // type, which in turn enables or disables the field through onRadioChecked.
            View root = inflater.inflate(R.layout.altitude_manager_correction_fragment, container, false);

            // hint view
            hintView = root.findViewById(R.id.colored_hint_view_alt_correct);

            // radio buttons
            manualRadio = root.findViewById(R.id.radio_button_manual);
            automaticRadio = root.findViewById(R.id.radio_button_automatic);
            nmeaRadio = root.findViewById(R.id.radio_button_nmea);

            // check box for various
            subheader = root.findViewById(R.id.subheader_correction_various);
            // The subheader and check box are grouped here so updateViews can enable or disable
            // them together with the correction switch.
            alsoBtGpsCheck = root.findViewById(R.id.checkbox_correction_also_bt_gps);

            // manual edit text value
            manualEdit = root.findViewById(R.id.edit_text_manual);
            // setupValueEdit loads the stored offset into the edit field using the user's current
            // altitude format.
            UnitHelper.INSTANCE.setupValueEdit(manualEdit,
                    AltCorrectionManualPreferenceFactoryKt.getAltCorrectionManualPreference().getValue(),
                    UnitHelper.INSTANCE.getAltitudeFormat(),
                    R.string.altitude);

            // create mode type
            modeGroup = new RadioGroupSet();
            modeGroup.add(manualRadio);
            modeGroup.add(automaticRadio);
            modeGroup.add(nmeaRadio);
            modeGroup.setOnCheckedListener(CorrectionFragment.this::onRadioChecked);
            modeGroup.select(AltCorrectionTypePreferenceFactoryKt.getAltCorrectionTypePreference().getValue());

            // set other
            alsoBtGpsCheck.setChecked(AppSettings.INSTANCE.getCorrectionAlsoBtGps().getValue());

            // return main layout
            return root;
        }


        /**
         * Only called when the selection changes; updateViews also takes the correction switch
         * into account.
         */
        private void onRadioChecked(View buttonView) {
            // show manual button if selected
            manualEdit.setEnabled(buttonView == manualRadio);
        }

        /**
         * Always passes when the offset is switched off. Manual mode needs a valid number, and the
         * predicate rejects 0.0. Automatic mode needs the geoid file. If it is missing, this asks
         * to download it and returns false, and the download completion calls trySave again. NMEA
         * mode needs nothing. An index outside 0 to 2 fails.
         */
        boolean isValid() {
            if (!activity.correctionEnabled) {
                return true;
            }
            if (modeGroup.getSelectedIndex() == 0) {
                double val = UnitHelper.INSTANCE.readValue(manualEdit,
                        UnitHelper.INSTANCE.getAltitudeFormat(), value -> value != 0.0);
                return StringUtils.isValid(val);
            } else if (modeGroup.getSelectedIndex() == 1) {
                if (GeoidManager.INSTANCE.getGeoidFile().exists()) {
                    return true;
                } else {
                    new DialogBuilder(activity, DialogBuilder.DialogType.QUESTION)
                            .setMessage(R.string.file_with_geoid_missing)
                            .setPositive(R.string.download, this::onDownloadConfirm)
                            .setNegative(R.string.cancel, CustomDialog.DISMISS)
                            .show();
                    return false;
                }
            } else if (modeGroup.getSelectedIndex() == 2) {
                return true;
            }
            return false;
        }

        /**
         * Returning true closes the question dialog after the download has been started.
         */
        private boolean onDownloadConfirm(DialogBuilder dialog, View v, int i) {
            downloadGeoid();
            return true;
        }

        /**
         * Runs the download as a worker dialog. The background step only sets the success flag,
         * and onPostExecute acts on it afterwards: it saves again on success, or switches back to
         * manual mode on failure.
         */
        private void downloadGeoid() {
            // define download task
            WorkerTaskDialog wtd = new WorkerTaskDialog();
            wtd.setTask(new TaskCallback() {

                // Written in doInBackground and read in onPostExecute. false is the default, so
                // any path that neither finds nor downloads the file counts as failure.
                private boolean success = false;

                @Override
                public CharSequence getTitle() {
                    return ResourceUtils.getString(R.string.downloading);
                }

                @Override
                public void doInBackground(TaskRunner task) {
                    // get file with geoid data
                    GeoidResult res = GeoidManager.INSTANCE.getGeoidFile();

                    // check result
                    if (res.exists()) {
                        // success
                        success = true;
                    } else {
                        // file is missing, download it and pass any error further
                        EmptyStateItem vr = res.download();
                        // On a failed download the error result is shown here, and onPostExecute
                        // then adds its own failure message.
                        if (vr.isSuccess()) {
                            success = true;
                        } else {
                            ErrorLogger.INSTANCE.showResult(vr);
                        }
                    }
                }

                @Override
                public void onPostExecute() {
                    // get calling activity
                    AltitudeManagerActivity parentActivity =
                            (AltitudeManagerActivity) CorrectionFragment.this.getActivity();

                    // check if we can process finish state
                    if (parentActivity == null || parentActivity.isFinishing()) {
                        // The task can finish after the user has left the screen; in that case it
                        // only logs and does nothing else.
                        Logger4.w("onPostExecute(), invalid state:" + parentActivity);
                        return;
                    }

                    if (success) {
                        // inform user about successfully downloaded file
                        ErrorLogger er = ErrorLogger.INSTANCE;
                        // trySave runs all three tab checks again, so a later tab can still stop
                        // the save even though the geoid file is now there.
                        er.showDownloadSuccess();

                        // we've successfully download geoid file, try to save
                        parentActivity.trySave();

                    } else {
                        // inform user about problem
                        ErrorLogger er = ErrorLogger.INSTANCE;
                        // Selecting index 0 switches to manual mode and fires onRadioChecked,
                        // which enables the manual field.
                        er.showDownloadFailed();

                        // nothing to do with app, choose manual mode
                        modeGroup.select(0);
                    }
                }
            });
            // The tag lets the dialog be found again by the same fragment manager.
            activity.showDialogFragment(wtd, "DIALOG_TAG_DOWNLOAD_ALTITUDE");
        }

        /**
         * Stores the mode index and the manual offset whatever the mode; an invalid or zero entry
         * is saved as 0.
         */
        void saveSettings() {
            // correction
            int correctionType = modeGroup.getSelectedIndex();
            AltCorrectionTypePreferenceFactoryKt.getAltCorrectionTypePreference().setValue(correctionType);

            // correction value, get value
            double val = UnitHelper.INSTANCE.readValue(manualEdit,
                    UnitHelper.INSTANCE.getAltitudeFormat(), value -> value != 0.0);
            if (!StringUtils.isValid(val)) {
                val = 0;
            }

            // save manual correction
            AltCorrectionManualPreferenceFactoryKt.getAltCorrectionManualPreference().setValue((float) val);

            // also BT GPS
            boolean alsoBt = alsoBtGpsCheck.isChecked();
            AppSettings.INSTANCE.getCorrectionAlsoBtGps().setValue(alsoBt);
        }

        /**
         * The hint is visible only while the offset is off; manual input needs both the switch on
         * and the manual button selected.
         */
        @Override
        void updateViews() {
            if (activity.correctionEnabled) {
                FabHelper.hide(hintView);
            } else {
                FabHelper.show(hintView);
            }
            modeGroup.setEnabled(activity.correctionEnabled);
            manualEdit.setEnabled(activity.correctionEnabled && modeGroup.getChecked() == manualRadio);
            subheader.setEnabled(activity.correctionEnabled);
            alsoBtGpsCheck.setEnabled(activity.correctionEnabled);
        }

    }

    // PRESSURE SENSOR FRAGMENT


    public static class PressureSensorFragment extends TabFragment {

        /**
         * Shown by updateViews while the pressure sensor is switched off.
         */
        private ColoredHintView hintView;

        /**
         * Calibrated value as calibrated altitude
         */
        private float calibratedAltitude =
                AppSettings.INSTANCE.getValue("KEY_F_SENSORS_PRESSURE_ALTITUDE_VALUE", 0F);

        /**
         * Sea-level pressure found by calibration in this session; 0 means not calibrated, and
         * isValid and saveSettings rely on that sentinel.
         */
        private float seaLevelPressure = 0;

        /* layouts */
        private RadioGroupSet modeGroup;
        /**
         * Holds the pressure in hPa for the by-pressure mode; it is prefilled only when a non-zero
         * standard pressure is stored.
         */
        private EditText pressureEdit;
        private EditText altitudeEdit;
        private RadioButton automaticRadio;
        private RadioButton byPressureRadio;
        private RadioButton byAltitudeRadio;

        /**
         * Opens the GPS or elevation menu that fills altitudeEdit; enabled only in the by-altitude
         * mode.
         */
        private ImageButton getAltitudeButton;

        /**
         * A private copy with the user's altitude unit but precision 1, used both to show and to
         * parse altitudeEdit.
         */
        private AltitudeFormat altitudeFormat;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Without a barometer all three calibration buttons are disabled, although the stored
            // mode is still selected.
            View root = inflater.inflate(R.layout.altitude_manager_pressure_sensor_fragment,
                    container, false);

            hintView = root.findViewById(R.id.colored_hint_view_pressure_sensor);

            // get radio buttons
            automaticRadio = root.findViewById(R.id.radio_button_cal_automatic);
            automaticRadio.setEnabled(activity.hasSensors);
            automaticRadio.setText(FeatureManager.INSTANCE.getLevel().getTitle(R.string.automatic));
            byPressureRadio = root.findViewById(R.id.radio_button_cal_by_pressure);
            byPressureRadio.setEnabled(activity.hasSensors);
            byAltitudeRadio = root.findViewById(R.id.radio_button_cal_by_altitude);
            byAltitudeRadio.setEnabled(activity.hasSensors);

            // get text edits
            pressureEdit = root.findViewById(R.id.edit_text_cal_by_pressure);
            pressureEdit.setHint(ResourceUtils.getString(R.string.pressure) + " (hPa)");
            if (AltitudeSettings.INSTANCE.getStandardPressure().getValue() != 0.0) {
                pressureEdit.setText(String.valueOf(AltitudeSettings.INSTANCE.getStandardPressure().getValue()));
            }
            altitudeEdit = root.findViewById(R.id.edit_text_cal_by_altitude);
            altitudeFormat = new AltitudeFormat();
            altitudeFormat.setUnit(UnitHelper.INSTANCE.getAltitudeFormat().getUnit());
            altitudeFormat.setPrecision(1);
            UnitHelper.INSTANCE.setupValueEdit(altitudeEdit,
                    calibratedAltitude,
                    altitudeFormat,
                    R.string.altitude);

            // get altitude button
            getAltitudeButton = root.findViewById(R.id.image_button_get_altitude);
            IconLoader.INSTANCE.load(R.drawable.ic_get_location).into(getAltitudeButton);
            getAltitudeButton.setOnClickListener(PressureSensorFragment.this::showSourceMenu);

            // create mode type
            modeGroup = new RadioGroupSet();
            // Button order sets the stored calibration mode: automatic is 0, by pressure is 1, by
            // altitude is 2.
            modeGroup.add(automaticRadio);
            modeGroup.add(byPressureRadio);
            modeGroup.add(byAltitudeRadio);
            // On each selection change while the sensor is on, a warning is shown, which the user
            // can silence through the don't-ask key. The two edit fields and the button are then
            // enabled for their mode only.
            modeGroup.setOnCheckedListener((view) -> {
                if (activity.pressureEnabled) {
                    // inform user about possible problems with sensors
                    String msg = ResourceUtils.getString(R.string.pressure_sensor_problem_01)
                            + "<br /><br />"
                            + ResourceUtils.getString(R.string.pressure_sensor_problem_02);
                    new DialogBuilder(activity, DialogBuilder.DialogType.WARNING)
                            .setMessage(msg)
                            .setDontAskKey("KEY_B_DONT_ASK_PRESSURE_SENSOR_PROBLEM")
                            .show();
                }

                pressureEdit.setEnabled(view == byPressureRadio);
                altitudeEdit.setEnabled(view == byAltitudeRadio);
                getAltitudeButton.setEnabled(view == byAltitudeRadio);
            });
            modeGroup.select(AltitudeSettings.INSTANCE.getPressureCalibrationMode().getValue());

            // return main layout
            return root;
        }

        /**
         * Item ids 1 and 2 are read back in onPressureFillSelected to pick the altitude source.
         */
        private void showSourceMenu(View anchor) {
            // create menu
            PopupMenuEx menu = new PopupMenuEx(activity, anchor);

            // add main items
            menu.addItem(1, R.string.gps);
            menu.addItem(2, R.string.add_elevation);

            // show menu
            menu.setOnItemClickListener(this::onPressureFillSelected);
            menu.show();
        }

        /**
         * Needs a last known location for both items; without one it shows the tracker's reason
         * and stops. GPS copies the fix altitude into the field. The elevation item asks
         * FillHelper to fill the altitude for that location and, on success, reads it back from
         * the same object. Every path returns true.
         */
        private Boolean onPressureFillSelected(SpinnerItem item) {
            int type = (int) item.getId();

            // get last known position
            Pair<Location2, CharSequence> posRes = LocationTracker.INSTANCE.getLastLocationResult();
            // The tracker's pair holds the location, or null together with a message that explains
            // why there is none.
            if (posRes.getFirst() == null) {
                new DialogBuilder(activity, DialogBuilder.DialogType.INFO)
                        .setMessage(posRes.getSecond())
                        .show();
                return true;
            }
            Location2 loc = posRes.getFirst();

            if (type == 1) {
                altitudeEdit.setText(UnitHelper.INSTANCE.formatNumber(loc.getAltitude(), 1, 3));
            } else if (type == 2) {
                List<Location2> list = new ArrayList<>();
                list.add(loc);
                FillHelper.fillAltitude(activity, "am_pressure_fill", list, new FillHelper.FillCallback() {

                    @Override
                    public void onFinished(boolean b) {
                        if (b) {
                            altitudeEdit.setText(UnitHelper.INSTANCE.formatNumber(loc.getAltitude(), 1, 3));
                        } else {
                            ErrorLogger.INSTANCE.showUnknownProblem();
                        }
                    }

                    @Override
                    public boolean showDialog() {
                        return true;
                    }
                });
            }
            return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registered for the whole life of the fragment so that a pressure reading started by
            // isValid reaches onEventBusEvent; onDestroy undoes it.
            EventBus.getDefault().register(this);
        }

        /**
         * Passes when the sensor is off. Automatic mode passes only when the feature level grants
         * access. By-pressure mode needs a valid number in the field. By-altitude mode passes once
         * a sea-level pressure has been confirmed. Before that it needs a positive altitude,
         * stores it, starts a sensor reading and returns false; the confirmation then calls
         * trySave again.
         */
        boolean isValid() {
            // nothing to check if pressure sensor is not used
            if (!activity.pressureEnabled) {
                return true;
            }

            // if selected automatic
            if (modeGroup.getSelectedIndex() == 0) {
                return FeatureManager.INSTANCE.getLevel()
                        .checkAccess("altitude_pressure_automatic", activity, () -> Unit.INSTANCE);
            } else if (modeGroup.getSelectedIndex() == 1) {
                return StringUtils.isValid(StringUtils.readDouble(pressureEdit, false));
            } else if (modeGroup.getSelectedIndex() == 2) {
                // calculated or provided?
                if (seaLevelPressure != 0) {
                    return true;
                }

                // start automatic calculation
                double altitude = UnitHelper.INSTANCE.readValue(altitudeEdit, altitudeFormat, value -> value > 0.0);
                // An empty, zero or negative altitude fails without a message, and trySave just
                // switches to this page.
                if (!StringUtils.isValid(altitude)) {
                    // any or invalid, start automatic detection
                    return false;
                }
                // Stored before the measurement because onEventBusEvent reads it to compute
                // sea-level pressure.
                calibratedAltitude = (float) altitude;

                // measure pressure, calibration continues in onEventBusEvent
                SensorHelper.startPressureSensor(activity);
                return false;
            }

            return true;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Paired with the register call in onCreate so the destroyed fragment stops receiving
            // pressure events.
            EventBus.getDefault().unregister(this);
        }

        /**
         * Delivered on the main thread, so it can build and show a dialog. Each event, including
         * any that was not started by isValid, opens a new confirmation.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventBusEvent(MapEventBuilder.PressureEvent event) {
            // current ground pressure (reading)
            double groundPressure = event.getPressure();

            // calculate air pressure at sea level
            float c = calibratedAltitude / 44330;
            float exp = 5.255f;
            float seaLevelPressureCandidate =
                    (float) (groundPressure * (1f / Math.pow(1f - c, exp)));

            // compose message
            String msg = ResourceUtils.getString(R.string.altitude) + ": "
                    + UnitHelper.INSTANCE.getAltitudeFormat().formatValue(calibratedAltitude, true) + "<br /><br />"
                    + ResourceUtils.getString(R.string.pressure) + ": "
                    + UnitHelper.INSTANCE.formatDecimal(groundPressure, 2) + "hPa<br /><br />"
                    + ResourceUtils.getString(R.string.pressure_at_sea_level)
                    + ": " + UnitHelper.INSTANCE.formatDecimal(seaLevelPressureCandidate, 2) + "hPa";

            // show confirmation dialog
            CustomDialog.Builder b = new CustomDialog.Builder(activity, false);
            // The confirmation shows the altitude, the measured pressure and the computed
            // sea-level pressure; only confirming stores the candidate.
            b.setTitle(ResourceUtils.getString(R.string.calibration), R.drawable.ic_info);
            b.setMessage(msg);
            b.setPositiveButton(R.string.confirm, (dialog, v, i) -> onConfirmCalibration(seaLevelPressureCandidate, dialog, v, i));
            b.setNegativeButton(R.string.cancel, (dialog, v, i) -> true);
            b.show();
        }

        /**
         * Storing a non-zero value makes isValid pass for by-altitude mode, so the trySave here
         * can complete unless another tab fails.
         */
        private boolean onConfirmCalibration(float newSeaLevelPressure, CustomDialog dialog, View v, int i) {
            seaLevelPressure = newSeaLevelPressure;

            // check if we can save everything
            activity.trySave();
            return true;
        }

        /**
         * Saves the mode, the pressure field and the altitude in every case. Sea-level pressure is
         * written only after a confirmed calibration, so an older stored value is kept otherwise.
         * The location tracker is told last, after all values are written.
         */
        void saveSettings() {
            // check selection
            int type = modeGroup.getSelectedIndex();
            AltitudeSettings.INSTANCE.getPressureCalibrationMode().setValue(type);

            // save pressure value
            float pressure = NumberParser.parseFloat(pressureEdit.getText().toString());
            AltitudeSettings.INSTANCE.getStandardPressure().setValue(pressure);

            // save calibrated altitude
            AppSettings.INSTANCE.setValue(
                    "KEY_F_SENSORS_PRESSURE_ALTITUDE_VALUE",
                    calibratedAltitude);

            // save sea level pressure, if calibrated in this session
            if (seaLevelPressure != 0) {
                AltitudeSettings.INSTANCE.getCustomPressure().setValue(seaLevelPressure);
            }

            // notify altitude change
            LocationTracker.INSTANCE.onAltitudeSettingsChanged();
        }

        /**
         * Same rule as the offset tab: the hint shows while the sensor is off, and the inputs need
         * both the switch on and their mode selected.
         */
        @Override
        void updateViews() {
            if (activity.pressureEnabled) {
                FabHelper.hide(hintView);
            } else {
                FabHelper.show(hintView);
            }
            modeGroup.setEnabled(activity.pressureEnabled);
            RadioButton selected = modeGroup.getChecked();
            pressureEdit.setEnabled(activity.pressureEnabled && selected == byPressureRadio);
            altitudeEdit.setEnabled(activity.pressureEnabled && selected == byAltitudeRadio);
            getAltitudeButton.setEnabled(activity.pressureEnabled && selected == byAltitudeRadio);
        }

    }

    /**
     * The cast assumes the adapter has created the page for this id; trySave calls these getters
     * without null checks.
     */
    private BasicsFragment getBasicsFragment() {
        return (BasicsFragment) tabAdapter.findFragment(
                TabAdapter.TAB_ID_BASICS);
    }

    private CorrectionFragment getCorrectionFragment() {
        return (CorrectionFragment) tabAdapter.findFragment(
                TabAdapter.TAB_ID_CORRECTION);
    }

    private PressureSensorFragment getPressureFragment() {
        return (PressureSensorFragment) tabAdapter.findFragment(
                TabAdapter.TAB_ID_PRESSURE_SENSOR);
    }

    /**
     * Adapter for the tabs of this activity.
     */
    class TabAdapter extends FragmentPagerStateAdapter {

        /**
         * These ids also serve as page indexes in trySave (0, 1, 2) and are persisted as the last
         * tab, so they must match the order in getItemIds.
         */
        final static long TAB_ID_BASICS = 0L;
        /**
         * Also used as page indexes in trySave and stored as the last tab, so they must stay equal
         * to their position in getItemIds.
         */
        final static long TAB_ID_CORRECTION = 1L;
        final static long TAB_ID_PRESSURE_SENSOR = 2L;

        TabAdapter() {
            super(getSupportFragmentManager());
        }

        /**
         * The list order sets page positions; changing it would break the fixed indexes used by
         * trySave.
         */
        @Override
        public List<Long> getItemIds() {
            List<Long> tabs = new ArrayList<>();
            tabs.add(TAB_ID_BASICS);
            tabs.add(TAB_ID_CORRECTION);
            tabs.add(TAB_ID_PRESSURE_SENSOR);
            return tabs;
        }

        /**
         * Unknown ids have no title and return null.
         */
        @Override
        public CharSequence getPageTitle(long tabId) {
            if (tabId == TAB_ID_BASICS) {
                return getString(R.string.settings);
            } else if (tabId == TAB_ID_CORRECTION) {
                return getString(R.string.offset);
            }else if (tabId == TAB_ID_PRESSURE_SENSOR) {
                return getString(R.string.pressure);
            }
            return null;
        }

        /**
         * Each known id makes a new fragment of its tab type; unknown ids return null.
         */
        @Override
        public Fragment getItem(long l) {
            if (l == TAB_ID_BASICS) {
                return new AltitudeManagerActivity.BasicsFragment();
            } else if (l == TAB_ID_CORRECTION) {
                return new AltitudeManagerActivity.CorrectionFragment();
            } else if (l == TAB_ID_PRESSURE_SENSOR) {
                return new AltitudeManagerActivity.PressureSensorFragment();
            }
            return null;
        }
    }

}
