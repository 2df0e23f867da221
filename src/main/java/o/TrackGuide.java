package o;

import app.Logger4;
import app.WaypointTypes;
import common.AppHolder;
import common.RouteType;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Track wrapper used for guiding and navigating along a track.
 */
public class TrackGuide extends TrackBase {

    /**
     * Sync object.
     */
    private static final java.lang.Object lock = new java.lang.Object();

    /**
     * Distance to the first unvisited guide point.
     */
    public double guideDistance;

    /**
     * Time to the first unvisited guide point.
     */
    public long guideTime;

    /**
     * Flag if current location is considered to be on route.
     */
    private boolean onRoute;

    /**
     * Bearing from current location to navigation point.
     */
    private double navPointBearing;

    /**
     * Distance to navigation point.
     */
    private double navPointDistance;

    /**
     * Best rating of current location against the track.
     */
    private IndexedSample bestRating;

    /**
     * Distance along the track to navigation point.
     */
    private double navPointTrackDistance;

    /**
     * Time of last played off-route alarm.
     */
    private long lastAlarmTime;

    /**
     * Time to navigation point, based on current speed.
     */
    private long navPointTimeReal;

    /**
     * Length of segment after the navigation point.
     */
    private double nextSegmentLength;

    /**
     * Last passed waypoint that is not a navigation point.
     */
    private ProfileRecord prevPoint;

    /**
     * Bearing of best rating.
     */
    private double bestBearing;

    /**
     * Bearing from current location to the closest track location.
     */
    private double trackBearing;

    /**
     * Time needed for segment after the navigation point.
     */
    private long nextSegmentTime;

    /**
     * Distance along the track to destination.
     */
    private double destTrackDistance;

    /**
     * Label of following points.
     */
    private String nextPointsLabel;

    /**
     * Distance to destination.
     */
    private double destDistance;

    /**
     * Label of previous points.
     */
    private String prevPointsLabel;

    /**
     * Time to destination.
     */
    private long destTime;

    /**
     * Time to navigation point, based on speed on track.
     */
    private long navPointTime;

    /**
     * Navigation point following the current one.
     */
    private ProfileRecord nextNavPoint;

    /**
     * Last passed navigation point.
     */
    private ProfileRecord prevNavPoint;

    /**
     * First following waypoint that is not a navigation point.
     */
    private ProfileRecord nextPoint;

    public String guideNameCurrent;

    /**
     * Last index of the guided track points, -1 if not initialized.
     */
    public int guideIndexEnd = -1;

    /**
     * Index of current target point, -1 if not initialized.
     */
    public int guideIndexStart = -1;

    /**
     * Maximal reached target index.
     */
    private int guideIndexMax = -1;

    /**
     * Distance to current target point.
     */
    private double targetDistance = 0.0;

    /**
     * Bearing to current target point.
     */
    private double targetBearing = 0.0;

    /**
     * Closest location on the track.
     */
    private TrackPoint trackLocation = new TrackPoint();

    /**
     * Distance from current location to the track.
     */
    private double trackDistance = 0.0;

    private int guideIndexPrev = -1;
    private TrackPoint guideLastPoint = null;

    /**
     * Bearing of the movement.
     */
    private float guideBearing = 0.0F;

    /**
     * Turn type variables that provide information for playing turn types
     */
    private TurnType guideTurnType = TurnType.UNDEFINED;
    private TrackPoint guideNextPoint = null;
    private boolean guideFlag = false;

    public RouteListener guideRouteType;

    private GuideListener guideListener;

    /**
     * Create guide for the track.
     *
     * @param track track to wrap
     * @param type  route type
     * @param flags flags passed to base class
     * @param mode  guide mode
     */
    protected TrackGuide(Track2 track, RouteType type, int flags, GuideMode mode) {
        super(track, type, flags, mode);

        // prepare basic guide fragments
        boolean isTypeNav = (mode == GuideMode.BASIC);
        this.guideRouteType = new RouteListener(this, isTypeNav);

        // set basic navigation indexes
        if (getTrackPoints().size() > 0) {
            this.guideIndexStart = 0;
            this.guideIndexEnd = getTrackPoints().size() - 1;
        }

        // Only BASIC and REFRESH get a listener, and it is only started or restarted for
        // navigation.
        switch (mode) {
            case BASIC: {
                this.guideListener = new GuideListener(this);
                if (isTypeNavigation()) {
                    this.guideListener.start(getSpeedProfile());
                }
            } break;

            case REFRESH: {
                this.guideListener = new GuideListener(this);
                if (isTypeNavigation()) {
                    this.guideListener.restart();
                }
            } break;

            default:
                break;
        }
    }

    /**
     * Check off-route alarm and play it if needed.
     */
    @Override
    public void onTrackUpdate(double newTime) {
        // The lock is static, so all guide instances serialize on it.
        synchronized (lock) {
            boolean alarmEnabled = false;
            double offRouteDistance;
            double offRouteBearing;
            int interval;
            float limit;
            boolean playSound;
            SoundSettings sound;
            if (isTypeNavigation()) {
                boolean navAlarmEnabled = AppHolder.INSTANCE.getNavOffRouteAlarm().isEnabled();
                if (navAlarmEnabled && !AppHolder.INSTANCE.getNavAlarmSilent().getValue().booleanValue()) {
                    alarmEnabled = true;
                }
                sound = AppHolder.INSTANCE.getNavOffRouteAlarm().getSound();
                limit = AppHolder.INSTANCE.getNavOffRouteAlarm().getDistance();
                interval = AppHolder.INSTANCE.getNavOffRouteAlarm().getInterval();
                offRouteDistance = this.trackDistance;
                offRouteBearing = trackBearing - guideBearing;
                // In navigation the silent setting only mutes the sound. alarmEnabled is restored
                // to the raw setting so the timer and the visual alert still run.
                playSound = alarmEnabled;
                alarmEnabled = navAlarmEnabled;
            } else if (isTypeGuide()) {
                alarmEnabled = AppHolder.INSTANCE.getGuideOffRouteAlarm().isEnabled();
                sound = AppHolder.INSTANCE.getGuideOffRouteAlarm().getSound();
                limit = AppHolder.INSTANCE.getGuideOffRouteAlarm().getDistance();
                interval = AppHolder.INSTANCE.getGuideOffRouteAlarm().getInterval();
                offRouteDistance = targetDistance;
                offRouteBearing = targetBearing - guideBearing;
                playSound = alarmEnabled;
            } else {
                offRouteDistance = 0.0;
                offRouteBearing = 0.0;
                interval = 0;
                sound = null;
                limit = 0.0F;
                playSound = false;
            }

            // check if we should play alarms
            long now = System.currentTimeMillis();
            // With interval 0 the alarm fires once and then waits until lastAlarmTime is cleared
            // by dropping below the limit. Whole seconds are compared after truncation: with
            // interval 30, an alarm 29.9 s ago counts as 29 and does not repeat.
            if (alarmEnabled && this.trackDistance > limit
                    && (lastAlarmTime == 0L || interval > 0)
                    && (now - lastAlarmTime) / 1000L >= interval) {
                lastAlarmTime = now;
                if (playSound) {
                    String text;
                    // Only sound type 3 gets spoken text; other types play with null text.
                    if (sound.getSoundSource() == 3) {
                        text = GeneratorFactory.get(GeneratorFactory.Version.VERSION_2)
                                .show(offRouteDistance, (float) offRouteBearing);
                    } else {
                        text = null;
                    }
                    sound.playSound(text);
                }
                if (isTypeNavigation()) {
                    AppHolder.INSTANCE.getAlertNotifier().alertNavigation();
                } else {
                    AppHolder.INSTANCE.getAlertNotifier().alertGuide();
                }
            } else if (this.trackDistance < limit) {
                // nullify time, to be immediately ready for replay
                lastAlarmTime = 0L;
            }
        }
    }

