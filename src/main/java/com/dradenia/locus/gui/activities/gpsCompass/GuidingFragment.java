/*
 * Shows a compass screen that points either at a fixed waypoint passed as serialized bytes or
 * along the direction given by location updates. Two inputs write azimuth and distance:
 * onLocationChanged when there is no target, and onEvent for LocationEvent when there is one.
 * Compass sensor callbacks write bearing, pitch and roll and refresh the altitude, speed and
 * accuracy views. refreshDashboard passes the distance to the compass view, works out the time to
 * target and updates declination. Listener, sensor and EventBus registration happen in onResume12
 * and are undone in the same set in onPause7.
 */
package com.dradenia.locus.gui.activities.gpsCompass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradenia.android.library.core.gui.FragmentEx;
import com.dradenia.locus.core.R;

import o.AccuracySettings;
import o.AppContext;
import o.CompassSensorListener;
import o.CompassSensorManager;
import o.CompassView;
import o.CompassViewHelper;
import o.DashboardItemView;
import o.DeclinationProvider;
import o.EventHandler;
import o.FabHelper;
import o.FeatureFlags2;
import o.KeyboardHelper;
import o.Location2;
import o.LocationCompute;
import o.LocationSource;
import o.MapEventBuilder;
import o.ResourceUtils;
import o.ScreenInterface;
import o.StatViewFactory;
import o.TrackPoint;
import o.VoidResult;
import o.Waypoint;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class GuidingFragment extends FragmentEx implements ScreenInterface, CompassSensorListener {

    /**
     * azimuth is the direction to the target or destination; bearing is the device heading from
     * the sensors, and together with pitch and roll it goes to CompassView.setValues.
     */
    private float azimuth, bearing, pitch, roll;
    private double distance;
    /**
     * When non-null, onLocationChanged is ignored and onEvent computes distance and azimuth toward
     * this point.
     */
    private Waypoint targetPoint;
    private CompassView compassView;
    private CompassViewHelper compassViewHelper;
    private DashboardItemView altitudeView;
    private DashboardItemView speedView;
    private DashboardItemView accuracyView;
    private DashboardItemView declinationView;
    private DashboardItemView timeToTargetView;

    /**
     * Get instance of compass.
     * @param p providing waypoint to be initialized for
     * @return compass fragment
     */
    public static GuidingFragment newInstance(Waypoint p) {
        Bundle b = new Bundle();
        if (p != null) {
            // With a null waypoint the Bundle has no "point" entry, but it is still set as
            // arguments.
            b.putByteArray("point", p.getAsBytes());
        }
        GuidingFragment cg = new GuidingFragment();
        cg.setArguments(b);
        return cg;
    }

    @Override
    public void onCreate12(Bundle savedInstanceState) {
        super.onCreate12(savedInstanceState);
        targetPoint = null;
        // Any failure while reading the bytes, including a missing "point" entry, falls back to
        // null, which selects the location-listener mode instead of the fixed-target mode.
        if (getArguments() != null) {
            try {
                targetPoint = new Waypoint();
                targetPoint.read(getArguments().getByteArray("point"));
            } catch (Exception e) {
                targetPoint = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        if(FeatureFlags2.lightTheme) {
            v = inflater.inflate(R.layout.compass_fragment_light, null);
        } else {
            v = inflater.inflate(R.layout.compass_fragment_dark, null);
        }

        // set default values
        azimuth = bearing = pitch = roll = 0f;

        // add compass view to the view
        compassView = new CompassView(getActivity());
        LinearLayout lContainer = (LinearLayout) v.findViewById(R.id.linearLayoutCompass);
        // The compass view is added with -1 for width and height, which is MATCH_PARENT, so it
        // fills the container.
        lContainer.addView(compassView, -1, -1);

        // prepare compass view manager
        compassViewHelper = new CompassViewHelper(v);

        // prepare altitude view
        altitudeView = (DashboardItemView)v.findViewById(R.id.dashboard_item_view_altitude);
        StatViewFactory.INSTANCE.initView(altitudeView, 1003);

        // prepare speed view
        speedView = (DashboardItemView)v.findViewById(R.id.dashboard_item_view_speed);
        StatViewFactory.INSTANCE.initView(speedView, 1101);
        FabHelper.setVisible(speedView, ResourceUtils.getBoolean(R.bool.param_compass_screen_speed_value));

        // prepare accuracy view
        accuracyView = (DashboardItemView)v.findViewById(R.id.dashboard_item_view_accuracy);
        StatViewFactory.INSTANCE.initView(accuracyView, AccuracySettings.INSTANCE.getCurrent().getStatType());

        // prepare declination view
        declinationView = (DashboardItemView)v.findViewById(R.id.dashboard_item_view_declination);
        StatViewFactory.INSTANCE.initView(declinationView, 1007);

        // prepare time to target view
        timeToTargetView = (DashboardItemView)v.findViewById(R.id.dashboard_item_view_time_to_target);
        StatViewFactory.INSTANCE.initView(timeToTargetView, 1408);

        // refresh dashboard
        onCompassChanged(bearing, pitch, roll, bearing);

        return v;
    }

    @Override
    public void onResume12() {
        super.onResume12();
        // register update
        AppContext.getLocationListeners().add(this);
        CompassSensorManager.getInstance().register(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause7() {
        super.onPause7();
        AppContext.getLocationListeners().remove(this);
        CompassSensorManager.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public CompassSensorListener.Requirement getSensorRequirement() {
        return CompassSensorListener.Requirement.REQUIRED_SENSOR;
    }

    @Override
    public void onSensorStopped() {
    }

    @Override
    public boolean isNorthUpEnabled() {
        return false;
    }

    @Override
    public boolean isTargetVisible() {
        return false;
    }

    @Override
    public boolean isAutoRotateEnabled() {
        return false;
    }

    private void refreshDashboard() {
        // set selected metric to compass view
        compassView.setDistance(distance);

        // calculate expected time to target
        if (LocationSource.INSTANCE.isSpeedValid()) {
            // Divides distance by speed, truncates to a whole number, then multiplies by 1000. For
            // example, distance 1500 and speed 2.5 give 600, so 600000 is passed. The fraction is
            // dropped before the multiplication.
            StatViewFactory.INSTANCE.updateTime(timeToTargetView,
                    (long) (distance / LocationSource.INSTANCE.getSpeed()) * 1000);
        } else {
            // Without a valid speed the time is set to 0 rather than dividing by a missing or zero
            // speed.
            StatViewFactory.INSTANCE.updateTime(timeToTargetView, 0);
        }

        // update declination view
        StatViewFactory.INSTANCE.updateDeclination(declinationView, DeclinationProvider.getDeclination(), false);

        // update dynamic compass data
        updateCompassView();
    }

    private void updateCompassView() {
        // pass correct values to compass view layout ( needs to be
        // updated always )
        compassView.setValues(azimuth, bearing, pitch, roll);
    }

    // Handles location changed from gps
    @Override
    public void onLocationChanged(TrackPoint trackPoint, String provider, float azimuth, double distanceInM) {
        // ignore these updates when a fixed target point is set
        if (targetPoint != null) {
            return;
        }

        // set own parameters into local fields
        this.azimuth = azimuth;
        this.distance = distanceInM;

        // schedule refresh of the dashboard
        KeyboardHelper.INSTANCE.post(() -> refreshForResult());
    }

    private VoidResult refreshForResult() {
        // update dashboard
        refreshDashboard();
        return VoidResult.INSTANCE;
    }

    /**
     * Handles change of pitch, roll and magnetic field parameters from sensors.
     *
     * @param northBearing north bearing
     * @param pitch angle of pitch of device
     * @param roll angle of roll of device
     * @param compassAzimuth north azimuth of compass
     */
    @Override
    public void onCompassChanged(float northBearing, float pitch, float roll, float compassAzimuth) {
        // The compass azimuth is preferred, but an exact 0 or the ignore flag falls back to
        // northBearing. A true heading of 0 is therefore treated the same as no reading.
        if (compassAzimuth != 0 && !FeatureFlags2.ignoreCompassAzimuth) {
            bearing = compassAzimuth;
        } else {
            bearing = northBearing;
        }
        this.pitch = pitch;
        this.roll = roll;
        // update compass view
        Location2 loc = LocationSource.INSTANCE.getLocation();
        compassViewHelper.update(loc);

        // update dashboard
        StatViewFactory.INSTANCE.updateAltitude(altitudeView, loc);
        StatViewFactory.INSTANCE.updateSpeed(speedView, loc);
        StatViewFactory.INSTANCE.updateAccuracy(accuracyView, loc);

        updateCompassView();
    }

    @Override
    public void onDeclinationChanged(float declination) {
    }

    @Override
    public void onProviderChanged(TrackPoint tp) {
    }

    @Override
    public void onAccuracyChanged(float gpsAccuracy, float gpsvAccuracy) {
    }

    @Override
    public void onSpeedChanged(float gpsSpeed) {
    }

    @EventHandler(threadMode = ThreadMode.MAIN)
    public void onEvent(MapEventBuilder.LocationEvent event) {
        if (targetPoint != null) {
            if (event.hasLocation()) {
                double[] _start = new double[2];
                // Writes the distance into _start[0] and the bearing into _start[1], measured from
                // the event location to the target.
                LocationCompute.INSTANCE.computeDistanceAndBearing(event.getLocation().getLatitude(),
                        event.getLocation().getLongitude(),
                        targetPoint.getLocation().getLatitude(),
                        targetPoint.getLocation().getLongitude(),
                        _start);

                // Both results are narrowed to float, so the distance kept in the double field
                // loses precision.
                this.distance = (float) _start[0];
                this.azimuth = (float) _start[1];
            } else {
                // Without a location in the event, distance and azimuth reset to 0 and the
                // dashboard still refreshes. The time to target then becomes 0 when speed is
                // valid.
                this.distance = 0;
                this.azimuth = 0;
            }

            refreshDashboard();
        }
    }

}
