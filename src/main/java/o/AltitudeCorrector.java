/*
 * Corrects the altitude of each incoming track point in place, using SRTM terrain data and a
 * smoothed barometric pressure reading. Pressure samples arrive through onSensorValue into a
 * ten-sample filter. onLocation may first pull the GPS altitude toward SRTM, then may replace it
 * with a pressure-derived altitude in one of three calibration modes, and finally applies
 * exponential smoothing. State carries across calls: two smoothed altitudes, the active and
 * pending calibration filters and the SRTM difference window, all rebuilt or cleared by reset.
 * Debug output is written only when a boolean field read reflectively from a class returned by
 * ClassResolver.resolve is true.
 */
package o;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dradenia.locus.core.R;
import common.AppHolder;
import com.dradenia.locus.utils.math.InvalidInputDataException;

import java.util.ArrayList;

public class AltitudeCorrector implements SensorSource {

    /**
     * Holds the raw pressure values pushed in by onSensorValue; its filtered value is the input to
     * every pressure-to-altitude conversion.
     */
    private ValueFilterAdvanced filter;

    private SrtmOptimizer srtmOptimizer;
    private CalibrationFilter calibration;
    private CalibrationFilter pendingCalibration;

    /**
     * Smoothing state for points that take no pressure path; zero means no previous value, so the
     * next point is taken as-is.
     */
    private double smoothedAltitude;
    /**
     * Smoothing state for points whose altitude came from the pressure sensor, kept apart so the
     * two paths never blend with each other.
     */
    private double lastAltitude;

    public AltitudeCorrector() {
        reset();
    }

    /**
     * Keeps the existing pressure filter object but empties it, while the SRTM window and
     * calibration are replaced outright, so any calibration must be rebuilt from fresh samples.
     */
    public void reset() {
        try {
            if (((Class<?>) ClassResolver.resolve(4 - (ViewConfiguration.getEdgeSlop() >> 16),
                    (char) View.MeasureSpec.makeMeasureSpec(0, 0),
                    260 - TextUtils.indexOf("", '0'))).getField("MediaMetadataCompat").getBoolean(null)) {
                DebugLog.debug("clear()");
            }

            // prepare filter
            if (filter == null) {
                filter = new ValueFilterAdvanced(ValueFilterAdvanced.Weighting.NO,
                        10, false);
                // Limits the pressure filter's sample age to 15000 ms, on top of its ten-sample
                // size.
                filter.setMaxAge(15000L);
            } else {
                filter.reset();
            }

            // other values
            srtmOptimizer = new SrtmOptimizer();
            calibration = new CalibrationFilter();
            // Dropping the pending filter abandons any drift correction still in progress.
            pendingCalibration = null;

            // caches
            smoothedAltitude = 0;
            lastAltitude = 0;
        } catch (Throwable t) {
            // Checked reflection exceptions from the logging check leave unwrapped through
            // sneakyThrow.
            throw sneakyThrow(t);
        }
    }

