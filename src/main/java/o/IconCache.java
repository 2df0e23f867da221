/*
 * Loads, sizes and caches the bitmaps drawn for the location marker, the navigation modes and the
 * compass, and runs one background thread that loads queued bitmaps by key. Each getter fills its
 * static field lazily while holding LOCK. loadIcon or loadIconAlt turns a style's scale setting
 * into a factor. loadBitmap then tries that style's icon pack through loadFromArchive, falls back
 * to a built-in drawable, and resizes the result with clamping by toPixels. clear drops the cached
 * bitmaps so the next getter reloads them with the current settings. Separately, put queues a
 * CacheEntry in pending and starts the worker, which drains the table, loads each bitmap and
 * passes it to the entry's onLoaded unless the entry was cancelled.
 */
package o;

public class IconCache {

    /**
     * These three are computed once when the class loads and never recomputed; MIN_SIZE and
     * MAX_SIZE bound each side of a resized icon in toPixels.
     */
    public static final int DEFAULT_SIZE;
    private static final int MIN_SIZE;
    private static final int MAX_SIZE;
    /**
     * Cached bitmaps stay null until first requested and become null again after clear; they are
     * only read or written while holding LOCK.
     */
    private static android.graphics.Bitmap gpsIcon;
    private static android.graphics.Bitmap networkIcon;
    private static android.graphics.Bitmap crossIcon;
    private static android.graphics.Bitmap moveIcon;
    private static android.graphics.Bitmap viewIcon;
    private static android.graphics.Bitmap arrowIcon;
    private static android.graphics.Bitmap navigFootIcon;
    private static android.graphics.Bitmap navigCycleIcon;
    private static android.graphics.Bitmap navigCarIcon;
    private static android.graphics.Bitmap compassIcon;
    /**
     * The running queue thread, or null when there is none; it is written only under LOCK. A
     * thread keeps working only while this field still points at it, so nulling it stops the old
     * thread after its current item.
     */
    private static java.lang.Thread worker;
    private static final java.lang.Object LOCK;
    /**
     * Requests waiting for the worker, keyed by the string that BitmapUtils.loadBitmap receives; a
     * key holds at most one entry.
     */
    private static final java.util.Hashtable<java.lang.String, o.IconCache.CacheEntry> pending;

    public IconCache() {
        super();
    }

    static {
        // DEFAULT_SIZE uses the same expression that getArrowIcon uses for its width.
        DEFAULT_SIZE = (int) o.access$300.read(48.0f);
        MIN_SIZE = (int) o.access$300.read(12.0f);
        MAX_SIZE = (int) o.access$300.read(256.0f);
        LOCK = new java.lang.Object();
        pending = new java.util.Hashtable();
    }

    /**
     * Only the cached bitmaps are dropped; the pending queue and the worker are left as they are.
     */
    public static void clear() {
        synchronized (o.IconCache.LOCK) {
            o.IconCache.gpsIcon = null;
            o.IconCache.networkIcon = null;
            o.IconCache.crossIcon = null;
            o.IconCache.moveIcon = null;
            o.IconCache.viewIcon = null;
            o.IconCache.arrowIcon = null;
            o.IconCache.navigFootIcon = null;
            o.IconCache.navigCycleIcon = null;
            o.IconCache.navigCarIcon = null;
            o.IconCache.compassIcon = null;
        }
    }

    /**
     * The chosen icons or their size changed: same as clear, so the next getter loads them anew.
     */
    public static void notifyChanged() {
        o.IconCache.clear();
    }

    /**
     * Same as loadFromArchive: the icon named sRequestedIcon in the icon pack fzipFile.
     */
    public static android.graphics.Bitmap loadBitmapFromFile(java.io.File fzipFile, java.lang.String sRequestedIcon) {
        return o.IconCache.loadFromArchive(fzipFile, sRequestedIcon);
    }

    /**
     * An icon is loaded once and reused until clear. Holding LOCK during the load keeps two
     * callers from loading the same icon twice, but it blocks the other getters meanwhile.
     */
    public static android.graphics.Bitmap getGpsIcon() {
        synchronized (o.IconCache.LOCK) {
            if (o.IconCache.gpsIcon == null) {
                o.IconCache.gpsIcon = o.IconCache.loadIcon("ic_location_gps.png", com.dradenia.locus.core.R.drawable.ic_location_gps, 1.0f);
            }
            return o.IconCache.gpsIcon;
        }
    }

