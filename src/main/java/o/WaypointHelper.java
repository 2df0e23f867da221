/*
 * Static helpers that edit a cache record's timestamps, attributes, balloon styles and waypoint
 * list. Every waypoint addition, replacement or re-add goes through insertWaypoint. That method
 * also blanks non-HTTP image URLs, starts image downloads and, when tracking is enabled and the
 * record is writable, adds a track point. mergeWaypoint uses findWaypointIndex to decide whether
 * an incoming waypoint updates a stored one or is appended.
 */
package o;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import app.Logger4;

public class WaypointHelper {
    public static String formatCreatedAt(CacheDetails cache) {
        return TimeParser.format(cache.getCreatedAt());
    }

    public static void setCreatedAt(CacheDetails cache, String createdAt) {
        // Null or empty text is ignored; the parsed value must then pass the positive check in the
        // long overload.
        if (createdAt != null && createdAt.length() > 0) {
            setCreatedAt(cache, TimeParser.parse(createdAt));
        }
    }

    public static void setCreatedAt(CacheDetails cache, long createdAt) {
        if (cache != null && createdAt > 0) {
            cache.setCreatedAt(createdAt);
        }
    }

    public static String formatUpdatedAt(CacheDetails cache) {
        return TimeParser.format(cache.getUpdatedAt());
    }

    public static void setUpdatedAt(CacheDetails cache, String updatedAt) {
        if (updatedAt != null && updatedAt.length() > 0) {
            cache.setUpdatedAt(TimeParser.parse(updatedAt));
        }
    }

    public static void addAttribute(CacheDetails cache, CacheAttribute attribute) {
        // The attribute is kept only if GeoDataSupport resolves a non-empty name for it; otherwise
        // it is logged and dropped.
        if (!TextUtils.isEmpty(GeoDataSupport.INSTANCE.getAttributeName(attribute))) {
            cache.getAttributes().add(attribute);
        } else {
            Logger4.d("GeocachingDataEx", "addAttribute(" + attribute + "), wrong...");
        }
    }

    public static void addStyle(CacheDetails cache, BalloonStyle style) {
        // Walks backwards so a removal does not shift entries still to be checked; every style
        // with the same name is dropped before the new one is appended, leaving one per name.
        for (int i = cache.getStyles().size() - 1; i >= 0; i--) {
            if (((BalloonStyle) cache.getStyles().get(i)).getName().equals(style.getName())) {
                cache.getStyles().remove(i);
            }
        }
        cache.getStyles().add(style);
        if (style.getImageUrl().length() > 0) {
            ImageLoader.getInstance().download(style.getImageUrl());
        } else {
            style.setImageUrl("");
        }
    }

    public static List<MediaTrack> removeAllWaypoints(ProfileRecord topic) {
        List<MediaTrack> removed = null;
        if (TopicChecks.isValid(topic)) {
            // Copies the list, clears it, then re-adds each entry from last to first at index 0,
            // which restores the original order: [A,B,C] becomes C, then B C, then A B C. Each
            // entry passes through insertWaypoint's image and tracking steps. Returns null when
            // the topic is not valid.
            removed = new ArrayList(topic.getRecord().getWaypoints());
            topic.getRecord().getWaypoints().clear();
            for (int i = removed.size() - 1; i >= 0; i--) {
                insertWaypoint(topic, (MediaTrack) removed.get(i), -1, 0);
            }
        }
        return removed;
    }

    public static void removeWaypoint(ProfileRecord topic, ProfileRecord waypoint) {
        if (topic == null || topic.getRecord() == null || waypoint == null) {
            Logger4.d("GeocachingDataEx", "removeWaypoint(" + topic + ", " + waypoint + "), invalid input data");
            return;
        }
        int size = topic.getRecord().getWaypoints().size();
        int i = 0;
        while (i < size) {
            MediaTrack rcWpt2 = (MediaTrack) topic.getRecord().getWaypoints().get(i);
            // Matches on exact coordinate equality and a case-sensitive name; only the first match
            // is removed.
            if (rcWpt2.getLatitude() == waypoint.getLocation().getLatitude() && rcWpt2.getLongitude() == waypoint.getLocation().getLongitude() && rcWpt2.getName().equals(waypoint.getName())) {
                topic.getRecord().getWaypoints().remove(i);
                return;
            }
            i++;
        }
    }

