/*
 * Builds a tree of entries that mirrors one file's transformer hierarchy, links the tree's track
 * leaves to tracks the map's item manager already holds, and lets callers show, hide, fade, look
 * up and persist those entries. The constructor fixes a group transform as the root. createRoot,
 * called directly or by the first attach, builds the GroupEntry tree and then restores visibility
 * and alpha from a per-file state file in the cache folder; saveState writes them back in the same
 * record format. Entries are inner classes, so they share the matcher's root transform id and its
 * map object, whose view projection scaleOpacity reads. Lookups by key, record or builder walk the
 * tree depth first and return the first hit, and all of them report null before createRoot.
 */
package o;

import android.graphics.Bitmap;

import com.dradenia.locus.core.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import app.Logger4;

/**
 * Represents single MapItem for KmlContentHandler, can be fed either by tracks or drawables (from transformers)
 */
public class PackageMatcher {
    /**
     * Get the sole item, or null if there are none or more than one.
     */
    public static PackageMatcher singleItem(MapObject g) {
        // A null object, a null item list or an empty list all give null.
        if (g == null || g.getItems() == null || g.getItems().size() == 0) {
            return null;
        }
        // validate that only one item is in KML
        List<PackageMatcher> list = g.getItems();
        // Two or more items count as invalid data, so the case is logged and null is returned
        // rather than picking one.
        if (list.size() > 1) {
            Logger4.d("KmlContentHandler", "onViewCreated(), invalid KmlData, more then one item");
            return null;
        }
        return list.get(0);
    }

    /**
     * Always a group, so the entry tree has a GroupEntry at its top; its id is also stamped on
     * every track that gets linked.
     */
    private final GroupTransform rootTransform;
    /**
     * Null until createRoot runs, and until then the tree lookups and alpha calls have nothing to
     * act on.
     */
    private Entry root;
    private File file;
    /**
     * Derived from the file by setFile, so it changes whenever the file is replaced.
     */
    private ItemInfo itemInfo;
    /**
     * Set by setMapObject or attach and cleared by reset; scaleOpacity needs it for the projection
     * of its view.
     */
    private MapObject mapObject;

    public PackageMatcher(Transformer transformer, File file) {
        // Wrap the given transformer in a group transform so we can hang children on it.
        // The file data type will already be wrapped in a group transform.
        if (transformer instanceof GroupTransform) {
            // A group transform is used as is, with no extra wrapper.
            rootTransform = (GroupTransform) transformer;
        } else {
            // Any other transformer becomes the sole child of a new group built from the file's
            // transform, with an empty name, so the tree still starts from a group.
            rootTransform = new TimeZoneTransform(
              FileTransforms.forFile(file), "", null);
            rootTransform.getChildren().add(transformer);
        }
        // Goes through setFile so itemInfo is derived at construction as well.
        setFile(file);
        mapObject = null;
    }

    public CharSequence getTitle() {
        // Title priority is the record name from itemInfo, then the root transform's name, then a
        // default name for the file; a missing itemInfo or record gives an empty string, which
        // fails hasText and falls through.
        String title = itemInfo != null && itemInfo.getRecord() != null ? itemInfo.getRecord().getName().getText() : "";
        if (StringUtils.hasText(title)) {
            return title;
        } else if (StringUtils.hasText(rootTransform.getName())) {
            return rootTransform.getName();
        } else {
            return FileUtils2.ops.defaultName(file);
        }
    }

    public Bitmap getIcon() {
        if (itemInfo != null && itemInfo.getRecord() != null) {
            // The record's bitmap is used when it loads; a null bitmap falls back to the folder
            // icon.
            Bitmap bmp = BitmapDecoder.INSTANCE.loadBitmap(itemInfo.getRecord().getPath());
            if (bmp != null) {
                return bmp;
            }
        }
        return IconFactory.instance.getIcon(R.drawable.ic_folder).toBitmap();
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
        // Replacing the file re-derives itemInfo, so title and icon follow the new file, and
        // stateFile hashes this path, so a different file reads and writes a different state file.
        this.itemInfo = ItemInfo.fromFile(file);
    }

