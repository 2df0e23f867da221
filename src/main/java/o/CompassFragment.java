/*
 * Runs a compass screen with dashboard values, fed by three inputs: orientation callbacks from
 * SensorOrientation, target updates from GuidanceManager and location events from EventBus. An
 * optional fixed point travels as bytes in the arguments bundle and is rebuilt in onCreate. When
 * that point exists, distance comes from location events, and otherwise from guidance updates.
 * Angles and distance are cached in fields and pushed to the CompassView by updateCompassView, so
 * onCreateView must run before any callback arrives. Listeners are added in onResume and removed
 * in onStop2.
 */
package o;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradenia.locus.core.R;

import common.UnitFormatters;
import kotlin.Unit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CompassFragment extends BaseFragment implements CompassListener, SensorSource {

    // target, if parameter is required
    private ProfileRecord track;

    // compass view
    private CompassView compassView;

    // current data
    private float azimuth;
    private float pitch;
    private float roll;
    /**
     * Written by onTargetUpdate or onEvent and read by updateDistanceViews for both the compass
     * and the time-to-target value.
     */
    private double distance;
    /**
     * Holds the guidance speed or, with a fixed point, the second result slot of
     * computeDistanceAndBearing; updateCompassView passes it as the first argument to setAngles.
     */
    private float speed;

    // compass helper
    private SatelliteViewHolder compassHelper;

    // dashboard items
    private DashboardItemView dashboardAltitude;
    private DashboardItemView dashboardSpeed;
    private DashboardItemView dashboardAccuracy;
    private DashboardItemView dashboardDeclination;
    private DashboardItemView dashboardTimeToTarget;

    /**
     * Constructs and returns a new compass fragment.
     */
    protected static CompassFragment newInstance(ProfileRecord point) {
        // init bundle for extra parameters
        Bundle bundle = new Bundle();
        // Without a point the bundle stays empty, but it is still set as the arguments, so
        // onCreate sees a non-null bundle.
        if (point != null) {
            // These bytes are turned back into a ProfileRecord by read in onCreate.
            byte[] data = point.getAsBytes();
            bundle.putByteArray("point", data);
        }

        CompassFragment f = new CompassFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // callback point
        track = null;
        Bundle args = getArguments();
        if (args != null) {
            // Any exception while restoring the point leaves track null, so the fragment falls
            // back to guidance updates.
            try {
                byte[] data = args.getByteArray("point");
                track = new ProfileRecord();
                track.read(data);
            } catch (java.lang.Exception e) {
                track = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle options) {
        View view;
        // select suitable layout
        if (Dimensions.lightTheme) {
            // Both the light and the dark layout must contain every view id looked up below, or
            // the casts and setup calls fail.
            view = inflater.inflate(R.layout.compass_fragment_light, null);
        } else {
            view = inflater.inflate(R.layout.compass_fragment_dark, null);
        }

        // reset values
        azimuth = 0f;
        pitch = 0f;
        roll = 0f;
        speed = 0f;

        // compass view
        compassView = new CompassView(getContext());
        // The CompassView is built in code and added to fill the linearLayoutCompass container.
        LinearLayout mFrameContainer = (LinearLayout) view.findViewById(R.id.linearLayoutCompass);
        mFrameContainer.addView(compassView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // compass helper
        compassHelper = new SatelliteViewHolder(view);

        // altitude
        dashboardAltitude = (DashboardItemView) view.findViewById(R.id.dashboard_item_view_altitude);
        DashboardHelper.setup(dashboardAltitude,
                UnitFormatters.INSTANCE.altitudeWithOwnUnits().getTypeId());

        // speed
        dashboardSpeed = (DashboardItemView) view.findViewById(R.id.dashboard_item_view_speed);
        DashboardHelper.setup(dashboardSpeed, 1101);
        ViewShowHideKt.setVisible(dashboardSpeed,
                ResourceUtils.getBoolean(R.bool.param_compass_screen_speed_value));

        // accuracy
        dashboardAccuracy = (DashboardItemView) view.findViewById(R.id.dashboard_item_view_accuracy);
        DashboardHelper.setup(dashboardAccuracy,
                UnitFormatters.INSTANCE.accuracyHorizontal().getTypeId());

        // declination
        dashboardDeclination = (DashboardItemView) view.findViewById(R.id.dashboard_item_view_declination);
        DashboardHelper.setup(dashboardDeclination, 1007);

        // time to target
        dashboardTimeToTarget = (DashboardItemView) view.findViewById(R.id.dashboard_item_view_time_to_target);
        DashboardHelper.setup(dashboardTimeToTarget, 1409);

        // update real data
        onOrientationChanged(azimuth, pitch, roll, azimuth);

        // Before returning, onOrientationChanged has already run once with all zeros; because its
        // fourth argument is then 0, the raw azimuth branch is taken and the dashboard is filled
        // from the last known location.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // register for compass update
        GuidanceManager.getInstance().addListener(this);
        // Both registrations are paired with the removals in onStop2.
        SensorOrientation.getInstance().register(this);

        // register for events
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop2() {
        super.onStop2();

        // remove from watchers
        GuidanceManager.getInstance().removeListener(this);
        SensorOrientation.getInstance().unregister(this);
        // Mirrors the EventBus registration made in onResume.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Update distance views.
     */
    private void updateDistanceViews() {
        compassView.setDistance(distance);

        // update time to target
        if (LocationTracker.INSTANCE.speed() > 0f) {
            // Uses the tracker's current speed, not the speed field, and the long cast truncates:
            // distance 500 at speed 2 gives 250, passed on as 250000.
            long time = (long) (distance / LocationTracker.INSTANCE.speed());
            DashboardHelper.setDuration(dashboardTimeToTarget, 1000L * time);
        } else {
            // A zero or negative speed shows a duration of 0 instead of dividing by it.
            DashboardHelper.setDuration(dashboardTimeToTarget, 0L);
        }

        // declination
        DashboardHelper.setDeclination(
                dashboardDeclination, EnvironmentSensors.getDeclination(), false);

        // update sensor data
        updateCompassView();
    }

    /**
     * Update compass view with current data.
     */
    private void updateCompassView() {
        compassView.setAngles(
                speed,
                azimuth,
                pitch,
                roll);
    }

    @Override
    public void onTargetUpdate(Guide target, String name, float speed, double azimuth) {
        // With a fixed point, onEvent owns the distance, so guidance updates are dropped here.
        if (track != null) {
            return;
        }

        this.speed = speed;
        // The double argument becomes the distance shown by updateDistanceViews.
        this.distance = azimuth;
        // The view update is deferred through UiHandler instead of touching views inside the
        // callback.
        UiHandler.INSTANCE.post(this::onLocationUpdated);
    }

    /**
     * Returns Unit so the method reference fits the Kotlin function type passed to UiHandler.post.
     */
    Unit onLocationUpdated() {
        updateDistanceViews();
        return Unit.INSTANCE;
    }

    @Override
    public void onOrientationChanged(float azimuth, float pitch, float roll, float accuracy) {
        // set values
        if (accuracy == 0 || AppSettings.useRawAzimuth) {
            this.azimuth = azimuth;
        } else {
            this.azimuth = accuracy;
        }
        this.pitch = pitch;
        this.roll = roll;

        // This may be null when no location is known yet; it is passed as is to the helpers below.
        Location2 point = LocationTracker.INSTANCE.lastLocationOrNull();
        compassHelper.updateLocation(point);
        DashboardHelper.setLocationValue(dashboardAltitude, point);
        DashboardHelper.setLocationValue(dashboardSpeed, point);
        DashboardHelper.setLocationValue(dashboardAccuracy, point);

        // update sensor data
        updateCompassView();
    }

    @Override
    public SensorSource.Requirement requirement() {
        return SensorSource.Requirement.REQUIRED_SENSOR;
    }

    /**
     * Update distance information on location event.
     * @param ev location event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationEvents.LocationChanged ev) {
        if (track != null) {
            if (ev.isReal()) {
                // Slot 0 receives the distance to the fixed point and slot 1 the second computed
                // value, both narrowed to float.
                double[] result = new double[2];
                GeoMath.INSTANCE.computeDistanceAndBearing(
                        ev.getLocation().getLatitude(),
                        ev.getLocation().getLongitude(),
                        track.getLocation().getLatitude(),
                        track.getLocation().getLongitude(),
                        result);
                distance = (float) result[0];
                speed = (float) result[1];
            } else {
                // A location that is not real resets distance and speed to zero, so time to target
                // shows 0.
                distance = 0d;
                speed = 0;
            }
            updateDistanceViews();
        }
    }

    /**
     * The two empty callbacks match isAccelerationRequired and isRotationRateRequired, which both
     * return false.
     */
    public void onAccelerationChanged(float accelerationX, float accelerationY) {}

    public void onRotationRateChanged(float rotationRate) {}

    /**
     * All four requirement flags report false.
     */
    public boolean isAccelerationRequired() {
        return false;
    }

    public boolean isFastUpdateRequired() {
        return false;
    }

    public boolean isRawDataRequired() {
        return false;
    }

    public boolean isRotationRateRequired() {
        return false;
    }
}