    public static android.graphics.Bitmap getNetworkIcon() {
        synchronized (o.IconCache.LOCK) {
            if (o.IconCache.networkIcon == null) {
                o.IconCache.networkIcon = o.IconCache.loadIcon("ic_location_network.png", com.dradenia.locus.core.R.drawable.ic_location_network, 1.0f);
            }
            return o.IconCache.networkIcon;
        }
    }

    public static android.graphics.Bitmap getCrossIcon() {
        synchronized (o.IconCache.LOCK) {
            if (o.IconCache.crossIcon == null) {
                o.IconCache.crossIcon = o.IconCache.loadIcon("ic_location_cross.png", com.dradenia.locus.core.R.drawable.ic_location_cross, 1.0f);
            }
            return o.IconCache.crossIcon;
        }
    }

    public static android.graphics.Bitmap getMoveIcon() {
        synchronized (o.IconCache.LOCK) {
            if (o.IconCache.moveIcon == null) {
                o.IconCache.moveIcon = o.IconCache.loadIcon("ic_location_move.png", com.dradenia.locus.core.R.drawable.ic_location_move, 1.0f);
            }
            return o.IconCache.moveIcon;
        }
    }

    public static android.graphics.Bitmap getViewIcon() {
        synchronized (o.IconCache.LOCK) {
            if (o.IconCache.viewIcon == null) {
                o.IconCache.viewIcon = o.IconCache.loadIcon("ic_location_view.png", com.dradenia.locus.core.R.drawable.ic_location_view, 1.0f);
            }
            return o.IconCache.viewIcon;
        }
    }

    public static android.graphics.Bitmap getArrowIcon() {
        synchronized (o.IconCache.LOCK) {
            if (o.IconCache.arrowIcon == null) {
                // The arrow is taken at factor 1.0 from the location style's pack and then scaled
                // to the fixed width that o.access$300.read(48.0f) gives, so the style's icon
                // scale does not change this icon.
                android.graphics.Bitmap arrow = o.IconCache.arrowIcon = o.IconCache.loadBitmap("ic_rotate_arrow.png", com.dradenia.locus.core.R.drawable.ic_rotate_arrow, 1.0f, o.IconSettings.INSTANCE.getLocationStyle().getIconPath());
                o.IconCache.arrowIcon = o.BitmapUtils.scaleToWidth(arrow, (int) o.access$300.read(48.0f));
            }
            return o.IconCache.arrowIcon;
        }
    }

    /**
     * The foot, cycle and car icons come from the navigation style, and all three fall back to the
     * same built-in drawable, so without pack entries they look alike.
     */
    public static android.graphics.Bitmap getNavigFootIcon() {
        synchronized (o.IconCache.LOCK) {
            if (o.IconCache.navigFootIcon == null) {
                o.IconCache.navigFootIcon = o.IconCache.loadIconAlt("ic_navig_foot.png", com.dradenia.locus.core.R.drawable.ic_location_navig, 1.0f);
            }
            return o.IconCache.navigFootIcon;
        }
    }

    public static android.graphics.Bitmap getNavigCycleIcon() {
        synchronized (o.IconCache.LOCK) {
            if (o.IconCache.navigCycleIcon == null) {
                o.IconCache.navigCycleIcon = o.IconCache.loadIconAlt("ic_navig_cycle.png", com.dradenia.locus.core.R.drawable.ic_location_navig, 1.0f);
            }
            return o.IconCache.navigCycleIcon;
        }
    }

    public static android.graphics.Bitmap getNavigCarIcon() {
        synchronized (o.IconCache.LOCK) {
            if (o.IconCache.navigCarIcon == null) {
                o.IconCache.navigCarIcon = o.IconCache.loadIconAlt("ic_navig_car.png", com.dradenia.locus.core.R.drawable.ic_location_navig, 1.0f);
            }
            return o.IconCache.navigCarIcon;
        }
    }

    /**
     * Compass of the map screen, at the size of the location style (the map's compass view).
     */
    public static android.graphics.Bitmap compassBitmap() {
        synchronized (o.IconCache.LOCK) {
            if (o.IconCache.compassIcon == null) {
                o.IconCache.compassIcon = o.IconCache.loadIcon("ic_compass.png", com.dradenia.locus.core.R.drawable.ic_compass, 1.0f);
            }
            return o.IconCache.compassIcon;
        }
    }