    /** Creates the entry tree and restores its saved state. */
    public void createRoot() {
        // The root has no parent; the GroupEntry constructor builds the whole subtree recursively,
        // and that is also where tracks get linked.
        root = new GroupEntry(rootTransform, null);
        // Restore must follow building, because it finds entries by key in the fresh tree.
        saveStateRestore();
    }

    public Entry getRoot() {
        return root;
    }

    public SpinnerItem toMapItem() {
        // The extra holds this matcher, so a picked spinner item leads back to it.
        SpinnerItem item = new SpinnerItem(0L);
        item.setTitle((Object) getTitle());
        item.setSubtitle(getSubtitle());
        item.setIcon(getIcon());
        item.setExtra(this);
        return item;
    }

    public CharSequence getSubtitle() {
        return "";
    }

    public void setMapObject(MapObject mapObject) {
        this.mapObject = mapObject;
        if (root != null) {
            // -1 is passed down as "no requested opacity": in TrackEntry.applyAlpha an unscaled -1
            // only clears the saved color and flag, while a transform with a region replaces it
            // through scaleOpacity, which now uses the new map object.
            root.applyAlpha(-1f);
        }
    }

    public void reset() {
        if (root != null) {
            // Track colors saved by the last applyAlpha are put back before the map object is
            // dropped.
            root.reset();
        }
        mapObject = null;
    }

    /**
     * The map item whose records this matcher matches (see {@link #attach}), null while detached.
     */
    private MapItemLayer attachedItem;

    /**
     * An entry of the package matched to a record (see {@link #match}): it can be shown or hidden.
     */
    public interface Result {
        void setSelected(boolean b);
    }

    /**
     * The matcher of a map item that has children: the item manager's items hold their matcher as
     * the first child.
     */
    public static PackageMatcher forItem(MapItemLayer item) {
        // An empty child list, or a first child of another type, fails with an exception from the
        // list or the cast.
        return (PackageMatcher) item.getChildren().get(0);
    }

    /**
     * Attaches the matcher to the map item that draws its package: the entry tree is built (and
     * its saved state restored) on the first attach; an item that is a map object is the one the
     * entries are styled for.
     */
    public void attach(MapItemLayer item) {
        // Attaching the same item again is a no-op, so the tree isn't rebuilt or restyled twice.
        if (attachedItem == item) {
            return;
        }
        attachedItem = item;
        // The tree is built only once; later attaches to other items reuse it and its restored
        // state.
        if (root == null) {
            createRoot();
        }
        // Items that aren't map objects are recorded but leave the map object and the styling
        // untouched.
        if (item instanceof MapObject) {
            setMapObject((MapObject) item);
        }
    }

    /**
     * Detaches the matcher from its map item: the entries get back their style from before (see
     * {@link #reset()}), and the next attach styles them anew.
     */
    public void refresh() {
        // Clearing the item first means the next attach, even to the same item, passes the
        // identity check and styles again.
        attachedItem = null;
        reset();
    }

    /**
     * The entry of the package that holds the record (the same instance), or null when the package
     * doesn't hold it.
     */
    public Result match(RecordBase record) {
        // The match is by identity only, and StyleEntry and GroupEntry nodes are never returned
        // themselves.
        return findRecord(root, record);
    }

    /**
     * Depth first in child order: the first TrackEntry whose track or track2 is the same object
     * wins.
     */
    private Entry findRecord(Entry e, Object record) {
        if (e instanceof GroupEntry) {
            for (Entry child : ((GroupEntry) e).getChildren()) {
                Entry found = findRecord(child, record);
                if (found != null) {
                    return found;
                }
            }
        } else if (e instanceof TrackEntry) {
            TrackEntry te = (TrackEntry) e;
            if (te.track == record || te.track2 == record) {
                return te;
            }
        }
        return null;
    }

