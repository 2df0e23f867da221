/*
 * Runs a screen that downloads part of an online map. It reads a provider id from the intent,
 * checks that provider and loads it into a MapContent, then lets the user choose an area: the
 * visible map, a circle around the current location, countries, folder contents, track points or a
 * manual selection. onRefresh redraws the activity from the `state` field (-1 options, 1 map, 2
 * areas, 3 countries, 4 provinces) and from the three-valued `initialized` flag. Background tasks
 * build areas or geometry and set `state` when they finish. startDownload clips the chosen
 * geometry to the provider's coverage, starts the download and closes the activity.
 */
package o;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import app.Logger4;

/**
 * Registered as a listener on the map selection in initMapContent, so selection changes reach the
 * activity through onSelectionChanged.
 */
public class MapDownloader extends AbstractTask<MapDownloadActivity> implements MapViewListener {

    /**
     * Intent extra that holds the provider id; initMapContent falls back to 0 when it is missing.
     */
    static String EXTRA_MAP_TO_DOWNLOAD = "EXTRA_I_MAP_TO_DOWNLOAD";

    // state of downloader
    private int state;

    // selected download option
    private int pendingAction;
    /**
     * Expansion factor for folder bounds; downloadBounds stores only positive values, so a
     * non-positive call keeps the previous one.
     */
    private float scale;

    // local references to map provider
    private OnlineMapProvider mapProvider;

    /**
     * Created lazily by initMapContent and destroyed in onRelease; every map operation here
     * assumes it is non-null.
     */
    private MapContent mapContent;

    /**
     * Three states: null while the provider check and load are pending, FALSE when no provider was
     * found or loading failed, TRUE once the map is loaded.
     */
    private Boolean initialized;
    private MapController.Request downloadRequest;
    /**
     * Stops onRefresh from starting the provider check again on later refreshes; only
     * initMapContent resets it.
     */
    private boolean mapCheckStarted;

    // defined areas item
    private List<SelectionItem> cachedAreas;

    /**
     * Chooses one screen per call in a fixed priority: content message, running task, then the
     * state-specific views, and finally the initialization check or the options list.
     */
    @Override
    protected void onRefresh(MapDownloadActivity ctx) {
        if (ctx == null) {
            return;
        }

        // init MapContent (if needed)
        initMapContent(ctx);

        // A named message takes priority over everything else and clears any earlier error text.
        if (TextHelper.hasText(getMapContentName())) {
            ctx.showMessage( new Messages.MessageItem(getMapContentName().toString()));
            setErrorMessage("");
            return;
        }

        // Any running background task keeps the loading view until it completes.
        if (getCurrentTask() != null) {
            ctx.showLoading(ResourceUtils.getString(com.dradenia.locus.core.R.string.loading));
            return;
        }
        if (state == 1) {
            showMap(ctx, null);
            return;
        }
        boolean s2 = state == 2;
        // The areas list is shown only if the cache holds items; state 2 with an empty or missing
        // cache falls through to the initialization check below.
        if (s2 && cachedAreas != null && cachedAreas.size() > 0) {
            ctx.showAreas( cachedAreas);
            return;
        }
        if (state == 3) {
            ctx.showCountries();
            return;
        }
        if (state == 4) {
            ctx.showProvinces();
            return;
        }


        // Still initializing: keep showing loading, and start the provider check only the first
        // time this branch is reached.
        if (initialized == null) {
            ctx.showLoading(ResourceUtils.getString(com.dradenia.locus.core.R.string.loading));

            if (downloadRequest == null && !mapCheckStarted) {
                askDownloadConfirm();
                return;
            }
        } else {
            // Initialization has a result, success or failure, so the user gets the option list.
            resetState(ctx);
        }
    }

    @Override
    protected void onRelease() {
        // Nulling the content makes the next onRefresh rebuild it through initMapContent, which
        // also resets state and the provider.
        if (mapContent != null) {
            mapContent.destroy();
        }
        mapContent = null;
    }

