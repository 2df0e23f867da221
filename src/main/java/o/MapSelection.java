package o;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

/**
 * Handles point, line and area selection on the map.
 */
public class MapSelection {

    public Mode mode = Mode.SIMPLE;

    // Public map selection content
    public final MapSelectionContent content;
    // Public selection options.
    public final SelectionOptions options;
    // Custom index of current selection type.
    private int selectionIndex;

    private double length;
    private double area;
    // Area of the selection is wanted (set by the area option).
    public boolean computeArea;

    public int selectedPoint = -1;

    private int activeIndex = -1;
    private final java.util.Stack<MapSelectionSnapshot> undoStack;
    private final java.util.Stack<MapSelectionSnapshot> redoStack;
    private boolean dragStarted;
    private Location2 dragLocation;
    private MapSelectionSnapshot startSnapshot;

    public final MapContent mapContent;
    private final SelectionLayer routeLayer;

    private SelectionType selectionType;
    private final List<MapViewListener> listeners;

    public MapSelection(MapContent mapContent) {
        super();
        this.mapContent = mapContent;
        this.content = new MapSelectionContent(this);

        String layerId = "mapSelectionItem";
        if (!mapContent.isMainMap()) {
            // Secondary maps get a suffix so their layer id does not collide with the main map's
            // layer.
            layerId += "_" + mapContent.hashCode();
        }
        routeLayer = new SelectionLayer(this);
        mapContent.getItemManager().addLayer(layerId, routeLayer, 7);

        options = new SelectionOptions(this);
        selectionType = SelectionType.NONE;
        listeners = new ArrayList<>();
        undoStack = new java.util.Stack<>();
        redoStack = new java.util.Stack<>();

        EventBus.getDefault().register(this);
    }

    /**
     * Finalization of this class.
     */
    public void destroy() {
        Logger4.d("destroy()");
        EventBus.getDefault().unregister(this);
        mapContent.getItemManager().removeLayer(routeLayer);
        listeners.clear();
        clearHistory();
    }

    /* GENERAL */

    /**
     * Check if this object is in any of edit modes.
     *
     * @return <code>true</code> if edit mode is activated
     */
    public boolean isActive() {
        return (selectionType != SelectionType.NONE);
    }

    /**
     * Add <code>listener</code> to list of all selection listenes.
     *
     * @param listener listener to add
     */
    public void addListener(MapViewListener listener) {
        // A duplicate listener is ignored. A new listener immediately receives the current type
        // and index instead of waiting for the next change.
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
        listener.onSelectionChanged(selectionType, selectionIndex);
    }

    /**
     * Remove <code>listener</code> from list of all selection listeners.
     *
     * @param listener listener to remove
     */
    public void removeListener(MapViewListener listener) {
        listeners.remove(listener);
    }

    /**
     * Set width of selection line. Widths smaller than 1 are ignored.
     *
     * @param width line width
     * @param unit unit of the width
     */
    private void applyWidth(float width, LineStyle.Units unit) {
        // Widths below 1 leave the previous style untouched.
        if (width < 1.0F) {
            return;
        }
        options.getLineStyle().setWidth(width);
        options.getLineStyle().setUnits(unit);
        mapContent.redraw();

        // remember width in metres
        if (unit == LineStyle.Units.METRES) {
            // Only metre widths are stored, truncated to an int, for example 2500.7 becomes 2500.
            // selectLineMetres reads the value back.
            AppSettings.INSTANCE.put("KEY_I_MODE_PATH_WIDTH_METRES", (int) width);
        }
    }

    /**
     * Options of this selection, under the name its content reads them.
     *
     * @return selection options
     */
    public SelectionOptions getSettings() {
        return options;
    }

    /**
     * Tell the listeners again which selection is active, for example once its last point is
     * removed and the selection stays active with no points.
     */
    public void activate() {
        for (MapViewListener o : listeners) {
            o.onSelectionChanged(selectionType, selectionIndex);
        }
    }

    /**
     * Get type of current selection.
     *
     * @return current selection type
     */
    public SelectionType getSelectionType() {
        return selectionType;
    }

    /**
     * Call when {@link SelectionType#POINT} is displayed.
     *
     * @param index index of custom selection type
     * @param maxPoints maximum number of points
     */
    public void selectPoint(int index, int maxPoints) {
        // prepare selection
        startSelection(SelectionType.POINT, index, maxPoints);
        // The point width is 4 dp converted to pixels.
        applyWidth(ScreenMetrics.dpToPx(4.0F), LineStyle.Units.PIXELS);

        // ensure correct run
        notifyListeners();
    }

    /**
     * Call when {@link SelectionType#LINE} is displayed.
     *
     * @param index index of custom selection type
     * @param lineSize line display width
     */
    public void selectLine(int index, float lineSize) {
        // prepare selection
        startSelection(SelectionType.LINE, index, Integer.MAX_VALUE);
        applyWidth(lineSize, LineStyle.Units.PIXELS);

        // ensure correct run
        notifyListeners();
    }

    /**
     * Call when {@link SelectionType#LINE} is displayed with default width in metres.
     *
     * @param index index of custom selection type
     */
    public void selectLineMetres(int index) {
        // prepare selection
        startSelection(SelectionType.LINE, index, Integer.MAX_VALUE);
        // 5000 metres is used until a width has been stored.
        int width = AppSettings.INSTANCE.get("KEY_I_MODE_PATH_WIDTH_METRES", 5000);
        applyWidth(width, LineStyle.Units.METRES);

        // ensure correct run
        notifyListeners();
    }

    /**
     * Call when {@link SelectionType#AREA} is displayed.
     *
     * @param pointList list with actual points
     */
    public void selectArea(List<Location2> pointList) {
        selectArea(0, pointList);
    }

    /**
     * Call when {@link SelectionType#AREA} is displayed.
     *
     * @param index index of custom selection type
     * @param pointList list with actual points
     */
    public void selectArea(int index, List<Location2> pointList) {
        // prepare selection
        startSelection(SelectionType.AREA, index, Integer.MAX_VALUE);
        // The area width is 4 pixels, passed without dp conversion.
        applyWidth(4.0F, LineStyle.Units.PIXELS);

        // ensure correct run
        notifyListeners();

        // finally add all points
        setPoints(pointList);
    }

    /**
     * Start a screen selection.
     *
     * @param st the requested type
     * @param customIndex custom index of type
     */
    private void startSelection(SelectionType st,
            int customIndex, int maxPoints) {
        // Every new selection clears any pending edit and turns off replace-when-full and extra
        // map items. A caller that needs these must enable them after calling select*. Existing
        // content is not cleared here.
        selectionType = st;
        selectionIndex = customIndex;
        selectedPoint = -1;
        options.setMaxPoints(maxPoints);
        options.setReplaceWhenFull(false);
        options.setExtraMapItemsSupported(false);
    }

    /**
     * Method that should set active selection.
     */
    private void notifyListeners() {
        // update new selection type
        for (MapViewListener o : listeners) {
            o.onSelectionChanged(selectionType, selectionIndex);
        }
        // Equal sizes and -1 mean "refresh everything" with no particular point to focus.
        notifyChange(pointCount(), pointCount(), -1);
        // The snapshot is taken after listeners react, so the starting state becomes the first
        // undo step. Like every pushUndo, it empties the redo stack.
        saveSnapshot();
    }