    /**
     * Invalid points are ignored entirely. Valid points are changed in place, and mode values
     * outside 0 to 2 leave the altitude as SRTM optimization left it, with no smoothing.
     */
    public void onLocation(TrackPoint loc) {
        try {
            // check valid location
            if (!LocationUtils.isValid(loc)) {
                return;
            }
            float scrollFriction = ViewConfiguration.getScrollFriction();
            float length = PointF.length(0.0F, 0.0F);
            if (((Class<?>) ClassResolver.resolve((scrollFriction > 0.0F ? 1
                    : scrollFriction == 0.0F ? 0 : -1) + 3, (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                    (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 261)).getField("MediaMetadataCompat")
                    .getBoolean(null)) {
                DebugLog.trace("handleLocation(" + loc + ")");
            }

            // check SRTM optimization
            if (AppHolder.settings.getSrtmOptimization().getValue() != 0) {
                // Any non-zero setting runs the optimizer, which itself tells full replacement (2)
                // apart from clamping.
                srtmOptimizer.optimize(loc);
            }

            // The pressure path needs both the setting and a ready filter; otherwise only
            // smoothing on smoothedAltitude is applied.
            if (AppHolder.settings.getUsePressureSensor().getValue() && filter.isReady()) {
                switch (AppHolder.settings.getPressureCalibrationMode().getValue()) {
                    // automatic calculations
                    case 0:
                        // In this mode, nothing is written until a calibration exists, so early
                        // points keep their GPS or SRTM altitude unsmoothed.
                        autoCalibrate(loc);
                        break;

                    // standard atmosphere
                    case 1:
                        // Converts the filtered pressure using the configured standard pressure as
                        // reference. A failed conversion logs and leaves the altitude unchanged.
                        try {
                            // add sensor altitude to location
                            setSensorAltitude(loc, AltitudeCalculator.INSTANCE.computeAltitude(
                                    AppHolder.settings.getStandardPressure()
                                            .getValue(),
                                    filter.getFilteredValue()));

                        } catch (InvalidInputDataException e) {
                            // The warning is shown at most once per process, because
                            // warningEnabled is static.
                            DebugLog.error(e, "handleLocation(" + loc + ")");
                            // show warning only once
                            showPressureSensorWarning();
                        }
                        break;

                    // custom atmosphere
                    case 2:
                        // Same as the standard-atmosphere case, but with the user's custom
                        // reference pressure.
                        try {
                            // add sensor altitude to location
                            setSensorAltitude(loc, AltitudeCalculator.INSTANCE.computeAltitude(
                                    AppHolder.settings.getCustomPressure()
                                            .getValue(),
                                    filter.getFilteredValue()));

                        } catch (InvalidInputDataException e) {
                            DebugLog.error(e, "handleLocation(" + loc + ")");
                            // show warning only once
                            showPressureSensorWarning();
                        }
                        break;
                }

            } else {
                // apply filter
                smoothedAltitude = performFilter(loc, smoothedAltitude);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Usage of automatic pressure calibration. Sensor altitude is calibrated
     * against the location altitude.
     * <br/><br/>
     * <b>Calibration time:</b> After receiving first location, algorithm is waiting for the
     * first <i>filterSize</i> elements to calculate average altitude and after that full
     * calibration is done and location altitude is changed immediately.
     * @param loc location
     */
    private void autoCalibrate(TrackPoint loc) throws IllegalAccessException, NoSuchFieldException {
        // get current altitude from sensor
        double altFromSenPress;
        // Fails on bad filtered input, leaving the point untouched and the calibration filters
        // unchanged.
        try {
            // hack by hack - compute altitude from 0m (because we want to
            // receive difference with SRTM altitude) and not from true altitude
            altFromSenPress = AltitudeCalculator.INSTANCE.computeRelativeAltitude(filter.getFilteredValue());
        } catch (InvalidInputDataException e) {
            DebugLog.error(e, "handleLocation(" + loc + ")");
            return;
        }

        // This may already be SRTM-adjusted, because optimize runs before calibration in
        // onLocation.
        double locAlt = loc.getAltitude();
        // A calibration older than one hour (3,600,000 ms) starts a second, pending calibration.
        // The active one keeps being used meanwhile.
        boolean needRecalibrate = (calibration.calibrated &&
                (System.currentTimeMillis() - calibration.calibratedAt > 60 * 60 * 1000));
        if (((Class<?>) ClassResolver.resolve(android.os.Process.getGidForName("") + 5,
                (char) KeyEvent.keyCodeFromString(""), TextUtils.indexOf("", "", 0, 0) + 261))
                .getField("MediaMetadataCompat").getBoolean(null)) {
            DebugLog.debug("usageAutomaticCal(), altFromSenP0: " + altFromSenPress
                    + ", altLoc: " + loc.getAltitude() + ", altLocSrtm: " + locAlt
                    + ", altCal: " + calibration.calibrated
                    + ", " + calibration.offset + ", needRecalibrate: " + needRecalibrate);
        }

        // check which calibration filter to make default
        calibration.update(locAlt, altFromSenPress);
        // Once the pending filter calibrates, the active offset moves by 1/900 of the drift per
        // point. For offsets 10 and 19, the drift is 9 and each step is 0.01. The swap happens
        // when the remaining gap is below two steps, so no sudden jump appears.
        if (needRecalibrate) {
            // check if we need created pending calibration filter
            if (pendingCalibration == null) {
                pendingCalibration = new CalibrationFilter();
            }

            // update pending calibration filter
            pendingCalibration.update(locAlt, altFromSenPress);

            // check if we can adjust current calibration
            if (pendingCalibration.calibrated) {

                // compute drift only once
                if (pendingCalibration.drift == 0) {
                    // Computed only while drift is still exactly zero. If the two offsets are
                    // equal, it stays zero and every step adds nothing.
                    pendingCalibration.drift = pendingCalibration.offset -
                            calibration.offset;
                }

                // change drift
                calibration.offset += pendingCalibration.drift / 900.0;

                // check if drift is done
                if (Math.abs(pendingCalibration.offset - calibration.offset)
                        < Math.abs(pendingCalibration.drift / 900.0 * 2d)) {
                    // replace calibration filter
                    calibration = pendingCalibration;
                    // The pending filter's calibratedAt becomes the new reference for the next
                    // one-hour check.
                    pendingCalibration = null;
                }
            }
        }

        // check if we have everything ready
        if (!calibration.calibrated) {
            DebugLog.debug("usageAutomaticCal(), filter not yet calibrated");
            return;
        }
        // Guards against the NaN initial offset and any invalid mean from the window.
        if (!NumberUtils.INSTANCE.isValid(calibration.offset)) {
            DebugLog.warn("usageAutomaticCal(), calibrated - new:" +
                    (altFromSenPress + calibration.offset) + ", INVALID!");
            return;
        }

        // we have calibration ready
        setSensorAltitude(loc, altFromSenPress + calibration.offset);
    }

    /**
     * Overwrites the point's altitude, then smooths it against lastAltitude, so sensor-derived
     * values are also smoothed.
     */
    private void setSensorAltitude(TrackPoint tp, double alt) throws IllegalAccessException, NoSuchFieldException {
        int lookupKey = 4 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        if (((Class<?>) ClassResolver.resolve(lookupKey,
                (char) (1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                261 - View.MeasureSpec.getMode(0))).getField("MediaMetadataCompat").getBoolean(null)) {
            DebugLog.debug("  setSensorAltitude(" + tp + ", " + alt + ")");
        }

        // write sensor altitude to location
        tp.setAltitude(alt);

        lastAltitude = performFilter(tp, lastAltitude);
    }

    /**
     * Blends the point's altitude with the previous result res and writes the outcome back into
     * the point. A previous value of exactly 0.0 is treated as no history.
     */
    private double performFilter(TrackPoint loc, double res) throws IllegalAccessException, NoSuchFieldException {
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        if (((Class<?>) ClassResolver.resolve((currentThreadTimeMillis < -1L
                ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 3, (char) (ViewConfiguration.getTouchSlop() >> 8),
                261 - (ViewConfiguration.getJumpTapTimeout() >> 16))).getField("MediaMetadataCompat").getBoolean(null)) {
            DebugLog.debug("  performFilter(" + loc + ", " + res + ")");
        }

        // if I need filter this values
        if (res != 0.0) {
            double ratio = smoothingFactor();
            // With setting 2 (ratio 0.4), a previous 100 and a new 110: 0.4*110 + 0.6*100 = 104.
            res = ratio * loc.getAltitude() + (1 - ratio) * res;
        } else {
            // we can put first altitude
            res = loc.getAltitude();
        }

        // check value
        if (!NumberUtils.INSTANCE.isValid(res)) {
            DebugLog.warn("performFilter(" + loc.getAltitude() + "), res:" + res + ", INVALID!");
            // Returning 0 restarts smoothing from the next point, and this point keeps its
            // unsmoothed altitude.
            return 0;

        } else {
            // set finally altitude
            loc.setAltitude(res);
            return res;
        }
    }

    /**
     * Get smoothing factor value based on current user options.
     * @return smoothing factor
     */
    private double smoothingFactor() {
        // A higher setting means a smaller weight for the new altitude, so smoothing is stronger;
        // 0 and unknown values give 0.95, nearly unsmoothed.
        switch (AppHolder.settings.getAltitudeSmoothing().getValue()) {
            case 1:
                return 0.75;

            case 2:
                return 0.4;

            case 3:
                return 0.1;

            case 4:
                return 0.01;

            default:
                return 0.95;
        }
    }

    /**
     * Static, so once a warning has been shown, it stays suppressed for all instances; reset does
     * not re-enable it.
     */
    private static boolean warningEnabled = true;

    private void showPressureSensorWarning() {
        if (!warningEnabled) {
            return;
        }

        // Without a current context, nothing is shown and the flag stays set, so a later failure
        // may still warn.
        AppContext tci = AppContext.INSTANCE.current();
        if (tci != null) {
            // show basic warning notification
            Notifier.showMessage(ResourceUtils.getString(R.string.device_turn_off_pressure_sensor));
            warningEnabled = false;
        }
    }

    /**
     * The unchecked cast is erased at runtime, so any Throwable, checked or not, is rethrown
     * unwrapped. The RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Keeps a window of (SRTM minus GPS) altitude differences and uses it either to replace GPS
     * altitude with SRTM or to clamp GPS altitude to a band around the SRTM-derived expectation.
     */
    static class SrtmOptimizer {

        int windowSize = 60;
        double sigmaFactor = 1.64;

        ValueFilterAdvanced filter;
        ArrayList<TrackPoint> points;

        SrtmOptimizer() {
            points = new ArrayList<>();
            filter = new ValueFilterAdvanced(ValueFilterAdvanced.Weighting.NO, windowSize, true);
            // The maximum age is twice the window in milliseconds: 60 * 1000 * 2 = 120000.
            filter.setMaxAge(windowSize * 1000 * 2);
        }

        /**
         * Works on a copy so SRTM lookup never alters the caller's point until a result is chosen.
         * A point with no SRTM value clears the window, so the statistics restart after gaps.
         */
        void optimize(TrackPoint loc) throws IllegalAccessException, NoSuchFieldException {
            // clear points
            points.clear();

            // clone input point
            TrackPoint tp = new TrackPoint(loc);
            // Clearing the altitude lets hasAltitude show afterwards whether AltitudeFiller found
            // a value.
            tp.removeAltitude();

            // write SRTM altitude to temporary point at position 0
            points.add(tp);
            AltitudeFiller.INSTANCE.write(points);

            // check if we have valid SRTM altitude
            if (!tp.hasAltitude()) {
                // reset filter and leave
                filter.reset();
                return;
            }

            // check if we have full SRTM usage
            if (AppHolder.settings.getSrtmOptimization().getValue() == 2) {
                if (((Class<?>) ClassResolver.resolve(4 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        (char) Color.green(0), (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 261))
                        .getField("MediaMetadataCompat").getBoolean(null)) {
                    DebugLog.debug("  replace SRTM, old:" + loc.getAltitude()
                            + ", new:" + tp.getAltitude());
                }
                // Full-replacement mode returns before adding to the difference window, so the
                // window only fills in clamp mode.
                loc.setAltitude(tp.getAltitude());
                return;
            }

            // get difference between our altitude and SRTM altitude
            double diff = tp.getAltitude() - loc.getAltitude();

            // put new value to the filter
            filter.addValue(diff);
            // At least 60 / 3 = 20 differences are needed before clamping.
            if (filter.getSize() < windowSize / 3) {
                return;
            }

            // calculate filter value
            double[] result;
            try {
                result = filter.getStatistics();
            } catch (InvalidInputDataException e) {
                DebugLog.error(e, "OptimizeBySrtmData, handleLocation(" + loc + ")");
                return;
            }
            // A zero spread would give a zero-width band, so the altitude is left alone.
            if (result[1] == 0) {
                // we can't modify altitude now
                return;
            }

            // check allowed range
            double res = loc.getAltitude();
            // The SRTM value minus the first statistic is the expected GPS altitude. For SRTM 500,
            // a mean difference of 20 and a spread of 5, the band is 480 ± 8.2. A GPS value of 460
            // becomes 471.8, while 485 is kept.
            double srtmAlt = tp.getAltitude() - result[0];
            if (res < srtmAlt) {
                double hodn = srtmAlt - result[1] * sigmaFactor;
                if (res < hodn) {
                    res = hodn;
                }
            } else {
                double hodn = srtmAlt + result[1] * sigmaFactor;
                if (res > hodn) {
                    res = hodn;
                }
            }

            // set altitude to input point
            if (!NumberUtils.INSTANCE.isValid(res)) {
                DebugLog.warn("handleLocation(), locGps:" + loc.getAltitude() + ", locEle:"
                        + tp.getAltitude() + ", diff:" + diff + ", filter:"
                        + result[0] + ", " + result[1] + ", res:" + res
                        + ", INVALID!");

            } else {
                int lookupKey = 4 - TextUtils.getCapsMode("", 0, 0);
                char lookupChar = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                float minVolume = AudioTrack.getMinVolume();
                if (((Class<?>) ClassResolver.resolve(lookupKey, lookupChar,
                        261 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1))).getField("MediaMetadataCompat")
                        .getBoolean(null)) {
                    DebugLog.debug("  optimize SRTM, old:" + loc.getAltitude()
                            + ", new:" + res);
                }
                loc.setAltitude(res);
            }
        }
    }

    /**
     * Estimates a constant offset (location altitude minus pressure altitude) from up to 15
     * samples. Once set, it is frozen.
     */
    static class CalibrationFilter {
        private final RollingWindow window = new RollingWindow(15);
        private boolean calibrated = false;
        /**
         * Wall-clock time of calibration; AltitudeCorrector compares it against one hour.
         */
        private long calibratedAt = 0;
        /**
         * NaN until the window yields a mean, which autoCalibrate's validity check rejects.
         */
        private double offset = Double.NaN;
        /**
         * Set only by autoCalibrate on a pending filter, as the total offset gap to close in 900
         * steps.
         */
        private double drift = 0;

        /**
         * The offset is taken from the window before this sample is added, so it lags by one
         * sample. Calibration succeeds on the first call that finds the window full with deviation
         * at most 10.
         */
        void update(double locAlt, double altFromSenPress) {
            // check if we don't already have calibrated altitude
            if (calibrated) {
                return;
            }

            // check if we can calibrate
            double[] res = window.getMeanAndDeviation();
            offset = res[0];
            // A spread above 10 keeps adding samples, so noisy input delays calibration.
            if (!window.isFull() || (res[1] > 10)) {
                window.add(locAlt - altFromSenPress);

            } else if (!calibrated) {
                calibrated = true;
                calibratedAt = System.currentTimeMillis();
            }
        }

    }

    @Override
    public void onSensorValue(float v) {
        // Feeds the pressure filter, which onLocation reads only once isReady reports true.
        filter.addValue(v);
    }

    @Override
    public Requirement getRequirement() {
        return Requirement.NOT_REQUIRED;
    }

    @Override
    public void onPosition(float lat, float lon) {}

    @Override
    public boolean isEnabled() {
        // Both the hardware and the user setting are needed; requiresPressure follows this.
        return EnvironmentSensors.hasPressure() &&
                AppHolder.settings.getUsePressureSensor().getValue();
    }

    @Override
    public boolean requiresPressure() {
        // The sensor dispatcher sends pressure values only while the corrector uses them.
        return isEnabled();
    }

    @Override
    public void configure(float minutes, float accuracy, float minutesToReset, float minuteMotionDetection) {

    }

    @Override
    public boolean isReady() {
        // Always false, like isRunning and hasValue, whatever the filter state.
        return false;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean hasValue() {
        return false;
    }

}