    /**
     * Initializes map content and register itself as listener for custom map operations.
     */
    private void initMapContent(MapDownloadActivity ctx) {
        if (mapContent != null) {
            return;
        }

        // create map content
        mapContent = AppContext.get().createMapContent();
        // Settings and the listener are attached right after creation so that later selection
        // changes are reported.
        mapContent.setSettings(AppContext.getMapSettings());
        mapContent.getSelection().addListener(this);

        // prepare needed state
        state = -1;
        pendingAction = -1;

        // prepare general stuff
        int mapToDownload = ctx.getIntent().getIntExtra(EXTRA_MAP_TO_DOWNLOAD, 0);
        // A missing extra means id 0, which is looked up like any other id.
        mapProvider = MapProviderRegistry.instance.getProvider(mapToDownload);
        if (mapProvider == null) {
            setErrorMessage("T:Unable to load required providers");
        }
        // A missing provider marks initialization as failed at once; otherwise it stays null until
        // onMapProvider reports a result.
        initialized = mapProvider == null ? Boolean.FALSE : null;
        mapCheckStarted = false;
    }

    OnlineMapProvider getMapProvider() {
        return mapProvider;
    }

    int getPendingAction() {
        // The pending action counts only while the map is open; on every other screen -1 is
        // returned.
        return state == 1 ? pendingAction : -1;
    }

    protected MapContent getMapContent() {
        return mapContent;
    }

    float getScale() {
        return scale;
    }

    /**
     * Returns true when it consumed the back press. It cancels a running task first, then returns
     * from a map opened out of the areas list to that list, then resets any other state to the
     * options list; false lets the caller handle the press.
     */
    protected boolean handleBackPress() {
        MapOverlays.clear();
        if (getCurrentTask() != null) {
            getCurrentTask().cancel();
            showMapFromCache();
            return true;
        }

        // go back from the map to the list of areas
        if (state == 1 && pendingAction == 5) {
            loadAreas();
            return true;
        }
        if (state != -1) {
            mapContent.getSelection().clear();
            resetState(getMapContentState());
            return true;
        }
        return false;
    }

    private void askDownloadConfirm() {
        mapCheckStarted = true;
        // The result comes back asynchronously in onMapProvider.
        MapController.instance.checkMap(getMapContentState(), mapProvider.getSource(), false, this::onMapProvider);
    }

    /**
     * On success the provider is loaded into mapContent and the outcome goes to setInitialized; on
     * failure the error is shown and initialization is marked failed.
     */
    Unit onMapProvider(ErrorResult error, OnlineMapProvider provider) {
        if (error.isSuccess()) {
            MapController.instance.loadMap(getMapContentState(), provider, mapContent, false, MapController.Mode.NORMAL, b -> {
                setInitialized(b);
                return Unit.INSTANCE;
            });
        } else {
            MapController.instance.showError(error, provider);
            setInitialized(false);
        }
        return Unit.INSTANCE;
    }

    /**
     * Records the result, sets an error text on failure and asks for the cached view to be
     * redrawn.
     */
    private void setInitialized(boolean b) {
        initialized = b;
        if (!b) {
            setErrorMessage("T:Unable to initialize required map");
        }
        showMapFromCache();
    }

    /**
     * Returns to the option list and drops any pending action.
     */
    private void resetState(MapDownloadActivity ctx) {
        state = -1;
        pendingAction = -1;
        ctx.showOptions();
    }