    /**
     * Disable current selection mode.
     */
    public void disableSelectionMode() {
        Logger4.d("disableSelectionMode()");

        // prepare selection
        int tempSelectionIndex = selectionIndex;
        // The type becomes NONE before reset(), so the measure run by reset's notification skips
        // computing and leaves length and area at 0. selectionIndex is overwritten here, so the
        // old value is saved first for the listeners below.
        startSelection(SelectionType.NONE, -1, Integer.MAX_VALUE);

        this.reset();

        // ensure correct run
        for (MapViewListener o : listeners) {
            o.onSelectionChanged(selectionType, tempSelectionIndex);
        }
    }

    /**
     * Disable all selected items.
     */
    public void reset() {
        activeIndex = -1;
        content.clear();
        clearHistory();
        // sizeBefore is reported as 0 whatever the previous count was.
        notifyChange(0, 0, -1);
    }

    /**
     * Add point to end of item.
     *
     * @param loc point to add
     * @return <code>true</code> if new point is added, <code>false</code> otherwise
     */
    public boolean addPoint(Location2 loc) {
        return addPoint(loc, Placement.END, true, true) != null;
    }

    /**
     * Add new point to item.
     *
     * @param loc point to add
     * @param placement placement placement
     * @param snap save undo snapshot before adding
     * @param select move added point to its snapped position
     * @return created <code>RoutePoint</code> or <code>null</code> if there was some problems.
     */
    public RoutePoint addPoint(final Location2 loc,
            final Placement placement, boolean snap, boolean select) {

        // check if added point is not nearby previous one
        if ((getLastPoint() != null)
                && (LocationFilter.INSTANCE.isSameLocation(getLastPoint().getLocation(), loc))) {
            Logger4.w("addPoint(" + loc + ", " + placement + "), duplicate point compare to previous");
            return null;
        }

        // add point
        List<Location2> pointList = new ArrayList<>();
        // Only the last point was compared above, so a location equal to an earlier point is still
        // accepted. A single point reuses the bulk path.
        pointList.add(loc);
        if (!addPoints(pointList, placement, snap, select, true)) {
            return null;
        }

        // try to return point
        RoutePoint sp = null;
        // The lookup is by location, so the first point matching loc is returned. If the new point
        // was snapped to a track it may no longer match loc, and null is returned even though the
        // point stays added.
        for (RoutePoint p : getPoints()) {
            if (LocationFilter.INSTANCE.isSameLocation(loc, p.getLocation())) {
                sp = p;
                break;
            }
        }
        if (sp == null) {
            Logger4.w("addPoint(" + loc + ", " + placement + ", true), unable to find added points");
            return null;
        }

        return sp;
    }