    /**
     * IconScale gives a percent for the location style's scale setting. For example, 150 with
     * multiplierSize 1.0 becomes a factor of 1.5, so a 40-pixel-wide source is resized to 60
     * before clamping.
     */
    private static android.graphics.Bitmap loadIcon(java.lang.String fileName, int resId, float multiplierSize) {
        float width = o.IconScale.INSTANCE.getPercent(java.lang.Integer.valueOf(o.IconSettings.INSTANCE.getLocationStyle().getIconScale()));
        float realWidth = width * multiplierSize;
        float atualSize = realWidth / 100f;
        return o.IconCache.loadBitmap(fileName, resId, atualSize, o.IconSettings.INSTANCE.getLocationStyle().getIconPath());
    }

    /**
     * Same computation as loadIcon, but the scale and the pack path come from the navigation
     * style.
     */
    private static android.graphics.Bitmap loadIconAlt(java.lang.String fileName, int resId, float multiplierSize) {
        float width = o.IconScale.INSTANCE.getPercent(java.lang.Integer.valueOf(o.IconSettings.INSTANCE.getNavigationStyle().getIconScale()));
        float realWidth = width * multiplierSize;
        float atualSize = realWidth / 100f;
        return o.IconCache.loadBitmap(fileName, resId, atualSize, o.IconSettings.INSTANCE.getNavigationStyle().getIconPath());
    }

    /**
     * A path of "default" skips the archive. A null result from loadFromArchive, such as for a
     * missing file or entry, also falls back to the built-in resource.
     */
    private static android.graphics.Bitmap loadBitmap(java.lang.String fileName, int resId, float atualSize, java.lang.String path) {
        android.graphics.Bitmap bmp = null;
        if (!path.equals("default")) {
            bmp = o.IconCache.loadFromArchive(new java.io.File(path), fileName);
        }
        if (bmp == null) {
            bmp = ((android.graphics.drawable.BitmapDrawable) o.ResourceUtils.INSTANCE.getDrawable(resId)).getBitmap();
        }
        // Width and height are scaled and clamped separately, so when only one side crosses
        // MIN_SIZE or MAX_SIZE, the result's aspect ratio differs from the source's.
        return o.BitmapUtils.resize(bmp, o.IconCache.toPixels(((float) bmp.getWidth()) * atualSize), o.IconCache.toPixels(((float) bmp.getHeight()) * atualSize));
    }

    // clamps the size to the range MIN_SIZE..MAX_SIZE
    private static int toPixels(float size) {
        if (size < ((float) o.IconCache.MIN_SIZE)) {
            return o.IconCache.MIN_SIZE;
        }
        if (size > ((float) o.IconCache.MAX_SIZE)) {
            return o.IconCache.MAX_SIZE;
        }
        // Inside the range the value is truncated, not rounded, so 59.9 gives 59.
        return (int) size;
    }

