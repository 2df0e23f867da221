package o;

import com.dradenia.locus.core.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import app.Logger4;

/**
 * Base class for importing parsed waypoints, tracks and map overlays.
 */
public abstract class DataImporter {

    private String importedFilePath; // last imported file
    private final ImportCounter statsCounter = new ImportCounter();

    private BoundingBox boundingBox = null; // imported records bounding box

    private boolean isCollectingTracks = false; // true if we are in collecting mode
    private List<ProfileRecord> pendingTracks = null; // in-memory collected data
    private TrackRecord currentTrack2 = null; // currently processed track

    private ImportSettings.WriteMode writeMode = ImportSettings.WriteMode.NO_CHANGE; // altitude fill mode

    private List<ProfileRecord> pendingWaypoints = null; // waypoints loaded from a companion file

    private String lastIconPath = null; // path to last imported icon image

    private ProfileRecord previousWaypoint = null; // previously processed waypoint
    private String previousCacheKey = null; // code of previous geocache

    private final List<ImportHook> importHooks = new ArrayList<>(); // list of available hooks

    // Getter and setter.

    public BoundingBox boundingBox() {
        return boundingBox;
    }

    protected void initBoundingBox() {
        // Until this runs, boundingBox is null and every extendBounds call is ignored.
        this.boundingBox = new BoundingBox(0);
    }

    private void extendBounds(Location2 point) {
        if (boundingBox != null && point != null) {
            boundingBox.extend(point.getLatitude(),
                    point.getLongitude());
        }
    }

    private void extendBounds(TrackRecord track) {
        if (boundingBox != null && track != null
                && track.getPointCount() != 0) {
            // extend bounding box by every tenth point of the track
            for (int i = 0; i < track.getPointCount() - 1; i += 10) {
                // Bounds are sampled, not exact: with 25 points the loop reads indices 0, 10 and
                // 20. A track of one point is never read, because the loop needs i < count - 1.
                Location2 point = (Location2) track.getPoints().get(i);
                boundingBox.extend(point.getLatitude(),
                        point.getLongitude());
            }
        }
    }

    protected void extendBounds(GroundOverlayTransform transform) {
        if (boundingBox != null && transform != null
                && transform.isValid()) {
            boundingBox.extend(transform.getCornerA().getLatitude(),
                    transform.getCornerA().getLongitude());
            boundingBox.extend(transform.getCornerB().getLatitude(),
                    transform.getCornerB().getLongitude());
        }
    }

    // Collecting mode API.

    public boolean isCollectingTracks() {
        return isCollectingTracks;
    }

    /**
     * @param collecting true to collect imported data in memory until the end of the import
     */
    protected void setCollectingTracks(boolean collecting) {
        this.isCollectingTracks = collecting;
    }

    protected void setWriteMode(ImportSettings.WriteMode writeMode) {
        this.writeMode = writeMode;
    }

    public ImportCounter statsCounter() {
        return statsCounter;
    }

    // Statistics helpers.

    protected void countPoints(ProfileRecord waypoint) {
        // A geocache counts as one segment plus one log per log entry. Any other waypoint counts
        // as empty.
        if (waypoint.getCacheInfo() != null) {
            statsCounter().countSegments();
            int size = waypoint.getCacheInfo().getLogs().size();
            for (int i = 0; i < size; i++) {
                statsCounter().countLog();
            }
        } else {
            statsCounter().countEmpty();
        }
    }

    private void endCounting() {
        statsCounter().finish();
    }

    public void beginImport() {
        statsCounter.startImport();
        onStart();
    }

