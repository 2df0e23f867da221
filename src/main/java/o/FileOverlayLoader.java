/*
 * Collects the records, tracks and map overlays reported during a load into one overlay group plus
 * a cluster of points, then saves that group under a resolved name. The deferReset flag picks the
 * batching: false starts fresh collections at each section start and flushes at each section
 * finish, while true resets once at load start and flushes once at load finish. Until the first
 * reset both collections are null, so add calls must come after onLoadStarted or onSectionStarted,
 * as the mode requires. Flushing may attach matchers and label settings before saving, then starts
 * a matcher built from the saved group.
 */
package o;

import java.io.File;
import java.util.List;

public class FileOverlayLoader extends OverlayLoader {

    /**
     * When true a whole load is gathered into one group and saved once; when false each section is
     * saved on its own.
     */
    private final boolean deferReset;

    private OverlayGroup overlays;
    private ClusterOverlay points;
    /**
     * Name of the latest section, kept across flushes and used when currentName does not validate.
     */
    private String previousName;
    private String currentName;

    public FileOverlayLoader() {
        this(false);
    }

    protected FileOverlayLoader(boolean deferReset) {
        this.deferReset = deferReset;
    }

    @Override
    public boolean load(File route) {
        // Delegates to the two-argument overload with true as the second argument.
        return load(route, true);
    }

    @Override
    public void onLoadStarted() {
        super.onLoadStarted();
        if (deferReset) resetOverlays();
    }

    @Override
    public void onSectionStarted(String name) {
        super.onSectionStarted(name);
        // Resetting here gives each section its own group, so nothing from an earlier section is
        // saved again.
        if (!deferReset) resetOverlays();
        this.previousName = name;
    }

    @Override
    public void onSectionFinished(String s) {
        super.onSectionFinished(s);
        if (!deferReset) flush();
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        if (deferReset) flush();
    }

    @Override
    public long addRecord(ProfileRecord ld, long d, boolean even) {
        // Each record is prepared, has its location looked up when unresolved and has its metadata
        // computed when missing, before it joins the point cluster.
        CoursePointUtils.prepare((BaseRecord) ld, (byte) 51);
        if (!ld.getLocation().isResolved()) {
            LocationLookup.instance.lookup(new Location2[]{ld.getLocation()}, true);
        }
        if (ld.getMetadata() == null) MetadataCalculator.calculate(ld);

        points.add(ld);
        return ld.getId();
    }

    @Override
    public void addTrack(TrackRecord catalog2) {
        // fill in missing metadata of the records
        for (ProfileRecord ld : catalog2.getRecords()) {
            if (ld.getMetadata() == null) MetadataCalculator.calculate(ld);
        }

        TrackMarksLayer polyline = new TrackMarksLayer(catalog2, true);
        // Tracks are keyed by their hash code, so each track object gets its own entry.
        overlays.put(String.valueOf(catalog2.hashCode()), polyline);
    }

    @Override
    public MapOverlayLayer addGroundOverlay(StringTransform groundOverlay) {
        final MapOverlayLayer overlay = map.createGroundOverlay(groundOverlay);
        // Only overlays the map could create are remembered and stored; a null result is returned
        // to the caller unchanged.
        if (overlay != null) {
            rememberGroundOverlay(groundOverlay);
            overlays.put("ground_overlay-" + groundOverlay.hashCode(), overlay);
        }
        return overlay;
    }

    @Override
    public KmlImportOverlay addKml(Match kml) {
        final KmlImportOverlay overlay = map.createKmlOverlay(kml);
        if (overlay != null) {
            // Keyed by the hash of the source path, so two imports from the same path use the same
            // key.
            overlays.put(HashUtils.hash(kml.source.path), overlay);
        }
        return overlay;
    }

    @Override
    public BitmapOverlay addBitmapOverlay(Resolver gec) {
        final BitmapOverlay overlay = map.createBitmapOverlay(gec);
        if (overlay != null) {
            overlays.put(HashUtils.hash(gec.source.path), overlay);
        }
        return overlay;
    }

    @Override
    public void addRouteOverlays(File routeFile, OverlayGroup routeOverlays) {
        if (routeOverlays != null) {
            // A null group is ignored; otherwise every item is copied into the current group under
            // its own key.
            for (MapItemLayer mapOverlay : routeOverlays.getItems(false)) {
                overlays.put(mapOverlay.getKey(), mapOverlay);
            }
        }
    }

    @Override
    public void addFileOverlays(File file, OverlayGroup routeOverlays) {
        // Same copy as addRouteOverlays.
        if (routeOverlays != null) {
            for (MapItemLayer mapOverlay : routeOverlays.getItems(false)) {
                overlays.put(mapOverlay.getKey(), mapOverlay);
            }
        }
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    private String resolveName() {
        // Picks currentName first, then the last section name, and falls back to the current time
        // in milliseconds, so a name is always returned; an invalid currentName with a valid
        // previousName yields previousName.
        if (CoordinateValidator.isValid(currentName)) {
            return currentName;
        } else {
            return CoordinateValidator.isValid(previousName) ?
                previousName :
                String.valueOf(System.currentTimeMillis());
        }
    }

    private void resetOverlays() {
        overlays = new OverlayGroup();
        points = new ClusterOverlay();
    }

    private void flush() {
        // Points are added only when there are any, so an empty cluster never appears under the
        // "points" key.
        if (points.size() > 0) {
            overlays.put("points", points);
        }

        if (overlays.size() == 0) {
            return; // don't save, discard everything
        }

        String name = resolveName();
        // Matchers and label settings are applied only for names the route file matcher accepts.
        if (RouteFileMatcher.instance.matches(name)) {

            // point the matchers at the file
            List<PackageMatcher> matches = getMatchers();
            if (matches != null && CoordinateValidator.isValid(name)) {
                for (PackageMatcher matcher : matches) {
                    matcher.setFile(new File(name));
                }
            }

            // The matchers are attached before applyMatchers runs and before the group is saved.
            overlays.setMatchers(matches);

            applyMatchers();

            LabelConfig presentation = LabelConfig.loader.load(new File(name));
            if (presentation != null && presentation.getSettings().isEnabled()) {
                Matcher.apply(overlays, true);
            }
        }

        save(name, overlays);

        // After saving, a matcher derived from the saved group is started when one can be built.
        PackageMatcher matcher = PackageMatcher.from(overlays);
        if (matcher != null) {
            matcher.start();
        }
    }

    /**
     * Returns the current group, which is null before the first reset; each reset replaces it with
     * a new object.
     */
    protected OverlayGroup getOverlays() {
        return overlays;
    }

    /**
     * Public hook that hands the resolved name and group to Matcher.save; subclasses can override
     * it to store them elsewhere.
     */
    public void save(String name, OverlayGroup overlays) {
        Matcher.save(name, overlays);
    }
}