    /**
     * Stop the guide listener, if any.
     */
    public void stopGuideListener() {
        if (this.guideListener != null) {
            this.guideListener.stop();
        }
    }

    @Override
    public void onTrackStop() {
        if (this.guideListener != null) {
            this.guideListener.stop();
        }
        super.onTrackStop();
    }

    /**
     * Check if guide type is guiding.
     *
     * @return boolean
     */
    public boolean isTypeGuide() {
        return getRouteType() == RouteType.TYPE_GUIDE
                || getRouteType() == RouteType.TYPE_GUIDE_REVERSE;
    }

    /**
     * Check if guide type is navigation. Include simulation also.
     *
     * @return boolean
     */
    public boolean isTypeNavigation() {
        return getRouteType() == RouteType.TYPE_NAVIGATION
                || getRouteType() == RouteType.TYPE_NAVIGATION_REVERSE
                || getRouteType() == RouteType.TYPE_NAVIGATION_SIMULATE;
    }

    /**
     * Compare if TrackGuide is for passed track according to track ID. If track is null, then false is returned.
     */
    public boolean isGuideForTrack(Track2 track) {
        if (track == null) {
            return false;
        }

        return isTrackId(track.getId());
    }

    /**
     * Check if this object is GuideTrack for provided track ID.
     *
     * @param trackId ID of track
     * @return <code>true</code> if given track is for current object
     */
    public boolean isTrackId(long trackId) {
        return getTrack().getId() == trackId;
    }

    @Override
    public ProfileRecord getTargetPoint() {
        // check target point
        final int navPointIndex = guideIndexStart;
        if (navPointIndex == -1 || navPointIndex > guideIndexEnd) {
            return null;
        }

        // use existing waypoint on the location or create a new one
        final TrackPoint nextPoint = getTrackPoints().get(navPointIndex);
        ProfileRecord result = getWaypointAt(nextPoint);
        // Without a waypoint on the target, a record is built with a 1-based name. Index 4 is
        // named with the point word and "5".
        if (result == null) {
            String pointName = ResourceUtils.getString(com.dradenia.locus.core.R.string.point) + " "
                    + (navPointIndex + 1);
            result = new ProfileRecord(pointName, nextPoint);
            WaypointDefaults.apply(
                    result, nextPoint, true, false);
        }
        return result;
    }

    @Override
    public String getTargetName() {
        if (getNavPoint() != null) {
            return getNavPoint().getName();
        }
        final ProfileRecord wp = getTargetPoint();
        if (wp != null) {
            return wp.getName();
        }
        return ResourceUtils.getString(com.dradenia.locus.core.R.string.no_point_selected);
    }

    @Override
    public float getTargetBearing() {
        return (float) ((getNavPoint() != null) ? this.navPointBearing : this.targetBearing);
    }

    @Override
    public float getTargetDistance() {
        return (float) ((getNavPoint() != null) ? this.navPointDistance : this.targetDistance);
    }

    @Override
    public long getTargetTime() {
        // Below 0.5 m/s no time is given. 1000 m at 2 m/s gives 500000 ms.
        float speed = LocationTracker.INSTANCE.factorFor(getSpeedProfile());
        if (speed >= 0.5f) {
            return (long) (getTargetDistance() / speed * 1000.0F);
        }
        return 0;
    }

    public IndexedSample getBestRating() {
        synchronized (lock) {
            return bestRating;
        }
    }

    public double getDestinationDistance() {
        if (isTypeNavigation() && getNavPoint() != null) {
            return this.destDistance;
        }

        // Remaining length is total length minus the length up to the target, plus the straight
        // distance to the target. With 5000, 3000 and 120 m this gives 2120.
        return getTrack().getStats().getLength()
                - TrackOperations.INSTANCE.distanceBefore(getTrack(), guideIndexStart)
                + targetDistance;
    }

    public double getDestinationTrackDistance() {
        if (isTypeNavigation() && getNavPoint() != null) {
            return this.destTrackDistance;
        }
        // -1 marks a distance that is only known in navigation with a navigation point.
        return -1.0;
    }

    public long getDestinationTime() {
        if (isTypeNavigation() && getNavPoint() != null) {
            return this.destTime;
        }
        float speed = LocationTracker.INSTANCE.factorFor(getSpeedProfile());
        if (speed >= 0.5f) {
            return (long) (getDestinationDistance() / speed * 1000.0);
        }
        return 0;
    }

    /**
     * Returns the closest location on the track.
     */
    public TrackPoint getTrackLocation() {
        synchronized (lock) { return trackLocation; }
    }

    /**
     * Initialize guide from the first point.
     */
    public void initialize() {
        // initialize guide values
        this.guideIndexStart = 0;
        this.guideIndexMax = -1;
        this.guideIndexPrev = -1;

        // init best point
        TrackPoint locLast = getReferenceLocation();
        initializeTarget(0, guideIndexEnd, locLast, java.lang.Double.MAX_VALUE);

        // propagate information about changed guide settings
        GuidanceManager.getInstance().refresh(locLast);
    }

    /**
     * Initialize guide from the first point again.
     */
    public void reinitialize() {
        // initialize guide values
        this.guideIndexStart = 0;
        this.guideIndexMax = -1;
        this.guideIndexPrev = -1;

        // init best point
        TrackPoint locLast = getReferenceLocation();
        initializeTarget(0, guideIndexEnd, locLast, java.lang.Double.MAX_VALUE);

        // propagate information about changed guide settings
        GuidanceManager.getInstance().refresh(locLast);
    }

    /**
     * Initialize guide for a single target point.
     *
     * @param pointIndex target point
     */
    public void initializeForPoint(int pointIndex) {
        // initialize guide values
        this.guideIndexStart = -1;
        this.guideIndexMax = -1;
        // A target of -1 lets the search accept any found index. isStrictMode also treats the
        // guide as strict while the target equals this point.
        this.guideIndexPrev = pointIndex;

        // init best point
        TrackPoint locLast = getReferenceLocation();
        initializeTarget(pointIndex, pointIndex, locLast, java.lang.Double.MAX_VALUE);

        // propagate information about changed guide settings
        GuidanceManager.getInstance().refresh(locLast);
    }

    /**
     * Set guide to next point. Only next 100 points are searched.
     */
    public void moveToNextPoint() {
        // check if we have more points to go
        if (guideIndexStart == guideIndexEnd)
            return;

        // try to set guide by next point
        final TrackPoint locLast = getReferenceLocation();
        // Java evaluates arguments left to right, so the search starts at the old target while the
        // field is already moved on. With target 5, the window is 5..106 (clamped to
        // guideIndexEnd) and guideIndexStart is 6 before the search runs. When start already
        // equals end, the method returns first, so the index never passes guideIndexEnd.
        initializeTarget(guideIndexStart, (++guideIndexStart) + 100, locLast, java.lang.Double.MAX_VALUE);

        // propagate information about changed guide settings
        GuidanceManager.getInstance().refresh(locLast);
    }

    public TrackPoint getReferenceLocation() {
        // get reference point for guidance actualization
        if (GpsSourceManager.INSTANCE.isEnabled()) {
            // With GPS on, an invalid or inaccurate fix falls back to the current target track
            // point. Without a target it falls back to the provider's location.
            TrackPoint locLast = LocationTracker.INSTANCE.getCurrentTrack();
            if (isValidLocation(locLast)) {
                return locLast;
            }
            if (guideIndexStart >= 0) {
                return getTrackPoints().get(guideIndexStart);
            }
        }
        return new TrackPoint(LocationTracker.INSTANCE.requestLocation());
    }