    /**
     * Represents an entry of the tree, one of {@link StyleEntry} or {@link GroupEntry} or
     * {@link TrackEntry}.
     */
    public abstract class Entry implements Result {
        private final Transformer transform;

        /**
         * Null only for the root entry.
         */
        private final GroupEntry parent;

        Entry(Transformer transform, GroupEntry parent) {
            this.transform = transform;
            this.parent = parent;
        }

        public String getKey() {
            // Keys come from transform ids and are what the state file stores to find entries
            // again.
            return getTransform().getId();
        }

        public abstract CharSequence getSubtitle();

        public CharSequence getTitle() {
            return transform.getName();
        }

        public abstract boolean isVisible();

        public abstract Bitmap getIcon();

        public abstract void setSelected(boolean b);

        public GroupEntry getParent() {
            return parent;
        }

        public abstract BoundsHolder getBounds();

        /**
         * Restores the state saved before the last alpha change.
         */
        protected abstract void reset();

        /**
         * Receives -1 when no opacity is requested.
         */
        protected abstract void applyAlpha(float alpha);

        protected Transformer getTransform() {
            return transform;
        }

        /**
         * If the presence of a projection suggests the content needs rescaling, do so.
         *
         * @param alpha the requested alpha level
         * @return the possibly scaled alpha level
         */
        float scaleOpacity(float alpha) {
            // Without a region the requested alpha is returned unchanged.
            Resolver$Stack p = getTransform().getRegion();
            if (p != null) {
                // The region's two corners are grouped as an x pair and a y pair, converted in
                // place to map units and then to screen points, and the diagonal length in pixels,
                // truncated to int, goes to the region's scale, whose result replaces the input;
                // corners on screen at (10,20) and (40,60) give a distance of 50.
                double[] k = new double[] { p.getX(), p.getX2() };
                double[] l = new double[] { p.getY(), p.getY2() };
                // Needs a map object set through setMapObject or attach, since its view supplies
                // the projection.
                mapObject.getView().getProjection().toMapUnits(k, l);
                mapObject.getView().getProjection().toScreen(k, l);
                int dist = (int) Math.sqrt(Math.pow(k[0] - k[1], 2) + Math.pow(l[0] - l[1], 2));
                alpha = p.scale(dist);
            }
            return alpha;
        }
    }

    /**
     * Represents a sub-folder of a file.
     */
    public class GroupEntry extends Entry {

        /**
         * Child order follows the transformer order, which decides lookup order and save order.
         */
        private final List<Entry> children = new ArrayList<>();

        private GroupEntry(GroupTransform group, GroupEntry parent) {
            super(group, parent);
            // A plain group collapses into a single StyleEntry covering all its string leaves,
            // nested ones included, instead of one child per leaf.
            if (isPlainGroup(group)) {
                children.add(new StyleEntry(group, this));
            } else {
                // Child types other than groups, tracks and strings get no entry.
                for (Transformer t : group.getChildren()) {
                    if (t instanceof GroupTransform) {
                        children.add(new GroupEntry((GroupTransform) t, this));
                    } else if (t instanceof TrackTransform) {
                        children.add(new TrackEntry((TrackTransform) t, this));
                    } else if (t instanceof StringTransform) {
                        // Loose string transforms share one StyleEntry built from the whole group,
                        // and the scan keeps a second from being added; children [string, track,
                        // string] give [StyleEntry, TrackEntry], and that StyleEntry's leaves also
                        // include strings inside nested groups.
                        boolean found = false;
                        for (Entry e : children) {
                            if (e instanceof StyleEntry) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            children.add(new StyleEntry(group, this));
                        }
                    }
                }
            }
        }

        public List<Entry> getChildren() {
            return children;
        }

        @Override
        public CharSequence getSubtitle() {
            return getTransform().getDescription();
        }

        @Override
        public Bitmap getIcon() {
            return IconFactory.instance.getIcon(R.drawable.ic_folder).toBitmap();
        }