    // picks the icon from the archive, preferring the current density folder, then the densest one available
    public static android.graphics.Bitmap loadFromArchive(java.io.File fzipFile, java.lang.String sRequestedIcon) {
        // Returns null when the file is null or missing, when the archive has no icons, or when no
        // entry name ends with the requested name.
        if ((fzipFile == null) || (!fzipFile.exists())) {
            return null;
        }
        IconArchive nzipFile = new IconArchive(fzipFile);
        try {
            if (nzipFile.iconCount() == 0) {
                return null;
            }
            // Matching ignores case: the requested name and every entry name are lowercased, and
            // the lookups below use the lowercased name.
            sRequestedIcon = sRequestedIcon.toLowerCase();
            java.util.List<java.lang.String> list = new java.util.ArrayList();
            // Collects entries ending with the name, such as "hdpi/ic_compass.png"; only the exact
            // folder paths tested below are ever loaded from this list.
            for (int a = 0; a < nzipFile.iconCount(); a++) {
                java.lang.String tmpName = nzipFile.iconName(a).toLowerCase();
                if (tmpName.endsWith(sRequestedIcon)) {
                    list.add(tmpName);
                }
            }
            if (list.size() == 0) {
                return null;
            }
            StringBuilder sb = new java.lang.StringBuilder();
            // An entry in the folder that o.access$300.IconCompatParcelizer() names is returned
            // without rescaling and wins over every other folder.
            sb.append(o.access$300.IconCompatParcelizer());
            sb.append("/");
            sb.append(sRequestedIcon);
            if (list.contains(sb.toString())) {
                sb = new java.lang.StringBuilder();
                sb.append(o.access$300.IconCompatParcelizer());
                sb.append("/");
                sb.append(sRequestedIcon);
                return nzipFile.getIcon(sb.toString());
            }
            // Otherwise the folders are tried from densest to least dense, so the densest
            // available copy is chosen, and loadDensity rescales it.
            StringBuilder candidate = new java.lang.StringBuilder();
            candidate.append("xxxhdpi/");
            candidate.append(sRequestedIcon);
            if (list.contains(candidate.toString())) {
                StringBuilder entryPath = new java.lang.StringBuilder();
                entryPath.append("xxxhdpi/");
                entryPath.append(sRequestedIcon);
                return o.IconCache.loadDensity(nzipFile, entryPath.toString(), android.util.DisplayMetrics.DENSITY_XXXHIGH);
            }
            candidate = new java.lang.StringBuilder();
            candidate.append("xxhdpi/");
            candidate.append(sRequestedIcon);
            if (list.contains(candidate.toString())) {
                StringBuilder entryPath = new java.lang.StringBuilder();
                entryPath.append("xxhdpi/");
                entryPath.append(sRequestedIcon);
                return o.IconCache.loadDensity(nzipFile, entryPath.toString(), android.util.DisplayMetrics.DENSITY_XXHIGH);
            }
            candidate = new java.lang.StringBuilder();
            candidate.append("xhdpi/");
            candidate.append(sRequestedIcon);
            if (list.contains(candidate.toString())) {
                StringBuilder entryPath = new java.lang.StringBuilder();
                entryPath.append("xhdpi/");
                entryPath.append(sRequestedIcon);
                return o.IconCache.loadDensity(nzipFile, entryPath.toString(), android.util.DisplayMetrics.DENSITY_XHIGH);
            }
            candidate = new java.lang.StringBuilder();
            candidate.append("hdpi/");
            candidate.append(sRequestedIcon);
            if (list.contains(candidate.toString())) {
                StringBuilder entryPath = new java.lang.StringBuilder();
                entryPath.append("hdpi/");
                entryPath.append(sRequestedIcon);
                return o.IconCache.loadDensity(nzipFile, entryPath.toString(), android.util.DisplayMetrics.DENSITY_HIGH);
            }
            candidate = new java.lang.StringBuilder();
            candidate.append("mdpi/");
            candidate.append(sRequestedIcon);
            if (list.contains(candidate.toString())) {
                StringBuilder entryPath = new java.lang.StringBuilder();
                entryPath.append("mdpi/");
                entryPath.append(sRequestedIcon);
                return o.IconCache.loadDensity(nzipFile, entryPath.toString(), android.util.DisplayMetrics.DENSITY_MEDIUM);
            }
            candidate = new java.lang.StringBuilder();
            candidate.append("ldpi/");
            candidate.append(sRequestedIcon);
            if (list.contains(candidate.toString())) {
                StringBuilder entryPath = new java.lang.StringBuilder();
                entryPath.append("ldpi/");
                entryPath.append(sRequestedIcon);
                return o.IconCache.loadDensity(nzipFile, entryPath.toString(), android.util.DisplayMetrics.DENSITY_LOW);
            }
            candidate = new java.lang.StringBuilder();
            candidate.append("nodpi/");
            candidate.append(sRequestedIcon);
            if (list.contains(candidate.toString())) {
                StringBuilder entryPath = new java.lang.StringBuilder();
                entryPath.append("nodpi/");
                entryPath.append(sRequestedIcon);
                // nodpi entries are passed density 0, which loadDensity treats as no rescaling.
                return o.IconCache.loadDensity(nzipFile, entryPath.toString(), 0);
            }
            // As a last resort, an entry with the bare name at the archive root is returned
            // unscaled.
            if (list.contains(sRequestedIcon)) {
                return nzipFile.getIcon(sRequestedIcon);
            }
            return null;
        } finally {
            // The archive is closed on every exit, including the early null returns and any
            // exception.
            nzipFile.close();
        }
    }

    // loads the bitmap and rescales it from the given density to the device density
    private static android.graphics.Bitmap loadDensity(IconArchive zipFile, java.lang.String filePath, int density) {
        android.graphics.Bitmap result = zipFile.getIcon(filePath);
        // A failed read comes back as null, and a density of zero or less means the bitmap is not
        // rescaled.
        if (result == null || density <= 0) {
            return result;
        }
        // With density 480 and a read() value of 320, the ratio is 0.667, so a width of 96 becomes
        // 64.
        float ratio = ((float) o.access$300.read()) / ((float) density);
        // A ratio of exactly 1 returns the decoded bitmap without another scaling pass.
        if (ratio == 1.0f) {
            return result;
        }
        result = o.BitmapUtils.scaleToWidth(result, (int) (((float) result.getWidth()) * ratio));
        return result;
    }