    /**
     * Check if location is valid for guide update.
     */
    private boolean isValidLocation(TrackPoint loc) {
        // Stats mode accepts any valid location regardless of accuracy.
        if (!GeoMath.isValid(loc)) { return false; }

        // no accuracy check for guide stats
        if (getGuideMode() == GuideMode.STATS) { return true; }

        if (GpsSourceManager.INSTANCE.isEnabled()) {
            // for GPS location, check its accuracy
            return LocationUtils.isAccurate(loc);
        }

        return true;
    }

    /**
     * Check the guide flag stored in track parameter 121.
     */
    public boolean hasGuideFlag() {
        return NumberParser.INSTANCE.parseBoolean(
                getTrack().getParameter(121), true);
    }

    /**
     * Update guide state for new location.
     *
     * @param loc reference location
     */
    @Override
    public void actualizeState(TrackPoint loc) {
        try {
            if (((java.lang.Class) ClassLookup.get(4 - View.resolveSize(0, 0),
                    (char) (TextUtils.lastIndexOf("", '0') + 1), 261 - TextUtils.getCapsMode("", 0, 0)))
                    .getField("MediaSessionCompat$Token").getBoolean(null)) {
                Logger4.i("TrackGuide", "actualizeState(" + loc.getLatitude() +
                        ", " + loc.getLongitude() + ")");
            }

            if (guideIndexEnd != -1 && isValidLocation(loc)) {
                if (!GpsSourceManager.INSTANCE.isEnabled()) {
                    // compute bearing from previous location
                    if (guideLastPoint != null) {
                        // Without GPS the bearing comes from the last two accepted locations. It
                        // is only updated after real movement, so standing still keeps the
                        // previous bearing.
                        double[] result = distanceAndBearing(guideLastPoint, loc);
                        if (result[0] > 0.0) {
                            this.guideBearing = (float) result[1];
                        }
                    }
                } else {
                    // use bearing from GPS
                    this.guideBearing = LocationTracker.INSTANCE.courseBearing();
                }

                guideLastPoint = loc;

                // calculate guide filter indexes
                int startIndex, endIndex;
                // The first search covers the first 101 points. Later searches start at the
                // previous best index and look 100 points ahead.
                if (bestRating == null) {
                    startIndex = 0;
                    endIndex = 100;
                } else {
                    startIndex = bestRating.index;
                    endIndex = 100 + bestRating.index;
                }
                initializeTarget(startIndex, endIndex, loc, java.lang.Double.MAX_VALUE);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Find index of point to which we should go.
     *
     * @param index    first index to check
     * @param max      last index to check
     * @param loc      reference location
     * @param bestDist maximal accepted rating
     */
    private void initializeTarget(int index,
                                  int max,
                                  TrackPoint loc,
                                  double bestDist) {
        try {
            // prepare end point
            int indexEnd = max;
            if (indexEnd > guideIndexEnd) {
                indexEnd = guideIndexEnd;
            }

            // A range of 0..0 is treated as not ready and leaves every field untouched. This
            // covers a one-point track and initializeForPoint(0).
            if (index == 0 && indexEnd == 0) {
                Logger4.d("TrackGuide", "initializeTarget(" + index + ", " + indexEnd + "), data not yet ready");
                Logger4.w("TrackGuide", "  mBestVR:" + bestRating + ", p:" + index + ", " + indexEnd);
                return;
            }

            synchronized (lock) {
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                if (((java.lang.Class) ClassLookup.get(4
                        - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                        (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1),
                        (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 261))
                        .getField("MediaSessionCompat$Token").getBoolean(null)) {
                    Logger4.d("TrackGuide", "initializeTarget(" + index + ", " + indexEnd +
                            ", " + loc.getLatitude() + ", " + loc.getLongitude() + ")");
                }

                // reset all values
                trackLocation = new TrackPoint(LocationTracker.INSTANCE.requestLocation());
                this.trackDistance = 0.0;
                setNavPoint(null);
                this.nextPoint = null;
                this.prevNavPoint = null;
                this.prevPoint = null;
                this.nextNavPoint = null;
                this.navPointDistance = 0.0;
                this.navPointTime = 0L;
                this.navPointTimeReal = 0L;
                this.bestRating = null;

                // find best point
                boolean strictMode = index != 0 && isStrictMode();
                // A search from index 0 never counts as strict. Only guiding uses the strict
                // search; navigation in strict mode uses the basic search with the range cut at
                // the first point out of range.
                if (!isTypeGuide() || !strictMode) {
                    if (!setBestPointBasic(index, indexEnd, loc, strictMode, bestDist)) {
                        // On failure the reset values stay (no best rating, no navigation point)
                        // and the target falls back to 0. No derived values or listeners are
                        // updated on this path.
                        this.guideIndexStart = 0;
                        return;
                    }
                    checkNextRating(loc);
                } else {
                    if (!setBestPointStrict(index, indexEnd, loc)) {
                        this.guideIndexStart = 0;
                        return;
                    }
                }

                // update current location on track
                double[] res = distanceAndBearing(loc, (trackLocation = RouteCurveCalculator.pointOf(bestRating)));
                this.trackDistance = (float) res[0];
                this.trackBearing = (float) res[1];

                // set flag for new point
                boolean newPoint;
                // guideIndexMax only grows until the next initialize call resets it to -1.
                // newPoint is therefore true the first time a target index is reached, and on the
                // first run after initialization.
                if (guideIndexStart > guideIndexMax) {
                    guideIndexMax = guideIndexStart;
                    newPoint = true;
                } else {
                    newPoint = false;
                }

                // distance and bearing to target point
                res = distanceAndBearing(loc, getTrackPoints().get(guideIndexStart));
                this.targetDistance = (float) res[0];
                this.targetBearing = (float) res[1];
                if (((java.lang.Class) ClassLookup.get(Color.green(0) + 4,
                        (char) View.MeasureSpec.makeMeasureSpec(0, 0),
                        261 - (ViewConfiguration.getKeyRepeatDelay() >> 16))).getField("MediaSessionCompat$Token")
                        .getBoolean(null)) {
                    Logger4.d("TrackGuide", "initializeTarget() - result, newPoint:" + newPoint +
                            ", targetPrevious:" + guideIndexMax + ", target:" + guideIndexStart +
                            ", isTypeGuiding:" + isTypeGuide());
                }

                if (isTypeGuide()) {
                    setGuidancePart(loc, newPoint);
                } else {
                    setNavigationState(loc);
                }

                // finalize refresh
                RouteListener.Companion.onGuideUpdated(this);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private boolean setBestPointBasic(int index,
                                      int max,
                                      TrackPoint tpTest,
                                      boolean fastMode,
                                      double distBest)
            throws java.lang.IllegalAccessException, java.lang.NoSuchFieldException {
        if (((java.lang.Class) ClassLookup.get(TextUtils.indexOf("", "", 0, 0) + 4,
                (char) (TextUtils.indexOf("", '0', 0, 0) + 1), TextUtils.indexOf("", '0', 0, 0) + 262))
                .getField("MediaSessionCompat$Token").getBoolean(null)) {
            Logger4.d("TrackGuide", "setBestPointBasic(" + index + ", " + max + ", " + tpTest + ", " + fastMode +
                            ", " + distBest + ")");
        }

        // calculate maximum target point index
        double maxDist = getMaxDistance();
        if (fastMode) {
            max = getMaxPointForStrictMode(index, max, tpTest);
        }

        double distRating = java.lang.Double.MAX_VALUE;
        int skipCounter = -1;
        for (int pointIndex = index; pointIndex <= max; pointIndex++) {
            if (((java.lang.Class) ClassLookup.get(4 - TextUtils.indexOf("", "", 0),
                    (char) Color.argb(0, 0, 0, 0), View.combineMeasuredStates(0, 0) + 261))
                    .getField("MediaSessionCompat$Token").getBoolean(null)) {
                Logger4.d("TrackGuide", "  test i: " + pointIndex);
            }

            // update skip counter
            if (distRating < maxDist) {
                // Counting starts only once a candidate within the maximal distance exists, and
                // every accepted candidate resets it to -1. So the loop tests 11 more points after
                // the last accepted one and then stops. With maxDist 30 and a 15 m rating accepted
                // at index 20, points 21..31 are tested and the loop breaks at 32.
                skipCounter++;
            }

            // check skip counter
            if (skipCounter > 10) {
                break;
            }

            final IndexedSample vr = RouteCurveCalculator.computeAt(getTrackPoints(),
                    pointIndex, guideIndexEnd, tpTest, true);
            final double vrRating = RouteCurveCalculator.distanceTo(vr, tpTest);

            // first rating is always accepted, others need to be valid and better
            if (bestRating != null) {
                // bestRating was cleared by initializeTarget, so the first computed rating is
                // taken even if negative. Later ones must be non-negative, strictly better and not
                // above distBest. They must also head within 90 degrees of the location's bearing.
                // A location without a bearing never fails the angle test.
                if (vrRating < 0.0 || vrRating >= distRating || vrRating > distBest) {
                    int firstArg = 4 - TextUtils.indexOf("", "");
                    char secondArg = (char) (-1 - ImageFormat.getBitsPerPixel(0));
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (((java.lang.Class) ClassLookup.get(firstArg, secondArg,
                            262 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)))
                            .getField("MediaSessionCompat$Token").getBoolean(null)) {
                        Logger4.d("TrackGuide", "  skip on distance check");
                    }
                    continue;
                }

                // check angle
                if (getAngleToRating(tpTest, vr) > 90.0) {
                    int firstArg = 4 - KeyEvent.keyCodeFromString("");
                    double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    if (((java.lang.Class) ClassLookup.get(firstArg,
                            (char) (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1),
                            (KeyEvent.getMaxKeyCode() >> 16) + 261)).getField("MediaSessionCompat$Token")
                            .getBoolean(null)) {
                        Logger4.d("TrackGuide", "  skip on invalid angle");
                    }
                    continue;
                }
            }

            // we found better candidate
            bestRating = vr;
            distRating = vrRating;
            skipCounter = -1;
        }
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        if (((java.lang.Class) ClassLookup.get(5
                - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1), (char) Color.blue(0),
                260 - MotionEvent.axisFromString(""))).getField("MediaSessionCompat$Token").getBoolean(null)) {
            Logger4.i("TrackGuide", "  done, return vr: " + bestRating);
        }

        // if we don't have calculated rating, finish immediately
        if (bestRating == null) {
            return false;
        }

        // move forward while points are within maximal distance
        double distCurrent = distance(tpTest, getTrackPoints().get(bestRating.index));
        // Walk forward from the best point, adding along-track distance, until it exceeds the
        // maximal distance or the last guided index is reached. With maxDist 30, 10 m to the best
        // point and following segments of 15 and 10 m, the totals are 10, 25, 35, so the target
        // becomes best index + 2.
        int currentIndex = bestRating.index;
        while (currentIndex < guideIndexEnd && !(distCurrent > maxDist)) {
            distCurrent += distance(
                    getTrackPoints().get(currentIndex),
                    getTrackPoints().get(++currentIndex));
        }

        // update global distance information
        if (currentIndex >= guideIndexStart) {
            // The target only moves forward here. Callers that restart set it to 0 or -1 first, so
            // any found index is accepted.
            guideIndexStart = currentIndex;
        }

        return true;
    }

    /**
     * Browse through interval to find first point that is further than maximal distance.
     *
     * @param start start index
     * @param end   end index
     * @param loc   reference location
     * @return first point out of range, or last checked point
     */
    private int getMaxPointForStrictMode(int start, int end, TrackPoint loc)
            throws java.lang.IllegalAccessException, java.lang.NoSuchFieldException {
        if (((java.lang.Class) ClassLookup.get(4 - View.MeasureSpec.makeMeasureSpec(0, 0),
                (char) Color.argb(0, 0, 0, 0), 261 - Gravity.getAbsoluteGravity(0, 0)))
                .getField("MediaSessionCompat$Token").getBoolean(null)) {
            Logger4.d("TrackGuide", "  getMaxPointForStrictMode: " + start +
                    ", " + end + ", " + loc + ", max dist: " + getMaxDistance());
        }
        int result = start;
        for (int i = start; i <= end; i++) {
            final double distTest = distance(loc, getTrackPoints().get(i));
            long elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos();
            if (((java.lang.Class) ClassLookup.get((elapsedRealtimeNanos < 0L
                    ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 3,
                    (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16), 261 - TextUtils.getTrimmedLength("")))
                    .getField("MediaSessionCompat$Token").getBoolean(null)) {
                Logger4.d("TrackGuide", "    test, i: " + i + ", max: " +
                        getMaxDistance() + ", dist: " + distTest);
            }

            // check if we are out of range
            if (distTest > getMaxDistance()) {
                // Returns the first point farther than the maximal distance in a straight line,
                // else the last index checked. With start above end the result is start.
                return i;
            }
            result = i;
        }

        return result;
    }

    /**
     * Set best point from first point that is out of maximal distance.
     *
     * @param indexStart start index
     * @param indexEnd   end index
     * @param loc        reference location
     * @return <code>true</code> if best point was found
     */
    private boolean setBestPointStrict(final int indexStart, final int indexEnd,
                                       final TrackPoint loc)
            throws java.lang.IllegalAccessException, java.lang.NoSuchFieldException {
        if (((java.lang.Class) ClassLookup.get(4 - View.getDefaultSize(0, 0),
                (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16), 261 - (ViewConfiguration.getTouchSlop() >> 8)))
                .getField("MediaSessionCompat$Token").getBoolean(null)) {
            Logger4.d("TrackGuide", "setBestPointStrict(" + indexStart + ", " + indexEnd + ", " + loc + ")");
        }

        final int startIndex = getMaxPointForStrictMode(indexStart, indexEnd, loc);
        bestRating = RouteCurveCalculator.computeAt(getTrackPoints(), startIndex, guideIndexEnd, loc, true);
        Logger4.d("TrackGuide", "  res, bestVR: " + bestRating);

        if (bestRating == null) {
            return false;
        }

        // set global distance information
        if (bestRating.index >= guideIndexStart) {
            guideIndexStart = bestRating.index;
        }
        return true;
    }

    /**
     * Returns absolute difference between bearing of the location and bearing of the rating, in degrees.
     *
     * @param loc    reference location
     * @param rating rating to compare
     * @return angle in degrees
     */
    private double getAngleToRating(final TrackPoint loc, final IndexedSample rating) {
        // The result is 0..180 degrees. A location bearing of 350 against a rating of 10 gives
        // -340, normalized to 20.
        float bearLoc = loc.hasBearing() ? (float) (loc.getBearing() - rating.value4) : 0.0F;
        return java.lang.Math.abs(AngleUtils.normalize(bearLoc, false, false));
    }

    /**
     * Move best rating to the next segment if it lies behind the end of current one.
     *
     * @param tpLocation current location
     */
    private void checkNextRating(final TrackPoint tpLocation) {
        // Only a rating with position 2 before the last index is moved. The rating on the next
        // segment replaces it only when its position is 0.
        if (this.bestRating.position == 2 && this.bestRating.index < guideIndexEnd) {
            IndexedSample vrn = RouteCurveCalculator.computeAt(getTrackPoints(), this.bestRating.index + 1,
                    guideIndexEnd,
                    tpLocation, true);
            if (vrn.position == 0) {
                this.bestRating = vrn;
            }
        }
    }

    /**
     * Get index for navigation point.
     *
     * @param rec navigation point
     * @return index for navigation point, -1 for no point
     */
    private int getIndex(ProfileRecord rec) {
        if (rec != null) {
            return IconNames.getIndex(rec);
        }

        return -1;
    }

    /**
     * Set navigation values for guiding mode.
     *
     * @param tpLocation reference location
     * @param newPoint   flag used for recognizing change of target point
     */
    private void setGuidancePart(TrackPoint tpLocation, boolean newPoint)
            throws java.lang.IllegalAccessException, java.lang.NoSuchFieldException {
        // debug
        if (((java.lang.Class) ClassLookup.get(3 - TextUtils.indexOf("", '0'),
                (char) (-1 - ImageFormat.getBitsPerPixel(0)), (ViewConfiguration.getScrollBarSize() >> 8) + 261))
                .getField("MediaSessionCompat$Token").getBoolean(null)) {
            Logger4.d("TrackGuide", "setGuidancePart(" + newPoint + "), guidePoint:" + guideIndexStart +
                            ", mBestVR:" + bestRating.index);
        }

        for (final ProfileRecord wp : getWaypoints()) {
            // waypoint needs to be part of track
            final int wpIndex = IconNames.getIndex(wp);
            if (wpIndex < 0) {
                continue;
            }

            // waypoint behind target
            if (wpIndex < guideIndexStart) {
                prevNavPoint = wp;
                continue;
            }
            if (getNavPoint() == null) {
                setNavGuidePoint(tpLocation, wp);
                break;
            }
        }

        setNavigationPart(tpLocation);

        // re-calculate newPoint in case waypoint was skipped
        if (newPoint && hasTurnInstructions()) {
            // A new point still counts only when the target directly follows the previous
            // navigation point. With that point at index 7, target 8 keeps it and target 9 clears
            // it. Without a previous navigation point its index is -1, so only target 0 keeps it.
            if (guideIndexStart != (getIndex(prevNavPoint) + 1)) {
                newPoint = false;
            }
        }

        // debug
        if (((java.lang.Class) ClassLookup.get(Color.green(0) + 4,
                (char) (AndroidCharacter.getMirror('0') - 48), 261 - TextUtils.getTrimmedLength("")))
                .getField("MediaSessionCompat$Token").getBoolean(null)) {
            Logger4.d("TrackGuide", " test on notify, newPoint:" + newPoint +
                    ", guideTarget:" + guideIndexStart + ", navPointPrev index:" +
                    getIndex(prevNavPoint) + ", dist:" + navPointDistance);
        }

        // notify about changes near target
        if (notifyTurn(tpLocation, newPoint) && LocationTracker.INSTANCE.isMoving()) {
            // The alert needs both a played notification and movement.
            AppHolder.INSTANCE.getAlertNotifier().alertGuide();
        }

        updateDerivedValues();
    }

    /**
     * Play turn notification, if enabled.
     *
     * @param tpLocation the current point
     * @param newPoint   if we have new point
     * @return <code>true</code> if notification was played
     */
    private boolean notifyTurn(TrackPoint tpLocation, boolean newPoint)
            throws java.lang.IllegalAccessException, java.lang.NoSuchFieldException {
        // This monitor is the instance, not the static lock held by initializeTarget.
        synchronized (this) {
            if (!AppHolder.INSTANCE.getTurnAlarm().isEnabled()
                    || getGuideMode() == GuideMode.STATS) {
                return false;
            }
            final SoundSettings s = AppHolder.INSTANCE.getTurnAlarm().getSound();
            String msg;
            if (s.getSoundSource() == 3) {
                if (hasTurnInstructions()) {
                    msg = getWaypointCommand(newPoint);
                } else {
                    msg = getTrackTurnCommand(tpLocation, newPoint);
                }
            } else {
                msg = null;
            }
            // A new point always plays the sound, even without text, and reports true.
            if (newPoint || msg != null) {
                s.playSound(msg);
                return true;
            }
        }
        return false;
    }

    /**
     * Create voice command for turn defined on the previous navigation point.
     *
     * @param newPoint we have new point
     */
    private String getWaypointCommand(boolean newPoint)
            throws java.lang.IllegalAccessException, java.lang.NoSuchFieldException {
        if (newPoint && guideIndexStart > 0) {
            ProfileRecord prevNav = this.prevNavPoint;
            if (prevNav == null) {
                return null;
            }
            TurnType turn = IconNames.getTurnType(prevNav);
            if (turn == TurnType.UNDEFINED) {
                return null;
            }
            GeneratorFactory soundRecords = GeneratorFactory.get(GeneratorFactory.Version.VERSION_2);
            // Example: 450 m to the current navigation point and 400 m of track between it and the
            // previous one give 50 m.
            double notifyDist = navPointDistance - computeDistance(this.prevNavPoint, getNavPoint());
            if (((java.lang.Class) ClassLookup.get((ViewConfiguration.getTouchSlop()
                    >> 8) + 4, (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                    MotionEvent.axisFromString("") + 262)).getField("MediaSessionCompat$Token").getBoolean(null)) {
                Logger4.w("TrackGuide", "computed distance for notify:" + notifyDist);
            }
            final ArrayList<String> phrases = new ArrayList<>();
            soundRecords.generateText(phrases, true, notifyDist, soundRecords.formatType(turn), null);
            return SoundPlayer.INSTANCE.joinTexts(phrases);
        }
        return null;
    }

    /**
     * Create voice command for turn computed from geometry of the track.
     *
     * @param tpLocation current location
     * @param newPoint   we have new point
     */
    private String getTrackTurnCommand(TrackPoint tpLocation, boolean newPoint) {
        int indexPathPoint;
        if (!newPoint) {
            // Between new points, stay quiet while the track match is farther than half the
            // maximal distance.
            if (bestRating.value3 > getMaxDistance() / 2.0F) {
                return null;
            }
            // Once the pre-turn announcement is given it is not repeated until a new target point
            // clears the flag.
            if (guideFlag) {
                return null;
            }
            // point shortly before a turn, remember it for the next cycle
            if (targetDistance > getMaxDistance() * 2.0F && targetDistance < getMaxDistance() * 3.0F) {
                // With a 30 m limit the window is 60 to 90 m from the target.
                guideFlag = true;
                indexPathPoint = guideIndexStart;
            } else {
                indexPathPoint = -1;
            }
        } else {
            guideFlag = false;
            indexPathPoint = guideIndexMax;
        }

        // safety protection (top of journey)
        if (indexPathPoint <= 0) {
            // Index 0 has no previous point for an incoming bearing, and -1 means nothing to
            // announce.
            return null;
        }

        // no turn shall reach over this distance
        final float maxmaxDist = 200.0F;
        // nor skip more than number of points
        final int maxSkips = 10;

        // traverse back
        float distTotal = 0.0F;
        int num = 0;
        int indexBack = indexPathPoint;
        // The incoming bearing uses up to 200 m or 10 segments back. break skips the decrement, so
        // indexBack stays on the near end of the segment that crossed the limit. With segments of
        // 50, 60 and 120 m back from p, the start is p-2.
        for (; indexBack > 0; indexBack--) {
            distTotal = (float) (distTotal + distance(getTrackPoints().get(indexBack),
                    getTrackPoints().get(indexBack - 1)));
            num++;
            if (distTotal > maxmaxDist || num == maxSkips) {
                break;
            }
        }
        // do not allow center on track
        int indexStart = indexBack == indexPathPoint ? indexPathPoint - 1 : indexBack;
        // If the first segment alone crosses the limit, the previous point is used so the bearing
        // never has zero length.
        float anglePrev = bearing(getTrackPoints().get(indexStart), getTrackPoints().get(indexPathPoint));

        // traverse forward
        distTotal = 0.0F;
        num = 0;
        int indexForward = indexPathPoint;
        for (; indexForward < guideIndexEnd - 1; indexForward++) {
            distTotal = (float) (distTotal + distance(getTrackPoints().get(indexForward),
                    getTrackPoints().get(indexForward + 1)));
            num++;
            if (distTotal > maxmaxDist || num == maxSkips) {
                break;
            }
        }
        // do not allow center on track
        int indexEnd = indexForward == indexPathPoint && indexForward < guideIndexEnd - 1
                ? indexPathPoint + 1 : indexForward;
        // Turn angle is outgoing minus incoming bearing, shifted into 0..360. With incoming 80 and
        // outgoing 20, -60 becomes 300.
        float angle = bearing(getTrackPoints().get(indexPathPoint), getTrackPoints().get(indexEnd)) - anglePrev;
        if (angle < 0.0F) {
            angle += 360.0F;
        }
        float angleNorm = angle >= 360.0F ? angle - 360.0F : angle;
        TurnType angleNext = TurnType.Companion.fromAngle(angleNorm);

        // The last guided point always announces arrival, whatever its angle.
        if (indexPathPoint == guideIndexEnd) {
            angleNext = TurnType.ARRIVE_DEST;
        }
        // skip continue
        if (this.guideTurnType == TurnType.CONTINUE_STRAIGHT &&
                this.guideTurnType == angleNext) {
            // Repeated straight-on results are silent.
            return null;
        }

        final TrackPoint diffNext = guideNextPoint;
        double distMarker;
        if (diffNext != null) {
            distMarker = distance(diffNext, tpLocation);
        } else {
            distMarker = -1.0;
        }

        // close to previously announced place
        if (distMarker > 0.0 && distMarker < 50.0) {
            // Within 50 m of the last announced place nothing is spoken. A repeat of the same turn
            // drags the marker along with the location. A change to straight-on is stored so a
            // later turn is not mistaken for a repeat.
            TurnType turnType = guideTurnType;
            if (turnType == angleNext) {
                guideNextPoint = new TrackPoint(tpLocation);
                return null;
            }
            if (turnType != TurnType.CONTINUE_STRAIGHT && angleNext == TurnType.CONTINUE_STRAIGHT) {
                guideTurnType = TurnType.CONTINUE_STRAIGHT;
            }
            return null;
        }

        // Remember what was announced and where, for the 50 m check above.
        guideTurnType = angleNext;
        guideNextPoint = new TrackPoint(tpLocation);

        double distToPoint = distance(tpLocation, getTrackPoints().get(indexPathPoint));
        GeneratorFactory soundRecords = GeneratorFactory.get(GeneratorFactory.Version.VERSION_2);
        final ArrayList<String> phrases = new ArrayList<>();
        soundRecords.generateText(phrases, true, distToPoint, soundRecords.formatType(angleNext), null);
        return SoundPlayer.INSTANCE.joinTexts(phrases);
    }

    /**
     * Set navigation points and values for navigation mode.
     *
     * @param tpLocation reference location
     */
    private void setNavigationState(TrackPoint tpLocation)
            throws java.lang.IllegalAccessException, java.lang.NoSuchFieldException {
        for (int i = 0, size = getWaypoints().size(); i < size; i++) {
            ProfileRecord r = getWaypoints().get(i);
            int waypointIndex = IconNames.getIndex(r);
            // Waypoints are walked in list order. The first navigation point at or after the best
            // rating becomes the navigation point, the second becomes nextNavPoint and ends the
            // loop. Non-navigation points give the nearest points on each side.
            if (waypointIndex == Integer.MIN_VALUE) {
                continue;
            }

            if (NavPointUtils.isManeuver(r, true)) {
                if (waypointIndex >= bestRating.index) {
                    if (getNavPoint() != null) {
                        nextNavPoint = r;
                        break;
                    }
                    setNavGuidePoint(tpLocation, r);
                } else {
                    prevNavPoint = r;
                }
            } else if (waypointIndex >= bestRating.index) {
                // handle first after
                if (nextPoint == null) {
                    nextPoint = r;
                }
            } else {
                prevPoint = r;
            }
        }

        // prepare all navigation information
        setNavigationPart(tpLocation);
        updateDerivedValues();
        // The listener is only updated on route, and only with GPS or a running simulation.
        if (guideListener != null && onRoute
                && (GpsSourceManager.INSTANCE.isEnabled() || Dimensions.simulationSpeed > 0.0)) {
            guideListener.update();
        }

        // request recalculation when too far from the track
        boolean recalcEnabled = AppHolder.INSTANCE.getRecalculation().getAutoMode() != 0;
        // Only plain forward navigation requests a recalculation; reverse and simulation do not.
        if (trackDistance > AppHolder.INSTANCE.getRecalculation().getAutoDistance()
                && getRouteType() == RouteType.TYPE_NAVIGATION && recalcEnabled) {
            guideRouteType.recalculate(false);
        }
        // The switch radius is tighter while moving: 10 m versus 25 m.
        final int alarmRange = LocationTracker.INSTANCE.isMoving() ? 10 : 25;

        // switch navigation point when close to it
        if (isNavigationOnRoute()) {
            double distToDest = this.destDistance;
            // A destination distance of 0 means no navigation point was set, so no switch happens.
            if (distToDest != 0.0
                    && distToDest < alarmRange
                    && LocationTracker.INSTANCE.currentLocationOrNull(false) != null
                    && AppHolder.INSTANCE.getAutoSwitchNavPoint().getValue().booleanValue()) {
                GuidanceManager.getInstance().switchNavPoint();
            }
        }
    }

    /**
     * Set navigation point and compute distances and times to it.
     */
    private void setNavGuidePoint(TrackPoint tpLocation, ProfileRecord wp)
            throws java.lang.IllegalAccessException, java.lang.NoSuchFieldException {
        setNavPoint(wp);
        int pointIndex = getIndex(wp);
        if (((java.lang.Class) ClassLookup.get(TextUtils.lastIndexOf("", '0') + 5,
                (char) (TextUtils.indexOf("", '0', 0, 0) + 1), (ViewConfiguration.getTouchSlop() >> 8) + 261))
                .getField("MediaSessionCompat$Token").getBoolean(null)) {
            Logger4.d("TrackGuide", "setNavGuidePoint(" + tpLocation.toString() + ", " + pointIndex + ")");
        }

        // Straight distance to the rating point plus track length from the rating index to the
        // navigation point. navPointTrackDistance starts from the part of the current segment: the
        // whole length for position 0, length minus offset for position 1, nothing otherwise. With
        // position 1, length 40 and offset 15, it starts at 25 m.
        navPointDistance = distance(tpLocation, bestRating.point);
        if (bestRating.position == 0) {
            navPointTrackDistance = bestRating.value2;
        } else if (bestRating.position == 1) {
            navPointTrackDistance = bestRating.value2 - bestRating.value1;
        } else {
            navPointTrackDistance = 0.0;
        }

        int i = bestRating.index;
        while (i < pointIndex) {
            final double test = distance(getTrackPoints().get(i),
                    getTrackPoints().get(++i));
            navPointDistance += test;
            navPointTrackDistance += test;
        }

        // speed on the track, from previous navigation point if available
        float speed = LocationTracker.INSTANCE.factorFor(getSpeedProfile());
        // Speed comes from the previous navigation point's parameters when present: parameter 101
        // over its duration, or parameter 103 directly. Otherwise the profile's average speed is
        // used.
        ProfileRecord prevNav = this.prevNavPoint;
        if (prevNav != null) {
            if (prevNav.hasParameter(101)
                    && this.prevNavPoint.hasParameter(102)) {
                speed = NumberParser.INSTANCE.parseFloat(this.prevNavPoint.getParameter(101))
                        / IconNames.getDuration(this.prevNavPoint);
            } else if (this.prevNavPoint.hasParameter(103)) {
                speed = NumberParser.INSTANCE.parseFloat(this.prevNavPoint.getParameter(103));
            }
        }

        double speedTrack = speed;
        if (speedTrack <= 0.0) {
            navPointTime = 0L;
        } else {
            // Meters over m/s, in milliseconds. 300 m at 5 m/s gives 60000.
            navPointTime = (long) (navPointDistance / speedTrack * 1000.0);
        }

        // time based on real speed
        double speedReal = LocationTracker.INSTANCE.speed();
        if (speedReal <= 0.0) {
            navPointTimeReal = 0L;
        } else {
            navPointTimeReal = (long) (navPointDistance / speedReal * 1000.0);
        }
        if (((java.lang.Class) ClassLookup.get(4 - Color.red(0),
                (char) (ViewConfiguration.getWindowTouchSlop() >> 8), 261 - TextUtils.getOffsetBefore("", 0)))
                .getField("MediaSessionCompat$Token").getBoolean(null)) {
            Logger4.d("TrackGuide", "  set speed: " +
                    LabelFormatter.INSTANCE.format(speedTrack, 1, 1) + " (" +
                    LabelFormatter.INSTANCE.format(LocationTracker.INSTANCE.speed(), 1, 1) +
                    ", " + LabelFormatter.INSTANCE.format(LocationTracker.INSTANCE
                    .factorFor(getSpeedProfile()), 1, 1) +
                    "), dist: " + LabelFormatter.INSTANCE.format(navPointDistance, 1, 1) + ", time: " +
                    navPointTime + ", timeReal: " + navPointTimeReal);
        }

        // getNavPoint is non-null here because it was set from wp at the top.
        navPointBearing = bearing(tpLocation, getNavPoint().getLocation());
    }

    /**
     * Compute distances and times to destination over following navigation points.
     *
     * @param tpLocation reference location
     */
    private void setNavigationPart(TrackPoint tpLocation)
            throws java.lang.IllegalAccessException, java.lang.NoSuchFieldException {
        // nullify values
        this.guideNameCurrent = null;
        this.guideDistance = 0.0;
        this.guideTime = 0L;

        // search for index of navigation point
        int size = getWaypoints().size();
        int i = 0;
        // Found by identity. When the point is missing, summing starts from the first waypoint.
        while (i < size && getNavPoint() != getWaypoints().get(i)) {
            i++;
        }
        if (i >= size) {
            i = 0;
        }

        // check if navigation point is available
        if (getNavPoint() == null) {
            int firstArg = 4 - TextUtils.indexOf("", "");
            long currentThreadTimeMillis = android.os.SystemClock.currentThreadTimeMillis();
            if (((java.lang.Class) ClassLookup.get(firstArg,
                    (char) (1 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)),
                    TextUtils.indexOf("", '0') + 262)).getField("MediaSessionCompat$Token").getBoolean(null)) {
                Logger4.d("TrackGuide", "setNavigationPart(" + (tpLocation != null) +
                        ", unable to set valid navPoint");
            }

            this.destDistance = 0.0;
            this.destTrackDistance = 0.0;
            this.destTime = 0L;
            return;
        }

        long currentThreadTimeMillis = android.os.SystemClock.currentThreadTimeMillis();
        if (((java.lang.Class) ClassLookup.get(5
                - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                (char) (TextUtils.indexOf("", '0') + 1), (android.os.Process.getThreadPriority(0) + 20 >> 6) + 261))
                .getField("MediaSessionCompat$Token").getBoolean(null)) {
            Logger4.d("TrackGuide", "setNavigationPart(" + (tpLocation != null) +
                    "), setNavPoint: " + IconNames.getIndex(getNavPoint()));
        }

        // The destination total starts with the way to the navigation point. The loop then adds
        // each waypoint's parameter 101 length from the navigation point onward, including the
        // navigation point itself.
        this.destDistance = navPointDistance;
        destTrackDistance = navPointTrackDistance;
        destTime = navPointTime;

        // add values of following navigation points
        float speed = LocationTracker.INSTANCE.factorFor(getSpeedProfile());
        int sizeNext = getWaypoints().size();
        for (; i < sizeNext; i++) {
            ProfileRecord r = getWaypoints().get(i);
            if (guideNameCurrent == null && NavPointUtils.isPassPlace(r)) {
                // set as first unvisited guide point
                guideNameCurrent = r.getName();
                // The guide point's values are taken before its own length is added, so they hold
                // the way to reach it.
                guideDistance = this.destDistance;
                guideTime = destTime;
            }
            final float nodeLength = NumberParser.INSTANCE.parseFloat(r.getParameter(101));
            double length = nodeLength;
            this.destDistance = this.destDistance + length;
            destTrackDistance += length;
            // Durations are seconds, converted to milliseconds. A positive duration wins over
            // length divided by average speed.
            final int nodeDuration = IconNames.getDuration(r) * 1000;
            if (nodeDuration > 0.0) {
                destTime += (long) nodeDuration;
            } else if (length > 0.0 && speed > 0.0) {
                destTime = (long) (destTime + nodeLength / speed * 1000.0F);
            }
        }
    }

    /**
     * Get track points around navigation point, with interpolated border points.
     *
     * @param metersLeft  length of the part
     * @param metersRight limit for the part after navigation point
     * @param step        divider of both lengths
     * @return list of points
     */
    public List<TrackPoint> getPointsAroundNavPoint(float metersLeft, float metersRight, float step) {
        synchronized (lock) {
            List<TrackPoint> out = new ArrayList<>();
            ProfileRecord wp = getNavPoint();
            if (wp == null) {
                return out;
            }

            // A standalone point is returned alone, without track points.
            if (WaypointTypes.INSTANCE.isStandalone(wp)) {
                out.add(new TrackPoint(wp.getLocation()));
                return out;
            }

            // convert meters to step values
            int indexNav = IconNames.getIndex(wp);
            // Both lengths are scaled by step. 100 m with step 2 gives 50.
            metersLeft /= step;
            metersRight /= step;
            // The list is built outward from the navigation point. Earlier points are inserted at
            // the front, later ones appended.
            out.add(getTrackPoints().get(indexNav));

            // search back from nav point
            float distLeft = 0.0F;
            int i = indexNav - 1;
            while (i >= 0) {
                TrackPoint tp = getTrackPoints().get(i);
                TrackPoint tpStart = out.get(0);
                double distStep = distance(tp, tpStart);
                double distNew = distLeft + distStep;
                if (distNew < metersLeft) {
                    distLeft = (float) distNew;
                    out.add(0, tp);
                    i--;
                    continue;
                }

                // interpolate border point
                double rate = (metersLeft - distLeft) / distStep;
                // The border point is placed on the straight line between the last kept point and
                // tp, in latitude and longitude. With metersLeft 100, 80 m already kept and a 50 m
                // step, rate is 0.4.
                final TrackPoint tpNew = new TrackPoint(tp);
                tpNew.setLatitude((tp.getLatitude() - tpStart.getLatitude()) * rate
                        + tpStart.getLatitude());
                tpNew.setLongitude((tp.getLongitude() - tpStart.getLongitude()) * rate
                        + tpStart.getLongitude());
                out.add(0, tpNew);
                break;
            }

            // search forward
            indexNav++;
            float distRight = 0.0F;
            while (indexNav <= guideIndexEnd) {
                TrackPoint tp = getTrackPoints().get(indexNav);
                TrackPoint tpEnd = out.get(out.size() - 1);
                double distStep = distance(tp, tpEnd);
                double distNew = distRight + distStep;
                if (distNew < metersLeft) {
                    distRight = (float) distNew;
                    out.add(tp);
                    indexNav++;
                    continue;
                }

                // interpolate border point
                double rest = metersLeft - distRight;
                double limit = metersRight;
                if (rest < limit) {
                    if (limit > distStep) {
                        rest = distStep;
                    } else {
                        rest = limit;
                    }
                }
                double rate = rest / distStep;
                final TrackPoint tpNew = new TrackPoint(tp);
                tpNew.setLatitude((tp.getLatitude() - tpEnd.getLatitude()) * rate
                        + tpEnd.getLatitude());
                tpNew.setLongitude((tp.getLongitude() - tpEnd.getLongitude()) * rate
                        + tpEnd.getLongitude());
                out.add(tpNew);
                break;
            }

            return out;
        }
    }

    public boolean hasListenerPoint(long startIndex) {
        if (guideListener == null) {
            return false;
        }
        return guideListener.hasPoint(startIndex);
    }

    private void updateDerivedValues() {
        this.onRoute = computeOnRoute();
        this.bestBearing = bestRating != null ? bestRating.value4 : 0.0;
        this.nextSegmentLength = computeNextSegmentLength();
        this.nextSegmentTime = computeNextSegmentTime();
        this.prevPointsLabel = buildPrevPointsLabel();
        this.nextPointsLabel = buildNextPointsLabel();
    }

    public boolean isNavigationOnRoute() {
        return isTypeNavigation() && onRoute;
    }

    public boolean isGuideOnRoute() {
        return isTypeGuide() && onRoute;
    }

    private boolean computeOnRoute() {
        if (bestRating == null) {
            return false;
        }
        if (trackDistance > getMaxDistance()) {
            return false;
        }
        float bearing = guideBearing;
        // A bearing of 0 is treated as unknown and passes. The bearing only matters for navigation
        // points that need a direction check.
        double bearLoc = bearing == 0.0F ? 0.0
                : java.lang.Math.abs(AngleUtils.normalize((float) (bearing - bestRating.value4), false, false));
        final ProfileRecord wp = getNavPoint();
        return bearLoc < 80.0
                || wp == null
                || !WaypointTypes.INSTANCE.needsDirectionCheck(wp);
    }

    /**
     * Check if route should be recalculated.
     *
     * @return bool
     */
    public boolean shouldRecalculate() {
        if (AppHolder.INSTANCE.getAutoRecalculation().getValue().booleanValue()
                && isNavigationOnRoute()) {
            double close = guideLastPoint != null
                    ? GeoMath.distance(getTrackPoints().get(0), guideLastPoint)
                    : java.lang.Double.MAX_VALUE;
            // Near the track start in basic mode no recalculation is requested. A matching speed
            // profile forces one even when not moving.
            if (close < 50.0 && getGuideMode() == GuideMode.BASIC) {
                return false;
            }
            if (RouteTypes.INSTANCE.isCar(getSpeedProfile())) {
                return true;
            }
            return LocationTracker.INSTANCE.isMoving();
        }
        return false;
    }

    public double getBestBearing() {
        return bestBearing;
    }

    /**
     * Check if navigation point is set.
     *
     * @return <code>true</code> if navigation point is set
     */
    public boolean hasNavPoint() {
        return getNavPoint() != null;
    }

    public ProfileRecord getNextNavPoint() {
        return nextNavPoint;
    }

    public ProfileRecord getPrevNavPoint() {
        return prevNavPoint;
    }

    public double getNavPointDistance() {
        return navPointDistance;
    }

    /**
     * @return time to navigation point, based on speed on track
     */
    public long getNavPointTime() {
        return navPointTime;
    }

    /**
     * @return time to navigation point, based on real speed
     */
    public long getNavPointTimeReal() {
        return navPointTimeReal;
    }

    public double getNextSegmentLength() {
        return nextSegmentLength;
    }

    private double computeNextSegmentLength() {
        final ProfileRecord wp = getNavPoint();
        if (nextNavPoint != null && wp != null) {
            String length = wp.getParameter(101);
            return NumberParser.INSTANCE.parseFloat(length);
        }
        return 0.0;
    }

    public long getNextSegmentTime() {
        return nextSegmentTime;
    }

    private long computeNextSegmentTime() {
        final ProfileRecord wp = nextNavPoint;
        if (wp == null) {
            return 0L;
        }
        // Durations are seconds; a positive duration wins.
        final long durationTarget = IconNames.getDuration(wp) * 1000L;
        if (durationTarget > 0L) {
            return durationTarget;
        }

        return (long) (getNextSegmentLength()
                / LocationTracker.INSTANCE.factorFor(getSpeedProfile()) * 1000.0);
    }

    public String getPrevPointsLabel() {
        return prevPointsLabel;
    }

    private String buildPrevPointsLabel() {
        return NavPointUtils.getNearestNavPointName(prevNavPoint,
                prevPoint, true);
    }

    public String getNextPointsLabel() {
        return nextPointsLabel;
    }

    private String buildNextPointsLabel() {
        return NavPointUtils.getNearestNavPointName(getNavPoint(),
                nextPoint, false);
    }

    /**
     * Find waypoint placed on given location.
     *
     * @param loc point reference
     * @return waypoint or null
     */
    public ProfileRecord getWaypointAt(TrackPoint loc) {
        for (int i = 0, size = getWaypoints().size(); i < size; i++) {
            ProfileRecord r = getWaypoints().get(i);
            if (LocationFilter.INSTANCE.isSameLocation(r.getLocation(), loc)) {
                return r;
            }
        }
        return null;
    }

    public float getMaxDistance() {
        if (isTypeNavigation()) {
            return AppHolder.INSTANCE.getNavTrackLimit().getDistance();
        }
        return AppHolder.INSTANCE.getGuideTrackLimit().getDistance();
    }

    public boolean isStrictMode() {
        if (isTypeNavigation()) {
            // Strict mode also applies while the target is still the point chosen by
            // initializeForPoint.
            return AppHolder.INSTANCE.getNavStrictMode().getValue().booleanValue()
                    || guideIndexStart == guideIndexPrev;
        }
        return isTypeGuide()
                && (AppHolder.INSTANCE.getGuideStrictMode().getValue().booleanValue()
                || guideIndexStart == guideIndexPrev);
    }

    /**
     * Compute track distance between two waypoints.
     *
     * @param startNav start waypoint
     * @param endNav   end waypoint
     * @return distance between both waypoints
     */
    private float computeDistance(ProfileRecord startNav,
                                  ProfileRecord endNav) {
        int indexStart = getIndex(startNav);
        int indexEnd = getIndex(endNav);
        if (indexStart == Integer.MIN_VALUE || indexEnd == Integer.MIN_VALUE) {
            Logger4.i("TrackGuide", "computeDistance(), invalid indexes:" + indexStart + ", " + indexEnd);
            return 0.0F;
        }

        // iterate over track
        float distTotal = 0.0F;
        // Sums segment lengths; a start at or after the end gives 0.
        while (indexStart < indexEnd) {
            final double test = distance(getTrackPoints().get(indexStart++),
                    getTrackPoints().get(indexStart));
            distTotal += test;
        }

        return distTotal;
    }

    /**
     * Returns the distance in meters between two points
     */
    private double distance(final TrackPoint locationBase,
                            final TrackPoint locationNext) {
        return GeoMath.distance(locationBase, locationNext);
    }

    /**
     * Returns the bearing between two points
     */
    private float bearing(final Location2 locationBase,
                          final Location2 locationNext) {
        return (float) distanceAndBearing(locationBase, locationNext)[1];
    }

    /**
     * Returns the distance and bearing between two points
     *
     * @return [0] = distance (m), [1] = bearing (deg)
     */
    private double[] distanceAndBearing(final Location2 locationBase, final Location2 locationNext) {
        double[] ret = new double[2];
        GeoDistance.calculator.computeBearing(
                locationBase.getLatitude(),
                locationBase.getLongitude(),
                locationNext.getLatitude(),
                locationNext.getLongitude(),
                ret);
        return ret;
    }

    /**
     * Throws given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so checked exceptions pass without
        // being declared. The return type lets callers write throw rethrow(e) to end a branch.
        throw (T) thrown;
    }
}