    /**
     * Add a new point to selection.
     *
     * @param placement placement where should be added point
     * @param pos selected coordinate
     * @param name point name
     * @param desc point description
     * @param type point type
     */
    public boolean addPointWithInfo(Placement placement, Location2 pos, String name, String desc, String type) {
        try {
            // prepare basic location
            Location2 l = (Location2) pos.getCopy();
            l.setTime(0L);
            // Time was set to 0 before adding. Any exception, including one from a null pos, ends
            // in the catch and yields false.
            RoutePoint spAdded = addPoint(l, placement, true, true);
            if (spAdded == null) {
                return false;
            }

            // save info
            spAdded.setSelected(true);
            // An empty name keeps the point's existing name, while title and type are always
            // overwritten. A null name throws here after the point has already been added, and the
            // catch reports false.
            if (name.length() > 0) {
                spAdded.setName(name);
            }
            spAdded.setTitle(desc);
            spAdded.setType(type);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Add point at the end of items. This only add points, but does not care about snapping etc.
     *
     * @param pointList point list to add
     */
    public void addPoints(List<Location2> pointList) {
        addPoints(pointList, Placement.END, true, false, true);
    }

    /**
     * Add new points into list of selected items.
     *
     * @param pointList list to add
     * @param placement expected placement
     * @param snap save undo snapshot before adding
     * @param select move single added point to its snapped position
     * @param notifyListeners <code>true</code> if all listeners should been notified,
     *         <code>false</code> otherwise.
     * @return <code>true</code> if all points were added, <code>false</code> otherwise
     */
    public boolean addPoints(List<Location2> pointList,
            Placement placement, boolean snap, boolean select, boolean notifyListeners) {

        // check total points count
        if ((pointCount() >= options.getMaxPoints()) && (!options.isReplaceWhenFull())) {
            // When full and replacement is off, nothing is added and no snapshot is saved.
            ErrorLogger.show(R.string.map_selection_maximum_reached);
            return false;
        }
        // One point with a reported accuracy worse than the limit rejects the whole list before
        // any change. Points without accuracy pass.
        for (Location2 l : pointList) {
            if ((l.hasAccuracy()) && (l.getAccuracy() > options.getMaxAccuracy())) {
                ErrorLogger.INSTANCE.showText(ResourceUtils.getString(R.string.map_selection_point_with_bad_accuracy_X,
                        DisplayFormatter.INSTANCE
                                .distance().format(
                                options.getMaxAccuracy(), false)));
                return false;
            }
        }

        // save snapshot before add
        if (snap) {
            // The snapshot is taken only after validation, so a rejected list leaves the history
            // unchanged.
            saveSnapshot();
        }

        // now add all points to list
        boolean selectNext;
        int index = -1;
        int sizeBefore = content.getPointCount();
        for (int i = 0, size = pointList.size(); i < size; i++) {
            // selectedPoint is set by editPoint or by the replace-when-full branch below. While it
            // is set, each incoming location replaces the item at that index instead of being
            // appended. Because selectedPoint is then moved to the new index, several points in
            // one call keep overwriting each other, and only the last one remains.
            selectNext = (selectedPoint != -1);
            if (selectedPoint != -1) {
                // force to overwrite current selected point
                Logger4.d("addPoints(), editing point");
                content.removeItem(selectedPoint, false, false);
                index = selectedPoint;

            } else if (options.isReplaceWhenFull()) {
                // handle situation, when selection will be edited
                // if selection is full
                if (pointCount() >= options.getMaxPoints()) {
                    Logger4.d("addPoints(), full, editing last");
                    content.removeItem(content.getItemCount() - 1,
                            false, false);
                    selectNext = true;

                // if selection will be full after this +1 operation
                } else if (pointCount() == options.getMaxPoints() - 1) {
                    Logger4.d("addPoints(), will be full, editing new");
                    selectNext = true;
                }
                index = -1;
            } else {
                index = -1;
            }

            // index is non-negative only in the editing branch, so the new point is inserted at
            // the same item index. Otherwise placement decides where it goes.
            if (index >= 0) {
                index = content.insertLocation(pointList.get(i), index, true);
            } else {
                index = content.addLocation(pointList.get(i), placement, true);
            }
            // A failed insert stops the loop. Points already added from this list stay, the
            // snapshot stays saved, and no change notification is sent.
            if (index == -1) {
                Logger4.w("addPoints(" + pointList + "), unable to add point " + i + ", to item");
                return false;
            }

            if (selectNext) {
                selectedPoint = index;
            }
            if (options.getSelectAddedPoints().getValue()) {
                RoutePoint clickPoint = getClickedPoint(index);
                if (clickPoint != null) {
                    SelectionPointUtils.update(clickPoint);
                }
            }
        }

        // snap direct point position to real one
        if ((pointList.size() == 1) && (select)) {
            activeIndex = index;
            moveActivePoint(pointList.get(0), routeLayer);
            activeIndex = -1;
        }

        // notify listener about changes
        if (notifyListeners) {
            // Listeners receive a point index. The item index used above is converted here because
            // items and points are numbered separately.
            notifyChange(sizeBefore, content.getPointCount(), content.toPointIndex(index));
        }
        return true;
    }

    /**
     * Add many points into selection list by one task. This method clear whole current data source
     * and replace with new one. Do not call this method if you only want to add new point.
     *
     * @param pointList point list
     */
    public void setPoints(List<Location2> pointList) {
        // reset() clears the undo history and no snapshot is saved afterwards, so nothing can be
        // undone after this call.
        reset();
        int size = pointList.size();
        Location2 p;
        for (int i = 0; i < size; i++) {
            // A last point equal to the first is treated as closing the shape and skipped. A, B,
            // C, A becomes A, B, C. A one-element list keeps its only point.
            p = pointList.get(i);

            // skip last point if it closes the shape
            if ((i != size - 1) || (i == 0)
                    || (!LocationFilter.INSTANCE.isSameLocation(pointList.get(0), p))) {
                content.addLocation(p, Placement.END, false);
            }
        }
        // Locations are added without a per-point refresh, then refreshed once here.
        content.refresh(false);
        int count = content.getPointCount();
        // count - 1 is the index of the last point, or -1 when the list was empty.
        notifyChange(0, count, count - 1);
    }

    /**
     * Check if current shape of selection is valid - it means if it has more points then
     * minimum allowed.
     *
     * @return <code>true</code> if current selection could be used
     */
    public boolean isValidShape() {
        List<RoutePoint> itemList = content.getPoints();
        if (this.selectionType == SelectionType.AREA) {
            // An area needs at least three points. Other types need at least one.
            return (itemList.size() > 2);
        } else {
            return (itemList.size() > 0);
        }
    }

    /**
     * Close shape of line (even only as visual). This method is made only for area selection.
     *
     * @return <code>true</code> if shape is ready
     */
    public boolean closeShape() {
        int size = content.getItemCount();
        // Returns true only if removeItem returned the removed point.
        return (content.removeItem(size - 1, true, true) != null);
    }

    /**
     * Remove point from selection representation.
     *
     * @param sp point to remove
     * @return <code>true</code> if point was removed
     */
    public boolean removePoint(ProfileRecord sp) {
        // check normal point
        RoutePoint p = getSelectionPoint(sp);
        if (p != null) {
            int index = content.indexOfItem(p);
            RoutePoint spDeleted = content.removeItem(index, true, true);
            return spDeleted != null;
        }

        // check if user clicked point of a track in selection
        TrackMarksLayer mi = content.findMapItem(sp);
        if (mi != null) {
            // Track waypoints are removed directly, with no snapshot and no change notification,
            // only a redraw.
            mi.getTrack().getWaypoints().remove(sp);
            mapContent.redraw();
            return true;
        }

        // something strange with point
        Logger4.w("removePoint(" + sp + "), unknown type of point");
        return false;
    }

    /* GETTERS AND SETTERS */

    /**
     * Get count of all currently selected points.
     *
     * @return count of all selected points
     */
    public int pointCount() {
        return content.getPointCount();
    }

    /**
     * If there is something selected, this method could returns information about line
     * distance in metres.
     *
     * @return distance in metres
     */
    public double getLength() {
        return length;
    }

    /**
     * If there is something selected, this method could returns information about area
     * of selected area.
     *
     * @return area in square metres
     */
    public double getArea() {
        return area;
    }

    /**
     * When all data are correctly sets to {@link #content}, we could call this method to
     * recalculate all measurements required.
     *
     * @param notifyListeners <code>true</code> if all listeners should be notified.
     */
    protected void measure(boolean notifyListeners) {
        // reset back values
        length = 0.0;
        area = 0.0;

        // if line, compute it's length
        if ((this.selectionType == SelectionType.LINE)
                || (this.selectionType == SelectionType.AREA)) {
            List<RoutePoint> lstPoints = getPoints();
            // Each segment i to i+1 uses the length of the track attached to point i when there is
            // one, and the straight distance otherwise. For points A, B, C with a track on A,
            // length = trackLength(A) + distance(B, C).
            for (int i = 0, size = lstPoints.size(); i < size - 1; i++) {
                TrackMarksLayer mi = getMapItem(lstPoints.get(i));
                if (mi != null) {
                    length += mi.getTrack().getStats().getLength();
                } else {
                    length += PointUtils.distance(lstPoints.get(i).getLocation(),
                            lstPoints.get(i + 1).getLocation());
                }
            }

            // Only an area adds the closing segment from the last point back to the first. With a
            // single point this adds a distance of 0.
            if ((!lstPoints.isEmpty()) && (this.selectionType == SelectionType.AREA)) {
                length += PointUtils.distance(
                        lstPoints.get(lstPoints.size() - 1).getLocation(),
                        lstPoints.get(0).getLocation());
            }

            // Area is computed for lines as well as areas. It is reset to 0 above for every other
            // type.
            area = GeometryUtils.computeArea(getLocations());
        }

        // notify about changes
        if (notifyListeners) {
            notifyMeasure();
        }
    }

    /**
     * Check if given point is one from selected points.
     *
     * @param sp point to check
     * @return <code>true</code> if point is part of selection, <code>false</code> otherwise
     */
    public boolean isSelectionPoint(ProfileRecord sp) {
        return (sp.getExtra("selectionPoint") != null);
    }

    /**
     * Get clicked point from selection point list or <code>null</code> if it cannot be located.
     *
     * @param pointIndex current point index
     * @return clicked point or <code>null</code>
     */
    private RoutePoint getClickedPoint(int pointIndex) {
        RoutePoint p = content.getItemPoint(pointIndex);
        if (p == null) {
            Logger4.w("getClickedPoint(), unable to locate current clicked point no: " + pointIndex);
            return null;
        }
        return p;
    }

    /**
     * Get corresponding selection point for clicked point. If this point is not selection point,
     * method will return <code>null</code>.
     *
     * @param sp point that is clicked
     * @return <code>SelectionPoint</code> of clicked point
     */
    public RoutePoint getSelectionPoint(ProfileRecord sp) {
        if (sp.getExtra("selectionPoint") != null) {
            return (RoutePoint) sp.getExtra("selectionPoint");
        } else {
            return null;
        }
    }

    /**
     * Get all points.
     *
     * @return get all points
     */
    public List<RoutePoint> getPoints() {
        return content.getPoints();
    }

    /**
     * Get all location of current points.
     *
     * @return location list
     */
    public List<Location2> getLocations() {
        List<Location2> pointList = new ArrayList<>();
        for (RoutePoint p : getPoints()) {
            pointList.add(p.getLocation());
        }
        return pointList;
    }

    /**
     * Get index of given point.
     *
     * @param sp point to locate
     * @return index of point or -1
     */
    public int indexOf(RoutePoint sp) {
        return content.indexOfPoint(sp);
    }

    /**
     * Get index of given track.
     *
     * @param track track to locate
     * @return index of track or -1
     */
    public int indexOf(TrackRecord track) {
        int size = content.getPointCount();
        for (int i = 0; i < size; i++) {
            TrackMarksLayer tmi = getMapItem(content.getPoint(i));
            // Tracks are compared by reference, not by id. The returned value is a point index.
            if ((tmi != null) && (tmi.getTrack() == track)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get last point from selection content.
     *
     * @return latest point
     */
    private RoutePoint getLastPoint() {
        // addPoint treats a null result as "no previous point".
        return content.getPoint(content.getPointCount() - 1);
    }

    /**
     * Find already generated copy of selection point based on given original one.
     *
     * @param sp point to find
     * @return copy of point or <code>null</code> if point cannot be located
     */
    public RoutePoint findPoint(RoutePoint sp) {
        return content.findCopy(sp);
    }

    /**
     * If given point is selection point, and it is part of any track, method returns
     * corresponding <code>MapItem</code>.
     *
     * @param point point to check
     * @return corresponding <code>MapItem</code> associated with point or <code>null</code>
     */
    public TrackMarksLayer getMapItem(RoutePoint point) {
        return content.getMapItem(point);
    }

    /**
     * Check if data for given point exists and if so, replace data for this point.
     *
     * @param pointIndex pointIndex of point in selection list
     * @param track track to add
     */
    public void setExtraMapItem(int pointIndex, TrackRecord track) {
        Logger4.d("setExtraMapItem(" + pointIndex + ", " + track + ")");

        // convert to list and call default method
        List<TrackRecord> tracks = new ArrayList<>();
        // A null track is passed on as an empty list.
        if (track != null) {
            tracks.add(track);
        }
        setExtraMapItems(pointIndex, tracks, false);
    }

    /**
     * Check if data for given point exists and if so, replace data for this point.
     *
     * @param pointIndex pointIndex of point in selection list
     * @param tracks tracks to add
     * @param showWarning if <code>false</code>, listeners are notified about updated segment
     */
    public void setExtraMapItems(int pointIndex, List<TrackRecord> tracks, boolean showWarning) {
        // check if extra map items are supported
        if (!options.isExtraMapItemsSupported()) {
            Logger4.w(new Exception(), "setExtraMapItem(" + pointIndex + ", " + tracks
                    + "), extra map items are not supported");
            return;
        }

        // replace map item
        RoutePoint oldPoint = content.getPoint(pointIndex);
        if (oldPoint != null) {
            // pointIndex is a point index. It is turned into an item index by way of the point
            // object.
            content.setMapItems(content.indexOfItem(oldPoint),
                    tracks, false);

            // Listeners are told about the updated segment only when showWarning is false.
            // setExtraMapItem always passes false.
            if (!showWarning) {
                onContentChanged(new ContentChange(pointCount(), pointCount(),
                        ChangeType.SEGMENT_UPDATED, pointIndex));
            }
        } else {
            Logger4.e(null, "setExtraMapItem(" + pointIndex + ", "
                    + tracks + "), unexpected situation");
        }
    }

    /* EDITING ACTIONS - Undo / Redo */

    /**
     * Create a snapshot from current state of all editable points.
     *
     * @return completed snapshot, never returns <code>null</code>.
     */
    public MapSelectionSnapshot createSnapshot() {
        return new MapSelectionSnapshot(this.content);
    }

    /**
     * Save current state of planner to stack, that can be restored later.
     */
    public void saveSnapshot() {
        pushUndo(createSnapshot());
    }

    /**
     * In case that given action was done with {@link MapSelectionSnapshot} and it was changed (user
     * really moved something), we could save new action to runner queue.
     *
     * @param snapshot undo snapshot to add
     */
    private void pushUndo(MapSelectionSnapshot snapshot) {
        // Any new action invalidates the redo history.
        if (snapshot != null) {
            undoStack.push(snapshot);
            redoStack.clear();
        }
    }

    /**
     * Check if user can perform action "undo" or not.
     *
     * @return <code>true</code> if user can perform undo action
     */
    public boolean canUndo() {
        return undoStack.size() > 0;
    }

    /**
     * Perform action "undo" if possible and update whole selection plan.
     */
    public void undo() {
        if (!canUndo()) {
            Logger4.w("doActionUndo(), no valid undo action or map item not yet ready");
            return;
        }

        // The current state is captured before popping so it can be redone. If restore throws, the
        // popped snapshot is lost and nothing goes onto the redo stack.
        MapSelectionSnapshot currSS = createSnapshot();
        try {
            int sizeBefore = content.getPointCount();
            final MapSelectionSnapshot undo = undoStack.pop();
            content.restore(undo.getItems());
            // Stack.add puts the snapshot on top, the same as push. Unlike pushUndo, undo and redo
            // must not clear the opposite stack.
            redoStack.add(currSS);
            notifyChange(sizeBefore, pointCount(), -1);
        } catch (Exception e) {
            Logger4.e(e, "doActionUndo()");
        }
    }

    /**
     * Check if user can perform action "redo" or not.
     *
     * @return <code>true</code> if user can perform redo action
     */
    public boolean canRedo() {
        return redoStack.size() > 0;
    }

    /**
     * Perform action "redo" if possible and update whole selection plan.
     */
    public void redo() {
        if (!canRedo()) {
            Logger4.w("doActionRedo(), no valid redo action or map item not yet ready");
            return;
        }

        MapSelectionSnapshot currSS = createSnapshot();
        try {
            int sizeBefore = content.getPointCount();
            final MapSelectionSnapshot redo = redoStack.pop();
            content.restore(redo.getItems());
            // This mirrors undo: the state before redo becomes the next undo step.
            undoStack.add(currSS);
            notifyChange(sizeBefore, pointCount(), -1);
        } catch (Exception e) {
            Logger4.e(e, "doActionRedo()");
        }
    }

    /**
     * Remove all history objects.
     */
    public void clearHistory() {
        undoStack.clear();
        redoStack.clear();
    }

    /* MOVING WITH POINTS ON MAP */

    /**
     * Reset information about drag mode.
     */
    private void resetDrag() {
        dragStarted = false;
        activeIndex = -1;
        startSnapshot = null;
    }

    /**
     * User has touched map.
     *
     * @param action action type
     * @param x point X
     * @param y point Y
     * @return <code>true</code> if touch is targeted to selection item
     */
    public boolean onTouch(int action, float x, float y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // reset all temp variables
                this.resetDrag();

                // try to start drag
                tryStartDrag(x, y);
                // ACTION_DOWN returns true only when a point is hit. The snapshot taken here is
                // what finishDrag compares against to decide whether to record an undo step.
                if (activeIndex >= 0) {
                    startSnapshot = createSnapshot();
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // ACTION_UP always ends the drag attempt. Other actions return false because
                // movement arrives through moveDrag.
                return finishDrag();
        }

        return false;
    }

    /**
     * Try to start selection drag mode for based points.
     *
     * @param x point X in pixels
     * @param y point Y in pixels
     */
    private void tryStartDrag(float x, float y) {
        // check conditions
        if (!isActive()
                || !options.isDragEnabled()) {
            return;
        }
        if ((pointCount() == 0)
                && (selectionType == SelectionType.LINE)) {
            return;
        }

        // check cases when selection is created
        if (content.getItemCount() == 0) {
            if (selectionType == SelectionType.LINE) {
                // start with first point for custom area
                content.addLocation(mapContent.getProjection().fromScreen(x, y),
                        Placement.END, true);
                activeIndex = 1;
            }
            return;
        }

        // try to get point range
        int[] range = routeLayer.findItemRange(x, y);
        // Nothing of the selection lies under the touch, so activeIndex stays -1 and the touch is
        // not consumed.
        if (range.length == 0) {
            return;
        }

        // point range is available, try to get active point
        int activePoint = routeLayer.findActivePoint(range);
        // For -2 or -3 the drag falls back to the first index of the touched range.
        if ((activePoint != -3) && (activePoint != -2)) {
            // direct point was located
            activeIndex = activePoint;
            return;
        }

        activeIndex = range[0];
    }

    /**
     * Finish whole drag process.
     *
     * @return <code>true</code> if drag has finished successfully
     */
    private boolean finishDrag() {
        // check possible errors
        if (!isActive() || (activeIndex < 0) || !dragStarted) {
            // A touch that never moved, or a drag with no target, returns false.
            activeIndex = -1;
            return false;
        }

        int size = content.getPointCount();
        // This is computed before activeIndex is cleared, because it is derived from it.
        int pointIndexDrop = content.toPointIndex(activeIndex);
        activeIndex = -1;

        // ensure that something has changed
        MapSelectionSnapshot currSS = createSnapshot();
        if (startSnapshot == null) {
            return true;
        }
        // If the touch moved nothing, no undo entry is recorded, but the touch still counts as
        // handled.
        if (Arrays.equals(startSnapshot.getItems(), currSS.getItems())) {
            Logger4.d("onTouchUp(), nothing has changed");
            return true;
        }

        // everything is okay, so update history
        pushUndo(startSnapshot);
        notifyChange(startSnapshot.getSize(), size, pointIndexDrop);
        return true;
    }

    /**
     * User has move screen.
     *
     * @param dx delta X
     * @param dy delta Y
     * @return <code>true</code> if move is targeted to selection item
     */
    public boolean moveDrag(float dx, float dy) {
        if (!isActive() || (activeIndex < 0)) {
            return false;
        }
        RoutePoint sp = content.getItemPoint(activeIndex);
        // The first move of a gesture starts the drag. It takes the start position from the point
        // and vibrates only once per drag.
        if (!dragStarted && (sp != null)) {
            dragStarted = true;
            dragLocation = sp.getLocation();
            VibrationSupport.vibrate();
        }

        // perform move
        if ((sp != null) && (dragStarted)) {
            // deselect current point if the option is disabled
            if (!options.getSelectAddedPoints().getValue()) {
                sp.setSelected(false);
            }

            // move active point as finger did (in pixels)
            android.graphics.PointF p = mapContent.getProjection()
                    .toScreen(dragLocation);
            // Deltas are subtracted from the screen position, so callers pass them opposite to
            // finger motion. For example, a point drawn at (100, 200) with dx = 10 and dy = -5
            // moves to (90, 205).
            p.x -= dx;
            p.y -= dy;
            // dragLocation keeps following the raw finger path, not the snapped position, so a
            // snap on one move does not shift where the next move starts from.
            dragLocation = mapContent.getProjection().fromScreen(
                            p.x, p.y);

            // try to perform drag
            moveActivePoint(dragLocation, routeLayer);
            // During a drag only the measurements and the redraw are updated. Listeners get
            // onContentChanged once, when finishDrag runs on ACTION_UP.
            measure(true);
            mapContent.redraw();
            return true;
        }
        return false;
    }

    /**
     * Add new point at given screen position.
     *
     * @param screenX x
     * @param screenY y
     * @return true if tap was handled
     */
    public boolean addPointAt(float screenX, float screenY) {
        if (isActive() && options.getAddOnTap().getValue()) {
            Location2 posLoc =
                    mapContent
                            .getProjection().fromScreen(screenX, screenY);
            // The tap counts as handled even when the point is rejected. The marker is shown only
            // when a point was added.
            if (addPoint(posLoc)) {
                showTapMarker(posLoc);
            }
            return true;
        }
        return false;
    }

    private void showTapMarker(Location2 posLoc) {
        TapMarker animator = new TapMarker(posLoc);
        animator = animator.setSize(TapMarker.Size.MEDIUM);
        mapContent.addAnimation(animator);
    }

    /* CLICK INFORMATION */

    /**
     * If this method returns <code>true</code> it means that user has normally clicked location
     * list and clicked item was part of it. If not, user can do some other actions.
     *
     * @param clickPointRaw clicked point
     * @return <code>true</code> if normal click on location list item or <code>false</code>
     * otherwise.
     */
    public boolean handleClick(ProfileRecord clickPointRaw) {
        switch (mode) {
            case SIMPLE:
                return handleClickSimple(clickPointRaw);

            case COMPLEX:
                return handleClickComplex(clickPointRaw);
        }

        // DISABLED mode never handles clicks.
        return false;
    }

    /**
     * Handle clicked point when location list is in simple mode.
     *
     * @param clickPointRaw clicked point
     * @return <code>true</code> if clicked on location point or <code>false</code> otherwise.
     */
    private boolean handleClickSimple(ProfileRecord clickPointRaw) {
        BaseActivity m = ActivityProvider.getMainActivity();
        if (!isActive() || m == null || !m.isActivityVisible()) {
            Logger4.w("handleClickPointSimple(" + clickPointRaw + "), invalid state");
            return false;
        }

        // show point menu
        if (isSelectionPoint(clickPointRaw)) {
            showPointMenu(clickPointRaw, false);
            return true;
        }

        // clicked point is not part of selection
        return false;
    }

    /**
     * Handle clicked point when location list is in complex mode.
     *
     * @param clickPointRaw clicked point
     * @return <code>true</code> if clicked on location point or <code>false</code> otherwise.
     */
    private boolean handleClickComplex(ProfileRecord clickPointRaw) {
        BaseActivity m = ActivityProvider.getMainActivity();
        if (!isActive() || m == null || !m.isActivityVisible()) {
            Logger4.w("handleClickPointComplex(" + clickPointRaw + "), invalid state");
            return false;
        }

        // show point menu
        if (isSelectionPoint(clickPointRaw)) {
            showPointMenu(clickPointRaw, true);
            return true;
        }

        if (content.findMapItem(clickPointRaw) != null) {
            // user has clicked point of a track in selection
            SelectionPointDialog.Companion.show(m, this, clickPointRaw);
            return true;
        } else if (options.isOtherPointClickEnabled()) {
            SelectionPointDialog.Companion.show(m,
                    this, clickPointRaw, true);
            return true;
        }

        return false;
    }

    /**
     * Show menu for given point.
     *
     * @param clickPointRaw clicked point
     * @param isComplexMode <code>true</code> if complex mode is selected.
     */
    private void showPointMenu(ProfileRecord clickPointRaw, boolean isComplexMode) {
        // find selection point
        RoutePoint point = getSelectionPoint(clickPointRaw);

        // complex mode
        if (isComplexMode) {
            SelectionPointDialog.Companion.show(ActivityProvider.getCurrent(),
                    this, routeLayer.getMapPoint(point));
            return;
        }

        // simple mode/cursor
        final MapSelection selection = this;
        CachePopupItem listener = new CachePopupItem(clickPointRaw) {

            @Override
            public boolean isValid() {
                // The popup stays valid only while its point is still in the content.
                return selection.content.indexOfItem(point) >= 0;
            }

            @Override
            public void setupButton(ImageButton iconView) {
                IconLoader.INSTANCE.load(
                        R.drawable.ic_arrow_simple_right).tint(
                        ThemeColors.INSTANCE.getIconColor
                                ()).into(iconView);
                iconView.setOnClickListener((View v) ->
                        showPointActions(point, v)
                );
            }

            @Override
            public boolean isDismissible() {
                return false;
            }
        };
        mapContent.getMapScreen().getPopupManager()
                .show(listener, point.getLocation());
    }

    private void showPointActions(final RoutePoint point, View view) {
        /* select item */
        ActionPopup pm = new ActionPopup(ActivityProvider.getCurrent(), view);
        pm.addItem(1L, R.string.edit_location, R.drawable.ic_edit);
        // Delete is enabled only while the current content passes isValidShape().
        pm.addItem(2L, R.string.delete,
                R.drawable.ic_delete).setEnabled(
                isValidShape());
        pm.setOnItemClickListener(
                item -> {
                    if (item.getId() == 1) {
                        editPoint(point);
                    } else if (item.getId() == 2) {
                        int pos = content.indexOfItem(point);
                        content.removeItem(pos, false, true);
                    }
                    if (mapContent.getMapScreen() != null)
                        mapContent.getMapScreen().closePopups();
                    return true;
                });
        pm.show();
    }

    /**
     * Prepare whole process for editPoint point.
     *
     * @param sp point to editPoint
     */
    protected void editPoint(RoutePoint sp) {
        // selectedPoint holds the item index while the location picker is open. Until onEvent
        // clears it, any addPoints call overwrites this point instead of appending.
        selectedPoint = content.indexOfItem(sp);
        LocationPicker.Request bntc = new LocationPicker.Request(20071);
        bntc.setSources(new int[]{
                10105});
        bntc.setSource(10103);
        bntc.setLocation(sp.getLocation());
        LocationPickerLauncher.start(ActivityProvider.getCurrent(), bntc);
    }

    /**
     * Listener for event bus.
     *
     * @param event fired event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.ActivityResultEvent event) {
        // check targeted id
        if (event.getRequestCode() != 20071) {
            // Results from other requests are ignored. This is the same request code that
            // editPoint sends.
            return;
        }

        // A result arriving when no edit is pending is ignored.
        if (selectedPoint == -1) {
            Logger4.w("onEventBusEvent(" + event + "), invalid parent state");
            return;
        }
        ProfileRecord sp = LocationPickerLauncher.getResult(event
                .getResultCode(), event
                .getData());
        // check events errors
        if (sp == null) {
            Logger4.w("onEventBusEvent(" + event
                    + "), result does not contain new location");
            selectedPoint = -1;
            return;
        }

        // if everything is correct, move point to destination
        saveSnapshot();
        movePoint(selectedPoint, sp.getLocation());
        // Clearing the pending edit lets later adds append again.
        selectedPoint = -1;
    }

    /**
     * If this method returns <code>true</code> it means that user has long pressed location
     * list and this long click point was part of this location list and it should not be handled
     * by some other map GUI element.
     *
     * @param clickPointRaw clicked point
     * @return <code>true</code> if long click on location list item or <code>false</code> otherwise.
     */
    public boolean handleLongPress(ProfileRecord clickPointRaw) {
        if (!isActive()) {
            return false;
        }

        if (options.isLongPressEnabled()) {
            SelectionPointDialog.Companion.show(ActivityProvider.getCurrent(),
                    this, clickPointRaw, false);
            return true;
        }

        return false;
    }

    /**
     * Deselect given selection point.
     *
     * @param sp point to deselect
     */
    public void deselect(RoutePoint sp) {
        saveSnapshot();
        sp.setSelected(false);
        mapContent.redraw();
    }

    /**
     * Select given point as "named by user".
     *
     * @param sp point to select
     * @param name point name
     */
    public void selectNamedPoint(RoutePoint sp, String name) {
        saveSnapshot();
        sp.setSelected(true);
        sp.setTitle(name);
        mapContent.redraw();
    }

    /**
     * Check if it's possible to remove given location point from list of all selected points.
     *
     * @param sp location point to check
     * @return <code>true</code> if it's possible to remove point from list
     */
    public boolean isRemovable(RoutePoint sp) {
        int index = content.indexOfItem(sp);
        // The first and last items cannot be removed.
        return (index != 0) && (index != content.getItemCount() - 1);
    }

    /**
     * If this method returns <code>true</code> it means that operation "Convert track to navigation"
     * was performed successfully.
     *
     * @param clickPoint point that is asking for operation
     * @param navType next operation
     * @return <code>true</code> if operation was performed
     */
    public boolean changeToNavPoint(ProfileRecord clickPoint, TurnType navType) {

        // show track navigation for track points
        if (PointTypes.isTrackPoint(clickPoint)
                || (content.findMapItem(clickPoint) != null)) {
            // perform navigation
            NavigationStarter.start(clickPoint, navType, true);

            // check status for showing nav view
            TrackRecord t = (TrackRecord) clickPoint.getParent();
            // The point index comes from parameter 100. -1 means it is missing, which leads to
            // whole-track navigation.
            int pointIndex = NumberParser.INSTANCE.parseInt(clickPoint.getParameter(100), -1);
            if (TrackPointsKt.getPoint(t, pointIndex) != null) {
                TrackNavigation.showPointNavigation(t, clickPoint);
            } else {
                TrackNavigation.showTrackNavigation(t, clickPoint);
            }
            return true;
        }

        if (isSelectionPoint(clickPoint)) {
            // search for given selection point
            RoutePoint targetPoint = getSelectionPoint(clickPoint);
            int pointIndex = content.indexOfPoint(targetPoint);
            // Conversion needs a neighbour on both sides, so the first and last points are
            // refused.
            if ((pointIndex == 0) || (pointIndex == content.getPointCount() - 1)) {
                Logger4.w("changeToNavPoint(" + clickPoint + ", " + navType
                                + "), unable to convert first/last SP");
                return false;
            }

            // get surround points
            RoutePoint sp1 = getClickedPoint(content.toItemIndex(pointIndex - 1));
            RoutePoint sp2 = getClickedPoint(content.toItemIndex(pointIndex + 1));
            if ((sp1 == null) || (sp2 == null)) {
                Logger4.w("changeToNavPoint(" + clickPoint + ", " + navType
                                + "), unable to convert first/last SP");
                return false;
            }

            // get original item
            TrackMarksLayer mi1 = getMapItem(sp1);
            TrackMarksLayer mi2 = getMapItem(targetPoint);
            // A missing segment track is replaced with a straight two-point track. The recursive
            // call then repeats the checks with that segment in place.
            if (mi1 == null) {
                Logger4.w("changeToNavPoint(" + clickPoint + ", " + navType
                        + "), missing track1, generating");
                TrackRecord t = new TrackRecord();
                t.getPoints().add(sp1.getLocation());
                t.getPoints().add(targetPoint.getLocation());
                setExtraMapItem(pointIndex - 1, t);
                return options.isExtraMapItemsSupported() && changeToNavPoint(clickPoint, navType);
            }
            if (mi2 == null) {
                Logger4.w("changeToNavPoint(" + clickPoint + ", " + navType
                        + "), missing track2, generating");
                TrackRecord t = new TrackRecord();
                t.getPoints().add(targetPoint.getLocation());
                t.getPoints().add(sp2.getLocation());
                setExtraMapItem(pointIndex, t);
                return options.isExtraMapItemsSupported() && changeToNavPoint(clickPoint, navType);
            }

            List<TrackRecord> tracks = new ArrayList<>();
            tracks.add(mi1.getTrack());
            tracks.add(mi2.getTrack());
            // Both segments around the point are merged into one track.
            TrackRecord t = TrackOperations.INSTANCE.mergeTracks(
                    tracks, false, false);

            // save data back
            saveSnapshot();
            // Removing the middle point leaves pointIndex - 1 unchanged, so the merged track goes
            // onto the preceding segment.
            content.removeItem(content.indexOfItem(targetPoint), true, false);
            setExtraMapItem(pointIndex - 1, t);

            // at the end show track navigation based on near position
            changeToNavPoint(TrackNavigation.createPoint(t,
                            TrackPointsKt.findNearest(t, clickPoint.getLocation())),
                    navType);
            return true;
        }

        return false;
    }

    /**
     * Change basic track point to selection point.
     *
     * @param track actual track
     * @param pointIndex index of point in track
     * @param isLink <code>true</code> if this point link to user track
     * @param linkTitle title of a new track link
     * @return create point
     */
    public RoutePoint changeToSelectionPoint(TrackRecord track, int pointIndex,
            boolean isLink, String linkTitle) {

        // split given track
        List<TrackRecord> parts = TrackOperations.INSTANCE.splitTrack(track,
                pointIndex);
        // Anything other than exactly two parts is treated as a failed split.
        if ((parts == null) || (parts.size() != 2)) {
            Logger4.w("changeToSelectionPoint(" + track + ", " + pointIndex
                    + ", " + isLink + ", " + linkTitle + "), unable to split track");
            return null;
        }

        // try to locate map item for replaced track
        for (RoutePoint sp : content.getPoints()) {
            TrackMarksLayer tmi = getMapItem(sp);
            // Only a segment whose track has the same id as the given track is replaced. The first
            // match wins.
            if ((tmi == null) || (tmi.getTrack().getId() != track.getId())) {
                continue;
            }

            // in case that we found corresponding map item, mark this data time for save
            saveSnapshot();

            // add new selection point
            Location2 loc = track.getPoints().get(pointIndex);
            RoutePoint spCreated = new RoutePoint(true, loc);
            // The new point goes right after the segment's start point. The first part stays on
            // the original point and the second part moves to the new one.
            if (content.insertPoint(spCreated, content.indexOfItem(sp) + 1, true) == -1) {
                Logger4.w("unable to add point " + sp + ", to item");
                return null;
            }
            int index = content
                    .indexOfPoint(sp);
            setExtraMapItem(index, parts.get(0));
            setExtraMapItem(index + 1, parts.get(1));

            // if isLink is selected, make this point "permanent"
            RoutePoint targetSp = content.getPoint(index + 1);
            if ((targetSp != null) && (isLink)) {
                targetSp.setSelected(true);
                targetSp.setTitle(linkTitle);
            }
            return targetSp;
        }

        // No selection segment carries this track.
        return null;
    }

    /**
     * Move current active point (selected point during drag) to it's new location. In case user
     * has enabled point snapping, this method will automatically try to determine target location
     * based on closest track surrounding selected point.
     *
     * @param targetLoc location at which point should be moved
     * @param rl layer used for snapping
     */
    private void moveActivePoint(Location2 targetLoc, SelectionLayer rl) {
        // update selected point basing on snap
        if (!isActive() || (activeIndex < 0)) {
            Logger4.e(new Exception(), "Cannot perform snapping in mode: " + selectionType + ", active: "
                            + activeIndex);
            Logger3.Companion.get()
                    .report(new Exception("MapSelection, cannot perform snapping"),
                            c -> {
                                c.putString("mode", selectionType.name());
                                c.putInt("activePoint", activeIndex);
                                return kotlin.Unit.INSTANCE;
                            });
            return;
        }

        boolean isMovedPointSnapped = false;
        if (options.getSnapToTracks().getValue()) {
            MapItemManager mim = mapContent.getItemManager();
            // The snap search radius is 20 dp converted to pixels.
            SnapTracker snapBundle = mim.findSnap(targetLoc, ScreenMetrics.dpToPx(20.0F));
            if (snapBundle.isValid()) {
                rl.setSnap(snapBundle);
                // setLocation returns the possibly changed item index, so activeIndex is updated
                // to keep following the moved point.
                activeIndex = content.setLocation(activeIndex,
                        snapBundle.getLocation(), true);
                isMovedPointSnapped = true;
            }
        }

        if (!isMovedPointSnapped) {
            // Clears any snap indicator left on the layer from an earlier move.
            rl.setSnap((SnapTracker) null);
            activeIndex = content.setLocation(activeIndex, targetLoc, true);
        }
    }

    /**
     * Move given point to new destination.
     *
     * @param sp point that should be moved
     * @param loc new destination
     */
    public void movePoint(RoutePoint sp, Location2 loc) {
        movePoint(content.indexOfItem(sp), loc);
    }

    /**
     * Move given point to new destination.
     *
     * @param index index of point
     * @param loc new destination
     */
    public void movePoint(int index, Location2 loc) {
        saveSnapshot();
        // An explicit move never keeps a snap indicator.
        routeLayer.setSnap((SnapTracker) null);
        content.setLocation(index, loc, true);
        final int size = content.getPointCount();
        notifyChange(size, size, content.toPointIndex(index));
        ErrorLogger.INSTANCE.dismiss();
    }

    private void notifyChange(int sizeBefore, int sizeAfter, int pointIndexDrop) {
        onContentChanged(new ContentChange(sizeBefore, sizeAfter, ChangeType.POINT, pointIndexDrop));
    }

    /**
     * This method should be called every time content is updated.
     */
    protected void onContentChanged(ContentChange changes) {
        Logger4.d("onContentChanged(" + changes + ")");

        // measure data
        measure(false);
        routeLayer.update(false);
        mapContent.redraw();

        // update all listeners
        for (MapViewListener o : listeners) {
            o.onContentChanged(changes);
        }

        // post global event
        EventBus.getDefault().post(new Selection.ChangeEvent(changes));
        if (mapContent.getMapScreen() != null)
            mapContent.getMapScreen().updateControls();

    }

    private void notifyMeasure() {
        for (MapViewListener o : listeners) {
            o.onMeasured(length, area);
        }
    }

    /**
     * If point is determined by {@link #onTouch(int, float, float)}
     * as possible point for move, you could call this method to get current location of
     * selected point.
     *
     * @return current location of selected point or <code>null</code>
     */
    public Location2 getSelectedLocation() {
        // activeIndex is non-negative only while a touch targets a point.
        if (activeIndex < 0) {
            return null;
        }

        RoutePoint point = content.getItemPoint(activeIndex);
        if (point != null) {
            return point.getLocation();
        }
        return null;
    }

    /**
     * Internal enum which describes type of placement of added points.
     */
    public enum Placement {
        /**
         * Add it to start of list.
         */
        START,

        /**
         * Add it to end of list.
         */
        END,

        /**
         * It will be added as nearest point.
         */
        NEAREST

    }

    /**
     * Mode which defines point selection listener when user clicks on selected points.
     */
    public enum Mode {

        /**
         * Normal mode which is used by default. It shows simple editing pop-up.
         */
        SIMPLE,

        /**
         * Complex mode with dialog for editing.
         */
        COMPLEX,

        /**
         * Clicks on points are not handled.
         */
        DISABLED

    }

    /**
     * Type of selection that is currently active. {@link #NONE} mean that selection is not active
     * right now.
     */
    public enum SelectionType {

        NONE, // selection is not active

        POINT, // user actually selecting some point

        LINE, // user selecting some path

        AREA // user selecting surface

    }

    /**
     * Internal object which is used to describe changes in current planner.
     */
    public static class ContentChange {
        public int sizeBefore;
        public int sizeNow;
        public ChangeType type;
        /**
         * This is the point index of the changed point, or -1 when no single point applies.
         */
        public int indexInActive;

        public ContentChange(int sizeBefore, int sizeNow, ChangeType type,
                int pointIndexDrop) {
            super();
            this.sizeBefore = sizeBefore;
            this.sizeNow = sizeNow;
            this.type = type;
            this.indexInActive = pointIndexDrop;
        }

        @Override
        public String toString() {
            return "ContentChange [sizeBefore: " + sizeBefore + ", sizeNow: " + sizeNow + ", type: "
                    + type + ", indexInActive: " + indexInActive + "]";
        }

    }

    /**
     * Type of detected changes.
     */
    public enum ChangeType {

        /**
         * Points were changed.
         */
        POINT,

        /**
         * Segment is invalid.
         */
        SEGMENT_INVALID,

        /**
         * Segment was updated.
         */
        SEGMENT_UPDATED,

    }

    /**
     * Adds the points of a line ([geometry]) at [placement]. A line that continues the selection
     * ([parallelLine] false) moves a single added point to its snapped position; a line that runs
     * beside it is added as it is.
     *
     * @param snap save undo snapshot before adding
     * @return <code>true</code> if all points were added
     */
    public boolean appendGeometry(List<Location2> geometry, Placement placement, boolean snap, boolean parallelLine) {
        return addPoints(geometry, placement, snap, !parallelLine, true);
    }

    // ---------------------------------------------------------------------------------------------
    // Point dialog (SelectionPointDialog)

    /**
     * Layers of the tracks in the selection, found by their points.
     */
    public final Layers layers = new Layers();

    /**
     * Lookup of the layers of the tracks in the selection.
     */
    public class Layers {

        /**
         * Layer of the track that holds the given point (as its waypoint).
         *
         * @param sp point to locate
         * @return layer or <code>null</code>
         */
        public TrackMarksLayer find(ProfileRecord sp) {
            return content.findMapItem(sp);
        }
    }

    /**
     * Selection point that the given clicked point stands for.
     *
     * @param sp clicked point
     * @return selection point or <code>null</code>
     */
    public RoutePoint findPoint(ProfileRecord sp) {
        return getSelectionPoint(sp);
    }

    /**
     * The clicked point is not part of the selection yet (neither its point nor a point of one of
     * its tracks): the user is about to add it.
     *
     * @param sp clicked point
     * @return <code>true</code> if the point would be added
     */
    public boolean isAddPoint(ProfileRecord sp) {
        return !isSelectionPoint(sp) && content.findMapItem(sp) == null;
    }

    /**
     * Points of the selection may be changed.
     *
     * @return <code>true</code> if the selection is editable
     */
    public boolean isEditable() {
        return options.isEditable();
    }

    /**
     * Move given point to new location.
     *
     * @param sp point to move
     * @param loc new location
     */
    public void setPointLocation(RoutePoint sp, Location2 loc) {
        movePoint(sp, loc);
    }

    /**
     * Point of the selection the given point (a copy) was made from.
     *
     * @param sp point to locate
     * @return source point or <code>null</code>
     */
    public RoutePoint findSourcePoint(RoutePoint sp) {
        return findPoint(sp);
    }

    /**
     * Layer of the track that the given point lies on; its point index is set to the index of the
     * track's point at the point's location (-1 if no point of the track lies there).
     *
     * @param sp point to locate
     * @return layer or <code>null</code>
     */
    public TrackMarksLayer findLayerForPoint(RoutePoint sp) {
        TrackMarksLayer layer = getMapItem(sp);
        if (layer == null) {
            return null;
        }
        TrackRecord track = layer.getTrack();
        int index = -1;
        for (int i = 0, n = track.pointCount(); i < n; i++) {
            if (LocationFilter.INSTANCE.isSameLocation(track.getPoint(i), sp.getLocation())) {
                index = i;
                break;
            }
        }
        layer.select(index >= 0, index, MapItemLayer.RedrawCause.UNDEFINED);
        return layer;
    }

    /**
     * A point may be inserted after the given point.
     *
     * @param sp point to check
     * @return <code>true</code> if insert is possible
     */
    public boolean canInsert(RoutePoint sp) {
        return options.isInsertable() && indexOf(sp) >= 0;
    }

    /**
     * Update given point as named by the user.
     *
     * @param sp point to update
     * @param name new name
     */
    public void updatePoint(RoutePoint sp, String name) {
        saveSnapshot();
        sp.setSelected(true);
        sp.setName(name);
        mapContent.redraw();
    }

    /**
     * Add a track into selection as a point, splitting it at given point.
     *
     * @param track track to add
     * @param pointIndex index of point in track
     * @param isLink <code>true</code> if this point link to user track
     * @param linkTitle title of a new track link
     * @return created point or <code>null</code>
     */
    public RoutePoint addPoint(TrackRecord track, int pointIndex, boolean isLink, String linkTitle) {
        return changeToSelectionPoint(track, pointIndex, isLink, linkTitle);
    }

    /**
     * Remove given point from selection.
     *
     * @param sp point to remove
     * @return <code>true</code> if point was removed
     */
    public boolean remove(ProfileRecord sp) {
        return removePoint(sp);
    }

    /**
     * Select given point as a regular (not via) point named by the user.
     *
     * @param sp point to select
     */
    public void selectPoint(RoutePoint sp) {
        saveSnapshot();
        sp.setVia(false);
        sp.setSelected(true);
        mapContent.redraw();
    }

    /**
     * Set icon of the selection point of the given clicked point.
     *
     * @param sp clicked point
     * @param icon icon name
     * @return <code>true</code> if icon was set
     */
    public boolean setPointIcon(ProfileRecord sp, String icon) {
        RoutePoint p = findPoint(sp);
        if (p == null || icon == null || icon.length() == 0) {
            return false;
        }
        p.setIcon(icon);
        mapContent.redraw();
        return true;
    }

    /**
     * Insert a named point.
     *
     * @param placement where to add it
     * @param loc location of point
     * @param name name of point
     * @param type type of point
     * @param desc description of point
     * @return <code>true</code> if point was added
     */
    public boolean insertPoint(Placement placement, Location2 loc, String name, String type, String desc) {
        return addPointWithInfo(placement, loc, name, desc, type);
    }

    /**
     * Add a location as new point.
     *
     * @param loc location to add
     * @param placement where to add it
     * @param snap save undo snapshot before adding
     * @param select move added point to its snapped position
     * @return created point or <code>null</code>
     */
    public RoutePoint addLocation(Location2 loc, Placement placement, boolean snap, boolean select) {
        return addPoint(loc, placement, snap, select);
    }

    /**
     * Show the given point of a track: the map marks it.
     *
     * @param loc point to show
     */
    public void showPointInfo(Location2 loc) {
        if (loc != null) {
            showTapMarker(loc);
        }
    }

    /**
     * The map was scrolled by (distanceX, distanceY) pixels (the gesture detector's distances,
     * opposite to the finger's motion): it moves the point the touch targets, see
     * {@link #moveDrag(float, float)}.
     *
     * @return <code>true</code> if the scroll moved a selection point
     */
    public boolean onScroll(float distanceX, float distanceY) {
        return moveDrag(distanceX, distanceY);
    }

    /**
     * @return the point the current touch targets (see {@link #onTouch(int, float, float)}) or
     * <code>null</code>
     */
    public RoutePoint getSelectedItem() {
        if (activeIndex < 0) {
            return null;
        }
        return content.getItemPoint(activeIndex);
    }

    /** Store of the selection's points (its content). */
    public MapSelectionContent getPointStore() {
        return content;
    }

    /** Index of the selected point, -1 when none is selected. */
    public int getSelectedIndex() {
        return selectedPoint;
    }
}
