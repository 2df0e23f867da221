/*
 * Keeps a registry of temporary map objects and the tracks inside them, each object stored under
 * an id built from a caller key, both in the app's map content and in a local table. Adding an
 * object first prepares its tracks, and removing one deactivates its tracks and detaches it from
 * the map. Replacing does both and carries the current track selection across. Lookups walk layers
 * and overlay groups recursively, and the id search falls back from the track database to map
 * content, the shown track screen and the guided track. All state is static and shared by every
 * caller, and one-time items are also remembered by key so they can be removed together.
 */
package o;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class Matcher {
    /**
     * Temp id to object, holding the same objects putMapItem adds to the map content; lookups,
     * counts and clearAll read it.
     */
    private static final Hashtable<String, MapObject> mapItems = new Hashtable<>();
    /**
     * Cache from caller key to temp id; it is emptied as a whole rather than trimmed.
     */
    private static final Hashtable<String, String> tempItemIds = new Hashtable<>();

    /**
     * Running total for countItems, kept as a static field so the lambda passed to forEachItem can
     * add to it.
     */
    private static int itemCount = 0;
    /**
     * Caller keys of one-time items; the contains check on add keeps each key once, so each item
     * is removed once.
     */
    private static final List<String> oneTimeItemKeys = new ArrayList<>();

    public static boolean containsOneTimeItem(String key) {
        return oneTimeItemKeys.contains(key);
    }

    /**
     * Adding an existing key again replaces its object through putMapItem without duplicating the
     * key.
     */
    public static void addOneTimeMapItem(String str, MapObject aLPoints) {
        log.debug("UtilsGeoData", "showOneTimeMapItem(" + str + ", " + aLPoints + ")");
        if (!containsOneTimeItem(str)) {
            oneTimeItemKeys.add(str);
        }
        putMapItem(str, aLPoints);
    }

    public static void removeOneTimeMapItems() {
        log.debug("UtilsGeoData", "removeOneTimeMapItems()");
        // Walks from the end, so each remove(size) takes the last element and no unvisited entry
        // shifts; the list is empty afterwards.
        for (int size = oneTimeItemKeys.size() - 1; size >= 0; size--) {
            removeMapItem(oneTimeItemKeys.remove(size));
        }
    }

    public static String tempItemId(String keyId) {
        String cachedId = tempItemIds.get(keyId);
        if (cachedId != null) {
            return cachedId;
        }
        // The id is rebuilt the same way after a cache clear, so clearing loses only the cached
        // lookup.
        String tempId = "TEMP_MAP_ITEM_" + FileUtils.toSafeName(keyId);
        // keep the id cache small
        if (tempItemIds.size() > 100) {
            tempItemIds.clear();
        }
        tempItemIds.put(keyId, tempId);
        return tempId;
    }

    public static void putMapItem(String keyId, MapObject mapObject) {
        String tempId = tempItemId(keyId);
        // Tracks are prepared before the object reaches the map content, so it is never registered
        // with unprepared tracks.
        prepareTracks(mapObject);
        // Both tables get the same object under the same temp id.
        AppContext3.getMapContent().put(tempId, mapObject);
        mapItems.put(tempId, mapObject);
    }

    /**
     * A layer gets style, points and extras prepared for each track, and tracks whose geometry
     * lacks altitude are gathered and passed to AltitudeFiller in one batch after the loop. A
     * MapView2 gets only style and points, overlay groups recurse into their children, and other
     * objects are left untouched.
     */
    private static void prepareTracks(MapObject geoData) {
        boolean isFeatureNotSupported;
        if (geoData instanceof MapLayer) {
            isFeatureNotSupported = true;
            Track[] tracks = ((MapLayer) geoData).getTracks();
            ArrayList arrayList2 = new ArrayList();
            for (Track track : tracks) {
                if (!track.getGeometry().hasAltitude()) {
                    arrayList2.add(track.getGeometry());
                }
                TrackManager.INSTANCE.prepareStyle(track);
                TrackManager.INSTANCE.preparePoints(track);
                TrackManager.INSTANCE.prepareExtras(track);
                if (isFeatureNotSupported && FeatureInfo.isHandled(track)) {
                    isFeatureNotSupported = false;
                }
            }
            // Skips the filler when every track already has altitude.
            if (!arrayList2.isEmpty()) {
                AltitudeFiller.INSTANCE.fill(arrayList2);
            }
        } else if (geoData instanceof MapView2) {
            isFeatureNotSupported = true;
            for (Track track : ((MapView2) geoData).getTrackGroup().getItems()) {
                TrackManager.INSTANCE.prepareStyle(track);
                TrackManager.INSTANCE.preparePoints(track);
                if (isFeatureNotSupported && FeatureInfo.isHandled(track)) {
                    isFeatureNotSupported = false;
                }
            }
        } else if (geoData instanceof OverlayGroup) {
            for (MapObject geoData2 : ((OverlayGroup) geoData).getChildren(false)) {
                prepareTracks(geoData2);
            }
        }
    }

    public static void replaceMapItem(String str, MapObject aLPoints) {
        // The selected track id is captured before removal, because removeMapItem reports and
        // deactivates the old tracks; -1 means nothing was selected.
        SQLiteDiskIOException selection = null;
        Track aTrack = null;
        long trackId = -1;
        if (AppContext3.getSelectionManager().getSelection() instanceof SQLiteDiskIOException) {
            selection = (SQLiteDiskIOException) AppContext3.getSelectionManager().getSelection();
            aTrack = selection.getSelectedTrack();
            if (aTrack != null) {
                trackId = aTrack.getId();
            }
        }
        removeMapItem(str);
        boolean restoreSelection = false;
        // Restores only when a track was selected and either strict mode is off or the new object
        // holds a track with that id.
        if (trackId != -1 && (!AppContext3.getSelectionManager().isStrictMode() || findTrackIn(aLPoints, trackId) != null)) {
            TrackGuide.INSTANCE.setGuidedTrack(null, trackId);
            restoreSelection = true;
        }
        putMapItem(str, aLPoints);
        // select the track again in the replaced item
        if (restoreSelection) {
            // Looked up after putMapItem so the selection points at the new object's prepared
            // track; when absent, in non-strict mode, the old track object is selected again with
            // its id set back to the captured value.
            Track findTrackIn = findTrackIn(aLPoints, trackId);
            if (findTrackIn != null) {
                selection.setSelectedTrack(findTrackIn);
            } else {
                aTrack.setId(trackId);
                selection.setSelectedTrack(aTrack);
            }
            FeatureInfo.refreshSelection(selection, null, true);
        }
        // The overlay is invalidated only when one exists, and a map redraw is requested in every
        // case.
        if (AppContext3.getMainScreen().getOverlay() != null) {
            AppContext3.getMainScreen().getOverlay().invalidate();
        }
        MapRedraw.INSTANCE.requestRedraw();
    }

    public static MapObject getMapItem(String mapItemId) {
        return getMapItem(mapItemId, false);
    }

    /**
     * With skipEmpty, an object counting zero points gives null, e.g. a layer with 0 items; a
     * missing entry still gives null, since countPoints(null) is 1.
     */
    public static MapObject getMapItem(String str, boolean skipEmpty) {
        MapObject aLPoints = mapItems.get(tempItemId(str));
        if (skipEmpty && countPoints(aLPoints) == 0) {
            return null;
        }
        return aLPoints;
    }

    /**
     * Sums the points of every registered temp object, the item counts of visible layers in the
     * map content, and one per database id FeatureInfo does not handle; the class lock serializes
     * callers sharing itemCount.
     */
    public static int countItems() {
        int i;
        synchronized (Matcher.class) {
            itemCount = 0;
            Enumeration<String> keys = mapItems.keys();
            while (keys.hasMoreElements()) {
                int countPoints = countPoints(mapItems.get(keys.nextElement()));
                itemCount += countPoints;
            }
            AppContext3.getMapContent().forEachItem(geoData -> {
                if (geoData instanceof MapLayer) {
                    MapLayer aLPoints = (MapLayer) geoData;
                    if (aLPoints.isVisible()) {
                        int layerCount = aLPoints.getItemCount();
                        itemCount += layerCount;
                    }
                }
                return Boolean.TRUE;
            });
            IdList ids = Instantiator.INSTANCE.getDatabase().getIds(true);
            int size = ids.size();
            for (int i2 = 0; i2 < size; i2++) {
                if (!FeatureInfo.isHandled(ids.get(i2))) {
                    itemCount++;
                }
            }
            i = itemCount;
        }
        return i;
    }

    /**
     * Layers count their items, groups sum their children recursively, and any other object, null
     * included, counts 1; e.g. a group holding a 3-item layer and one non-layer child counts 4.
     */
    private static int countPoints(MapObject geoData) {
        if (geoData instanceof MapLayer) {
            return ((MapLayer) geoData).getItemCount();
        }
        if (geoData instanceof OverlayGroup) {
            int i = 0;
            for (MapObject geoData2 : ((OverlayGroup) geoData).getChildren(false)) {
                i += countPoints(geoData2);
            }
            return i;
        }
        return 1;
    }

    /**
     * The map content is swept with prepareItem first, then each temp object is removed with its
     * tracks deactivated, the table emptied, unhandled database ids removed when the database is
     * ready, and listeners notified last.
     */
    public static void clearAll() {
        AppContext3.getMapContent().forEachItem(Matcher::prepareItem);
        Enumeration<String> keys = mapItems.keys();
        while (keys.hasMoreElements()) {
            removeItem(mapItems.get(keys.nextElement()), true);
        }
        mapItems.clear();
        if (Instantiator.INSTANCE.isReady()) {
            IdList ids = Instantiator.INSTANCE.getDatabase().getIds(true);
            int size = ids.size();
            for (int i = 0; i < size; i++) {
                if (!FeatureInfo.isHandled(ids.get(i))) {
                    DataController.INSTANCE.remove(ids.get(i), RemoveMode.BASIC, false);
                }
            }
        }
        MeasureState.INSTANCE.getListeners().notifyChanged();
    }

    static Boolean prepareItem(MapObject geoData) {
        // Registered temp objects are skipped here because the loop after the sweep removes them.
        if (mapItems.containsKey(geoData.getKey())) {
            return Boolean.TRUE;
        }
        // PathPainter objects leave the map content outright and other non-layer objects stay as
        // they are; every branch returns TRUE.
        if (geoData instanceof PathPainter) {
            AppContext3.getMapContent().remove(geoData);
            return Boolean.TRUE;
        } else if (!(geoData instanceof MapLayer)) {
            return Boolean.TRUE;
        } else {
            MapLayer aLPoints = (MapLayer) geoData;
            // Active tracks are registered with TrackManager as active before their layer is
            // hidden.
            aLPoints.forEachTrack(track -> {
                if (TrackChecks.isActive(track)) {
                    TrackManager.INSTANCE.setTrackActive(track.getId(), true);
                }
                return VoidResult.INSTANCE;
            });
            aLPoints.setVisible(false);
            return Boolean.TRUE;
        }
    }

    /**
     * Returns early when the map content has no object under the temp id, leaving the local table
     * untouched.
     */
    public static void removeMapItem(String str) {
        String tempItemId = tempItemId(str);
        MapObject mapObject = AppContext3.getMapContent().get(tempItemId);
        if (mapObject == null) {
            return;
        }
        removeItem(mapObject, true);
        mapItems.remove(tempItemId);
    }

    /**
     * Each layer track is reported to FeatureInfo and deactivated directly when active, or through
     * its active parent otherwise; the active list is fetched once before the loop. Children
     * recurse with removeFromMap false, so only the top object leaves the map content.
     */
    private static void removeItem(MapObject mapObject, boolean removeFromMap) {
        if (mapObject == null) {
            return;
        }
        if (mapObject instanceof MapLayer) {
            Track[] tracks = ((MapLayer) mapObject).getTracks();
            List<Track> activeTracks = TrackManager.INSTANCE.getActiveTracks();
            for (Track track : tracks) {
                FeatureInfo.onTrackRemoved(track.getId());
                if (TrackChecks.isActive(track)) {
                    TrackManager.INSTANCE.deactivate(track, activeTracks);
                } else if (TrackChecks.hasActiveParent(track)) {
                    TrackManager.INSTANCE.deactivateChild((Track) track.getParent(), track.getId());
                }
            }
        } else if (mapObject instanceof OverlayGroup) {
            for (MapObject geoData : ((OverlayGroup) mapObject).getChildren(true)) {
                removeItem(geoData, false);
            }
        }
        if (removeFromMap) {
            AppContext3.getMapContent().remove(mapObject);
        }
    }

    /**
     * Expects the object under keyId, if any, to be a MapLayer, or the cast throws. A missing
     * layer is created with type 18 and registered through putMapItem, so later calls return that
     * same layer.
     */
    private static MapLayer getOrCreateLayer(String keyId) {
        MapLayer layer = (MapLayer) getMapItem(keyId);
        if (layer == null) {
            layer = new MapLayer();
            layer.setType(18);
            putMapItem(keyId, layer);
        }
        return layer;
    }

    public static void addTrack(Track track, boolean b) {
        addTrackToLayer(track, "TEMP_POINT_MAP_ITEM", b);
    }

    /**
     * Returns false only for a null track or invalid geometry. The track is added when the layer
     * lacks its id, or always with force, and state 48 becomes 51 first. Only with force is a
     * track that was selected before the add selected again; with force false both the selection
     * read and the reselect are skipped.
     */
    public static boolean addTrackToLayer(Track aTrack, String keyId, boolean force) {
        if (aTrack == null || !GeoMath.isValid(aTrack.getGeometry())) {
            return false;
        }
        boolean selected = force ? FeatureInfo.isSelected(aTrack) : false;
        MapLayer layer = getOrCreateLayer(keyId);
        if (!layer.containsTrack(aTrack.getId()) || force) {
            if (IconNames.getState((BaseItem) aTrack) == 48) {
                IconNames.setState((BaseItem) aTrack, (byte) 51);
            }
            layer.addTrack(aTrack);
        }
        if (!(selected && force)) {
            return true;
        }
        FeatureInfo.select(aTrack, null, true);
        return true;
    }

    public static boolean hasTrack(long trackId) {
        return findTrack(trackId) != null;
    }

    /**
     * Registered objects are searched in Hashtable enumeration order, and the first match is
     * returned.
     */
    public static Track findTrack(long trackId) {
        Enumeration<String> keys = mapItems.keys();
        while (keys.hasMoreElements()) {
            Track findTrackIn = findTrackIn(mapItems.get(keys.nextElement()), trackId);
            if (findTrackIn != null) {
                return findTrackIn;
            }
        }
        return null;
    }

    public static Track findTrack(String str, long trackId) {
        return findTrackIn(getMapItem(str), trackId);
    }

    /**
     * Layers are checked by id, groups depth-first returning the first child match, and any other
     * object or null gives null.
     */
    private static Track findTrackIn(MapObject geoData, long trackId) {
        if (geoData instanceof MapLayer) {
            MapLayer aLPoints = (MapLayer) geoData;
            if (aLPoints.containsTrack(trackId)) {
                return aLPoints.getTrackById(trackId);
            }
        } else if (geoData instanceof OverlayGroup) {
            for (MapObject geoData2 : ((OverlayGroup) geoData).getChildren(false)) {
                Track findTrackIn = findTrackIn(geoData2, trackId);
                if (findTrackIn != null) {
                    return findTrackIn;
                }
            }
        }
        return null;
    }

    /**
     * Returns true at the first registered object holding the track's id, which also passes the
     * track to that layer's addTrack.
     */
    public static boolean containsTrack(Track track) {
        Enumeration<String> keys = mapItems.keys();
        while (keys.hasMoreElements()) {
            if (removeTrack(mapItems.get(keys.nextElement()), track)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches depth-first through groups for the first layer holding the track's id and passes
     * the track to that layer's addTrack.
     */
    private static boolean removeTrack(MapObject mapObject, Track track) {
        if (mapObject instanceof MapLayer) {
            MapLayer aLPoints = (MapLayer) mapObject;
            if (aLPoints.containsTrack(track.getId())) {
                aLPoints.addTrack(track);
                return true;
            }
        } else if (mapObject instanceof OverlayGroup) {
            for (MapObject mapObject2 : ((OverlayGroup) mapObject).getChildren(false)) {
                if (removeTrack(mapObject2, track)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops at the first registered object that removed the id, so at most one removal happens.
     */
    public static void removeTrack(long trackId) {
        Enumeration<String> keys = mapItems.keys();
        while (true) {
            if (keys.hasMoreElements()) {
                if (removeTrackById(mapItems.get(keys.nextElement()), trackId)) {
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Uses getOrCreateLayer, so a missing layer under keyId is created and registered, and the
     * removal then returns false.
     */
    public static boolean removeTrack(String keyId, long trackId) {
        return removeTrackById(getOrCreateLayer(keyId), trackId);
    }

    /**
     * FeatureInfo is notified only when the layer actually removed the track.
     */
    private static boolean removeTrackById(MapObject mapObject, long trackId) {
        if (mapObject instanceof MapLayer) {
            if (((MapLayer) mapObject).removeTrack(trackId)) {
                FeatureInfo.onTrackRemoved(trackId);
                return true;
            }
        } else if (mapObject instanceof OverlayGroup) {
            for (MapObject mapObject2 : ((OverlayGroup) mapObject).getChildren(false)) {
                if (removeTrackById(mapObject2, trackId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries the track database first; otherwise a layer found by id and a visitor over the map
     * content. While still null, the current TrackScreen's shown track and then the guided track
     * are taken, each only when its id matches.
     */
    public static Track findTrackById(long id) {
        // One-element array so the anonymous visitor can hand its result back to this method.
        final Track[] arrivalTrack = new Track[1];
        if (TrackDatabase.INSTANCE.containsTrackId(id)) {
            arrivalTrack[0] = TrackDatabase.INSTANCE.getStorage().loadTrack(id);
        } else {
            MapLayer localRouteLayer = AppContext3.getMapContent().findLayer(id);
            if (localRouteLayer != null) {
                arrivalTrack[0] = localRouteLayer.getTrackById(id);
            }
            AppContext3.getMapContent().accept(new DefaultStyle.ItemVisitor() {
                private Track foundTrack;

                @Override
                public void finish() {
                    arrivalTrack[0] = this.foundTrack;
                }

                @Override
                public void visit(int i, MapObject geoData) {
                    // Once a track is found, later visits return at once, keeping the first match.
                    if (this.foundTrack != null) {
                        return;
                    }
                    Track proveFoundTrack = searchIn(geoData);
                    if (proveFoundTrack != null) {
                        this.foundTrack = proveFoundTrack;
                    }
                }

                // Groups are searched depth-first, layers by id and a MapView2 through its inner
                // map object; other objects give null.
                private Track searchIn(MapObject geoData) {
                    if (geoData instanceof OverlayGroup) {
                        for (MapObject geoData2 : ((OverlayGroup) geoData).getChildren(false)) {
                            Track proveFoundTrack = searchIn(geoData2);
                            if (proveFoundTrack != null) {
                                return proveFoundTrack;
                            }
                        }
                    } else if (geoData instanceof MapLayer) {
                        Track track = ((MapLayer) geoData).getTrackById(id);
                        if (track != null) {
                            return track;
                        }
                    } else if (geoData instanceof MapView2) {
                        Track provemProjectionRender = searchIn(((MapView2) geoData).getMapObject());
                        if (provemProjectionRender != null) {
                            return provemProjectionRender;
                        }
                    }
                    return null;
                }
            });
        }
        if (arrivalTrack[0] == null && (ScreenStack.INSTANCE.getCurrent() instanceof TrackScreen)) {
            TrackScreen screen = (TrackScreen) ScreenStack.INSTANCE.getCurrent();
            if (screen.getShownTrack().getId() == id) {
                arrivalTrack[0] = screen.getShownTrack();
            }
        }
        Track guidedTrack = TrackGuide.INSTANCE.getGuidedTrack();
        if (arrivalTrack[0] == null && guidedTrack != null && id == guidedTrack.getId()) {
            arrivalTrack[0] = guidedTrack;
        }
        return arrivalTrack[0];
    }

    /**
     * Prefers the instance findTrackById returns, copying detTrack's state onto it and taking
     * detTrack's parent only when its own is null; with no match detTrack itself is returned.
     */
    public static Track mergeTrack(Track detTrack) {
        Track findTrackById = findTrackById(detTrack.getId());
        if (findTrackById != null) {
            IconNames.setState((BaseItem) findTrackById, IconNames.getState((BaseItem) detTrack));
            if (findTrackById.getParent() == null) {
                findTrackById.setParent(detTrack.getParent());
            }
        }
        return findTrackById != null ? findTrackById : detTrack;
    }

    /**
     * Special checks come first, so a special track held in TrackDatabase still gets TYPE_SPECIAL.
     */
    public static int trackType(Track aTrack) {
        if (TrackChecks.isSpecialTrack(aTrack) || TrackChecks.isSpecialPart(aTrack)) {
            return TYPE_SPECIAL;
        }
        if (TrackDatabase.INSTANCE.containsTrack(aTrack)) {
            return TYPE_STORED;
        }
        return TYPE_OTHER;
    }

    /**
     * Null is ignored, a MapView2 delegates to its track group, and groups recurse per child index
     * up to getChildCount.
     */
    public static void setSelectedRecursive(MapObject overlayData, boolean selected) {
        if (overlayData == null) {
            return;
        }
        if (overlayData instanceof MapLayer) {
            for (Track track : ((MapLayer) overlayData).getTracks()) {
                track.setSelected(selected);
            }
        } else if (overlayData instanceof MapView2) {
            ((MapView2) overlayData).getTrackGroup().setAllSelected(selected);
        } else if (overlayData instanceof OverlayGroup) {
            OverlayGroup overlayGroup = (OverlayGroup) overlayData;
            int childCount = overlayGroup.getChildCount();
            for (int index = 0; index < childCount; index++) {
                setSelectedRecursive(overlayGroup.getChildren(false).get(index), selected);
            }
        }
    }

    /**
     * Joins formatted latitude and longitude with ";", or returns a resource placeholder text for
     * a null point.
     */
    public static String formatCoordinates(TrackPoint trackPoint) {
        if (trackPoint == null) {
            return ResourceUtils.getString(R.string._no_text);
        }
        return CoordinateFormatter.INSTANCE.formatLatitude(trackPoint.getLatitude()) + ";" + CoordinateFormatter.INSTANCE.formatLongitude(trackPoint.getLongitude());
    }

    /**
     * Read from CompositeList when the class initializes; trackType returns only these three
     * values.
     */
    public static final int TYPE_SPECIAL = CompositeList.INSTANCE.getSpecialType();
    public static final int TYPE_STORED = CompositeList.INSTANCE.getStoredType();
    public static final int TYPE_OTHER = CompositeList.INSTANCE.getOtherType();
}