    public static MediaTrack mergeWaypoint(ProfileRecord profile, MediaTrack waypoint) {
        int waypointIndex = findWaypointIndex(profile.getRecord(), waypoint);
        if (waypointIndex >= 0) {
            MediaTrack foundPoint = (MediaTrack) profile.getRecord().getWaypoints().get(waypointIndex);
            // Fills in coordinates only where the stored point has (0,0), which is treated as
            // unset.
            if (foundPoint.getLongitude() == 0.0d && foundPoint.getLatitude() == 0.0d) {
                foundPoint.setLongitude(waypoint.getLongitude());
                foundPoint.setLatitude(waypoint.getLatitude());
            }
            // A changed, non-empty incoming comment overwrites the stored one and marks it
            // changed.
            if (waypoint.isChanged() && waypoint.getComment().length() > 0) {
                foundPoint.setComment(waypoint.getComment());
                foundPoint.setChanged(true);
            }
            return foundPoint;
        }
        insertWaypoint(profile, waypoint, -1, -1);
        return waypoint;
    }

    public static void addWaypoint(ProfileRecord profile, MediaTrack waypoint) {
        insertWaypoint(profile, waypoint, -1, -1);
    }

    // afterIndex >= 0 inserts at that position; otherwise a valid replaceIndex replaces
    // the waypoint there, and anything else appends.
    public static void insertWaypoint(ProfileRecord topic, MediaTrack waypoint, int replaceIndex, int afterIndex) {
        if (afterIndex >= 0) {
            topic.getRecord().getWaypoints().add(afterIndex, waypoint);
        } else if (replaceIndex < 0 || replaceIndex >= topic.getRecord().getWaypoints().size()) {
            topic.getRecord().getWaypoints().add(waypoint);
        } else {
            // On replacement, the changed flag is cleared if the new comment fails
            // CoordinateValidator. It is set if the comment differs from the old one, trimmed and
            // ignoring case. Otherwise it is left as is.
            String oldComment = ((MediaTrack) topic.getRecord().getWaypoints().get(replaceIndex)).getComment().trim();
            String newComment = waypoint.getComment().trim();
            if (!CoordinateValidator.isValid(newComment)) {
                waypoint.setChanged(false);
            } else if (!oldComment.equalsIgnoreCase(newComment)) {
                waypoint.setChanged(true);
            }
            topic.getRecord().getWaypoints().set(replaceIndex, waypoint);
        }
        if (waypoint.getImageUrl().length() <= 0 || !(waypoint.getImageUrl().startsWith("http://") || waypoint.getImageUrl().startsWith("https://"))) {
            waypoint.setImageUrl("");
        } else {
            ImageLoader.getInstance().download(waypoint.getImageUrl());
        }
        if (PrefsRegistry.INSTANCE.getPrefs().isTrackingEnabled().booleanValue() && !topic.getRecord().isReadOnly()) {
            // Waypoints at (0,0) never produce a track point.
            if (GeoDataSupport.INSTANCE.isTrackable(waypoint) && !(waypoint.getLatitude() == 0.0d && waypoint.getLongitude() == 0.0d)) {
                GeoDataSupport.INSTANCE.addTrackPoint(topic, new Location2(waypoint.getLatitude(), waypoint.getLongitude()));
            }
        }
    }

    private static int findWaypointIndex(CacheDetails topic, MediaTrack waypoint) {
        List<MediaTrack> waypoints = topic.getWaypoints();
        // Scans from the end, so the last matching entry wins. A match needs equal non-empty
        // codes, ignoring case. Otherwise it needs equal non-empty names, ignoring case, plus
        // isWithinDistance accepting the two coordinates.
        for (int i = waypoints.size() - 1; i >= 0; i--) {
            MediaTrack point = (MediaTrack) waypoints.get(i);
            if (waypoint.getCode().length() != 0 && point.getCode().length() != 0 && waypoint.getCode().equalsIgnoreCase(point.getCode())) {
                return i;
            }
            if (waypoint.getName().length() != 0 && point.getName().length() != 0 && waypoint.getName().equalsIgnoreCase(point.getName()) && JtsGeometryUtils.INSTANCE.isWithinDistance(waypoint.getLongitude(), waypoint.getLatitude(), point.getLongitude(), point.getLatitude(), true)) {
                return i;
            }
        }
        return -1;
    }
}