        @Override
        public boolean isVisible() {
            // Visible if any child is visible; an empty group is not visible.
            for (Entry e : children) {
                if (e.isVisible()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void setSelected(boolean b) {
            // Selection cascades to every child, so a group is shown or hidden as a whole.
            for (Entry e : children) {
                e.setSelected(b);
            }
        }

        @Override
        public BoundsHolder getBounds() {
            // Null when no child has non-empty bounds; the first non-empty child's holder becomes
            // the result and the rest are unioned into it.
            BoundsHolder result = null;
            for (Entry e : children) {
                BoundsHolder childResult = e.getBounds();
                if (childResult != null && !childResult.isEmpty()) {
                    if (result == null) {
                        result = childResult;
                    } else {
                        result.union(childResult);
                    }
                }
            }
            return result;
        }

        @Override
        protected void applyAlpha(float alpha) {
            // The group scales once with its own region, then each child scales again with its
            // own.
            alpha = scaleOpacity(alpha);
            for (Entry e : children) {
                e.applyAlpha(alpha);
            }
        }

        @Override
        protected void reset() {
            for (Entry e : children) {
                e.reset();
            }
        }
    }

    /**
     * Treats the string transforms of a group as one unit that is shown, hidden and faded
     * together.
     */
    public class StyleEntry extends Entry {

        /**
         * Elements with depth of 0.
         */
        private final List<StringTransform> topLevel = new ArrayList<>();

        /**
         * All elements to which this groups style would apply.
         */
        private final List<StringTransform> allLeaves = new ArrayList<>();

        StyleEntry(GroupTransform group, GroupEntry parent) {
            super(group, parent);
            // Depth 0 is the group's direct children.
            collect(group, 0);
        }

        private void collect(GroupTransform g, int i) {
            for (Transformer t : g.getChildren()) {
                if (t instanceof GroupTransform) {
                    // Nested groups recurse with depth plus one, so their strings reach only
                    // allLeaves.
                    collect((GroupTransform) t, i + 1);
                } else if (t instanceof StringTransform) {
                    StringTransform s = (StringTransform) t;
                    if (i == 0) {
                        topLevel.add(s);
                    }
                    allLeaves.add(s);
                }
            }
        }

        @Override
        public String getKey() {
            // The suffix keeps the key distinct from a GroupEntry of the same transform: id "a"
            // gives "a:go" for the style and "a" for its group.
            return getTransform().getId() + ":go";
        }

        @Override
        public CharSequence getTitle() {
            String s = getTransform().getName();
            if (!StringUtils.hasText(s)) {
                // A resource string is used when the transform has no name.
                s = ResourceUtils.get(R.string.kml_ground_overlay);
            }
            return s;
        }

        @Override
        public CharSequence getSubtitle() {
            return null;
        }

        @Override
        public Bitmap getIcon() {
            return IconFactory.instance.getIcon(R.drawable.ic_map_overlay).toBitmap();
        }

        @Override
        public boolean isVisible() {
            // Visibility is read from the first leaf only, taken as standing for all leaves.
            return allLeaves.get(0).getItem().hasVisibility();
        }

        @Override
        public void setSelected(boolean b) {
            // Shows or hides every leaf, nested ones included.
            for (StyleItem styleItem : allLeaves) {
                styleItem.getItem().setVisible(b);
            }
        }

        @Override
        public BoundsHolder getBounds() {
            // Only visible StyledItem leaves count, and the result is null when there are none.
            BoundsHolder result = null;
            for (StringTransform s : allLeaves) {
                if (s.getItem() instanceof StyledItem) {
                    StyledItem g = (StyledItem) s.getItem();
                    if (g.isVisible()) {
                        if (result == null) {
                            result = new BoundsHolder(g.getBounds());
                        } else {
                            result.union(g.getBounds());
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void applyAlpha(float alpha) {
            // Only depth-0 leaves get opacity; with a region, every call gives the same
            // region-derived value, since the scale ignores its input, and without one the
            // requested value passes through.
            for (StringTransform s : topLevel) {
                if (s.getItem() instanceof StyledItem) {
                    StyledItem g = (StyledItem) s.getItem();
                    if (g.hasOpacity()) {
                        alpha = scaleOpacity(alpha);
                        g.setOpacity(alpha);
                    }
                }
            }
        }

        @Override
        protected void reset() {
            // opacity is not recorded, nothing to restore
        }

        public float getAlpha() {
            // The first leaf's 0–255 alpha is mapped to 0–1, so 128 gives about 0.502.
            return allLeaves.get(0).getAlpha() / 255f;
        }

        public void setAlphaValue(float alpha) {
            for (StyleItem styleItem : allLeaves) {
                // 0–1 is mapped back to 0–255 and truncated, so 0.5 gives 127; these are the
                // values the state file saves and restores.
                styleItem.setAlpha((int) (255 * alpha));
            }
        }
    }

    /**
     * Represents a single track of the file, linked to either a {@link Track} or a {@link Track2}.
     */
    public class TrackEntry extends Entry {

        /**
         * At most one of these is set, chosen by the source type; both stay null when no match is
         * found.
         */
        private Track track;
        private Track2 track2;
        /**
         * Whether an opacity was applied that {@link #reset()} has to undo.
         */
        private boolean visible;
        /**
         * What was the color of the track before it was restyled?  Used in #reset().
         */
        private int color;

        private TrackEntry(TrackTransform trackTransform, GroupEntry parent) {
            super(trackTransform, parent);
            TrackSource source = trackTransform.getSource();
            // The same resolved id is used for every lookup below.
            long id = IdResolver.resolve(trackTransform);
            // Map track sources look up a point cluster and then the track in it by the same id;
            // other sources look up a track layer by id and keep its track only if it is a Track2.
            if (source instanceof MapTrackType) {
                ClusterOverlay points = AppContext.mapContent().getItemManager().findPoint(id);
                Track found = points != null ? points.findPoint(id) : null;
                if (found != null) {
                    this.track = found;
                    // Tags the linked track with the root transform's id, in the same slot the
                    // Track2 branch uses.
                    this.track.setValue(14, rootTransform.getId());
                }
            } else {
                TrackMarksLayer v = AppContext.mapContent().getItemManager().findTrackLayer(id);
                if (v != null && v.getTrack() instanceof Track2) {
                    track2 = (Track2) v.getTrack();
                    track2.setValue(14, rootTransform.getId());
                }
            }
        }

        public Track getTrackRef() {
            return track;
        }

        public Track2 getTrack2Ref() {
            return track2;
        }

        @Override
        public Bitmap getIcon() {
            // A Track is preferred, and an unlinked entry has no icon.
            if (track != null) {
                return TrackIcons.render(track);
            } else if (track2 != null) {
                return TrackIcons.render(track2);
            }
            return null;
        }

        @Override
        public CharSequence getSubtitle() {
            return null;
        }

        @Override
        public boolean isVisible() {
            if (track != null) {
                return track.isVisible();
            } else if (track2 != null) {
                return track2.isVisible();
            }
            // An unlinked entry counts as hidden.
            return false;
        }

        @Override
        public void setSelected(boolean b) {
            if (track != null) {
                track.setSelected(b);
            } else if (track2 != null) {
                track2.setSelected(b);
            }
        }

        @Override
        public BoundsHolder getBounds() {
            if (track != null) {
                // A box of ±0.001 around the extent point, with the larger y first: extent (10,20)
                // gives (9.999, 20.001, 10.001, 19.999).
                return new BoundsHolder(
                    track.getExtent().getX() - 1e-3, track.getExtent().getY() + 1e-3,
                    track.getExtent().getX() + 1e-3, track.getExtent().getY() - 1e-3);
            } else if (track2 != null) {
                // Track2 bounds exist only when its layer is found and visible; otherwise null.
                TrackMarksLayer v = AppContext.mapContent().getItemManager().findTrackLayer(track2);
                if (v != null && v.isVisible()) {
                    return new BoundsHolder(v.getBounds());
                }
            }
            return null;
        }

        /**
         * Applies the scaled opacity to the track and remembers its previous color.
         */
        @Override
        protected void applyAlpha(float alpha) {
            alpha = scaleOpacity(alpha);
            // Cleared first so that a skipped or out-of-range call leaves reset with nothing to
            // restore.
            color = -1;
            visible = false;
            // -1 means no opacity, so nothing is changed.
            if (alpha != -1f) {
                // Values outside 0–1 are logged and skipped, and the flag stays false.
                if (alpha < 0 || alpha > 1) {
                    Logger4.d("KmlContentHandler", "beforeMapItemDraw("+alpha+"), " +
                    		"computed opacity '" + alpha + "', out of range");
                    return;
                }
                // Set before styling, so reset runs even for a Track2 entry, where it has nothing
                // to restore.
                visible = true;
                if (track != null) {
                    // Alpha 0 hides the track; any positive alpha shows it.
                    track.setVisible(alpha != 0);
                    if (track.getStyle() != null && track.getStyle().getPaint() != null) {
                        color = track.getStyle().getPaint().getColor();
                        // A real color keeps its channels and gets the new alpha, so 0.5 gives
                        // alpha 127; an empty color becomes black with that alpha only when alpha
                        // isn't 1, so full opacity leaves it empty.
                        if (color != GeoDataStyleFactory.instance.getEmptyId()) {
                            track.getStyle().getPaint().setColor(
                                    ColorUtils.INSTANCE.withAlpha(color, (int) (255 * alpha)));
                        } else if (alpha != 1) {
                            track.getStyle().getPaint().setColor(ColorUtils.INSTANCE
                              .withAlpha(0xff000000, (int) (255 * alpha)));
                        }
                    }
                } else if (track2 != null) {
                    track2.setVisible(alpha != 0);
                }
            }
        }

        /**
         * Restore the old color that was stored in #applyAlpha
         */
        @Override
        protected void reset() {
            // Runs only after an in-range applyAlpha.
            if (!visible) {
                return;
            }
            // Only the paint of a Track is restored; the visibility changes made by applyAlpha are
            // not undone.
            if (track != null) {
                if (track.getStyle() != null && track.getStyle().getPaint() != null) {
                    track.getStyle().getPaint().setColor(color);
                }
            }
        }
    }

    /**
     * A plain group is a non-empty group whose children are all string transforms, or which
     * wraps a single plain group.  It can be collapsed to a {@link StyleEntry}.
     *
     * @param group the group to check
     * @return true if the group is plain
     */
    private static boolean isPlainGroup(Transformer group) {
        // A non-group is never plain.
        if (!(group instanceof GroupTransform)) {
            return false;
        }
        GroupTransform gt = (GroupTransform) group;
        if (gt.getChildren().size() == 0) { // empty group
            return false;
        }
        // A single group child delegates, so a chain of single-group wrappers that ends in strings
        // is plain.
        if (gt.getChildren().size() == 1 && gt.getChildren().get(0) instanceof GroupTransform) {
            return isPlainGroup(gt.getChildren().get(0));
        }
        // all children have to be string transforms
        for (Transformer child : gt.getChildren()) {
            if (!(child instanceof StringTransform)) {
                return false;
            }
        }
        return true;
    }

    public Entry findEntry(String key) {
        return findEntry(root, key);
    }

    private Entry findEntry(Entry e, String key) {
        // A node's own key is checked before its children, and a null root gives null.
        if (e == null || e.getKey().equals(key)) {
            return e;
        }
        // only group entries build the tree
        if (e instanceof GroupEntry) {
            for (Entry child : ((GroupEntry) e).getChildren()) {
                Entry found = findEntry(child, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Finds the track entry linked to the given item.
     */
    public Entry findEntry(EntryBuilder b) {
        return findEntry(root, b);
    }

    private Entry findEntry(Entry e, EntryBuilder b) {
        // Comparison is by identity only, against either linked track.
        if (e == null) {
            return null;
        } else if (e instanceof GroupEntry) {
            for (Entry child : ((GroupEntry) e).getChildren()) {
                Entry found = findEntry(child, b);
                if (found != null) {
                    return found;
                }
            }
        } else if (e instanceof TrackEntry) {
            TrackEntry te = (TrackEntry) e;
            if (te.track == b || (Object) te.track2 == b) {
                return te;
            }
        }
        return null;
    }

    private void saveStateRestore() {
        File stateFile = stateFile();
        byte[] data = StateStorage.instance.load(new StateFile(stateFile));
        // Missing or empty data means there is nothing to restore, and the tree keeps its current
        // state.
        if (data == null || data.length == 0) {
            return;
        }
        try {
            ByteReader r = new ByteReader(data);
            // The header comes first; saveState writes it as an int version.
            r.readHeader();
            // Each record is one kind byte, the key string and the shown flag, then a float alpha
            // only for kind 2, the style records; kind 1 gets 1.
            while (r.available() > 0) {
                byte kind = r.readBytes(1)[0];
                String key = r.readString();
                boolean displayed = r.readBoolean();
                float opacity = kind == 2 ? r.readFloat() : 1f;
                // Keys not found in the current tree are skipped, so records for entries that no
                // longer exist do no harm.
                Entry e = findEntry(key);
                if (e != null) {
                    e.setSelected(displayed);
                    if (e instanceof StyleEntry) {
                        StyleEntry style = (StyleEntry) e;
                        style.setAlphaValue(opacity);
                    }
                }
            }
        } catch (IOException ex) {
            // A read error stops the restore, and the records read so far stay applied.
            Logger4.d(ex, "KmlContentHandler", "restoreCurrentState()");
        }
    }

    public void saveState() {
        File file = stateFile();
        try {
            ByteWriter w = new ByteWriter();
            w.writeInt(1); // version
            // Before createRoot the root is null, so only the version is written.
            writeEntry(root, w);
            StateStorage.instance.save(w.toByteArray(), new StateFile(file));
        } catch (IOException ex) {
            Logger4.d(ex, "KmlContentHandler", "saveCurrentState()");
            // On failure the state file is deleted rather than left with its earlier content.
            FileDeleter.instance.delete(file);
        }
    }

    private void writeEntry(Entry e, ByteWriter w) {
        // Only track and style entries are written, depth first; groups only recurse, so a group's
        // visibility comes back through its children.
        if (e instanceof TrackEntry) {
            w.writeByte(1); // kind
            w.writeString(e.getKey()); // unique key
            w.writeBoolean(e.isVisible()); // visible
        } else if (e instanceof StyleEntry) {
            StyleEntry style = (StyleEntry) e;
            w.writeByte(2); // kind
            w.writeString(style.getKey()); // unique key
            w.writeBoolean(style.isVisible()); // visible
            // Saved as the 0–1 value from the first leaf, which restore passes to setAlphaValue.
            w.writeFloat(style.getAlpha()); // alpha as float
        } else if (e instanceof GroupEntry) {
            for (Entry child : ((GroupEntry) e).getChildren()) {
                writeEntry(child, w);
            }
        }
    }

    private File stateFile() {
        File folder = AppDirs.getDirCache(AppDirs.CacheDir.VARIOUS_KML);
        // The name is the hash of the absolute path plus a fixed suffix, so each file path has its
        // own state file in the cache folder.
        String encodedKey = FileUtils.hashOf(getFile().getAbsolutePath());
        String stateName = encodedKey + "1.lb";
        File result = new File(folder, stateName);
        FileUtils2.ops.touch(result);
        return result;
    }
}
