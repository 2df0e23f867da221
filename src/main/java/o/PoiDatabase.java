package o;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.dradenia.locus.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.Logger4;

public class PoiDatabase extends DatabaseBase {

    // listener on check for canceled operation
    public interface CancelCheck {
        boolean isCancelled();
    }

    // list of Root and Sub categories as defined in specification
    public enum FolderType {
        ROOT,
        SUB
    }

    // id of Tag key=phone
    static final int KEY_PHONE = StringParser.hashOf("phone");

    // id of Tag key=email
    static final int KEY_EMAIL = StringParser.hashOf("email");

    // id of Tag key=url
    static final int KEY_URL = StringParser.hashOf("url");

    // cache of readable names generated for poi keys
    private static final Hashtable<String, String> TRANSLATIONS = new Hashtable<>();

    // database version used to determine behavior characteristics
    private int dbVersion = 0;

    // list of root folders
    private List<Category> rootFolders;

    // list of sub folders
    private List<Category> subFolders;

    // precached columns for query
    private final String pointColumns;
    private final String pointColumnsWithFolders;
    private final String outerColumns;
    private final String tagQuery;
    private final String areaQuery;

    /**
     * Default constructor.
     * @param h assigned database handle
     */
    private PoiDatabase(DbHandle h) throws jsqlite.Exception {
        super(h);

        // obtain database version
        String v = DbFactory.getProperty(connection(), "versiondbpoi");
        // dbVersion stays 0 when the parameter is missing, not parsable to a positive number, or
        // zero.
        if (StringUtils.hasText(v) && NumberUtils.INSTANCE.parseInt(v) > 0) {
            dbVersion = NumberUtils.INSTANCE.parseInt(v);
        }
        Logger4.d("LoMapsDbPoi", "LoMapsDbPoi("+h+"), versionDbPoi: " + dbVersion);

        // initialize folders
        initFolders();

        // Initialize precached columns for points query
        pointColumns = "p.rowid, id, type, name, ST_X(geom) AS cooX, ST_Y(geom) AS cooY";
        pointColumnsWithFolders = pointColumns + ", FoldersRoot_id, FoldersSub_id";
        // These are the aliases produced by pointColumns plus the folder ids. Spatial and plain
        // queries therefore yield the same column layout for loadNodes.
        outerColumns = "rowid, id, type, name, cooX, cooY, FoldersRoot_id, FoldersSub_id";

        // Initialize precached template for area query
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT ").append(pointColumnsWithFolders);
        sb.append(" FROM Points AS p ");
        sb.append("  JOIN Points_Root_Sub ON Points_Root_Sub.Points_id = p.rowid");
        sb.append(" WHERE p.rowid IN (");
        sb.append("   SELECT rowid");
        sb.append("   FROM SpatialIndex");
        sb.append("   WHERE f_table_name = 'Points'");
        sb.append("     AND search_frame = GeomFromText('POLYGON((%s %s, %s %s, %s %s, %s %s))')");
        sb.append(");");
        areaQuery = sb.toString();

        // Initialize precached template for tags query
        sb = new StringBuilder();
        sb.append("SELECT Points_id, TK.name AS tagKey, TV.name AS tagValue ");
        sb.append("FROM Points_Key_Value AS PKV ");
        sb.append("LEFT OUTER JOIN TagKeys AS TK ON TK.id=PKV.TagKeys_id ");
        sb.append("LEFT OUTER JOIN TagValues AS TV ON TV.id=PKV.TagValues_id ");
        sb.append("WHERE Points_id IN (%s)");
        tagQuery = sb.toString();
    }

    /**
     * Load list of root and sub folders.
     */
    private void initFolders() throws jsqlite.Exception {
        // create lists
        rootFolders = new ArrayList<>();
        subFolders = new ArrayList<>();

        // load all folders
        loadFolders(FolderType.ROOT, "FoldersRoot", rootFolders);
        loadFolders(FolderType.SUB, "FoldersSub", subFolders);
    }