    /**
     * State 1 is set before the map opens, so a refresh during opening shows the map again; the
     * optional callback runs once the fragment reports the map ready.
     */
    private void showMap(MapDownloadActivity ctx, Runnable onMapLoaded) {
        state = 1;

        MapFragment fragment = ctx.openMap( mapContent);
        if (onMapLoaded != null) {
            fragment.setOnMapReady(() -> {
                onMapLoaded.run();
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * The action id is stored before dispatch even when it matches no case, so getPendingAction
     * reports it while the map is shown.
     */
    void setDownloadOption(int actionId) {
        MapDownloadActivity ctx = getMapContentState();
        if (ctx == null) {
            Logger4.d("setDownloadOption(" + actionId + ")");
            return;
        }

        pendingAction = actionId;
        // 2 visible area, 5 areas list, 6 finish with the current selection, 7 manual area
        // selection, 8 countries, 9 provinces, 10 circle around the current location.
        switch (actionId) {

            case 2:
                showVisibleArea();
                break;

            case 5:
                loadAreas();
                break;

            case 6:
                finishLoading(ctx);
                break;

            case 7:
                ctx.startAreaSelection();
                break;

            case 8:
                // The state changes only if the activity reports that the list was shown.
                if (ctx.showCountries()) {
                    state = 3;
                }
                break;

            case 9:
                if (ctx.showProvinces()) {
                    state = 4;
                }
                break;

            case 10:
                downloadAroundPoint();
                break;

        }
    }

    private void showVisibleArea() {
        showPreselectedArea(AppContext.get().getMapView().getVisibleArea());
    }

    private void downloadAroundPoint() {
        GeoLocation loc = AppContext.get().getCurrentLocation();
        // Longitude is passed before latitude; the circle's radius of 25000.0 is used as given.
        ShapeGeometry radiusToDownload = JtsGeometryUtils.instance.createCircle(loc.getLongitude(), loc.getLatitude(), 25000.0);
        showPreselectedArea(GeometryConverter.toLocations(radiusToDownload));
    }

    private void loadAreas() {
        // A cached list is reused; otherwise the countries are loaded once in the background and
        // kept in cachedAreas for later calls.
        if (cachedAreas != null) {
            state = 2;
            showMapFromCache();
        } else {
            runTask(new BackgroundTask() {

                List<SelectionItem> areas;

                @Override
                public void doInBackground(TaskContext context) {
                    areas = IconLoader.toSelectionItems(IconLoader.loadCountries(true));
                }

                @Override
                public void onFinished() {
                    state = 2;
                    cachedAreas = areas;
                }
            });
        }
    }

    private void finishLoading(MapDownloadActivity ctx) {
        // Uses mode 1001 on the existing selection without new points and locks it before showing
        // the map.
        mapContent.getSelection().setMode(1001);
        mapContent.getSelection().editable.set(false);
        showMap(ctx, null);
    }

    @Override
    public void onSelectionAction(MapSelection.Action action, int index) { }


    /* map listener
    --------------------------------------------------------------------------------------------*/

    @Override
    public void onPositionChanged(double x, double y) {

    }

    @Override
    public void onSelectionChanged(MapSelection.StateChange change) {
        // Forwards the changed selection state only while an activity is attached.
        if (getMapContentState() != null) {
            getMapContentState().updateSelection(change.state);
        }
    }


    /* other methods
    ----------------------------------------------------------------------------------------------*/

    public void showCountry(CountryInfo cm) {
        // A geometry that converts to no track gives an empty list, which showPreselectedArea logs
        // and ignores.
        List<GeoLocation> locList = getTrackPoints(cm.getGeometry());
        showPreselectedArea(locList);
    }

    /**
     * Builds a rectangle from two diagonal corners: a=(10,20) and b=(12,25) give (10,20), (10,25),
     * (12,25), (12,20).
     */
    private void showLine(GeoLocation a, GeoLocation b) {
        List<GeoLocation> list = new ArrayList<>();
        list.add(a);
        list.add(new GeoLocation(a.getLatitude(), b.getLongitude()));
        list.add(b);
        list.add(new GeoLocation(b.getLatitude(), a.getLongitude()));
        showPreselectedArea(list);
    }

    private void showPreselectedArea(List<GeoLocation> list) {
        // At least two points are needed to define an area; anything less is logged and ignored.
        if (list == null || list.size() < 2) {
            Logger4.d("showPreselectedArea(" + list + "), invalid locations");
            return;
        }
        MapOverlays.clear();
        // Older overlays are cleared first; the points are placed as a locked mode-1002 selection,
        // and their outline is drawn once the map is ready.
        mapContent.getSelection().setMode(1002, list);
        mapContent.getSelection().editable.set(false);
        showMap(getMapContentState(), () -> showOverlay(list));
    }

    /**
     * In the background it builds one red, semi-transparent, clickable fill per non-group item,
     * named after its country; group items are skipped. When it finishes, the state becomes map.
     */
    void downloadSelection(final List<SelectionItem> items) {
        runTask(new BackgroundTask() {
            @Override
            public void doInBackground(TaskContext context) {
                OverlayGroup group = new OverlayGroup();
                for (SelectionItem s : items) {
                    if (!s.isGroup()) {
                        // Assumes every non-group item carries a CountryInfo as its data.
                        CountryInfo cm = (CountryInfo) s.getData();
                        GeometryBuilder cgs = new GeometryBuilder(cm.getGeometry(), null);
                        cgs.setName(cm.getName());
                        cgs.setData(cm);

                        ItemsPainter dp = new ItemsPainter(cgs, null);
                        dp.setVisible(true);
                        dp.setClickable(true);
                        dp.setLineWidth(0);
                        dp.setFill(Color.RED, 50, 100);
                        group.add(cm.getName(), dp);
                    }
                }
                // The whole group is published under one key once all items are built.
                MapOverlays.add("MIOT_AREAS_FOR_DOWNLOAD", group);
            }

            @Override
            public void onFinished() {
                state = 1;
            }
        });
    }

    /**
     * With scale <= 0 the folder's bounding box is drawn as a rectangle for review; with scale > 0
     * the expanded envelope goes straight to startDownload.
     */
    void downloadBounds(final long dirId, final float scale) {
        if (scale > 0) {
            this.scale = scale;
        }
        executeTask(new BackgroundTask() {
            private ShapeGeometry geometry;
            private GeoLocation[] corners;

            @Override
            public void doInBackground(TaskContext context) {
                List<AreaItem> items = PointStorage.instance.getDatabase().getItemsInFolder(dirId);
                int i, ii = items.size();

                // The task uses the scale parameter it captured, not the field, so the branch
                // matches the value passed to this call.
                if (scale <= 0) {
                    // The box needs at least two items; on an early return corners stays null, so
                    // onFinished also shows the invalid-geometry toast.
                    if (ii < 2) {
                        Toaster.instance.show(com.dradenia.locus.core.R.string.select_folder_with_three_items);
                        return;
                    }

                    LocationBounds bb = new LocationBounds(0);
                    AreaItem item;
                    for (i = 0; i < ii; i++) {
                        item = items.get(i);
                        bb.extend(item.getX(), item.getY());
                    }
                    // Keeps only the minimum and maximum corners; showLine later expands them into
                    // four points.
                    corners = new GeoLocation[]{
                            bb.getMin(),
                            bb.getMax()};
                } else {
                    if (ii <= 0) {
                        Toaster.instance.show(com.dradenia.locus.core.R.string.selected_folder_does_not_contain_any_data);
                        return;
                    }

                    AreaItem item;
                    GeoCoordinate[] coords = new GeoCoordinate[ii];
                    for (i = 0; i < ii; i++) {
                        item = items.get(i);
                        coords[i] = new GeoCoordinate(item.getX(), item.getY());
                    }
                    GeoEnvelope envelope = GeometryHelper.createEnvelope(coords);
                    // The envelope of all item coordinates is expanded by scale; a null result is
                    // reported in onFinished.
                    geometry = JtsGeometryUtils.instance.fromEnvelope(envelope, scale, false);
                }
            }

            @Override
            public void onFinished() {
                if (scale <= 0) {
                    GeoLocation[] coords = corners;
                    // Null corners mean the background step returned early.
                    if (coords == null || coords.length != 2) {
                        Toaster.instance.show(com.dradenia.locus.core.R.string.invalid_shape_geometry_of_item);
                        return;
                    }
                    showLine(coords[0], coords[1]);
                } else {
                    if (geometry != null) {
                        startDownload(geometry);
                    } else {
                        Toaster.instance.show(com.dradenia.locus.core.R.string.invalid_shape_geometry_of_item);
                    }
                }
            }
        }, true, false);
    }

    void showTrackArea(final long trackId) {
        executeTask(new BackgroundTask() {

            private final List<GeoLocation> points = new ArrayList<>();

            @Override
            public void doInBackground(TaskContext context) {
                // take at most 24 evenly spaced points and the last point of the track
                TrackRecord track = TrackStorage.instance.getTrack(trackId);
                if (track != null && track.getPoints().size() != 0) {
                    int twII = track.getPoints().size();
                    // Spacing between samples. With 100 points the ratio is about 4.17, giving
                    // indices 0, 4, 8, 12, 16, 20, 25 and so on up to 95, then the last index 99.
                    float ratioInfo = twII / 24.0f;
                    int count;
                    // Tracks with fewer than 24 points are taken whole; the last point is then
                    // added twice, so a one-point track still yields two locations.
                    if (ratioInfo < 1.0f) {
                        count = twII;
                        ratioInfo = 1.0f;
                    } else {
                        count = 24;
                    }

                    int i;
                    for (i = 0; i < count; i++) {
                        points.add(track.getPoints().get((int) (i * ratioInfo)));
                    }
                    // Always appends the final point, so the sampled outline reaches the end of
                    // the track.
                    points.add(track.getPoints().get(twII - 1));
                }
            }

            @Override
            public void onFinished() {
                showTrackPoints(points);
            }

        }, true, false);
    }

    /**
     * Shows the given track points as the selected area on the map.
     */
    private void showTrackPoints(List<GeoLocation> locList) {
        // An empty list, from a missing or empty track, ends up here with a long toast.
        if (locList == null || locList.size() < 2) {
            Toaster.instance.show(com.dradenia.locus.core.R.string.invalid_shape_geometry_of_item, Toaster.Duration.LONG);
            return;
        }

        // move locations into selection object
        MapSelection sel = mapContent.getSelection();
        // Unlike showPreselectedArea, this does not clear old overlays or lock the selection.
        sel.setMode(1001);
        sel.setPoints(locList);
        showMap(getMapContentState(), () -> showOverlay(locList));
    }

    /**
     * Returns list of locations based on geometry of route
     */
    private List<GeoLocation> getTrackPoints(ShapeGeometry geom) {
        // The cast assumes the converter returns a TrackRecord; a null or empty track gives a new
        // empty list.
        TrackRecord track = (TrackRecord) GeometryUtils2.instance.toTrack(geom);
        if (track == null || track.getPoints().size() == 0) {
            return new ArrayList<>();
        }
        return track.getPoints();
    }

    private void showOverlay(List<GeoLocation> locList) {
        CalibrationOverlay cO = new CalibrationOverlay(locList);
        // Line width is taken from the zoom helper for 22 and drawn at 0.9 alpha on the map
        // content.
        cO.setLineWidth(ZoomValue.instance.get(22));
        cO.setAlpha(0.9f);
        mapContent.addOverlay(cO);
    }

    boolean isDownloadable() {
        // Builds geometry from the current selection and tries to download it straight away; true
        // means the download started and the activity is closing.
        return startDownload(new SelectionGeometryBuilder(getMapContent().getSelection()).build(true));
    }

    private boolean startDownload(ShapeGeometry gf) {
        if (!GeometryHelper.validate(gf).isValid() || getMapContentState() == null) {
            Logger4.d("startDownload(), invalid geometry:" + gf);
            return false;
        }

        // A null coverage means no clipping, so the whole geometry is downloaded.
        ShapeGeometry coverage = getMapProvider().getCoverage(-1);
        if (coverage != null) {
            ShapeGeometry geomForDownload = JtsGeometryUtils.instance.intersection(gf, coverage);
            if (geomForDownload == null || geomForDownload.getArea() == 0.0) {
                Toaster.instance.show(com.dradenia.locus.core.R.string.map_download_defined_area_out_of_coverage);
                return false;
            }

            // Any difference in area means part of the area lies outside coverage; the user is
            // warned and only the intersection is downloaded.
            if (gf.getArea() != geomForDownload.getArea()) {
                Toaster.instance.showWarning(com.dradenia.locus.core.R.string.map_download_defined_area_reduced, Toaster.Duration.LONG);
                gf = geomForDownload;
            }
        }

        // The selection is cleared and the activity finished only after the download has been
        // handed off.
        MapDownloadStarter.start(getMapContentState(), getMapProvider().getId(), gf);
        getMapContent().getSelection().clear();
        getMapContentState().finish();

        return true;
    }

}