    /**
     * Prepares the import of a single file: loads waypoints from a companion
     * file and looks for an icon image next to the file.
     *
     * @param path    path to the imported file
     * @param subdir  sub-directory of the icon directory for copied icons
     * @param options import options
     */
    public void importFile(String path, String subdir, ImportOptions options) {
        // reset local variables
        lastIconPath = null;

        // when in collecting mode, create a recipient for incoming records
        if (isCollectingTracks()) {
            pendingTracks = new ArrayList<>();
        }

        // lastIconPath and pendingTracks are already reset at this point. importedFilePath keeps
        // the previous file's value when this returns.
        if (path == null || !new File(path).exists()) {
            return;
        }

        importedFilePath = path;

        readTracks(path);

        // copy icon image found next to the file into the icon directory
        File icon = findImageFile(importedFilePath);
        if (icon != null) {
            try {
                FileUtils2.files.copy(icon,
                        new File(StorageRoot.iconDir + subdir + icon.getName()));
            } catch (IOException e) {
                Logger4.e(e, "DataParser", "onInnerFileStart(), copy icon:" + icon);
            }
        }

        // remember copied icon, used as style for imported waypoints without style
        icon = findImageFile(StorageRoot.iconDir + subdir
                + new File(importedFilePath).getName());
        if (icon != null) {
            lastIconPath = "file://" + icon.getAbsolutePath();
        }
    }

    /**
     * Finishes the import: flushes collected data and shows the summary.
     *
     * @param items summary text shown to the user
     */
    public void endImport(String items) {
        // fill final structures
        rememberWaypoint(null);
        if (isCollectingTracks()) {
            // check if current track segment export is possible
            if (currentTrack2 != null) {
                // Collected waypoints are appended to the last collected track, and each one is
                // counted as it is added.
                if (pendingTracks != null && pendingTracks.size() > 0) {
                    // add in-memory data
                    TrackBuilder builder = new TrackBuilder(currentTrack2);
                    int size = pendingTracks.size();
                    for (int i = 0; i < size; i++) {
                        ProfileRecord waypoint = pendingTracks.get(i);
                        builder.add(waypoint, false);
                        countPoints(waypoint);
                    }

                    saveTracks(builder);
                }
                onTrack(currentTrack2);
            } else if (pendingTracks != null) {
                // no track was collected, hand over in-memory waypoints directly
                for (ProfileRecord waypoint : pendingTracks) {
                    onWaypoint(waypoint);
                }
            }
            endCounting();
        }

        // clear
        if (pendingWaypoints != null) {
            pendingWaypoints.clear();
            pendingWaypoints = null;
        }

        // set default values
        isCollectingTracks = false;
        pendingTracks = null;
        currentTrack2 = null;

        // show summary to the user
        if (items != null && items.length() > 0) {
            Messages.toast.show(items,
                    Messages.Duration.LONG);
        }
    }

    public void finishImport() {
        statsCounter.endFile();
        onFinish();
    }

    public void addWaypoint(ProfileRecord waypoint, ImportFeature feature) {
        // check incoming waypoint
        if (waypoint == null) {
            Logger4.e(null, "DataParser", "addPointImport(), try to add empty waypoint");
            return;
        }

        // check coordinates
        double lat = waypoint.getLocation().getLatitude();
        double lon = waypoint.getLocation().getLongitude();
        if (!JtsGeometryUtils.validator.isValid(lat, lon)) {
            Messages.toast.error(Strings
                    .format(R.string.waypoint_X_incorrect_coordinates,
                            waypoint.getName()));
            Logger4.e(null, "DataParser", "addPointImport(), try to add waypoint with invalid coordinates");
            return;
        }

        // fix invalid time
        if (waypoint.getTimestamp() < 0) {
            TimeFixer.fix(waypoint);
        }

        // apply feature
        applyFeature(waypoint, feature);

        // fill altitude, if required by write mode
        if (JtsGeometryUtils.validator.isValid(lat, lon, false)
                && (writeMode == ImportSettings.WriteMode.WHEN_NOT_EXISTS && !waypoint.getLocation().hasAltitude()
                || writeMode == ImportSettings.WriteMode.FORCE_FILL)) {
            AltitudeFiller.filler.fill(new Location2[]{waypoint.getLocation()}, true);
        }

        // if this file has an icon, then use it
        if (waypoint.getStyle() == null && lastIconPath != null) {
            // The copied file icon only styles waypoints that have no style of their own.
            waypoint.setStyle(new GeoDataStyle("DataParser"));
            waypoint.getStyle().setIcon(lastIconPath, -1, 0, 1);
            CoursePointUtils.init((RecordBase) waypoint);
        }

        // resolve bounds
        extendBounds(waypoint.getLocation());

        // set the creation time if we still don't have one
        if (waypoint.getCreated() == 0) {
            waypoint.setCreated(System.currentTimeMillis());
        }

        // update cache of the database
        WaypointCache.cache.put(waypoint);

        // check if this item should be added to the previous waypoint as a cache
        if (tryAddToCache(waypoint)) {
            return;
        }

        // link pending waypoints with this one, if it is a geocache
        fillGcWaypoints(waypoint);

        // if collecting, keep the waypoint in memory, but don't callback yet
        if (isCollectingTracks()) {
            // pendingTracks exists only if collecting was enabled before importFile ran, because
            // it is created there.
            pendingTracks.add(waypoint);
        } else {
            // hand over previous waypoint and remember this one
            rememberWaypoint(waypoint);
        }
    }