    /**
     * Load list of folders of defined type. Used in {@link #initFolders()}.
     *
     * @param folderType type of folder to load.
     * @param tableName  name of table containing folders
     * @param dest       destination to store folders into
     */
    private void loadFolders(FolderType folderType, String tableName, List<Category> dest) throws jsqlite.Exception {
        String sql = String.format("SELECT \"%s\", \"%s\" FROM %s",
                "id",
                "name",
                tableName);
        jsqlite.Stmt st = null;
        try {
            st = connection().prepare(sql);
            while (st.step()) {
                // Categories are created in table order. findRoot and findSub return the first
                // match for an id.
                Category f = new Category(folderType, st.column_long(0), st.column_string(1), dbVersion);
                dest.add(f);
            }
        } finally {
            // The statement is closed in finally so a failed step does not leave it open.
            if (st != null) {
                DbUtils.closeStatement(st);
            }
        }
    }

    /**
     * Get list of root folders.
     *
     * @return list of folders.
     */
    public List<Category> getRootFolders() {
        return rootFolders;
    }

    /**
     * Locate root folder with defined id.
     *
     * @param id id of folder to locate
     * @return located folder, or <code>null</code> if folder with defined id does not exists.
     */
    private Category findRoot(long id) {
        Category f;
        int i = 0;
        int size = rootFolders.size();
        while (i < size) {
            f = rootFolders.get(i);
            // Linear scan, so an id absent from the list returns null.
            if (f.id == id) {
                return f;
            }
            i++;
        }
        return null;
    }

    /**
     * Locate sub folder with defined id.
     *
     * @param id id of folder to locate
     * @return located folder, or <code>null</code> if folder with defined id does not exists.
     */
    private Category findSub(long id) {
        Category f;
        int i = 0;
        int size = subFolders.size();
        while (i < size) {
            f = subFolders.get(i);
            // Linear scan, so an id absent from the list returns null.
            if (f.id == id) {
                return f;
            }
            i++;
        }
        return null;
    }

    /**
     * Get name of root folder with defined id.
     *
     * @param id id of folder to query
     * @return name of folder or an empty string if folder with defined id does not exists.
     */
    public String getRootName(long id) {
        Category f = findRoot(id);
        if (f != null) {
            // Returns the translated name, not the raw database name.
            return f.translatedName;
        }
        return "";
    }

    /**
     * Get sub folders that contain points of defined root folder.
     *
     * @return full list of sub folders for defined root folder
     */
    public List<Category> getSubFolders(long id) {
        // at first create SQL query
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT \"FoldersSub_id\"");
        sb.append(" FROM Points_Root_Sub");
        sb.append(" WHERE \"FoldersRoot_id\"=").append(id);

        // Parse results
        List<Category> fAll = new ArrayList<>();
        jsqlite.Stmt st = null;
        try {
            st = connection().prepare(sb.toString());
            while (st.step()) {
                for (int a = 0; a < st.column_count(); a++) {
                    // Each distinct sub id is mapped to its cached Category. An id absent from
                    // FoldersSub adds null.
                    fAll.add(findSub(st.column_long(0)));
                }
            }
        } catch (jsqlite.Exception e) {
            // On a query error the failure is logged and the list collected so far is returned.
            Logger4.w("LoMapsDbPoi", "getFoldersSub(" + id + ")");
        } finally {
            if (st != null) {
                DbUtils.closeStatement(st);
            }
        }

