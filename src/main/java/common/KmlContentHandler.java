package common;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.Logger4;
import o.TrackRecord;
import o.Location2;
import o.ProfileRecord;
import o.SpinnerItem;

/**
 * Features of a KML file shown on the main map ({@link FileLinkInfo}): its document's folders,
 * placemarks and ground overlays as a tree read from the file. One handler a file, kept until
 * {@link #release()}.
 */
public class KmlContentHandler {

    private static final Map<String, KmlContentHandler> handlers = new HashMap<>();

    /** Handler of the KML file of [item], read on first use; null without item or when unreadable. */
    public static KmlContentHandler getFromMapItem(FileLinkInfo item) {
        if (item == null) {
            return null;
        }
        String path = item.getFile().getAbsolutePath();
        synchronized (handlers) {
            KmlContentHandler handler = handlers.get(path);
            if (handler == null) {
                handler = read(item.getFile());
                if (handler != null) {
                    handlers.put(path, handler);
                }
            }
            return handler;
        }
    }

    private final File sourceFile;
    private final FolderFeature rootFeature;

    private KmlContentHandler(File sourceFile, FolderFeature rootFeature) {
        this.sourceFile = sourceFile;
        this.rootFeature = rootFeature;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    public FolderFeature getRootFeature() {
        return rootFeature;
    }

    /** Name of the document, else of the file. */
    public CharSequence getName() {
        return rootFeature.getName().length() > 0 ? rootFeature.getName() : sourceFile.getName();
    }

    /** Row of the list of active files: the name, the file as subtitle, this handler as value. */
    public SpinnerItem getListTitle() {
        SpinnerItem item = new SpinnerItem(0L);
        item.setTitle(getName());
        item.setSubtitle((CharSequence) sourceFile.getName());
        item.setValue(this);
        return item;
    }

    /** The feature of [id] in the tree, null if none. */
    public KmlFeature findFeature(String id) {
        return rootFeature.find(id);
    }

    /** Drops the read tree; the next {@link #getFromMapItem} reads the file again. */
    public void release() {
        synchronized (handlers) {
            handlers.remove(sourceFile.getAbsolutePath());
        }
    }

    /** One feature of the tree; its id is its path of indexes from the root ("0/2/1"). */
    public static class KmlFeature {
        private final String id;
        private final FolderFeature parent;
        CharSequence name = "";
        CharSequence description;
        private boolean checked = true;

        KmlFeature(String id, FolderFeature parent) {
            this.id = id;
            this.parent = parent;
        }

        public String getId() {
            return id;
        }

        public FolderFeature getParent() {
            return parent;
        }

        public CharSequence getName() {
            return name;
        }

        public CharSequence getDescription() {
            return description;
        }

        public boolean getEnabled() {
            return true;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        KmlFeature find(String id) {
            return this.id.equals(id) ? this : null;
        }

        void collect(List<Location2> locations) {
        }
    }

    /** Document or folder: holds other features. */
    public static class FolderFeature extends KmlFeature {
        private final List<KmlFeature> features = new ArrayList<>();

        FolderFeature(String id, FolderFeature parent) {
            super(id, parent);
        }

        public List<KmlFeature> getFeatures() {
            return features;
        }

        /** Middle of the locations of the placemarks inside, null without any. */
        public ItemCenterInfo.Center getItemCenter() {
            List<Location2> locations = new ArrayList<>();
            collect(locations);
            if (locations.isEmpty()) {
                return null;
            }
            double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
            for (Location2 loc : locations) {
                minLat = Math.min(minLat, loc.getLat());
                maxLat = Math.max(maxLat, loc.getLat());
                minLon = Math.min(minLon, loc.getLon());
                maxLon = Math.max(maxLon, loc.getLon());
            }
            Location2 center = new Location2();
            center.setLat((minLat + maxLat) / 2);
            center.setLon((minLon + maxLon) / 2);
            return new ItemCenterInfo.Center(center);
        }

        @Override
        KmlFeature find(String id) {
            if (getId().equals(id)) {
                return this;
            }
            for (KmlFeature feature : features) {
                KmlFeature found = feature.find(id);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        @Override
        void collect(List<Location2> locations) {
            for (KmlFeature feature : features) {
                feature.collect(locations);
            }
        }
    }

    /** Placemark: a point or a track. */
    public static class PlacemarkFeature extends KmlFeature {
        ProfileRecord point;
        TrackRecord track;

        PlacemarkFeature(String id, FolderFeature parent) {
            super(id, parent);
        }

        public ProfileRecord getPoint() {
            return point;
        }

        public TrackRecord getTrack() {
            return track;
        }

        @Override
        void collect(List<Location2> locations) {
            if (point != null) {
                locations.add(point.getLocation());
            } else if (track != null) {
                locations.addAll(track.getLocations());
            }
        }
    }

    /** Image laid over the map; its opacity (0 to 1) is the alpha of its KML colour. */
    public static class GroundOverlayFeature extends KmlFeature {
        private float opacity = 1f;

        GroundOverlayFeature(String id, FolderFeature parent) {
            super(id, parent);
        }

        public float getOpacity() {
            return opacity;
        }

        public void setOpacity(float opacity) {
            this.opacity = Math.max(0f, Math.min(1f, opacity));
        }
    }

    // reads the tree of [file], null when it can't be read
    private static KmlContentHandler read(File file) {
        try (InputStream input = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(input, null);
            FolderFeature root = new FolderFeature("0", null);
            FolderFeature folder = root;
            KmlFeature current = root;
            boolean rootUsed = false;
            StringBuilder text = new StringBuilder();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName() == null ? "" : parser.getName().substring(parser.getName().indexOf(':') + 1);
                if (event == XmlPullParser.START_TAG) {
                    text.setLength(0);
                    String id = folder.getId() + "/" + folder.features.size();
                    if (tag.equals("Document") || tag.equals("Folder")) {
                        if (!rootUsed && tag.equals("Document")) {
                            rootUsed = true;
                        } else {
                            FolderFeature child = new FolderFeature(id, folder);
                            folder.features.add(child);
                            folder = child;
                        }
                        current = folder;
                    } else if (tag.equals("Placemark")) {
                        current = new PlacemarkFeature(id, folder);
                        folder.features.add(current);
                    } else if (tag.equals("GroundOverlay")) {
                        current = new GroundOverlayFeature(id, folder);
                        folder.features.add(current);
                    } else if (tag.equals("Point") && current instanceof PlacemarkFeature) {
                        ((PlacemarkFeature) current).point = new ProfileRecord();
                    } else if (tag.equals("LineString") && current instanceof PlacemarkFeature) {
                        ((PlacemarkFeature) current).track = new TrackRecord();
                    }
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    String value = text.toString().trim();
                    text.setLength(0);
                    if (tag.equals("Document") || tag.equals("Folder")) {
                        if (folder.getParent() != null && folder != root) {
                            folder = folder.getParent();
                        }
                        current = folder;
                    } else if (tag.equals("Placemark") || tag.equals("GroundOverlay")) {
                        current = folder;
                    } else if (tag.equals("name") && current.name.length() == 0) {
                        current.name = value;
                        if (current instanceof PlacemarkFeature) {
                            PlacemarkFeature placemark = (PlacemarkFeature) current;
                            if (placemark.point != null) placemark.point.setName(value);
                            if (placemark.track != null) placemark.track.setName(value);
                        }
                    } else if (tag.equals("description") && current.description == null) {
                        current.description = value;
                    } else if (tag.equals("color") && current instanceof GroundOverlayFeature && value.length() == 8) {
                        // KML colours are aabbggrr
                        ((GroundOverlayFeature) current).setOpacity(Integer.parseInt(value.substring(0, 2), 16) / 255f);
                    } else if (tag.equals("coordinates") && current instanceof PlacemarkFeature) {
                        addCoordinates((PlacemarkFeature) current, value);
                    }
                }
                event = parser.next();
            }
            return new KmlContentHandler(file, root);
        } catch (Exception e) {
            Logger4.e(e, "read(" + file + "), file can't be read");
            return null;
        }
    }

    // "lon,lat[,alt]" tuples of KML, apart by white space
    private static void addCoordinates(PlacemarkFeature placemark, String value) {
        for (String tuple : value.split("\\s+")) {
            if (tuple.isEmpty()) {
                continue;
            }
            String[] parts = tuple.split(",");
            Location2 loc = new Location2();
            loc.setLon(Double.parseDouble(parts[0]));
            loc.setLat(parts.length > 1 ? Double.parseDouble(parts[1]) : 0.0);
            if (placemark.point != null) {
                placemark.point.setLocation(loc);
                placemark.point.setName(placemark.name.toString());
                return;
            }
            if (placemark.track != null) {
                placemark.track.getLocations().add(loc);
                placemark.track.setName(placemark.name.toString());
            }
        }
    }
}