    /**
     * Attaches the waypoint to the previous geocache when its name contains the cache code.
     */
    private boolean tryAddToCache(ProfileRecord waypoint) {
        if (previousCacheKey == null || previousCacheKey
                .length() == 0) {
            return false;
        }

        try {
            // Only waypoints without cache info and with names longer than two characters qualify.
            // With key "GC12AB" the name must contain "12AB", and this contains() is
            // case-sensitive. A merged waypoint returns true, so it never reaches onWaypoint
            // itself.
            if (waypoint.getCacheInfo() == null
                    && waypoint.getName().length() > 2
                    && waypoint
                    .getName()
                    .contains(previousCacheKey.substring(2))) {
                // link waypoint with geoCache
                WaypointHelper.link(previousWaypoint,
                        WaypointCache.cache.getOrCreate(waypoint, CacheMode.IMPORT));

                // update cache
                CacheUpdater.update(previousWaypoint);

                // waypoint merged to latest cache
                return true;
            }
        } catch (Exception e) {
            Logger4.e(e, "DataParser", "addWaypointToPreviousCache(" + waypoint + ")");
        }

        // waypoint can't be merged to cache
        return false;
    }

    /**
     * Try to find GC pairs of waypoints and caches (name matching).
     */
    private void fillGcWaypoints(ProfileRecord waypoint) {
        try {
            if (pendingWaypoints == null || waypoint.getCacheInfo() == null) {
                return;
            }
            // The code without its first two characters, lower-cased; for example "GC12AB" gives
            // "12ab". A code shorter than two characters throws here. The catch below then skips
            // all linking for this waypoint.
            String searchCode = waypoint
                    .getCacheInfo()
                    .getCode()
                    .substring(2)
                    .toLowerCase();

            // try to find Waypoint that should be added to this cache
            int size = pendingWaypoints.size();
            // Iterating backwards lets remove(i) drop a match without shifting the entries still
            // to be visited.
            for (int i = size - 1; i >= 0; i--) {
                ProfileRecord tmpWaypoint = pendingWaypoints.get(i);
                String tmpName = tmpWaypoint.getName();

                if (tmpName.length() <= 2) {
                    Logger4.e(null, "DataParser", "fillGcWaypoints(" + waypoint
                            + "), invalid GC waypoint name:" + tmpName);
                } else if (Character
                        .toLowerCase(tmpName.charAt(2)) == searchCode
                        .charAt(0)
                        && tmpName.substring(2)
                        .equalsIgnoreCase(searchCode)) {
                    // we found waypoint that should be merged with this geocache
                    pendingWaypoints.remove(i);
                    WaypointHelper.link(waypoint,
                            WaypointCache.cache.getOrCreate(tmpWaypoint, CacheMode.IMPORT));
                }
            }
        } catch (Exception e) {
            Logger4.e(e, "DataParser", "gcWaypointsCheck");
        }
    }

    /**
     * Waypoints are handed on one step late, so that following waypoints can still be linked to a
     * held geocache. Passing null flushes the held waypoint and clears the key; endImport relies
     * on that.
     */
    private void rememberWaypoint(ProfileRecord waypoint) {
        // send previous waypoint
        if (previousWaypoint != null) {
            onWaypoint(previousWaypoint);
            previousWaypoint = null;
        }

        // keep this waypoint as a potential match for following waypoints
        previousWaypoint = waypoint;
        if (waypoint != null && waypoint.getCacheInfo() != null) {
            previousCacheKey = waypoint.getCacheInfo().getCode();
        } else {
            previousCacheKey = null;
        }
    }