    public static o.Geometry.Size getDefaultIconSize() {
        // Asking for the cross icon loads and caches it if needed. If it is null, both sides fall
        // back to the value of o.access$300.read(25.0f).
        android.graphics.Bitmap bmp = o.IconCache.getCrossIcon();
        if (bmp != null) {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            return new o.Geometry.Size(width, height);
        }
        int width = (int) o.access$300.read(25.0f);
        float height = o.access$300.read(25.0f);
        return new o.Geometry.Size(width, (int) height);
    }

    static o.IconCache.CacheEntry get(java.lang.String hashKey) {
        synchronized (o.IconCache.LOCK) {
            // Returns the request still queued under the key, or null once the worker has taken it
            // or if none was put.
            return o.IconCache.pending.get(hashKey);
        }
    }

    static void put(java.lang.String hashKey, o.IconCache.CacheEntry entry) {
        synchronized (o.IconCache.LOCK) {
            java.util.Hashtable<java.lang.String, o.IconCache.CacheEntry> table = o.IconCache.pending;
            o.IconCache.CacheEntry found = table.get(hashKey);
            // Putting the same object again does nothing. A different object for the key replaces
            // the queued one, which then gets no onLoaded call. startWorker starts a thread only
            // if none is registered.
            if (found == null || found != entry) {
                table.put(hashKey, entry);
                o.IconCache.startWorker();
            }
        }
    }

    /**
     * The caller must hold LOCK, as put does, so the null check allows at most one registered
     * worker, which starts at the lowest priority.
     */
    private static void startWorker() {
        if (worker == null) {
            worker = new java.lang.Thread(o.IconCache::workerLoop);
            worker.setPriority(Thread.MIN_PRIORITY);
            worker.start();
        }
    }

    // processes queued requests one by one until the queue is empty or this thread is replaced
    static void workerLoop() {
        // Comparing identity lets reset stop this thread at its next pass by nulling worker, while
        // a newer worker started by a later put keeps running.
        while (o.IconCache.worker == java.lang.Thread.currentThread()) {
            java.lang.String hashKey;
            o.IconCache.CacheEntry entry;
            synchronized (o.IconCache.LOCK) {
                java.util.Hashtable<java.lang.String, o.IconCache.CacheEntry> table = o.IconCache.pending;
                if (table.size() == 0) {
                    // worker is cleared under LOCK before leaving, so a put arriving after this
                    // point starts a fresh thread instead of queueing for one that is exiting.
                    if (o.IconCache.worker == java.lang.Thread.currentThread()) {
                        o.IconCache.worker = null;
                    }
                    break;
                }
                // Hashtable iteration order is unspecified, so requests are not served in the
                // order they were put.
                hashKey = table.keySet().iterator().next();
                entry = table.remove(hashKey);
            }
            // Cancelled entries are dropped. Checking again after the load keeps a cancel that
            // lands during the load from delivering the bitmap.
            if (entry.isCancelled()) {
                continue;
            }
            // The load and the callback run outside LOCK, so getters and put are not blocked
            // meanwhile, and onLoaded runs on this worker thread.
            android.graphics.Bitmap bitmap = o.BitmapUtils.loadBitmap(hashKey, entry.size, entry.exact);
            if (entry.isCancelled()) {
                continue;
            }
            entry.onLoaded(bitmap);
        }
        // Reached when the loop condition fails; worker is cleared only if it still names this
        // thread, so a replacement thread stays registered.
        synchronized (o.IconCache.LOCK) {
            if (o.IconCache.worker == java.lang.Thread.currentThread()) {
                o.IconCache.worker = null;
            }
        }
    }

    /**
     * A thread in the middle of a load still delivers that one result when its entry is not
     * cancelled, then stops at its loop check.
     */
    public static void reset() {
        synchronized (o.IconCache.LOCK) {
            o.IconCache.worker = null;
            o.IconCache.pending.clear();
        }
    }

    /**
     * A queued load request: size and exact are passed to BitmapUtils.loadBitmap, and onLoaded
     * receives the result on the worker thread.
     */
    public abstract static class CacheEntry {

        int size;
        boolean exact;
        private boolean cancelled;

        CacheEntry(int size, boolean exact) {
            super();
            cancelled = false;
            this.size = size;
            this.exact = exact;
        }

        public abstract void onLoaded(android.graphics.Bitmap result);

        /**
         * Only marks the entry: it stays queued until the worker removes and skips it, and a
         * bitmap already being loaded is then not delivered.
         */
        public void cancel() {
            cancelled = true;
        }

        protected boolean isCancelled() {
            return cancelled;
        }
    }
}
