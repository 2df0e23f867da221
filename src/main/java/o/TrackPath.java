package o;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class TrackPath {
  private final Path path = new Path();
  private final BoundingBox bounds = new BoundingBox(1);
  /**
   * points is null when not recording, and the length queries then return 0.
   */
  private final List<PathPoint> points;
  private int mode;
  // colour of this part of the line, 0 for the style's colour
  private int color;
  // track this path was made for, null for a path of no track (a preview)
  private TrackRecord track;

  public TrackPath(boolean recordPoints) {
    mode = 0;
    if (recordPoints) {
      points = new ArrayList<PathPoint>();
    } else {
      points = null;
    }
  }

  /** The part has its line: it was started ({@link #moveTo}) and drawn on ({@link #lineTo}). */
  public boolean isComplete() {
    return !path.isEmpty();
  }

  public Path getPath() {
    return path;
  }

  public BoundingBox getBounds() {
    return bounds;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public float getTotalLength() {
    if (points == null || points.size() <= 1) {
      return 0;
    }
    // distance is the cumulative path length, so a path continuing a parent reports only its own
    // part. For example, a first point at 200 and a last point at 350 give 150.
    return points.get(points.size() - 1).distance - points.get(0).distance;
  }

  /**
   * Length of the path in view px (its recorded points; 0 when not recording).
   */
  public float getLength() {
    return getTotalLength();
  }

  /**
   * Colour of this part of the line, 0 when it takes the style's colour.
   */
  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  /**
   * Track this path was made for, {@code null} for a path of no track (a preview).
   */
  public TrackRecord getTrack() {
    return track;
  }

  public void setTrack(TrackRecord track) {
    this.track = track;
  }

  public boolean recordsPoints() {
    return points != null;
  }

  /**
   * This maps a cumulative geographic length to a path length by interpolating between the two
   * points around it. For example, prev (geo 100, dist 40), next (geo 200, dist 90) and a query of
   * 150 give 65, minus the first point's distance.
   */
  public float getLengthAtDistance(float distance) {
    if (points == null || points.size() <= 1) {
      DebugLog.e("TrackPath", "getLengthMapForDistanceGeo(" + distance + "), attempt to get length for invalid object");
      return 0;
    }

    if (distance <= 0) {
      return 0;
    }

    if (distance >= points.get(points.size() - 1).geoLength) {
      return getTotalLength();
    }

    PathPoint prevPoint = null;
    PathPoint nextPoint = null;

    for (PathPoint point : points) {
      if (point.geoLength > distance) {
        nextPoint = point;
        break;
      }
      prevPoint = point;
    }

    // prevPoint stays null when the first point's geoLength, possibly inherited from a parent,
    // already exceeds distance.
    if (prevPoint == null || nextPoint == null) {
      DebugLog.e("TrackPath", "getLengthMapForDistanceGeo(" + distance + "), unable to find statistics");
      return 0;
    }

    // The denominator is positive, since prev.geoLength <= distance < next.geoLength.
    float fraction = (distance - prevPoint.geoLength) /
        (nextPoint.geoLength - prevPoint.geoLength);
    return prevPoint.distance + (nextPoint.distance - prevPoint.distance) * fraction - points.get(0).distance;
  }

  public TrackPath moveTo(float x, float y, Location2 location, TrackPath parentPath) {
    path.moveTo(x, y);
    bounds.include(x, y);
    if (points != null) {
      PathPoint point = new PathPoint(x, y, location);
      // A new subpath continues the parent's cumulative distance and geoLength, and starts at 0
      // without a parent.
      point.inheritFrom(parentPath);
      points.add(point);
    }
    return this;
  }

  public TrackPath lineTo(float x, float y, Location2 location) {
    path.lineTo(x, y);
    bounds.include(x, y);
    if (points != null) {
      PathPoint point = new PathPoint(x, y, location);
      if (points.size() > 0) {
        point.accumulate(points.get(points.size() - 1));
      }
      points.add(point);
    }
    return this;
  }

  class PathPoint {
    final private float x;
    final private float y;
    final private Location2 location;
    private float distance;
    private float geoLength;

    PathPoint(float x, float y, Location2 location) {
      this.x = x;
      this.y = y;
      this.location = location;
    }

    void inheritFrom(TrackPath aParent) {
      if (aParent != null && aParent.points != null && aParent.points.size() != 0) {
        PathPoint lastPoint = aParent.points.get(aParent.points.size() - 1);
        this.distance = lastPoint.distance;
        this.geoLength = lastPoint.geoLength;
      }
    }

    void accumulate(PathPoint previousPoint) {
      // This is the straight-line step in path coordinates. For example, (0,0) to (3,4) adds 5.
      double distance = Math.sqrt((x - previousPoint.x) * (x - previousPoint.x) + (y - previousPoint.y) * (y - previousPoint.y));
      this.distance = (float) (previousPoint.distance + distance);

      double length = PointUtils.distance(previousPoint.location, this.location);
      this.geoLength = (float)(previousPoint.geoLength + length);
    }

  }
}