    public void addTrack(TrackRecord track, ImportFeature feature) {
        // Tracks with fewer than two points are dropped. This keeps get(0) below in range.
        if (track == null || track.getPointCount() <= 1) {
            Logger4.e(null, "DataParser", "addTrackImport(), try to add empty track");
            return;
        }

        // handle invalid track times
        if (track.getTimestamp() == -1) {
            TrackTimes.estimate(track);
        }

        CoursePointUtils.apply(track, (byte) 71);

        // set track name from file name if missing or default
        if ((track.getName().length() == 0 || track.getName()
                .equals(Strings.get(R.string.track))) && importedFilePath != null) {
            track.setName(FileUtils2.files.baseName(new File(importedFilePath)));
        }
        if (track.getName().length() == 0) {
            track.setName(Strings.get(R.string.unknown));
        }

        // if creation date is not set, set it as first point creation date
        if (track.getCreated() == 0) {
            // Creation time comes from the first point when that time is positive, otherwise from
            // the current time.
            if (((Location2) track.getPoints()
                    .get(0)).getTime() > 0) {
                track.setCreated(((Location2) track.getPoints().get(0)).getTime());
            } else {
                track.setCreated(System.currentTimeMillis());
            }
        }

        // add to index
        TrackIndex.index.add(track);

        // if we have a custom style, add that to style database
        boolean styleUpdated;
        // The flag is false only when the track has a style whose line style is default. Otherwise
        // the custom style is saved, or a default style is created, and the flag is true.
        if (track.getStyle() != null) {
            LineStyle lineStyle = track.getStyle().getLineStyle();
            if (lineStyle != null && lineStyle.isDefault()) {
                styleUpdated = false;
            } else {
                StyleStore.store.save(track.getStyle());
                styleUpdated = true;
            }
        } else {
            track.setStyle(StyleStore.store.createDefault());
            styleUpdated = true;
        }
        track.setUseDefaultStyle(styleUpdated);

        // apply feature
        applyFeature(track, feature);

        // update altitudes in index
        boolean updateInIndex = (writeMode == ImportSettings.WriteMode.WHEN_NOT_EXISTS && !track
                .getAltitudes()
                .hasAltitudes())
                || writeMode == ImportSettings.WriteMode.FORCE_FILL;
        if (updateInIndex) {
            TrackIndex.index.update(track);
        }

        // save it directly to database
        TrackDatabase.db.save(track);

        // keep the track when collecting, otherwise raise callback
        if (isCollectingTracks()) {
            // In collecting mode each call replaces currentTrack2, so only the last track is kept
            // for endImport. Its callback and counting are deferred until then.
            currentTrack2 = track;
        } else {
            onTrack(track);
            endCounting();
        }

        // resolve bounding box for the track
        extendBounds(track);
    }

    public GroundOverlayItem addGroundOverlay(GroundOverlayTransform transform) {
        GroundOverlayItem overlay = MapOverlays.createGroundOverlay(transform);
        if (overlay != null) {
            extendBounds(transform);
            // The key depends only on the source path, so a second overlay from the same path
            // replaces the first.
            OverlayRegistry.put("ground_overlay-"
                    + HashUtils.hash(transform.source.path), overlay);
        }
        return overlay;
    }

    public NetworkLinkItem addNetworkLink(NetworkLinkSpec spec) {
        NetworkLinkItem link = MapOverlays.createNetworkLink(spec);
        if (link != null) {
            OverlayRegistry.put("network_link-"
                    + HashUtils.hash(spec.source.path), link);
        }
        return link;
    }

    public ScreenOverlayItem addScreenOverlay(ScreenOverlaySpec spec) {
        ScreenOverlayItem overlay = MapOverlays.createScreenOverlay(spec);
        if (overlay != null) {
            OverlayRegistry.put("screen_overlay-"
                    + HashUtils.hash(spec.source.path), overlay);
        }
        return overlay;
    }