        return fAll;
    }

    /**
     * Get name of sub folder with defined id.
     *
     * @param id id of folder to query
     * @return name of folder or an empty string if folder with defined id does not exists.
     */
    public String getSubName(long id) {
        // simple check for key value
        if (id == -1L) {
            return ResourceHelper.getString(R.string.all_points);
        }

        // normal search
        Category f = findSub(id);
        if (f != null) {
            return f.translatedName;
        }
        return "";
    }

    /**
     * For higher performance you can load a subset of all points - for this purpose you should use the methods with
     * the following syntax.
     *
     * @param idRoot id of root folder (or <code>-1</code> for all)
     * @param idSub  id of folder (or <code>-1</code> for all)
     * @return list of waypoint in specific area
     */
    public List<Waypoint> getPoints(long idRoot, long idSub,
            String filterString, int offset, int count, boolean spatialSearch) {

        List<Waypoint> dataAll = new ArrayList<>();
        try {
            TrackPoint tp = new TrackPoint(GeometryUtils2.INSTANCE.currentLocation());
            String sql = (spatialSearch) ?
                    buildSpatialQuery(idRoot, idSub,  tp, 20000.0, filterString, offset, count):
                    buildPointsQuery(idRoot, idSub, tp, filterString, offset, count);

            // load nodes for defined query
            Hashtable<Long, PoiNode> nodes = new Hashtable<>();
            loadNodes(sql, nodes);

            // set names of main tracks
            String track1Name = "";
            // The track icon comes from the sub folder when one is fixed, else from the root
            // folder. Negative ids mean "all", and the name stays empty.
            if (idSub >= 0) {
                track1Name = findSub(idSub).getIconName();
            } else if (idRoot >= 0) {
                track1Name = findRoot(idRoot).getIconName();
            }

            // create nodes builder
            PoiTrackBuilder tb = new PoiTrackBuilder(track1Name);
            for (PoiNode n : nodes.values()) {
                // With a fixed sub folder every node shares the track icon, so null is passed.
                // Otherwise each node carries its own sub folder icon.
                if (idSub >= 0) {
                    tb.addNode(n, null);
                } else {
                    Category f = findSub(n.getSubFolderId());
                    tb.addNode(n, f.getIconName());
                }
            }

            // process all tracks
            List<Track> tracks = tb.build();
            int size = tracks.size();
            // Each built track becomes one waypoint placed at the track's center, with the track
            // attached.
            for (int i = 0; i < size; i++) {
                // calculate main representative point
                Track tr = tracks.get(i);
                Waypoint w = new Waypoint(tr.getName(), tr.getCenter(), 100f);
                w.setPayload(tr.getPayload());
                w.setTrack(tr);
                dataAll.add(w);
            }
        } catch (jsqlite.Exception | java.lang.IllegalAccessException e) {
            Logger4.e(e, "LoMapsDbPoi", "getPoints(" + idRoot + ", " + idSub + ")");
        }

        return dataAll;
    }

    /**
     * Points of {@link #getPoints} as rows of a list: the point's name as title, the point as value.
     */
    public List<SpinnerItem> getItems(long idRoot, long idSub,
            String filterString, int offset, int count, boolean spatialSearch) {
        List<SpinnerItem> items = new ArrayList<>();
        for (Waypoint w : getPoints(idRoot, idSub, filterString, offset, count, spatialSearch)) {
            SpinnerItem item = new SpinnerItem((long) (offset + items.size()));
            item.setTitle(w.getName());
            item.setValue(w);
            items.add(item);
        }
        return items;
    }

    /**
     * Check if the database is too large to load all its points at once.
     *
     * @param idRoot id of root folder (or <code>-1</code> for all)
     * @param idSub  id of folder (or <code>-1</code> for all)
     * @return <code>true</code> if database is large and all points of some level are requested.
     */
    public boolean isLargeDatabase(long idRoot, long idSub) {
        // For small databases this method always returns false
        long size = getDatabase().getFile().length();
        // The threshold is 10 * 1024 * 1024 = 10,485,760 bytes. Smaller files are never considered
        // large.
        if (size < 10 * 1024 * 1024) {
            return false;
        }

        // large database, so check if all points are requested
        return idRoot == -1L || idSub == -1L;
    }

    /**
     * Create points query for given points.
     */
    private String buildPointsQuery(long idRoot, long idSub, TrackPoint mainPoint,
            String filterString, int offset, int limit) {

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append(pointColumnsWithFolders);
        sb.append(" FROM Points AS p");
        sb.append(" INNER JOIN (");
        sb.append("  SELECT Points_id, FoldersRoot_id, FoldersSub_id");
        sb.append("  FROM Points_Root_Sub");
        if (idRoot >= 0) {
            sb.append(String.format("  WHERE FoldersRoot_id=%s", idRoot));
        }
        // The sub folder condition is added only together with a root id. A sub id without a root
        // id is ignored.
        if (idRoot >= 0 && idSub >= 0) {
            sb.append(String.format("  AND FoldersSub_id=%s", idSub));
        }
        sb.append(") table2 ON p.rowid=table2.Points_id");
        if (filterString.length() > 0) {
            // Single quotes are doubled so the filter stays inside the SQL literal. Any % or _ in
            // the filter still act as LIKE wildcards.
            sb.append(String.format(" WHERE p.name LIKE '%%%s%%'", filterString.replace("'", "''")));
        }
        appendOrder(sb, mainPoint);
        // LIMIT is added only for offset >= 0 and limit > 0. Otherwise all matching rows are
        // returned.
        if (offset >= 0 && (limit > 0)) {
            sb.append(String.format(" LIMIT %s, %s", offset, limit));
        }

        return sb.toString();
    }

    /**
     * Create spatial query for given points.
     */
    private String buildSpatialQuery(long idRoot, long idSub, TrackPoint mainPoint, double distance,
            String filterString, int offset, int limit) {

        StringBuilder sb = new StringBuilder();
        Geometry gt = DistanceChecker.INSTANCE.buffer(
                mainPoint.getLongitude(), mainPoint.getLatitude(), distance);
        // Only the envelope of the area is used, so points in its corners beyond the distance are
        // also selected and then sorted by appendOrder.
        String gtText = gt.envelope().toWkt();
        sb.append(" SELECT ").append(outerColumns);
        sb.append(" FROM (");
        sb.append("   SELECT ").append(pointColumns);
        sb.append("   FROM Points AS p");
        sb.append("   WHERE p.rowid IN (");
        sb.append("     SELECT rowid");
        sb.append("     FROM SpatialIndex");
        sb.append("     WHERE f_table_name='Points'");
        sb.append("     AND search_frame=GeomFromText('").append(gtText).append("')");
        sb.append("   )");
        sb.append(" ) AS q INNER JOIN Points_Root_Sub AS prs ON q.rowid=prs.Points_id");
        if (idRoot >= 0) {
            sb.append(String.format(" WHERE FoldersRoot_id=%s", idRoot));
        }
        // The sub folder condition is added only together with a root id. A sub id without a root
        // id is ignored.
        if (idRoot >= 0 && idSub >= 0) {
            sb.append(String.format("  AND FoldersSub_id=%s", idSub));
        }
        if (filterString.length() > 0) {
            // WHERE was already emitted when a root id was given, so the name filter must continue
            // with AND. Otherwise it opens the clause itself.
            sb.append(String.format(idRoot >= 0 ? " AND q.name LIKE '%%%s%%'" : " WHERE q.name LIKE '%%%s%%'",
                    filterString.replace("'", "''")));
        }
        appendOrder(sb, mainPoint);
        // LIMIT is added only for offset >= 0 and limit > 0. Otherwise all matching rows are
        // returned.
        if (offset >= 0 && (limit > 0)) {
            sb.append(String.format(" LIMIT %s, %s", offset, limit));
        }

        return sb.toString();
    }

    /**
     * Append order by expression at end of query.
     */
    private void appendOrder(StringBuilder sb, TrackPoint mainPoint) {
        double latCosP2 = JtsGeometryUtils.INSTANCE.metersPerDegreeLongitude(mainPoint.getLatitude());
        double latFactorP2 = JtsGeometryUtils.INSTANCE.metersPerDegreeLatitude(mainPoint.getLatitude());

        // This orders by squared scaled distance from mainPoint. No square root is needed because
        // only the ordering matters. The factors scale the coordinate differences before squaring,
        // so both axes weigh comparably.
        sb.append(String.format(
                " ORDER BY (("
                        + "(cooX - %s) * (cooX - %s) * " + (latCosP2) + " * " + (latCosP2) + ") + "
                        + "((cooY - %s) * (cooY - %s) * " + (latFactorP2) + " * " + (latFactorP2) + "))",
                mainPoint.getLongitude(), mainPoint.getLongitude(),
                mainPoint.getLatitude(), mainPoint.getLatitude()));
    }

    /**
     * For higher performance you can use the direct loading of the points of a defined area.
     *
     * @param pLeftTop      top left point for area rectangle
     * @param pRightBottom  opposite (bottom right) point for area rectangle
     * @param tracksBuilder builder
     * @param cancelCheck   check for cancelled operation
     */
    public void addPointsInArea(TrackPoint pLeftTop, TrackPoint pRightBottom,
            PoiTrackBuilder tracksBuilder, CancelCheck cancelCheck)
            throws jsqlite.Exception, java.lang.IllegalAccessException {

        // Load the nodes for query
        String sql = String.format(areaQuery,
                pLeftTop.getLongitude(), pLeftTop.getLatitude(),
                pRightBottom.getLongitude(), pLeftTop.getLatitude(),
                pRightBottom.getLongitude(), pRightBottom.getLatitude(),
                pLeftTop.getLongitude(), pRightBottom.getLatitude());
        Hashtable<Long, PoiNode> nodes = new Hashtable<>();
        loadNodes(sql, nodes);

        // Send them into builder
        int size = nodes.size();
        // Values are copied to an array first so the loop works on a fixed snapshot of the loaded
        // nodes.
        PoiNode[] nodesA = new PoiNode[size];
        nodes.values().toArray(nodesA);
        for (int i = 0; i < size; i++) {
            PoiNode n = nodesA[i];
            if (cancelCheck.isCancelled()) {
                return;
            }
            tracksBuilder.addNode(n, null);
        }
    }

    /**
     * Load all nodes for given query without category
     */
    private void loadNodes(String sql, Hashtable<Long, PoiNode> dest)
            throws jsqlite.Exception, java.lang.IllegalAccessException {

        // Load the nodes for query
        jsqlite.Stmt stNodes = connection().prepare(sql);
        IdList ids = new IdList();
        while (stNodes.step()) {
            PoiNode pn = PoiNode.READER.read(stNodes, this);
            ids.add(pn.getId());
            dest.put(pn.getId(), pn);
        }
        DbUtils.closeStatement(stNodes);

        // Load the tags
        final int TAG_LOAD_MAX = 1000;
        // Tags are loaded in batches of 1000 ids to keep each IN list bounded. For example, 2500
        // ids give loopCount 2 and the ranges [0,1000), [1000,2000) and [2000,2500). With an exact
        // multiple such as 2000, the last pass gets the empty range [2000,2000).
        int loopCount = ids.size() / TAG_LOAD_MAX;
        for (int i = 0; i <= loopCount; i++) {
            int idx1 = i * TAG_LOAD_MAX;
            // The upper bound is clamped to ids.size() so the final batch takes only the remaining
            // ids.
            int idx2 = (((i + 1) * TAG_LOAD_MAX) < ids.size()) ? ((i + 1) * TAG_LOAD_MAX) : ids.size();
            loadTags(ids.subList(idx1, idx2), dest);
        }
    }

    /**
     * Load all tags for given ids and add them into given nodes.
     */
    private void loadTags(IdList ids, Hashtable<Long, PoiNode> dest)
            throws jsqlite.Exception, java.lang.IllegalAccessException {

        // Create query
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(ids.get(i));
        }
        String sql = String.format(tagQuery, sb);

        // Load and assign the tags
        jsqlite.Stmt st = connection().prepare(sql);
        while (st.step()) {
            long osmId = st.column_long(0);
            String key = st.column_string(1);
            String value = st.column_string(2);
            PoiNode n = dest.get(osmId);
            // Every tag row must belong to a node loaded by the same query. An unknown Points_id
            // aborts the whole load, and getPoints catches and logs that.
            if (n == null) {
                throw new java.lang.IllegalAccessException("Unable to find node:" + osmId);
            }
            n.getTags().add(new KeyValue(key, value));
        }
        DbUtils.closeStatement(st);
    }

    /**
     * Obtain the translation of a defined key.
     * @param key key to translate
     * @return translation of defined key
     */
    public static String translate(String key) {
        // check for invalid parameter
        if (!StringValidator.isValid(key)) {
            return "";
        }

        // we have special case for special values
        if (key.equals("hiking_cycling")) {
            return ResourceHelper.getString(R.string.hiking) + " & "
                    + ResourceHelper.getString(R.string.cycling);
        } else if (key.equals("mine_cave")) {
            return ResourceHelper.getString(R.string.mine) + " & "
                    + ResourceHelper.getString(R.string.cave);
        }

        // check if we have translation in table
        if (TRANSLATIONS.containsKey(key)) {
            return TRANSLATIONS.get(key);
        }

        // if no translation is available, try to generate user readable key
        String translation = ResourceHelper.getString(key);
        // A result equal to the key is treated as "no resource". The key is then made readable,
        // for example "fast_food" becomes "Fast food".
        if (translation.equals(key)) {
            String firstLetter = key.substring(0, 1);
            translation = firstLetter.toUpperCase() + key.substring(1).replace("_", " ");
        }

        // store translation
        TRANSLATIONS.put(key, translation);
        return translation;
    }

    public static PoiDatabase open(File file) throws jsqlite.Exception {
        DbHandle h = DbFactory.instance.open(file);
        return new PoiDatabase(h);
    }

    /**
     * Class that holds info about a folder - simply object that cache some needed data for user.
     */
    public static class Category {

        // general variables
        private final FolderType type;
        public final String translatedName;
        public final long id;

        // internal variables
        public final String name;
        private final String iconName;

        private Category(FolderType type, long id, String name, int dbVersion) {
            try {
                this.type = type;
                this.id = id;
                this.name = name;
                this.translatedName = PoiDatabase.translate(name);

                // create icon name
                this.iconName = "db_poi_" + name + ".svg";

                // resolve flag that enables check of icons
                int holderCode = 14 - TextUtils.indexOf("", "");
                char holderKey = (char) KeyEvent.keyCodeFromString("");
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                Object holder = ((Class<?>) ClassResolver.resolve(holderCode, holderKey,
                        (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 35))
                        .getField("MediaBrowserCompat$CustomActionResultReceiver").get(null);
                Object settings;
                try {
                    settings = ((Class<?>) ClassResolver.resolve(13 - ExpandableListView.getPackedPositionChild(0L),
                            (char) Color.blue(0), TextUtils.indexOf("", "", 0, 0) + 35))
                            .getMethod("RemoteActionCompatParcelizer").invoke(holder);
                } catch (Throwable e) {
                    // The cause of a reflective invocation failure is rethrown when present,
                    // otherwise the original throwable.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                boolean checkIcon;
                try {
                    checkIcon = (Boolean) ((Class<?>) ClassResolver.resolve(60 - AndroidCharacter.getMirror('0'),
                            (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 53181),
                            (ViewConfiguration.getJumpTapTimeout() >> 16) + 9))
                            .getMethod("MediaBrowserCompat$CustomActionResultReceiver").invoke(settings);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                // check if icon exists
                if (checkIcon && loadBitmap() == null) {
                    Logger4.w("LoMapsDbPoi", "Folder(" + type + ", " + id + ", " + name + ")" +
                            ", iconName: " + iconName + ", does NOT exists");
                }
            } catch (Throwable t) {
                // Any throwable from the reflective lookups is rethrown unchecked, so the
                // constructor declares nothing and failures propagate out of loadFolders.
                throw sneakyThrow(t);
            }
        }

        /**
         * @return name of icon file of this folder.
         */
        public String getIconName() {
            return iconName;
        }

        /**
         * Get bitmap from icon name string, using <code>AttributeUtil</code> class.
         * @return loaded bitmap from SVG/PNG icon
         */
        public Bitmap loadBitmap() {
            return AttributeUtil.loadBitmap(iconName);
        }

        public Bitmap getBitmap() {
            return AttributeUtil.loadBitmap(iconName);
        }

        // rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so checked exceptions pass through undeclared.
            // The RuntimeException return type lets callers write "throw sneakyThrow(t)".
            throw (T) thrown;
        }
    }
}
