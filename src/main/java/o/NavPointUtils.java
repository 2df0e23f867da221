package o;

import com.dradenia.locus.core.R;
import app.Logger4;

public class NavPointUtils {

    public static final int START_POINT_STRING = R.string.start_point;
    public static final int END_POINT_STRING = R.string.end_point;

    /**
     * Check if navigation point is a pass-place (via) point.
     */
    @Deprecated
    /**
     * Image of the navigation action {@code turnType}: a drawable resource, the empty one (the
     * app holds no images of turns).
     */
    public static int navPointImagePath(final TurnType turnType) {
        return R.drawable.var_empty;
    }

    /** Name of the navigation action {@code turnType}, such as "Left slight". */
    public static String getNavPointName(final TurnType turnType) {
        String name = turnType.getName().replace('_', ' ');
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** Icon name of a navigation point of the action {@code turnType} (see NavPointIcons). */
    public static String getNavPointIcon(final TurnType turnType) {
        return NavPointIcons.INSTANCE.getIconName(turnType);
    }

    public static boolean isPassPlace(final ProfileRecord navPoint) {
        return (IconNames.getTurnType(navPoint) == TurnType.PASS_PLACE);
    }

    public static boolean isManeuver(final ProfileRecord navPoint, final boolean includePassPlace) {
        return isManeuver((navPoint != null ? IconNames.getTurnType(navPoint) :
                TurnType.UNDEFINED), includePassPlace);
    }

    public static boolean isManeuver(final TurnType turnType) {
        return isManeuver(turnType, false);
    }

    private static boolean isManeuver(
            final TurnType turnType, final boolean includePassPlace) {
        if (turnType == TurnType.UNDEFINED) {
            return false;
        }

        // UNDEFINED and the no-maneuver kinds never count. PASS_PLACE counts only when
        // includePassPlace is true.
        return turnType != TurnType.NO_MANEUVER && turnType != TurnType.NO_MANEUVER_NAME_CHANGE &&
                turnType != TurnType.ENTER_STATE && (includePassPlace || turnType != TurnType.PASS_PLACE);
    }

    public static void setNavPoint(final ProfileRecord navPoint, final TurnType navPointType, boolean
            recalculateIconName) {
        // Null arguments are logged and the call does nothing.
        if (navPoint == null || navPointType == null) {
            Logger4.e(null, "TrackGuideTools", "setNavPoint(" + navPoint + ", " +
                    navPointType + ", " + recalculateIconName + "), invalid parameters");
            return;
        }

        if (recalculateIconName) {
            final String iconName = NavPointIcons.INSTANCE
                    .getIconName(navPointType);
            // An empty icon name keeps the current icon.
            if (iconName.length() > 0) {
                navPoint.setIcon(iconName);
            }
        }

        IconNames.setTurnType(navPoint, navPointType);
        // Maneuver types, excluding pass-place, get their icon reset and both styles cleared. This
        // runs after the optional icon name update above.
        if (isManeuver(navPointType)) {
            IconNames.resetIcon(navPoint);
            navPoint.setStyleNormal((GeoDataStyle) null);
            navPoint.setStyleHighlight((GeoDataStyle) null);
        }
    }

    public static void updateNavPointIcon(final ProfileRecord navPoint) {
        final TurnType turnType = IconNames.getTurnType(navPoint);
        if (turnType == TurnType.UNDEFINED) {
            return;
        }

        final String iconName = NavPointIcons.INSTANCE
                .getIconSource(turnType);
        navPoint.setStyleNormal(GeoDataStyleFactory.INSTANCE
                .createStyle(AttributeUtil.resolveIcon(iconName, true), false));
        navPoint.setStyleHighlight((GeoDataStyle) null);
    }

    public static void setNavPointByName(ProfileRecord navPoint, String turnType,
            boolean recalculateIconName) {
        final TurnType turnTypeE = NavPointIcons.INSTANCE
                .parseTurnType(turnType);
        setNavPoint(navPoint, turnTypeE, recalculateIconName);
    }

    /**
     * Swaps left and right variants. CONTINUE_STRAIGHT and PASS_PLACE map to themselves, null and
     * UNDEFINED are returned as given, and every other type becomes UNDEFINED.
     */
    public static TurnType mirror(TurnType turnType) {
        if (turnType == null || turnType == TurnType.UNDEFINED) {
            return turnType;
        }

        switch (turnType) {
            case CONTINUE_STRAIGHT:
                return TurnType.CONTINUE_STRAIGHT;
            case LEFT_SLIGHT:
                return TurnType.RIGHT_SLIGHT;
            case LEFT:
                return TurnType.RIGHT;
            case LEFT_SHARP:
                return TurnType.RIGHT_SHARP;
            case RIGHT_SLIGHT:
                return TurnType.LEFT_SLIGHT;
            case RIGHT:
                return TurnType.LEFT;
            case RIGHT_SHARP:
                return TurnType.LEFT_SHARP;
            case STAY_LEFT:
                return TurnType.STAY_RIGHT;
            case STAY_RIGHT:
                return TurnType.STAY_LEFT;
            case EXIT_LEFT:
                return TurnType.EXIT_RIGHT;
            case EXIT_RIGHT:
                return TurnType.EXIT_LEFT;
            case RAMP_ON_LEFT:
                return TurnType.RAMP_ON_RIGHT;
            case RAMP_ON_RIGHT:
                return TurnType.RAMP_ON_LEFT;
            case MERGE_LEFT:
                return TurnType.MERGE_RIGHT;
            case MERGE_RIGHT:
                return TurnType.MERGE_LEFT;
            case PASS_PLACE:
                return TurnType.PASS_PLACE;
            default:
                return TurnType.UNDEFINED;
        }
    }

    /**
     * Check that at least one waypoint of the track with a valid index is a maneuver.
     */
    public static boolean hasManeuver(final Track2 track) {
        ProfileRecord navPoint;
        final int navPointCount = track.getWaypoints().size();
        for (int i = 0; i < navPointCount; i++) {
            navPoint = track.getWaypoints().get(i);
            // Only waypoints with a non-negative point index are considered, and pass-places never
            // count.
            if (IconNames.getIndex(navPoint) >= 0 &&
                    isManeuver(navPoint, false)) {
                return true;
            }
        }

        return false;
    }

    /**
     * If the first and the last point are not already as navigation points, create them.
     *
     * @param track navigation route to check
     */
    public static void checkStartEndNavPoints(Track2 track) {
        // An empty track returns here, so checkArrivalPoint is never reached with position -1.
        if (track.getPointsCount() == 0) {
            Logger4.w("checkStartEndNavPoints(" + track + "), " +
                    "empty track, nothing to check");
            return;
        } else {
            // check the first point
            ProfileRecord firstWp = track.segmentAt(0);
            if (firstWp == null) {
                // if we don't have info about first point, add fake one for navigation
                firstWp = new ProfileRecord("", new TrackPoint());
                NavPointIcons.INSTANCE.initPoint(firstWp);
                WaypointUtils.setLocation(firstWp, track.getPoint(0), true, false);
                // The faked waypoint is inserted at index 0 so it becomes the first waypoint.
                track.getWaypoints().add(0, firstWp);

                Logger4.d("checkStartEndNavPoints(), faked first waypoint added");
            }
            // Both faked and existing first points get CONTINUE_STRAIGHT, unless the point is
            // already a pass-place.
            if (!isPassPlace(firstWp)) {
                IconNames.setTurnType(firstWp, TurnType.CONTINUE_STRAIGHT);
            } else {
                Logger4.w("checkStartEndNavPoints(" + track + "), " +
                        "fist point already a via-point: " + firstWp);
            }
        }

        checkArrivalPoint(track);
    }

    /**
     * Check arrival point and its navigation point type.
     *
     * @param source Source navigation route
     */
    public static void checkArrivalPoint(Track2 source) {
        // check last point
        int pos = source.getPointsCount() - 1;
        ProfileRecord lastWpt = source.segmentAt(pos);
        if (lastWpt == null) {
            // if we don't have info about last point, add fake one for navigation
            lastWpt = new ProfileRecord(ResourceUtils.getString
                    (END_POINT_STRING), new TrackPoint());
            WaypointUtils.setLocation(lastWpt, source.getPoint(pos),
                    true, false);
            // Parameter 100 keeps the route point index as text. getNearestNavPointName parses it
            // back to order points.
            lastWpt.setParameter(100, Integer.toString(pos));
            ProfileRecord auxWpt = GeocoderManager.INSTANCE
                    .getAddressFirst(lastWpt.getLocation()
                                    .getLatitude(),
                            lastWpt.getLocation().getLongitude(),
                            OfflineGeocoder.SearchMode.BASIC);
            // The geocoder may return null. Then parameter 109 stays unset and getNavPointName
            // falls back to title or description.
            if (auxWpt != null) {
                lastWpt.setParameter(109,
                        auxWpt.getParameter(50));
            }
            // The faked arrival waypoint is appended, so it is the last waypoint.
            source.getWaypoints().add(lastWpt);
        }

        // The last waypoint, existing or faked, always ends up as ARRIVE_DEST.
        IconNames.setTurnType(lastWpt, TurnType.ARRIVE_DEST);
    }

    /**
     * Get name of the navigation point. Firstly try to get "address" information, in case it isn't
     * available then title and in last resort point description (pass-place points only).
     *
     * @param navPoint Navigation point from which point name will be used.
     * @return Name of the navigation point or null in case there is no known name available.
     */
    public static String getNavPointName(ProfileRecord navPoint) {
        // try to get name from custom address field
        if (navPoint.hasParameter(109)) {
            return navPoint.getParameter(109);
        }

        // Try to get at least name from waypoint.
        if (navPoint.hasParameter(31)) {
            return navPoint.getParameter(31);
        }

        // try to get name from waypoint description
        if (IconNames.getTurnType(navPoint) == TurnType.PASS_PLACE) {
            // The description is used only for pass-place points.
            return navPoint.getDescription();
        }

        return null;
    }

    /**
     * Find nearest name of desired navigation points. Name checking is performed in order from
     * nearest to farthest point if flag userNearest is set to true. In opposite case check is
     * performed in order from farthest to nearest point.
     * <p>
     * If no valid name is found, empty string is returned.
     *
     * @param nav1       First navigation point. Could be null if doesn't exist.
     * @param nav2       Second navigation point. Could be null if doesn't exist.
     * @param userNearest Flag in which order should we search names. If set to true, we will start
     *                   with nearest points, otherwise with farthest.
     * @return Nearest name in order given with parameter userNearest. In case there is no valid
     * name, empty string is returned.
     */
    public static String getNearestNavPointName(ProfileRecord nav1, ProfileRecord nav2,
            boolean userNearest) {
        final int nav1Pos = nav1 != null ?
                NumberParser.INSTANCE.parseInt(nav1.getParameter(100)) :
                Integer.MAX_VALUE;
        final int nav2Pos = nav2 != null ?
                NumberParser.INSTANCE.parseInt(nav2.getParameter(100)) :
                Integer.MAX_VALUE;

        // firstly search indexes for points
        if (userNearest ? nav1Pos < nav2Pos : nav1Pos > nav2Pos) {
            // swap points so they are checked in the requested order
            ProfileRecord nav3 = nav2;
            nav2 = nav1;
            nav1 = nav3;
        }

        // try to get name from first location
        String navPointName = nav1 != null ? NavPointUtils.getNavPointName(nav1) : null;
        if (StringUtils.isValid(navPointName)) {
            return navPointName;
        }

        // if there is still no name, search through second
        navPointName = nav2 != null ? NavPointUtils.getNavPointName(nav2) : null;
        if (StringUtils.isValid(navPointName)) {
            return navPointName;
        }

        // no valid name found, return empty string
        return "";
    }
}
