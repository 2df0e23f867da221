package o;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.File;

import app.CameraCoordinateTransform;
import app.Feature;
import java.util.ArrayList;
import java.util.List;

public abstract class MapItemLayer extends MapGraphicItem {

    public static int pixelSize;
    protected static double deltaLat;
    protected static double deltaLon;
    /*package*/
    static MapContent mapContent;
    private static TrackPoint startTrackPoint;
    private static boolean hasTrackPoint;
    private static final android.graphics.RectF tempRect;
    private static final int margin;
    public static Geometry2.Point startPoint;
    /*package*/
    static Geometry2.Point startPixel;
    public static GeometryContainer geoBounds;
    /*package*/
    static GeometryContainer screenBounds;
    /** The view area in pixels, which drawLine tests and clips segments against. */
    private static GeometryContainer pixelBounds;
    /*package*/
    static RectF2 screenRect;
    static double maxDimension;
    /** The draw area of the layers ({@link #screenRect}), under the name the point layers read. */
    static RectF2 viewBounds;
    /** Zoom level of the map the layers draw on, set with the map content. */
    static int zoomLevel;
    public float[] offset = new float[2];
    public double[] drawX;
    public double[] drawY;
    private final Object lock = new Object();
    private int maxPoints = 500;
    private int zoomThreshold = Integer.MAX_VALUE;
    private CharSequence title = "";
    private String name = "";
    private OverlayGroup overlayGroup = null;
    private boolean visible = true;
    // key under which the item manager holds the layer, index of the map layer it draws with,
    // its state in the manager and what is attached to it (matchers of its records)
    private String key = "";
    private int pointId = 0;
    private boolean enabled = true;
    private boolean attached = false;
    private List<Object> children = null;
    private boolean bufferedDraw = true;
    private boolean ready = false;
    private boolean drawEnabled = true;
    private boolean clipToScreen = true;
    private File cacheFile = null;
    private TileFormatter.Tag.Callback cacheCallback = null;
    private IntArrayList indices;
    private List<Feature> features = null;
    private double[] pointX;
    private double[] pointY;
    /**
     * Sets the static state that drawLine, the visibility checks and drawBitmap read, so it has to
     * run before any layer draws. On failure it logs and returns false, possibly leaving some
     * statics updated and others stale.
     */
    public static boolean beforeDraw(MapContent content, CameraCoordinateTransform transformer) {
        try {
            MapStyles.instance.update();
            setMapContent(content);
            TrackPoint lastPoint = LocationTracker.instance.getLastPoint();
            // The last known location is preferred; the viewport center is the fallback, and
            // hasTrackPoint records which one was used.
            if (lastPoint != null) {
                startTrackPoint = lastPoint;
                hasTrackPoint = true;
            } else {
                startTrackPoint = new TrackPoint(content.camera().getCenter());
                hasTrackPoint = false;
            }
            startPoint = transformer.project(startTrackPoint);
            startPixel = transformer.transform(startPoint);
            int width = content.camera().width();
            int height = content.camera().height();
            int viewWidth = content.camera().getWidth();
            int viewHeight = content.camera().getHeight();
            float minEdge = (float) (-margin);
            // The draw area grown by margin on every side: with margin m, width w and height h it
            // spans (-m, -m) to (w + m, h + m).
            screenRect = new RectF2(minEdge, minEdge, (float) (width + margin), (float) (margin + height));
            viewBounds = screenRect;
            maxDimension = Math.max((double) width, (double) height) * 2.0d;
            CoordinateConverter converter = new CoordinateConverter();
            TrackPoint[] corners = content.getVisibleArea().getCorners();
            // Builds an axis-aligned box from the two opposite corners, x as longitude and y as
            // latitude, repeating the first coordinate to close the ring.
            Coordinate[] geoCorners = {new Coordinate(corners[0].getLongitude(), corners[0].getLatitude()),
                    new Coordinate(corners[1].getLongitude(), corners[0].getLatitude()),
                    new Coordinate(corners[1].getLongitude(), corners[1].getLatitude()),
                    new Coordinate(corners[0].getLongitude(), corners[1].getLatitude()),
                    new Coordinate(corners[0].getLongitude(), corners[0].getLatitude())};
            geoBounds = converter.createPolygon(geoCorners, new Coordinate[0][]);
            // abs keeps both spans positive whatever order the two corners come in.
            deltaLon = Math.abs(corners[1].getLongitude() - corners[0].getLongitude());
            deltaLat = Math.abs(corners[0].getLatitude() - corners[1].getLatitude());
            // screenBounds uses the view size, while screenRect above uses the draw size.
            Geometry2.Point topLeft = transformer.inverseTransform(new Geometry2.Point(0.0f, 0.0f));
            Geometry2.Point topRight = transformer.inverseTransform(new Geometry2.Point((float) viewWidth, 0.0f));
            Geometry2.Point bottomLeft = transformer.inverseTransform(new Geometry2.Point(0.0f, (float) viewHeight));
            Geometry2.Point bottomRight = transformer.inverseTransform(new Geometry2.Point((float) viewWidth, (float) viewHeight));
            Coordinate[] screenCorners = {new Coordinate(topLeft.x, topLeft.y),
                    new Coordinate(topRight.x, topRight.y),
                    new Coordinate(bottomRight.x, bottomRight.y),
                    new Coordinate(bottomLeft.x, bottomLeft.y),
                    new Coordinate(topLeft.x, topLeft.y)};
            screenBounds = converter.createPolygon(screenCorners, new Coordinate[0][]);
            Coordinate[] pixelCorners = {new Coordinate(0.0d, 0.0d),
                    new Coordinate((double) viewWidth, 0.0d),
                    new Coordinate((double) viewWidth, (double) viewHeight),
                    new Coordinate(0.0d, (double) viewHeight),
                    new Coordinate(0.0d, 0.0d)};
            pixelBounds = converter.createPolygon(pixelCorners, new Coordinate[0][]);
            return true;
        } catch (Exception e) {
            MapLog.logError("MapItem", "beforeDraw()", e);
            return false;
        }
    }