    public void addAirspaceOverlays(File file, OverlayGroup group) {
        if (group != null) {
            // Entries are keyed by the file's absolute path. A null group stores nothing.
            AppContext.cache().put("MAP_ITEM_AIRSPACES_OVERLAYS_"
                    + HashUtils.hash(file.getAbsolutePath()), group, 24);
        }
    }

    public void addAirspaceWaypoints(File file, OverlayGroup group) {
        if (group != null) {
            AppContext.cache().put("MAP_ITEM_AIRSPACES_WPTS_"
                    + HashUtils.hash(file.getAbsolutePath()), group, 24);
        }
    }

    // Abstract methods.

    /**
     * Returns whether the given file is accepted.
     */
    public abstract boolean accept(File f);

    /**
     * Optional hook, does nothing by default.
     */
    public void onFileStart(String fileName) {
    }

    /**
     * Called when the import begins.
     */
    public abstract void onStart();

    /**
     * Called when the import is finished.
     */
    public abstract void onFinish();

    /**
     * Called when a waypoint is ready to be imported.
     */
    public abstract void onWaypoint(ProfileRecord waypoint);

    /**
     * Called when a track is ready to be imported.
     */
    protected abstract void onTrack(TrackRecord track);

    /**
     * Optional hook, does nothing by default.
     */
    public void onFileEnd(String fileName) {
    }

    // Import hooks API.

    protected List<ImportHook> getImportHooks() {
        // Callers get a copy, so changing it does not alter the registered hooks.
        return new ArrayList<>(importHooks);
    }

    public void addImportHook(ImportHook hook) {
        importHooks.add(hook);
    }

    public void clearImportHooks() {
        importHooks.clear();
    }

    // Utility and helpers.

    private void applyFeature(RecordBase item, ImportFeature feature) {
        if (feature != null && feature.count() > 0) {
            FeatureApplier.apply(item, feature.getValue());
        }
    }

    private void readTracks(String path) {
        String resolved = ImportResolver.resolver.findFile(path);
        if (resolved == null) {
            return;
        }

        // parse the companion file only to collect its waypoints
        DataImporter parser = new DataImporter() {
            @Override
            public void onStart() {
                // This writes the outer importer's list, not this parser's own. onWaypoint below
                // relies on the list having been created here.
                DataImporter.this.pendingWaypoints = new ArrayList<>();
            }

            @Override
            public boolean accept(File f) {
                return true;
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onWaypoint(ProfileRecord waypoint) {
                // Inserting at index 0 stores companion waypoints in reverse parse order. The
                // backward loop in fillGcWaypoints therefore visits them in parse order.
                DataImporter.this.pendingWaypoints.add(0, waypoint);
            }

            @Override
            protected void onTrack(TrackRecord track) {
            }
        };
        FileParser.parse(new File(resolved), parser);
    }

    public static void saveTracks(TrackBuilder builder) {
        // Times are estimated for every built track before all of them are saved.
        TrackTimes.estimateAll(builder.result());
        TrackDatabase.db.saveAll(builder.result());
    }

    private static File findImageFile(String path) {
        // The first existing image wins, in the order bmp, gif, jpg, jpeg, png. Everything after
        // the last dot is cut, even when that dot belongs to a directory name.
        if (path == null || path.lastIndexOf(".") == -1) {
            return null;
        }

        // look for an image with the same base name
        String base = path.substring(0, path.lastIndexOf("."));
        if (FileUtils2.files.exists(base + ".bmp")) {
            return new File(base + ".bmp");
        }
        if (FileUtils2.files.exists(base + ".gif")) {
            return new File(base + ".gif");
        }
        if (FileUtils2.files.exists(base + ".jpg")) {
            return new File(base + ".jpg");
        }
        if (FileUtils2.files.exists(base + ".jpeg")) {
            return new File(base + ".jpeg");
        }
        if (FileUtils2.files.exists(base + ".png")) {
            return new File(base + ".png");
        }
        return null;
    }
}