    public static void setMapContent(MapContent content) {
        mapContent = content;
        zoomLevel = content.getZoom();
        // pixelSize is read once here; a later config change takes effect only on the next call.
        pixelSize = content.getConfig().getDisplay().getPixelSize();
    }

    static TrackPoint getStartTrackPoint() {
        return startTrackPoint;
    }

    static boolean hasTrackPoint() {
        return hasTrackPoint;
    }

    public static void resetStatics() {
    }

    /**
     * Prepares the drawing of all layers for the map and its camera, as {@link #beforeDraw}.
     */
    public static boolean prepare(MapContent content, CameraCoordinateTransform transformer) {
        return beforeDraw(content, transformer);
    }

    /**
     * Area of the map in view, shared by all layers while they draw (set by {@link #beforeDraw}).
     */
    public static GeometryContainer getSharedContainer() {
        return geoBounds;
    }

    /**
     * Clears what the layers share between draws, as {@link #resetStatics}.
     */
    public static void clearAll() {
        resetStatics();
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Zoom level of the map the layer draws on; 0 before the map is set.
     */
    int getLevel() {
        return mapContent == null ? 0 : mapContent.getZoom();
    }

    /**
     * The layer is prepared to draw, as {@link #isReady()}.
     */
    public boolean isInitialized() {
        return isReady();
    }

    public void setKey(String key) {
        this.key = key == null ? "" : key;
    }

    /**
     * Index of the map layer the item draws with (the item manager draws it with that layer).
     */
    public int getPointId() {
        return this.pointId;
    }

    public void setIndex(int index) {
        this.pointId = index;
    }

    public int getLayerIndex() {
        return this.pointId;
    }

    public void setLayerIndex(int index) {
        this.pointId = index;
    }

    public OverlayGroup getParent() {
        return this.overlayGroup;
    }

    public void setParent(OverlayGroup group) {
        setOverlayGroup(group);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * A disabled layer is not drawn (it counts as not visible).
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAttached() {
        return this.attached;
    }

    /**
     * The layer was added to (true) or removed from (false) the map's items; on attach it starts
     * its work ({@link #onAttached()}).
     */
    public void setAttached(boolean attached) {
        boolean wasAttached = this.attached;
        this.attached = attached;
        if (attached && !wasAttached) {
            onAttached();
        }
    }

    /**
     * The layer was attached to the map's items; true when it is ready.
     */
    protected boolean onAttached() {
        startListening();
        return true;
    }

    /**
     * The layer starts following the events it draws from (a subclass registers here).
     */
    public void startListening() {
    }

    /**
     * What is attached to the layer (matchers of its records); null when nothing.
     */
    public List<Object> getChildren() {
        return this.children;
    }

    public void setChildren(List<Object> children) {
        this.children = children;
    }

    /**
     * Draws the layer on a canvas of the given size, as {@link #draw(Canvas, int, int)}.
     */
    public void drawAt(Canvas canvas, int width, int height) {
        draw(canvas, width, height);
    }

    /**
     * Draws the layer through the camera's transform, as {@link #drawWithTransform}.
     */
    public void draw(Canvas canvas, CameraCoordinateTransform transformer) {
        drawWithTransform(canvas, transformer);
    }

    /**
     * Moves the drawn layer by the given pixels, as {@link #move}.
     */
    public void panBy(float dx, float dy, boolean finished) {
        move(dx, dy, finished);
    }

    /**
     * Moves the drawn points of the layer and its bounds by the given pixels.
     */
    public void translate(float dx, float dy) {
        shiftPoints(dx, dy);
    }

    /**
     * Bounds of the drawn layer on the screen, as they move with it.
     */
    public android.graphics.RectF getTranslation() {
        return getBounds();
    }

    /**
     * Points of the map can snap to this layer: it is shown.
     */
    public boolean isSnappable() {
        return isVisible();
    }

    /**
     * Lets the snap of a point take this layer's geometry into account.
     */
    public void snapTo(SnapTracker snapTracker) {
        onSnap(snapTracker);
        snap(snapTracker);
    }

    /**
     * Snap hook of the groups' version (see {@link #onSnap}).
     */
    public void snap(SnapTracker snapTracker) {
    }

    /**
     * Draws the layer through the camera's transform: the hook of the subclass's version
     * ({@link #drawOverlay(Canvas, CameraCoordinateTransform)}, {@link #drawOnMap} or
     * {@link #drawOn}), each empty here.
     */
    protected void onDraw(Canvas canvas, CameraCoordinateTransform transformer) {
        drawOverlay(canvas, transformer);
        drawOnMap(canvas, transformer);
        drawOn(canvas, transformer);
    }

    public void onSnap(SnapTracker snapTracker) {
    }

    /**
     * Adds the layer's items within the rectangle to the list: the hook of the subclass's version
     * (drawCustom, collectFeatures, onQuery, collectHits, collectItems, queryFeatures or
     * onGroupsDraw), each empty here. The list holds query hits of every kind.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void onDrawItems(List<FeatureQuery.Hit> list, android.graphics.RectF rectF, RedrawCause served) {
        List raw = list;
        drawCustom(raw, rectF, served);
        collectFeatures(raw, rectF, served);
        onQuery(raw, rectF, served);
        collectHits((List<FeatureQuery.Match>) raw, rectF, (Kind) served);
        collectHits((List<FeatureQuery.Hit>) raw, rectF, (Filter) served);
        collectItems(raw, rectF, served);
        queryFeatures(raw, rectF, served);
        onGroupsDraw(raw, rectF, served);
    }

    /**
     * Items of the layer within the rectangle for a query ({@link FeatureQuery}), as
     * {@link #drawItems} collects them.
     */
    public void collect(List<FeatureQuery.Hit> list, android.graphics.RectF rectF, RedrawCause cause) {
        drawItems(list, rectF, cause);
    }

    /**
     * The layer's geometry meets the given one; a layer without geometry meets every one.
     */
    public boolean intersects(Geometry geometry) {
        return covers(geometry);
    }

    /** Name of the layer, as a query hit shows it. */
    public String getLayerName() {
        return getName();
    }

    /** Description of the layer (its title), as a query hit shows it. */
    public CharSequence getLayerDescription() {
        return getTitle();
    }

    // Hooks under the names the subclasses of each version override; the base's steps call them
    // in turn, so a subclass overrides the one of its version.

    protected void drawOverlay(Canvas canvas, CameraCoordinateTransform transformer) {
    }

    protected void drawOnMap(Canvas canvas, CameraCoordinateTransform transformer) {
    }

    protected void drawOn(Canvas canvas, CameraCoordinateTransform transformer) {
    }

    protected void drawItem(Canvas canvas, int width, int height) {
    }

    protected void drawOverlay(Canvas canvas, int width, int height) {
    }

    protected void onDrawText(Canvas canvas, int width, int height) {
    }

    protected void drawViewport(Canvas canvas, int width, int height) {
    }

    protected boolean isReadyToDraw() {
        return true;
    }

    protected boolean updateItems() {
        return true;
    }

    protected boolean initializeItem() {
        return true;
    }

    protected void translate(float dx, float dy, boolean finished) {
    }

    protected void setOffset(float dx, float dy, boolean finished) {
    }

    protected void onOffset(float dx, float dy, boolean finished) {
    }

    protected void offset(float dx, float dy, boolean finished) {
    }

    protected void onViewChanged(float dx, float dy, boolean finished) {
    }

    protected void drawCustom(List<FeatureQuery.Item> list, android.graphics.RectF rectF, Write cause) {
    }

    protected void collectFeatures(List<FeatureQuery.Item> list, android.graphics.RectF rectF, Callback cause) {
    }

    protected void onQuery(List<FeatureQuery.Result> list, android.graphics.RectF rectF, Callback cause) {
    }

    protected void collectHits(List<FeatureQuery.Match> list, android.graphics.RectF rectF, Kind cause) {
    }

    protected void collectHits(List<FeatureQuery.Hit> list, android.graphics.RectF rectF, Filter cause) {
    }

    protected void collectItems(List<FeatureQuery.Result> list, android.graphics.RectF rectF, MarksWatcher cause) {
    }

    protected void queryFeatures(List<FeatureQuery.Result> list, android.graphics.RectF rectF, DrawState cause) {
    }

    protected void onGroupsDraw(List<FeatureQuery.Result> list, android.graphics.RectF rectF, SelectionMode cause) {
    }

    /**
     * The layer may draw now (a subclass adds its own conditions).
     */
    protected boolean canDraw() {
        return true;
    }

    /**
     * Visibility of the layer has changed.
     */
    protected void onVisible(boolean visible) {
    }

    public void flushCache() {
        // The previous file/callback pair is stored only when both are set; the pending pair is
        // cleared either way.
        if (!(this.cacheFile == null || this.cacheCallback == null)) {
            TileFormatter.Tag.instance.store(this.cacheFile, this.cacheCallback);
        }
        this.cacheFile = null;
        this.cacheCallback = null;
    }

    public int getMaxPoints() {
        return this.maxPoints;
    }

    public void setMaxPoints(int maxPoints) {
        this.maxPoints = maxPoints;
        if (this.overlayGroup != null) {
            this.overlayGroup.refresh();
        }
    }

    public int getZoomThreshold() {
        return this.zoomThreshold;
    }

    public void setZoomThreshold(int zoomThreshold) {
        this.zoomThreshold = zoomThreshold;
    }

    public CharSequence getTitle() {
        return this.title;
    }

    public void setTitle(CharSequence title) {
        // null becomes an empty string, so getTitle never returns null; setName has no such guard.
        this.title = title == null ? "" : title;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void drawFallback() {
    }

    public void setCache(File file, TileFormatter.Tag.Callback tag) {
        // A pending pair is stored before being replaced, so setting a new cache never drops the
        // old one unsaved.
        if (!(this.cacheFile == null || this.cacheCallback == null)) {
            TileFormatter.Tag.instance.store(this.cacheFile, this.cacheCallback);
        }
        this.cacheFile = file;
        this.cacheCallback = tag;
    }

    public List<Feature> getFeatures() {
        return this.features;
    }

    public void setFeatures(List<Feature> list) {
        this.features = list;
    }

    void setOverlayGroup(OverlayGroup group) {
        this.overlayGroup = group;
    }

    public boolean isVisible() {
        if (!this.visible || !this.enabled) {
            return false;
        }
        return true;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onVisible(visible);
        // Passing true also drops the source arrays, so they are rebuilt from the points on the
        // next initialization.
        invalidate(true);
    }

    private boolean isBufferedDraw() {
        return this.bufferedDraw;
    }

    public void setBufferedDraw(boolean bufferedDraw) {
        this.bufferedDraw = bufferedDraw;
    }

    public boolean isReady() {
        return this.ready;
    }

    private boolean highlighted = false;
    private boolean selected = false;

    /** The layer's item is highlighted on the map (drawn over the others, larger). */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    /** The layer's item is selected on the map. */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    boolean isClipToScreen() {
        return this.clipToScreen;
    }

    public void setClipToScreen(boolean clipToScreen) {
        this.clipToScreen = clipToScreen;
    }

    public MapContent getMapContent() {
        return mapContent;
    }

    /** The pan offset the layer's points are drawn with ({@link #offset}: x, y). */
    public float[] getAnchorOffset() {
        return offset;
    }

    /** The map the layers draw on, as {@link #getMapContent()}; null before the first draw. */
    public MapContent mapView() {
        return getMapContent();
    }

    float getCenterX() {
        return getMapContent().camera().getWidth() / 2.0f + getMapContent().camera().getOffsetX();
    }

    float getCenterY() {
        return getMapContent().camera().getHeight() / 2.0f + getMapContent().camera().getOffsetY();
    }

    public boolean initialize() {
        if (!isVisible()) {
            this.ready = false;
            return false;
        }
        try {
            // Offsets gathered by move belong to the old draw coordinates, so they are cleared
            // before prepare rebuilds them.
            resetOffset();
            this.ready = prepare();
            if (this.ready) {
                // drawEnabled is recomputed only after a successful prepare; on failure or
                // exception it keeps its old value while ready is false.
                this.drawEnabled = isVisibleRect(getBounds());
            }
        } catch (Exception e) {
            MapLog.logException(e, "initialize()");
            this.ready = false;
        }
        return this.ready;
    }

    /**
     * The drawn layer moved by dx, dy pixels (finished: the move is over): the hook of the subclass's
     * version (translate, setOffset, onOffset, offset or onViewChanged), each empty here.
     */
    protected void onMove(float dx, float dy, boolean finished) {
        translate(dx, dy, finished);
        setOffset(dx, dy, finished);
        onOffset(dx, dy, finished);
        offset(dx, dy, finished);
        onViewChanged(dx, dy, finished);
    }

    public void move(float dx, float dy, boolean finished) {
        // The offset grows even while hidden or not ready; initialize clears it again.
        addOffset(dx, dy);
        if (isVisible() && this.ready) {
            synchronized (this.lock) {
                onMove(dx, dy, finished);
                if (finished) {
                    this.drawEnabled = isVisibleRect(getBounds());
                }
            }
        }
    }

    /**
     * Draws the layer on a canvas of width x height pixels: the hook of the subclass's version (drawItem,
     * drawOverlay, onDrawText or drawViewport), each empty here.
     */
    protected void onDraw(Canvas canvas, int width, int height) {
        drawItem(canvas, width, height);
        drawOverlay(canvas, width, height);
        onDrawText(canvas, width, height);
        drawViewport(canvas, width, height);
    }

    /**
     * Prepares the layer to draw: the hook of the subclass's version (isReadyToDraw, updateItems or
     * initializeItem), each ready here.
     */
    protected boolean prepare() {
        return isReadyToDraw() && updateItems() && initializeItem();
    }

    /**
     * Initializes lazily on first draw; when not ready or out of view, drawFallback runs instead
     * of onDraw.
     */
    public void draw(Canvas canvas, int width, int height) {
        if (isVisible() && canDraw()) {
            synchronized (this.lock) {
                if (!this.ready) {
                    initialize();
                }
                if (this.ready && this.drawEnabled) {
                    onDraw(canvas, width, height);
                } else {
                    drawFallback();
                }
            }
        }
    }

    public void drawWithTransform(Canvas canvas, CameraCoordinateTransform transformer) {
        if (isVisible()) {
            synchronized (this.lock) {
                if (!this.ready) {
                    initialize();
                }
                if (this.ready && this.drawEnabled) {
                    onDraw(canvas, transformer);
                }
            }
        }
    }

    public void drawItems(List<FeatureQuery.Hit> list, android.graphics.RectF rectF, RedrawCause served) {
        if (isVisible()) {
            synchronized (this.lock) {
                if (!this.ready) {
                    initialize();
                }
                if (this.ready) {
                    this.drawEnabled = isVisibleRect(getBounds());
                }
                // Visibility is recomputed on every call, but only buffered-draw layers draw
                // items.
                if (isBufferedDraw()) {
                    if (this.ready && this.drawEnabled) {
                        onDrawItems(list, rectF, served);
                    }
                }
            }
        }
    }

    @Override
    public void redraw(boolean changed) {
        invalidate(changed);
    }

    @Override
    public void invalidate(boolean dropSource) {
        this.ready = false;
        resetOffset();
        // true also drops the map-unit source arrays; false keeps them, so only the screen arrays
        // are rebuilt.
        if (dropSource) {
            this.pointX = null;
            this.pointY = null;
        }
        this.drawX = null;
        this.drawY = null;
    }

    public boolean isDrawEnabled() {
        return this.drawEnabled;
    }

    void addOffset(float dx, float dy) {
        this.offset[0] = this.offset[0] + dx;
        this.offset[1] = this.offset[1] + dy;
    }

    protected void resetOffset() {
        this.offset[0] = 0.0f;
        this.offset[1] = 0.0f;
    }

    boolean isInRange() {
        // Accepts levels 1 to 49.
        return getLevel() != 0 && getLevel() < 50;
    }

    /**
     * Order matters: translate to point, scale, then rotate by degrees, so the bitmap, drawn
     * centered, turns about its own center. save/restore undoes all three.
     */
    static void drawBitmap(Bitmap bitmap, float degrees, Canvas canvas, Geometry2.Point point) {
        canvas.save();
        canvas.translate((float) point.x, (float) point.y);
        canvas.scale(mapContent.getScale(), mapContent.getScale());
        if (degrees != 0.0f) {
            canvas.rotate(degrees);
        }
        canvas.drawBitmap(bitmap, (-((float) bitmap.getWidth())) / 2.0f, (-((float) bitmap.getHeight())) / 2.0f, AdvancedPaintTools.getBitmapPaint());
        canvas.restore();
    }

    private boolean hasPointArrays() {
        return (this.pointX == null || this.pointY == null) ? false : true;
    }

    private boolean initializeCore() {
        try {
            int count = getPointCount();
            this.pointX = new double[count];
            this.pointY = new double[count];
            // Track points take precedence over plain points; with neither, the arrays stay
            // zero-filled.
            if (getTrackPoints() != null) {
                for (int i = 0; i < count; i++) {
                    Location2 trackPoint = getTrackPoints()[i];
                    this.pointX[i] = trackPoint.getLongitude();
                    this.pointY[i] = trackPoint.getLatitude();
                }
            } else if (getCoordinates() != null) {
                for (int i = 0; i < count; i++) {
                    this.pointX[i] = getCoordinates()[i].x;
                    this.pointY[i] = getCoordinates()[i].y;
                }
            }
            // Converted in place to map units; zero points reports failure.
            mapContent.getProjection().toMapUnits(this.pointX, this.pointY);
            if (count > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            MapLog.logException(e, "initializeCore()");
            return false;
        }
    }

    protected boolean initPoints() {
        boolean initPointsRange;
        synchronized (this) {
            // The full range with step 0, so no thinning.
            initPointsRange = initPointsRange(0, getPointCount() - 1, 0, null);
        }
        return initPointsRange;
    }

    protected boolean initPointsRange(int startIndex, int endIndex, int step, int[] keptIndices) {
        synchronized (this) {
            int drawCount;
            try {
                if (getPointCount() == 0) {
                    return false;
                }
                MapContent content = mapContent;
                if (content == null || !content.isInitialized() || getPointCount() == 0) {
                    return false;
                }
                if (!hasPointArrays() && !initializeCore()) {
                    MapLog.logError("MapItem", "initPoints(), problem with initializing of core!, item:" + getIdentifier());
                    return false;
                }
                int length = this.pointX.length;
                // Only the upper ends are checked against the source length.
                if (startIndex >= length || endIndex >= length) {
                    MapLog.logError("MapItem", "initPoints(), startIndex:" + startIndex + ", endIndex:" + endIndex + ", size:" + length);
                    return false;
                }
                // The box is rebuilt only when checkBoundsVersion reports false for the current
                // points version.
                if (!checkBoundsVersion(getPointsVersion())) {
                    BoundingBox rectangle = new BoundingBox(1);
                    int i = 0;
                    while (i < length) {
                        // Invalid coordinates are marked with negative infinity instead of being
                        // removed, so indices stay aligned with the source.
                        if (BaseValidator.isValid(this.pointX[i]) && BaseValidator.isValid(this.pointY[i])) {
                            if (getTrackPoints() != null) {
                                Location2 trackPoint = getTrackPoints()[i];
                                // The box is extended with raw longitude and latitude, not the
                                // map-unit values.
                                rectangle.extend(trackPoint.getLongitude(), trackPoint.getLatitude(), false);
                            } else if (getCoordinates() != null) {
                                rectangle.extend(getCoordinates()[i].x, getCoordinates()[i].y, false);
                            }
                        } else {
                            this.pointX[i] = Double.NEGATIVE_INFINITY;
                            this.pointY[i] = Double.NEGATIVE_INFINITY;
                        }
                        i++;
                    }
                    setBoundingBox(rectangle);
                    checkBoundsVersion(getPointsVersion());
                }
                // Thinning needs both a positive start index and a positive step; otherwise
                // indices is dropped and every point from 0 to the end index is copied.
                boolean thinning = startIndex > 0 && step > 0;
                if (thinning) {
                    if (this.indices != null) {
                        this.indices.clear();
                    } else {
                        this.indices = new IntArrayList();
                    }
                    boolean hasKeptIndices = keptIndices != null && keptIndices.length > 0;
                    // indices before the start index are thinned to every step-th one,
                    // keeping those listed in keptIndices and the ones right after them
                    for (int i = 0; i <= endIndex; i++) {
                        boolean keep = i >= startIndex || i % step == 0;
                        if (!keep && hasKeptIndices) {
                            int keptCount = keptIndices.length;
                            int j = 0;
                            while (true) {
                                if (j >= keptCount) {
                                    break;
                                } else if (keptIndices[j] == i) {
                                    keep = true;
                                    break;
                                } else if (keptIndices[j] == i - 1) {
                                    keep = true;
                                    break;
                                } else {
                                    j++;
                                }
                            }
                        }
                        if (keep) {
                            this.indices.add(i);
                        }
                    }
                } else {
                    this.indices = null;
                }
                if (this.indices != null) {
                    length = this.indices.size();
                } else {
                    length = endIndex + 1;
                }
                // Arrays are reused when the length is unchanged, otherwise reallocated.
                if (this.drawX == null || this.drawX.length != length) {
                    this.drawX = new double[length];
                    this.drawY = new double[length];
                }
                drawCount = 0;
                if (thinning) {
                    int i = 0;
                    while (i < length) {
                        int index = this.indices.get(i);
                        this.drawX[drawCount] = this.pointX[index];
                        this.drawY[drawCount] = this.pointY[index];
                        i++;
                        drawCount++;
                    }
                } else {
                    int i = 0;
                    while (i <= endIndex) {
                        this.drawX[drawCount] = this.pointX[i];
                        this.drawY[drawCount] = this.pointY[i];
                        i++;
                        drawCount++;
                    }
                }
                mapContent.getProjection().toScreen(this.drawX, this.drawY);
            } catch (Exception e) {
                MapLog.logException(e, "initPoints()");
                return false;
            }
            // Succeeds only when at least one point was copied.
            return drawCount > 0;
        }
    }

    protected void shiftPoints(float dx, float dy) {
        // Draw points and bounds are shifted together so later isVisibleRect(getBounds()) checks
        // stay consistent.
        if (this.drawX != null && this.drawY != null) {
            int length = this.drawX.length;
            for (int i = 0; i < length; i++) {
                this.drawX[i] = this.drawX[i] + dx;
                this.drawY[i] = this.drawY[i] + dy;
            }
            if (getBounds() != null) {
                getBounds().offset(dx, dy);
            }
        }
    }

    public int toSourceIndex(int drawIndex) {
        // Without thinning, or for an index out of range, the draw index equals the source index.
        if (this.indices == null || drawIndex < 0 || drawIndex >= this.indices.size()) {
            return drawIndex;
        }
        return this.indices.get(drawIndex);
    }

    public int findIndex(int sourceIndex) {
        return findIndex(sourceIndex, false);
    }

    /**
     * With nearest false a source index absent from indices yields indexOf's result; with nearest true the
     * nearest kept index wins, ties going to the earlier position, and an empty list yields 0.
     */
    public int findIndex(int sourceIndex, boolean nearest) {
        if (this.indices == null) {
            return sourceIndex;
        }
        int position = this.indices.indexOf(sourceIndex);
        if (position >= 0 || !nearest) {
            return position;
        }
        int size = this.indices.size();
        int nearestPosition = 0;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            int abs = Math.abs(this.indices.valueAt(i) - sourceIndex);
            if (abs < nearestDistance) {
                nearestPosition = i;
                nearestDistance = abs;
            }
        }
        return nearestPosition;
    }

    ScaledImageLayer createScaledLayer(ImageEntry imageEntry) {
        String path = imageEntry.source.getPath();
        // A path missing on disk is resolved through AssetResolver instead.
        if (!new File(path).exists()) {
            path = AssetResolver.instance.resolve(path).getAbsolutePath();
        }
        return new ScaledImageLayer(imageEntry, path);
    }

    protected static void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
        if (isInsideScreenBounds(x1, y1, x2, y2)) {
            // Compares squared length with 2 * maxDimension². For a 1080 x 1920 draw area
            // maxDimension is 3840, so only segments longer than about 5431 px are clipped first.
            if (((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2)) > maxDimension * 2.0d * maxDimension) {
                // A clip result lying fully outside draws nothing; otherwise the clipped end
                // points replace the originals.
                JtsGeometryUtils.ClipResult clipped = JtsGeometryUtils.instance.clipLine((double) x1, (double) y1, (double) x2, (double) y2, pixelBounds);
                if (clipped.getPosition() == JtsGeometryUtils.Position.LIES_OUTSIDE) {
                    return;
                }
                x1 = (float) clipped.getX1();
                y1 = (float) clipped.getY1();
                x2 = (float) clipped.getX2();
                y2 = (float) clipped.getY2();
            }
            canvas.drawLine(x1, y1, x2, y2, paint);
        }
    }

    protected static void drawText(Canvas canvas, String text, float x, float offsetX, float y, float offsetY, Paint paint) {
        float scale = mapContent.getScale();
        // The paint's size is scaled only for this call and divided back afterwards, so a scale of
        // 0 would corrupt it. Only the offsets offsetX and offsetY are scaled, not the base point.
        paint.setTextSize(paint.getTextSize() * scale);
        canvas.drawText(text, x + offsetX * scale, y + offsetY * scale, paint);
        paint.setTextSize(paint.getTextSize() / scale);
    }

    static void drawTextOnPath(Canvas canvas, String text, Path path, float hOffset, float vOffset, Paint paint) {
        float scale = mapContent.getScale();
        paint.setTextSize(paint.getTextSize() * scale);
        canvas.drawTextOnPath(text, path, hOffset * scale, vOffset * scale, paint);
        paint.setTextSize(paint.getTextSize() / scale);
    }

    protected boolean isLargeEnough() {
        if (!isClipToScreen()) {
            return true;
        }
        // With clipping off every item is large enough; otherwise pixelSize must exceed the
        // minimum by more than 8.
        if (pixelSize - 8 <= HardwareButtonPrefs.instance.getPrefs().getMinPixelSize()) {
            return false;
        }
        return true;
    }

    protected GeometryContainer toGeometry(android.graphics.RectF rectF) {
        Location2 topLeft = getMapContent().getProjection().toLocation(rectF.left, rectF.top);
        Location2 bottomRight = getMapContent().getProjection().toLocation(rectF.right, rectF.bottom);
        ArrayList corners = new ArrayList();
        corners.add(topLeft);
        // Corners in order top-left, top-right, bottom-right, bottom-left; TrackPoint takes
        // latitude first.
        corners.add(new TrackPoint(topLeft.getLatitude(), bottomRight.getLongitude()));
        corners.add(bottomRight);
        corners.add(new TrackPoint(bottomRight.getLatitude(), topLeft.getLongitude()));
        return GeometryConverter.toPolygon(corners);
    }

    boolean isRectVisible(RectF2 rectF2, boolean withOffset) {
        if (this.drawX == null || rectF2 == null) {
            return true;
        }
        // With no draw points or fewer than 3, the rect is treated as visible; withOffset applies the
        // current move offset.
        if (this.drawX.length < 3) {
            return true;
        }
        if (!withOffset) {
            return isScreenVisible(rectF2.left, rectF2.top, rectF2.right, rectF2.bottom, 0.0f, 0.0f);
        }
        return isScreenVisible(rectF2.left, rectF2.top, rectF2.right, rectF2.bottom, this.offset[0], this.offset[1]);
    }

    boolean isPointVisible(float x, float y) {
        return isInsideScreen(x, y, 0.0f, 0.0f);
    }

    public boolean isVisibleRect(android.graphics.RectF rectF) {
        return isVisibleRect(rectF, false);
    }

    public boolean isVisibleRect(android.graphics.RectF rectF, boolean withOffset) {
        if (this.drawX == null || rectF == null) {
            return true;
        }
        if (this.drawX.length < 3) {
            return true;
        }
        if (!withOffset) {
            return isScreenVisible(rectF.left, rectF.top, rectF.right, rectF.bottom, 0.0f, 0.0f);
        }
        return isScreenVisible(rectF.left, rectF.top, rectF.right, rectF.bottom, this.offset[0], this.offset[1]);
    }

    static boolean isRectVisible(RectF2 rectF2) {
        return isRectVisible(rectF2.left, rectF2.top, rectF2.right, rectF2.bottom);
    }

    /**
     * Edges are inclusive; dx and dy are added to the point before testing.
     */
    public static boolean isInsideScreen(float x, float y, float dx, float dy) {
        float shiftedX = x + dx;
        if (shiftedX < screenRect.left || shiftedX > screenRect.right) {
            return false;
        }
        float shiftedY = y + dy;
        if (shiftedY < screenRect.top || shiftedY > screenRect.bottom) {
            return false;
        }
        return true;
    }

    private static boolean isRectVisible(float left, float top, float right, float bottom) {
        return isScreenVisible(left, top, right, bottom, 0.0f, 0.0f);
    }

    /**
     * left, top, right and bottom are shifted by dx and dy. A null screenRect means
     * beforeDraw has not run yet and counts as not visible.
     */
    private static boolean isScreenVisible(float left, float top, float right, float bottom, float dx, float dy) {
        if (screenRect == null) {
            MapLog.logWarning("MapItem", "isRectVisible(), 'screenRect' not yet ready");
            return false;
        } else if (left + dx < screenRect.left && right + dx < screenRect.left) {
            return false;
        } else {
            if (left + dx > screenRect.right && right + dx > screenRect.right) {
                return false;
            }
            if (top + dy < screenRect.top && bottom + dy < screenRect.top) {
                return false;
            }
            // A rect is rejected only when both its edges lie past the same side of screenRect;
            // one straddling or covering the screen counts as visible.
            return !(top + dy > screenRect.bottom) || !(bottom + dy > screenRect.bottom);
        }
    }

    private static boolean isInsideScreenBounds(float left, float top, float right, float bottom) {
        return containsRect(left, top, right, bottom, 0.0f, 0.0f);
    }

    private static boolean containsRect(float left, float top, float right, float bottom, float dx, float dy) {
        boolean intersects;
        // tempRect is one shared instance, so the lock keeps another caller from overwriting its
        // corners before the intersects check reads them.
        synchronized (tempRect) {
            tempRect.set(left + dx, top + dy, right + dx, bottom + dy);
            intersects = pixelBounds.intersects(GeometryUtils.fromRect(tempRect));
        }
        return intersects;
    }

    /** Rethrows any throwable without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    public enum RedrawCause implements Write, Callback, Kind, Filter, MarksWatcher, DrawState, SelectionMode, Visitor, Origin {UNDEFINED, MAP_MOVE, MAP_MOVE_FLOW, MAP_REPAINT, USER_TAP}

    // What started a query or redraw, under the names each version's hooks take it: a RedrawCause.
    public interface Write {}
    public interface Callback {}
    public interface Kind {}
    public interface Filter {}
    public interface MarksWatcher {}
    public interface DrawState {}
    public interface SelectionMode {}
    public interface Visitor {}
    public interface Origin {}


    public enum Mode {ALWAYS, DEFAULT, DISABLE}

    static {
        try {
            float floatValue;
            // the margin value is obtained reflectively
            try {
                Object[] args = {10.0f};
                floatValue = (Float) Class.forName("o.access$300").getMethod("read", float.class)
                        .invoke(null, args);
            } catch (Throwable th) {
                // Method.invoke wraps anything thrown inside the invoked method in
                // InvocationTargetException, so the cause is rethrown to surface the original
                // failure.
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            margin = (int) floatValue;
            tempRect = new android.graphics.RectF();
        } catch (Throwable th) {
            // Any throwable, checked ones included, leaves the static initializer unwrapped here;
            // the JVM then fails class initialization, and every later use of this class fails
            // too.
            throw sneakyThrow(th);
        }
    }

    /**
     * Prepares the layer when it is not prepared yet ({@link #initialize()}), so its points are
     * there before its bounds or counts are read.
     */
    public void ensureLoaded() {
        if (!isReady()) {
            initialize();
        }
    }
}
