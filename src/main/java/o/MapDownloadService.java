/*
 * Runs a foreground service that downloads map tiles into tile databases, working on one
 * background thread through a queue of download configurations read from a file. startInternal
 * stores the config file, callback and listener in static fields and starts the service.
 * onStartCommand reloads the queue, picks a download limit and opens the target database for each
 * head item, then hands the item to createMapTiles. That method walks the item's tile rectangle,
 * skips tiles outside its geometry or already stored, and keeps a bounded number of
 * ImageDownloader tasks running; results are saved, counted against the limit and reported to the
 * registered DownloadNotifier through updateProgress and setStatus. Every loop stops once
 * sDownloadThread no longer equals the current thread, which abort, cancel and onServiceDestroy
 * cause by clearing it. When a DownloadCallback is set, tiles are only checked and reported, never
 * downloaded.
 */
package o;

import app.DialogBuilder;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.dradenia.locus.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.Logger4;
import app.AppColors;
import app.MapPickerLauncher;

public class MapDownloadService extends CustomService {

    /**
     * Receiver for check-only runs: while it is set, createMapTiles reports the state of each tile
     * instead of downloading, and the download limit is lifted to Integer.MAX_VALUE.
     */
    public interface DownloadCallback {

        /**
         * Called once per tile of the rectangle; zoom is passed as 25 minus the descriptor level,
         * as computed in createMapTiles.
         */
        void onTileChecked(int x, int y, int zoom, DownloadMode mode);

        /**
         * Read by isTileComplete: while this returns false, every tile is treated as not stored
         * without reading the database.
         */
        boolean isPaused();

        /**
         * onServiceDestroy passes true here.
         */
        void onStopped(boolean isRemoteSolverThread);

    }

    /**
     * Result reported per tile in check-only mode: NOT_REQUIRED for tiles outside the item's
     * geometry, DOWNLOADED for tiles judged complete, NEED_DOWNLOAD for the rest.
     */
    public enum DownloadMode {

        NOT_REQUIRED,

        NEED_DOWNLOAD,

        DOWNLOADED
    }

    /**
     * Reset to 0 on every start; when it is nonzero after the whole queue succeeds, onFinished
     * passes it to the top activity's onCustomTaskDone.
     */
    public static int sFinishReason;

    /**
     * Progress state of a TileDownload: WAITING after reset, DOWNLOADING after the first counted
     * tile, FINISHED when the done count reaches the total.
     */
    enum TileState {
        WAITING,
        DOWNLOADING,
        FINISHED,
        CANCELED
    }

    /**
     * Storage callbacks for one queue item; the tile type follows the service's current map
     * provider, progress callbacks are ignored and the layer is never an overlay.
     */
    abstract class TileHandler extends TileRendererBase {

        @Override
        public TileRendererBase.TileType getTileType() {
            return MapDownloadService.this.getMapProvider().getTileType();
        }

        /**
         * Decides whether a tile can be skipped; a false result makes createMapTiles start a
         * download for it.
         */
        abstract boolean isTileComplete(TileImageRequest task);

        /**
         * Called by createMapTiles after the last pending download of the item has been handled.
         */
        abstract void onTileDone();

        @Override
        public void onProgress(int priority, int count) {
        }


        @Override
        public boolean isOverlay() {
            return false;
        }
    }

    /**
     * Progress counter for one queue item; findCurrentTile matches it to the queue head by
     * comparing the MapDownloadConfig reference, not by value.
     */
    class TileDownload {

        private TileState state;

        private final MapDownloadConfig item;

        private int doneCount;

        private final long totalCount;

        /**
         * The total is fixed from item.count() at construction and does not change when the item
         * is reset.
         */
        private TileDownload(MapDownloadConfig item) {
            this.item = item;
            this.totalCount = item.count();
            reset();
        }

        /**
         * Called each time the item becomes the queue head, so a retried item starts counting from
         * zero again.
         */
        private void reset() {
            this.state = TileState.WAITING;
            this.doneCount = 0;
        }

        long getDoneCount() {
            return doneCount;
        }

        /**
         * Each call to updateProgress lands here, so tiles that were downloaded, already stored,
         * empty, skipped or outside the geometry all count. With a total of 3, the third call sets
         * FINISHED; any further call only logs.
         */
        void incrementDone() {
            this.state = TileState.DOWNLOADING;
            this.doneCount += 1;
            if (doneCount == totalCount) {
                this.state = TileState.FINISHED;
            } else if (doneCount > totalCount) {
                Logger4.i("MapDownloadService",
                        "incrementTilesDownloaded(), attempt to download more then expected");
            }
        }

        long getTotalCount() {
            return totalCount;
        }
    }

    /**
     * Queue file set by startInternal; the worker thread loads it and rewrites it before each
     * item, and it is removed when the whole queue succeeds or on abort.
     */
    private static File mapFileConfig;

    /**
     * Screen receiving progress, titles and messages; it may be null at any time, so callers copy
     * it into a local before use.
     */
    private static DownloadNotifier notifier = null;

    /**
     * A non-null value switches the whole run into check-only mode.
     */
    static MapDownloadService.DownloadCallback downloadCallback;

    /**
     * Source of the coin price, purchase confirmation and store item ids used in onStartCommand
     * and onFinished.
     */
    private static DownloadListener sListener;

    /**
     * Identity of the live worker thread: set in onStartCommand, cleared by setStopMode and
     * onServiceDestroy, and compared with the current thread by every loop as its stop signal.
     */
    private static Thread sDownloadThread;

    /**
     * 1 after abort and 2 after cancel; onFinished picks the stop message from it when an item
     * ends with an error.
     */
    private static int sStopMode;

    /**
     * Working directory for offline map creation; it holds the fake database, is cleared after a
     * successful item and deleted on abort.
     */
    private static final File mapDirectory = AppDirs.getDirCache(
            AppDirs.CacheDir.MAP_OFFLINE_CREATOR);

    /**
     * Last title passed to setStatus(String), replayed to a notifier when it registers.
     */
    private static String lastMessage;

    /**
     * Log of status lines replayed to a newly registered notifier; also the lock that keeps
     * setNotifier and setStatus(String, boolean) from interleaving.
     */
    private static final List<CharSequence> messages = new ArrayList<>();

    /**
     * -1 means the limit has not been chosen yet; onStartCommand chooses it only while the value
     * is -1, except in check-only mode where it is reset on every item.
     */
    private int downloadedCount = -1;

    /**
     * Maximum value of downloadedCount for this run; hasRemainingTiles and handleTileResult
     * compare against it.
     */
    private int downloadLimit = -1;

    /**
     * Part of downloadedCount already present in the provider's daily total.
     */
    private int reportedCount;

    /**
     * Status lines starting with this prefix replace the previous line with the same prefix in
     * setStatus, so progress shows as one updating entry.
     */
    private final String downloadedPrefix = ResourceUtils.get(R.string.downloaded);

    private final String compressedPrefix = ResourceUtils.get(R.string.compressed);

    /**
     * Provider of the current queue head, replaced at the start of each loop pass.
     */
    OnlineMapProvider mapProvider;

    /**
     * Database of the current item; closeDatabase closes it and sets it to null when the item
     * ends.
     */
    MapDatabase database = null;

    /**
     * Remaining queue; the head is the item being processed and is removed only after all its
     * tiles are handled.
     */
    private List<MapDownloadConfig> pendingMaps;

    /**
     * Downloads in flight for the current item; waitForSlot keeps its size below the parallel
     * limit.
     */
    private List<ImageDownloader> pendingTasks;

    /**
     * One entry per item loaded from the queue file, in load order; entries are never removed, so
     * getDoneTiles also counts items already taken off the queue.
     */
    private List<MapDownloadService.TileDownload> tileDownloads = new ArrayList<>();

    /**
     * Sum of count() over all items as loaded, used as the denominator for queue-wide progress.
     */
    private long totalTiles;

    /**
     * Progress of the queue head, found by findCurrentTile; updateProgress and notifyProgress
     * dereference it.
     */
    private MapDownloadService.TileDownload currentTile;

    /**
     * Last percent sent to the notifier; notifyProgress sends only changes.
     */
    private int lastPercent;

    private boolean simpleDialog;

    private String statusText = "";

    /**
     * Read from the allowContinueLater extra, true when the extra is absent.
     */
    private boolean continueLater;

    /**
     * Created once on first use and reused for every tile check; only isTileInRoute touches these,
     * and it is called from the worker thread.
     */
    private static CoordinateConverter converter;
    private static Coordinate[] routePoints;

    /**
     * Registering the same notifier again does nothing. A new one gets the last title and then
     * every logged message with collapse set to false, all under the messages lock so no message
     * is added halfway through the replay. Exceptions are logged, not thrown.
     */
    public static void setNotifier(DownloadNotifier newNotifier) {
        Logger4.i("MapDownloadService",
                "registerScreen(" + newNotifier + ")");

        try {
            if (notifier == newNotifier) {
                return;
            }

            synchronized (messages) {
                notifier = newNotifier;

                if (lastMessage != null) {
                    newNotifier.onTitleChanged(lastMessage);
                }

                int size = messages.size();
                for (int i = 0; i < size; i++) {
                    notifier.onMessageAdded(messages.get(i), false);
                }
            }

        } catch (Exception e) {
            Logger4.e(e, "MapDownloadService", "registerScreen(" + newNotifier + ")");
        }
    }

    /**
     * Not locked; later updates copy the field into a local, so they either see the old notifier
     * or none.
     */
    public static void clearNotifier() {
        Logger4.i("MapDownloadService",
                "unregisterScreen()");
        notifier = null;
    }

    public static boolean hasCallback() {
        return downloadCallback != null;
    }

    /**
     * Starts a check-only run: no listener, no forced limit, continuing later allowed, full
     * dialog.
     */
    public static boolean start(Activity activity,
            File configFile, MapDownloadService.DownloadCallback callback) {
        return startInternal(activity, configFile, callback, null, -1, true, false);
    }

    /**
     * True from the moment onStartCommand creates the worker until a stop or destroy clears the
     * reference.
     */
    public static boolean isDownloading() {
        return sDownloadThread != null;
    }

    public static boolean start(Activity activity,
            File fileConfig, DownloadListener listener) {
        return startInternal(activity, fileConfig, null, listener, -1, true, false);
    }

    /**
     * A forceLimit above 0 replaces the limit that onStartCommand would otherwise derive from the
     * provider.
     */
    public static boolean start(Activity activity,
            File fileConfig, DownloadListener listener,
            int forceLimit, boolean allowContinueLater, boolean showSimpleDialog) {
        return startInternal(activity, fileConfig, null, listener, forceLimit, allowContinueLater,
                showSimpleDialog);
    }

    @Override
    public boolean isForegroundService() {
        return true;
    }

    @Override
    public int serviceId() {
        return 100;
    }

    public boolean isSticky() {
        return true;
    }

    @Override
    public Notifications.Builder createNotification() {
        // Initial notification text; updateNotification later replaces the title and the content
        // text.
        return new Notifications.Builder(NotificationHelper.INSTANCE.buildTextNotification(
                this, serviceId(), NotificationHelper.INSTANCE.getChannelId(),
                ResourceUtils.get(R.string.initializing),
                ResourceUtils.get(R.string.parking)))
                .setSubText("").setSmallIcon(R.drawable.ic_map_download);
    }

    @Override
    public boolean onServiceCreate() {
        return true;
    }

    @Override
    public void updateNotification(Notifications.Builder builder) {
        // The content text is statusText, which only setStatus(String, boolean) with addMessage
        // true changes.
        builder.setTitle(getTitle());
        builder.setContentText((CharSequence) statusText);
    }

    /**
     * Shared entry point of the start overloads. It refuses with a toast while a worker thread
     * exists and throws IllegalArgumentException for a missing config file. The statics are
     * written before the service is started because the worker thread reads them, and in download
     * mode the main activity is opened with a resume extra.
     */
    private static boolean startInternal(Activity activity,
            File configFile,
            MapDownloadService.DownloadCallback callback,
            DownloadListener listener,
            int forceLimit, boolean allowContinueLater, boolean showSimpleDialog) {
        if (isDownloading()) {
            ToastHelper.INSTANCE.show(
                    R.string.another_map_already_downloading,
                    ToastHelper.Duration.LONG);
            return false;
        }

        if (configFile == null || !configFile.exists()) {
            throw new IllegalArgumentException("Invalid parameter fileConfig:" + configFile);
        }

        // Replaces any callback, file and listener left from a previous run.
        downloadCallback = callback;
        mapFileConfig = configFile;
        sListener = listener;
        sFinishReason = 0;

        Intent intent = new Intent(activity, MapDownloadService.class);
        intent.putExtra("forceDailyLimit", forceLimit);
        intent.putExtra("allowContinueLater", allowContinueLater);
        intent.putExtra("simpleDownloadDialog", showSimpleDialog);
        ServiceStarter.INSTANCE.start(activity, intent, true);

        // Only download runs bring the main activity forward; check-only callers keep their own
        // screen.
        if (callback == null) {
            Intent intentWrapper = new Intent(activity,
                    app.MainActivity.getActivityClass());
            intentWrapper.putExtra("EXTRA_RESUME_TO", 100);
            activity.startActivity(intentWrapper);
        }

        return true;
    }

    /**
     * Deletes the working directory and the queue file before stopping, so an aborted queue cannot
     * be resumed.
     */
    public static void abort() {
        FileUtils2.INSTANCE.deleteDirectory(mapDirectory, true);

        MapDownloadConfig.remove(mapFileConfig);

        setStopMode(1);
    }

    /**
     * Stops without touching the queue file; because onStartCommand saves the remaining queue
     * before each item, a later start resumes with the item that was interrupted.
     */
    public static void cancel() {
        setStopMode(2);
    }

    /**
     * The stop mode is written before the thread reference is cleared, so the worker sees the mode
     * in onFinished once its loops notice the mismatch and exit.
     */
    private static void setStopMode(int stopMode) {
        sStopMode = stopMode;
        sDownloadThread = null;
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A second start while the worker runs is ignored. Otherwise the message log is cleared and
     * the dialog flags are read from the intent before the worker starts.
     */
    @Override
    public int onStartCommand(Intent intent) {
        if (isDownloading()) {
            return Service.START_NOT_STICKY;
        }

        lastMessage = "";
        messages.clear();

        continueLater = intent.getBooleanExtra("allowContinueLater", true);
        simpleDialog = intent.getBooleanExtra("simpleDownloadDialog", false);

        (sDownloadThread = new Thread(() -> {
            try {
                // The queue file is re-read here. Each TileDownload keeps a reference to the same
                // MapDownloadConfig object, and findCurrentTile relies on that identity.
                pendingMaps = MapDownloadConfig.load(mapFileConfig);
                tileDownloads = new ArrayList<>();

                // Recomputed from the loaded items so queue-wide percentages in notifyProgress
                // match the file's contents.
                totalTiles = 0;
                for (MapDownloadConfig curItem : pendingMaps) {
                    tileDownloads.add(new MapDownloadService.TileDownload(curItem));
                    totalTiles += curItem.count();
                }

                // Each pass processes the head item; an item stays at the head until
                // createMapTiles removes it, so the loop ends only when the queue is empty or this
                // thread is no longer sDownloadThread.
                while (pendingMaps != null && pendingMaps.size() > 0 && Thread.currentThread() == sDownloadThread) {
                    // Saving first keeps the file equal to the items not yet completed, which is
                    // what a cancelled run resumes from.
                    MapDownloadConfig.save(pendingMaps, mapFileConfig);

                    currentTile = findCurrentTile();
                    if (currentTile != null) {
                        currentTile.reset();
                    }

                    // With isCreated false the percent is 0, so this sends 0 unless the last
                    // percent sent was already 0.
                    notifyProgress(false);

                    MapDownloadConfig mocItem = pendingMaps.get(0);

                    mapProvider = MapProviderRegistry.INSTANCE.getProvider(mocItem.providerId);

                    if (mocItem.getType() == 0) {
                        // For type 0 the active provider is set to 0 when the item's provider is 1
                        // and to 1 otherwise; onFinished sets it back to the item's provider after
                        // the whole queue succeeds.
                        AppContext.getMapManager().setProvider(mocItem.providerId == 1 ? 0 : 1, false);
                    }

                    // Limit selection: check-only mode is unlimited; a forced limit wins next;
                    // coin providers allow coins divided by price, for example 1000 coins at price
                    // 2 gives 500 tiles; premium providers without access get 0; other providers
                    // start from today's count against the daily limit, for example 300 of 500
                    // leaves 200 tiles.
                    if (hasCallback()) {
                        downloadedCount = 0;
                        downloadLimit = Integer.MAX_VALUE;
                    } else if (downloadedCount == -1) {
                        int forceLimit = intent.getIntExtra("forceDailyLimit", -1);
                        if (forceLimit > 0) {
                            downloadedCount = 0;
                            downloadLimit = forceLimit;
                        } else {
                            if (mapProvider.getDownloadConfig().isPayByCoins()) {
                                downloadedCount = 0;
                                downloadLimit = (int) (AccountManager.INSTANCE.getAccount().getLoCoins()
                                        / sListener.getPrice().getValue());
                            } else if (mapProvider.getDownloadConfig().isRequiresPremium()) {
                                if (TilePurchases.INSTANCE.hasAccess(mapProvider.getDownloadConfig())) {
                                    downloadedCount = mapProvider.getDownloadedToday(AppContext.getContext());
                                    downloadLimit = Integer.MAX_VALUE;
                                } else {
                                    downloadedCount = 0;
                                    downloadLimit = 0;
                                }
                            } else {
                                downloadedCount = mapProvider.getDownloadedToday(AppContext.getContext());
                                downloadLimit = mapProvider.getDownloadConfig().getDailyLimit();
                            }
                        }
                    }

                    // Marks how much of downloadedCount is already in the provider's daily total;
                    // onFinished adds only the difference, so 300 at start and 350 at the end adds
                    // 50.
                    reportedCount = downloadedCount;

                    // A limit of 0 or less ends the run here, before any database is opened.
                    if (downloadLimit <= 0) {
                        showLimitReached();
                        finish(false, false, mocItem);
                        finishService();
                        return;
                    }

                    // The full status shows the item's zoom minus 8 and, in brackets, how many
                    // items are queued after this one.
                    if (isSimpleDialog()) {
                        setStatus(getString(R.string.downloading));
                    } else {
                        setStatus(getString(R.string.downloading) + " "
                                + getString(R.string.zoom) + ": " + (mocItem.zoom - 8)
                                + " (" + (pendingMaps.size() - 1) + ")");
                    }

                    // runtime flag, resolved by reflection
                    if (((Class<?>) ClassResolver.resolve(4 - (ViewConfiguration.getPressedStateDuration() >> 16),
                            (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                            ExpandableListView.getPackedPositionChild(0L) + 262))
                            .getField("MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver").getBoolean(null)) {
                        // Written only when the reflected flag is true; the download itself does
                        // not depend on it.
                        Logger4.d("MapDownloadService", "onStartCommand(), download moc:" + mocItem
                                        + ", type:" + mocItem.getType()
                                        + ", downloaded:" + downloadedCount
                                        + ", limit:" + downloadLimit);
                    }

                    // Type 0 uses the provider's own database, type 1 a personal map resolved from
                    // the item's label, type 3 an existing file named by the label.
                    switch (mocItem.getType()) {
                        case 0:
                            loadMap(mocItem);
                            break;

                        case 1:
                            loadMapFromPath(mocItem);
                            break;

                        case 3:
                            loadMapFromFile(mocItem);
                            break;
                    }
                }
            } catch (Exception e) {
                // Exceptions end the loop but are only logged; finishService still runs below.
                Logger4.e(e, "MapDownloadService", "onStartCommand(" + intent + ")");
            }

            finishService();
        })).start();

        return Service.START_NOT_STICKY;
    }

    /**
     * Clearing the thread reference makes a still running worker leave its loops; the fake
     * database is deleted whether or not it was used.
     */
    @Override
    public void onServiceDestroy() {
        sDownloadThread = null;

        if (hasCallback()) {
            downloadCallback.onStopped(true);
        }

        FileUtils.INSTANCE.deleteFile(getFakeDbFile());
    }

    public boolean continueLater() {
        return continueLater;
    }

    protected boolean isSimpleDialog() {
        return simpleDialog;
    }

    /**
     * Check-only runs show the calculating title, download runs the map creation title.
     */
    private String getTitle() {
        if (hasCallback()) {
            return ResourceUtils.get(R.string.calculating);
        } else {
            return ResourceUtils.get(R.string.map_creating);
        }
    }

    /**
     * The map being downloaded has all its tiles (or no map is being downloaded).
     */
    public boolean isFinished() {
        // The worker replaces currentTile between items, so it is read once into a local.
        MapDownloadService.TileDownload tile = currentTile;
        return tile == null || tile.state == TileState.FINISHED;
    }

    public int getDownloadedCount() {
        return downloadedCount;
    }

    public int getDownloadLimit() {
        return downloadLimit;
    }

    /**
     * Sums over every item loaded at start, finished or not.
     */
    public long getDoneTiles() {
        long doneCount = 0;
        for (MapDownloadService.TileDownload curInfo : tileDownloads) {
            doneCount += curInfo.getDoneCount();
        }

        return doneCount;
    }

    public long getTotalTiles() {
        return totalTiles;
    }

    public OnlineMapProvider getMapProvider() {
        return mapProvider;
    }

    /**
     * Used as the database for type 1 items in check-only mode, so checks do not open the user's
     * map file.
     */
    private File getFakeDbFile() {
        return new File(mapDirectory, "fake.sqlitedb");
    }

    /**
     * Type 0 items write into the provider's own tile database.
     */
    private void loadMap(MapDownloadConfig mocItem)
            throws IllegalAccessException, NoSuchFieldException {
        database = mapProvider.getDatabase();
        validateAndCreate(mocItem);
    }

    /**
     * Type 1 target: the fake database in check-only mode; otherwise the label with .sqlitedb
     * appended if absent, resolved through resolveMapFile when it starts with the default personal
     * maps path, else taken relative to the personal maps directory, so a label trip becomes
     * trip.sqlitedb there.
     */
    private void loadMapFromPath(MapDownloadConfig mocItem)
            throws IllegalAccessException, NoSuchFieldException {

        File sqlMapFile;
        if (hasCallback()) {
            sqlMapFile = getFakeDbFile();
        } else {
            String path = mocItem.getLabel();
            if (!path.endsWith(".sqlitedb")) {
                path += ".sqlitedb";
            }
            if (mocItem.getLabel().startsWith(ConfigPaths.INSTANCE.getPath("KEY_S_DEFAULT_FOLDER_MAPS_PERSONAL_2"))) {
                sqlMapFile = resolveMapFile(path);
            } else {
                sqlMapFile = new File(
                        MapPrefs.INSTANCE.getMapsPersonal().getDir().getPath(),
                        path);
            }
        }

        database = mapProvider.openDatabase(sqlMapFile.getAbsolutePath());

        validateAndCreate(mocItem);
    }

    /**
     * A missing file shows a warning dialog and stops the service; in that case finish and
     * onFinished are not called for the item.
     */
    private void loadMapFromFile(MapDownloadConfig mocItem)
            throws IllegalAccessException, NoSuchFieldException {
        File file = resolveMapFile(mocItem.getLabel());
        if (file.exists()) {
            database = mapProvider.openDatabase(file.getAbsolutePath());
            validateAndCreate(mocItem);
            return;
        } else {
            new DialogBuilder(ActivityHelper.getTopActivity(),
                    DialogBuilder.DialogType.WARNING)
                    .setMessage(ResourceUtils.format(R.string.problem_with_file_X,
                            mocItem.getLabel()))
                    .show();

            finishService();
        }
    }

    /**
     * The parent folder is used directly when a matching StorageFolder is available. Otherwise the
     * path is rebuilt under the app root: with a default folder maps/ and a parent path of
     * maps/area, the result is rootDir/maps/area plus the file name.
     */
    private File resolveMapFile(String fileName) {
        String path = FileUtils.INSTANCE.getParentPath(fileName);
        String name = FileUtils.INSTANCE.getFileName(fileName);
        StorageFolder folder = StorageFolder.find(path, true);
        String folderResolved;

        if (folder != null && folder.isAvailable()) {
            folderResolved = folder.getPath();
        } else {
            String folderDefault = ConfigPaths.INSTANCE.getPath("KEY_S_DEFAULT_FOLDER_MAPS_PERSONAL_2");
            String folderMapDefault = path;
            if (path.startsWith(folderDefault)) {
                folderMapDefault = folderMapDefault.substring(folderDefault.length());
            }

            folderResolved = new File(AppStorage.INSTANCE.getRootDir(), folderDefault)
                    .getAbsolutePath();
            folderResolved = new File(folderResolved, folderMapDefault)
                    .getAbsolutePath();
        }

        return new File(folderResolved, name);
    }

    /**
     * Checks that the database can be opened, registers the item's zoom level and center in the
     * database for non-provider maps, then builds the TileHandler that connects createMapTiles to
     * this database and item.
     */
    private void validateAndCreate(MapDownloadConfig mocItem)
            throws IllegalAccessException, NoSuchFieldException {
        // An unusable database ends the item as unsuccessful and stops the service before any tile
        // is requested.
        if (!database.canOpen(true)) {
            if (((Class<?>) ClassResolver.resolve(4 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                    (char) View.combineMeasuredStates(0, 0), 261 - (CdmaCellLocation.convertQuartSecToDecDegrees(0) > 0.0 ? 1 : CdmaCellLocation.convertQuartSecToDecDegrees(0) == 0.0 ? 0 : -1))).getField("MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver").getBoolean(null)) {
                Logger4.w("validateSqlMap(" + mocItem +
                        "), map database '" + database + "', is not ready");
            }

            setStatus(ResourceUtils.format(R.string.map_download_error_in_map_file,
                    AppInfo.INSTANCE.getAppName()), false);
            finish(false, false, mocItem);
            finishService();
            return;
        }

        // Skipped for provider databases and in check-only mode, where the database is the
        // provider's or the fake file.
        if (mocItem.getType() != 0 && downloadCallback == null) {
            Calibration mapConfig = MapProviderRegistry.INSTANCE.getProvider(mapProvider.getId())
                    .getMapDescriptor(mocItem.zoom);

            int[] curZooms = database.getZoomLevels();
            // The new zoom is appended to the existing list, for example {13, 14} becomes {13, 14,
            // 25 minus the level}.
            int[] newZooms = new int[curZooms.length + 1];
            System.arraycopy(curZooms, 0, newZooms, 0, curZooms.length);
            newZooms[newZooms.length - 1] = 25 - mapConfig.getLevel();
            // Center tile of the rectangle using integer division, for example minX 10 and maxX 13
            // give 11.
            int cLat = (mocItem.maxX + mocItem.minX) / 2;
            int cLon = (mocItem.minY + mocItem.maxY) / 2;
            TrackPoint cori = MapController.INSTANCE.tileToLocation(mapConfig, cLat, cLon);
            database.writeInfo(newZooms, mapProvider.getId(), cori);
        }

        createMapTiles(mocItem, new TileHandler() {

            @Override
            public CachedTile loadTile(TileImageRequest task) {
                return mapProvider.loadTile(database,
                        task.getMapId(), task.getX(),
                        task.getY(), task.getZoom(), false);
            }

            @Override
            public boolean saveTile(TileImageRequest task, byte[] data) {
                // The provider's counter grows on every save attempt, before storeTile reports
                // success.
                mapProvider.setTilesDownloaded(mapProvider.getTilesDownloaded() + 1);

                return mapProvider.storeTile(
                        database, task, data, true);
            }

            @Override
            public ImageCreatorResult createImage(
                    TileImageRequest task, List<ImageCreatorResult> sources, List<CachedImage> cImages) {
                // Without an open database an empty result is returned instead of calling the
                // provider.
                if (database != null) {
                    return mapProvider.createImage(
                            database, task, sources, cImages, true);
                } else {
                    return new ImageCreatorResult(null, null);
                }
            }

            @Override
            public boolean isTileComplete(TileImageRequest task) {
                // In check-only mode a callback that is not paused makes every tile count as
                // missing without a database read.
                if (hasCallback()) {
                    if (!downloadCallback.isPaused()) {
                        return false;
                    }
                }

                CachedTile tile = loadTile(task);
                // With checkUpdates, a stored tile counts as complete only if it is fresh: by age
                // when maxAge is above 0, otherwise against updateDate; stale tiles are downloaded
                // again.
                if (mocItem.checkUpdates && tile.data != null) {
                    boolean isNotChanged;
                    if (mocItem.maxAge > 0) {
                        isNotChanged = !tile.isOlderThan(mocItem.maxAge);
                    } else {
                        isNotChanged = !tile.isOutdated(mocItem.updateDate);
                    }

                    return isNotChanged;
                }

                return tile.data != null;
            }

            @Override
            public void onTileDone() {
                // Reports the item as successfully finished, which closes its database and runs
                // onFinished in download mode.
                finish(false, true, mocItem);
            }

            @Override
            public CachedTile getTile(MapLayerConfig layerConfig, int x, int y, int target) {
                return null;
            }

        });
    }

    /**
     * Visits every tile of the item's rectangle. It reports tiles in check-only mode, or in
     * download mode starts downloads for missing ones while keeping at most the provider's
     * parallel count in flight, then waits for the last ones and removes the item from the queue.
     * On a stop or error it returns early, with the item still at the head.
     */
    private void createMapTiles(MapDownloadConfig mocItem,
            TileHandler tileHandler)
            throws IllegalAccessException, NoSuchFieldException {
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        if (((Class<?>) ClassResolver.resolve(4 - (ViewConfiguration.getTouchSlop() >> 8), (char) View.MeasureSpec.getMode(0),
                261
                        - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)))
                .getField("MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver").getBoolean(null)) {
            Logger4.d("createMap(" + mocItem + ", " + tileHandler + ")");
        }

        // The list is reused across items; leftover tasks from a failed item are dropped here.
        if (pendingTasks != null) {
            pendingTasks.clear();
        } else {
            pendingTasks = new ArrayList<>();
        }

        // Stops before the loop when earlier items already used up the limit.
        if (!hasRemainingTiles()) {
            showLimitReached();
            finishService();
            return;
        }

        Calibration mapDescriptor = mapProvider.getMapDescriptor(mocItem.zoom);
        MapLayer cEntry = new OnlineMapLayer(AppContext.getMapContent(), mapProvider);

        CoordinateTransform ret = new CoordinateTransform(mapDescriptor);

        Geometry route = mocItem.getGeometry();

        // Both bounds are inclusive, x outer and y inner: minX 2, maxX 3 and minY = maxY = 5 visit
        // two tiles.
        for (int x = mocItem.minX; x <= mocItem.maxX; x++) {
            for (int y = mocItem.minY; y <= mocItem.maxY; y++) {
                // Checked per tile so abort, cancel or destroy take effect within one tile; the
                // item ends with isError true.
                if (Thread.currentThread() != sDownloadThread) {
                    Logger4.w("createMap(), threads do not match");
                    finish(true, false, mocItem);
                    finishService();
                    return;
                }

                // Rectangle coordinates are converted to the provider's own tile numbering before
                // any request or report.
                int mapX = mapProvider.convertTile(x, mapDescriptor.getLevel());
                int mapY = mapProvider.convertTile(y, mapDescriptor.getLevel());

                ArrayList<CachedImage> sourceImages = new ArrayList<>();
                mapProvider.collectSourceImages(mapDescriptor, sourceImages, mapX, mapY, true);

                TileImageRequest request = new TileImageRequest(cEntry, "", mapDescriptor, mapX, mapY,
                        mapDescriptor.getLevel());
                request.setSources(sourceImages, tileHandler);
                if (hasCallback()) {
                    if (route != null && !isTileInRoute(route, ret, mapX, mapY,
                            mapDescriptor.getTileWidth(),
                            mapDescriptor.getTileHeight())) {
                        downloadCallback.onTileChecked(mapX, mapY,
                                25 - mapDescriptor.getLevel(),
                                DownloadMode.NOT_REQUIRED);
                    } else {
                        if (tileHandler.isTileComplete(request)) {
                            downloadCallback.onTileChecked(mapX, mapY,
                                    25 - mapDescriptor.getLevel(),
                                    DownloadMode.DOWNLOADED);
                        } else {
                            downloadCallback.onTileChecked(mapX, mapY,
                                    25 - mapDescriptor.getLevel(),
                                    DownloadMode.NEED_DOWNLOAD);
                        }
                    }

                    // Check-only mode never downloads; it moves straight to the next tile.
                    continue;
                }

                // Tiles outside the geometry still count as done, so the item's done count can
                // reach its total.
                if (route != null && !isTileInRoute(route, ret, mapX, mapY,
                        mapDescriptor.getTileWidth(),
                        mapDescriptor.getTileHeight())) {
                    updateProgress(false, downloadedPrefix, getString(R.string.images));
                    continue;
                }

                // Already stored tiles are counted with isCreated true, which throttles status
                // updates in updateProgress.
                if (tileHandler.isTileComplete(request)) {
                    updateProgress(true, downloadedPrefix, getString(R.string.images));
                } else {
                    int size = mapProvider.getDownloadConfig().getParallelDownloads();
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (((Class<?>) ClassResolver.resolve(4 - Drawable.resolveOpacity(0, 0),
                            (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1),
                            (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 260))
                            .getField("MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver").getBoolean(null)) {
                        // When the reflected flag is true, downloads run one at a time.
                        size = 1;
                    }

                    // Blocks until fewer than size tasks are pending; false means the item was
                    // already ended and the service stopped, so nothing more is started.
                    if (!waitForSlot(size, mocItem, tileHandler)) {
                        return;
                    }

                    // The stop signal may have arrived while waiting, so no new task is started
                    // for a stopped run.
                    if (Thread.currentThread() == sDownloadThread) {
                        ImageDownloader task = new ImageDownloader(request,
                                300000, true);
                        task.execute();
                        pendingTasks.add(task);
                    }
                }
            }
        }

        // Check-only mode ends the item right away, since it started no downloads.
        if (hasCallback()) {
            pendingMaps.remove(0);
            finish(false, true, mocItem);
        } else {
            // Waiting with a limit of 1 means waiting until no task is pending, so the item is
            // removed only after its last download is handled.
            if (waitForSlot(1, mocItem, tileHandler)) {
                pendingMaps.remove(0);
                tileHandler.onTileDone();
            }
        }
    }

    /**
     * Polls every 50 ms while this thread is still the worker and at least maxTasks downloads are
     * pending. Tasks are scanned from the end because handleTileResult removes finished ones and
     * retries append new ones. The first nonzero result ends the item with a status line and toast
     * and stops the service: 1 saving failed, 2 download failed, 3 timeout with no retry left, 4
     * limit reached.
     */
    private boolean waitForSlot(
            int maxTasks, MapDownloadConfig mocItem, TileHandler handler) {
        while (Thread.currentThread() == sDownloadThread && pendingTasks.size() >= maxTasks) {
            for (int i = pendingTasks.size() - 1; i >= 0; i--) {
                ImageDownloader curTask = pendingTasks.get(i);
                int returnType = handleTileResult(curTask, handler);

                if (returnType == 0) {
                    continue;
                }

                Logger4.w("waitForFreeDownloadSlot(), " +
                        "unsuccessful download of tile: " + curTask.getRequest() + ", returnType:" + returnType);

                // Codes 2 and 3 use the remote server message; any other code uses the image
                // download message.
                if (returnType == 2) {
                    String msg = getString(R.string.problem_on_remote_server)
                            + "\n\nError: " + returnType + ", tile: " +
                            curTask.getRequest().getX() + "|" +
                            curTask.getRequest().getY() + "|" +
                            curTask.getRequest().getZoom();
                    setStatus(msg, false);
                    ToastHelper.INSTANCE.show(msg, ToastHelper.Duration.LONG);
                } else if (returnType == 4) {
                    showLimitReached();
                } else if (returnType == 3) {
                    String msg = getString(R.string.problem_on_remote_server)
                            + "\n\nError: " + returnType + ", tile: " +
                            curTask.getRequest().getX() + "|" +
                            curTask.getRequest().getY() + "|" +
                            curTask.getRequest().getZoom();
                    setStatus(msg, false);
                    ToastHelper.INSTANCE.show(msg, ToastHelper.Duration.LONG);
                } else {
                    String msg = getString(R.string.problem_with_downloading_images)
                            + "\n\nError: " + returnType + ", tile: " +
                            curTask.getRequest().getX() + "|" +
                            curTask.getRequest().getY() + "|" +
                            curTask.getRequest().getZoom();
                    setStatus(msg, false);
                    ToastHelper.INSTANCE.show(msg, ToastHelper.Duration.LONG);
                }

                finish(false, false, mocItem);
                finishService();
                return false;
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Reached when the loop ended because of a stop; the item ends with isError true so
        // onFinished shows the stop message.
        if (Thread.currentThread() != sDownloadThread) {
            Logger4.w("waitForFreeDownloadSlot(), threads do not match");
            finish(true, false, mocItem);
            finishService();
            return false;
        }

        return true;
    }

    /**
     * Safe to call again because the field is nulled; the provider is told after the database is
     * closed.
     */
    private void closeDatabase() {
        if (database != null) {
            Logger4.d("closeDatabase()");
            database.close();
            database = null;
            mapProvider.onDatabaseClosed();
        }
    }

    /**
     * Returns 0 while a task runs, after a success below the limit, for empty or skipped tiles and
     * when a retry was queued; otherwise one of the error codes listed at waitForSlot. A finished
     * task is removed first so it is never handled twice.
     */
    private int handleTileResult(ImageDownloader curTask,
            TileHandler handler) {
        TileImageRequest request = curTask.getRequest();
        if (!curTask.isFinished()) {
            return 0;
        }

        pendingTasks.remove(curTask);

        // A successful tile is saved and counted; reaching the limit returns 4 even though this
        // tile was stored, so with a limit of 500 the 500th saved tile ends the item.
        if (curTask.isSuccessful()) {
            if (!handler.saveTile(curTask.getRequest(), curTask.getData())) {
                Logger4.w("handleTileCreator(" + curTask + ", "
                        + handler + "), RETURN_ERROR_SAVING");
                return 1;
            }

            updateProgress(false, downloadedPrefix, getString(R.string.images));

            downloadedCount++;

            if (downloadedCount >= downloadLimit) {
                Logger4.w("handleTileCreator(" + curTask +
                        ", " + handler + "), RETURN_ERROR_DOWNLOAD_LIMIT");
                return 4;
            }

            return 0;
        }

        // Empty and skipped tiles count as done but not against the download limit.
        if (curTask.getState() == DownloadState.EMPTY) {
            updateProgress(false, downloadedPrefix, getString(R.string.images));
            return 0;
        } else if (curTask.getState() == DownloadState.SKIPPED) {
            updateProgress(false, downloadedPrefix, getString(R.string.images));
            return 0;
        } else if (curTask.getState() == DownloadState.TIMEOUT) {
            Logger4.d("handleTileCreator(" + curTask + ", " + handler +
                    "), timeout reached, retry: " + request.getRetryPolicy().canRetry());

            if (request.getRetryPolicy().canRetry()) {
                retryTile(request);
                return 0;
            }

            return 3;
        }

        // Other failures are retried while the request's retry policy allows it.
        if (curTask.getRequest().getRetryPolicy().canRetry()) {
            retryTile(request);
            return 0;
        }

        Logger4.d("handleTileCreator(" + curTask + ", " + handler +
                "), unknown problem, RETURN_ERROR_DOWNLOAD");

        if (request.getRetryPolicy().canRetry()) {
            retryTile(request);
            return 0;
        }

        return 2;
    }

    /**
     * Queues a new downloader for the same request with a start delay of 5000, and adds it to
     * pendingTasks so waitForSlot keeps waiting for the retry.
     */
    private void retryTile(TileImageRequest request) {
        request.getRetryPolicy().setRetrying(false);

        ImageDownloader task = new ImageDownloader(request, 300000, true);
        task.setStartDelay(5000L);
        task.execute();
        pendingTasks.add(task);
    }

    /**
     * Counts one tile for the current item. For already stored tiles only every 50th tile and the
     * last one update the screen, so done counts 49 returns early while 50 updates. Counts 1, 101,
     * 201 and so on also refresh the notification text.
     */
    private void updateProgress(boolean isCreated, String prefix, String suffix) {
        currentTile.incrementDone();

        long totalTiles = currentTile.getTotalCount();

        if (isCreated) {
            if (currentTile.getDoneCount() % 50 != 0
                    && currentTile.getDoneCount() != totalTiles) {
                return;
            }
        }

        notifyProgress(true);

        StringBuilder sbBuffer = new StringBuilder();
        boolean addToLog = (currentTile.getDoneCount() - 1) % 100 == 0;

        if (isSimpleDialog()) {
            sbBuffer.append(prefix).append(": ").append(lastPercent).append(" %");
        } else {
            sbBuffer.append(prefix).append(": ")
                    .append(currentTile.getDoneCount())
                    .append(" / ")
                    .append(totalTiles).append(" ").append(suffix);
        }

        setStatus(sbBuffer.toString(), addToLog);
    }

    /**
     * Simple dialogs show progress over the whole queue, others over the current item; 37 of 200
     * tiles gives 18 percent. Only changed values are sent.
     */
    private void notifyProgress(boolean isCreated) {
        int percent = 0;

        if (isCreated) {
            double count;
            long total;
            if (isSimpleDialog()) {
                count = getDoneTiles() * 100d;
                total = getTotalTiles();
            } else {
                count = currentTile.getDoneCount() * 100d;
                total = currentTile.getTotalCount();
            }
            percent = (int) (count / total);
        }

        DownloadNotifier curNotifier = notifier;
        // lastPercent changes only while a notifier is registered, so a new notifier gets the next
        // value even if it equals an earlier one.
        if (curNotifier != null && percent != lastPercent) {
            lastPercent = percent;

            curNotifier.onProgressChanged(this, percent);
        }
    }

    /**
     * Sets the title only; the message log and the notification are not touched.
     */
    private void setStatus(String msg) {
        lastMessage = msg;

        DownloadNotifier curNotifier = notifier;
        if (curNotifier != null) {
            curNotifier.onTitleChanged(msg);
        }
    }

    /**
     * Always closes the item's database. Check-only runs skip the accounting and messages of
     * onFinished and only remove the queue file after a successful last item.
     */
    private void finish(boolean isError, boolean isFinish, MapDownloadConfig mocItem) {
        closeDatabase();

        if (hasCallback()) {
            if (isFinish && pendingMaps.size() == 0) {
                MapDownloadConfig.remove(mapFileConfig);
            }

            return;
        }

        onFinished(isError, isFinish, mocItem);
    }

    /**
     * Settles the tile counters for the item, shows the result and, after the last successful
     * item, finalizes the run. Store items and coin providers subtract the tiles from the limit
     * and reset the count; coin providers are charged first, so a limit of 500 with 120 tiles
     * charges 120 and leaves 380. Other providers add the tiles since reportedCount to the daily
     * total.
     */
    private void onFinished(
            boolean isError, boolean isFinish, final MapDownloadConfig mocItem) {
        try {
            boolean isStoreItem = mocItem.isStoreItem();
            boolean isPaidByCoins = mapProvider.getDownloadConfig().isPayByCoins();

            if (isStoreItem) {
                downloadLimit -= downloadedCount;
                downloadedCount = 0;
            } else if (isPaidByCoins) {
                if (downloadedCount > 0) {
                    TilePurchases.INSTANCE.chargeTiles(
                            sListener, downloadedCount, mocItem.getProductId());
                }
                downloadLimit -= downloadedCount;
                downloadedCount = 0;
            } else {
                mapProvider.addDownloadedToday(AppContext.getContext(), downloadedCount - reportedCount);
                reportedCount = downloadedCount;
            }

            // A successful item clears the working directory.
            if (isFinish) {
                deleteAllData();
            }

            if (isFinish) {
                if (!isSimpleDialog()) {
                    String msg = ResourceUtils.get(R.string.process_successful);
                    msg = TextStyler.INSTANCE.colorize(msg, AppColors.INSTANCE.getPositive());
                    setStatus(msg, false);
                }
            } else {
                if (isSimpleDialog()) {
                    setStatus("", false);
                }
                // isError is true only when a stop was detected; without a stop mode set, no
                // message is shown for it.
                if (isError) {
                    if (sStopMode == 2) {
                        String msg = ResourceUtils.get(R.string.process_stopped_by_cancel);
                        msg = TextStyler.INSTANCE.colorize(msg, AppColors.INSTANCE.getNegative());
                        setStatus(msg, false);
                    } else if (sStopMode == 1) {
                        String msg = ResourceUtils.get(R.string.process_aborted);
                        msg = TextStyler.INSTANCE.colorize(msg, AppColors.INSTANCE.getNegative());
                        setStatus(msg, false);
                    }
                } else {
                    String msg = ResourceUtils.get(R.string.process_unsuccessful);
                    msg = TextStyler.INSTANCE.colorize(msg, AppColors.INSTANCE.getNegative());
                    setStatus(msg, false);
                }
                // After an unsuccessful or stopped item the map content is refreshed.
                AppContext.getMapContent().refresh();
            }

            DownloadNotifier curNotifier = notifier;
            if (curNotifier != null) {
                curNotifier.onDownloadFinished(this, isFinish);
            }

            // Only after the last item succeeds: the service stops, the queue file is removed, a
            // paid store item's purchase is confirmed and its file registered, the notifier's
            // pending action runs once, and the provider or map selection is restored.
            if (isFinish && pendingMaps.size() == 0) {
                finishService();

                MapDownloadConfig.remove(mapFileConfig);

                if (isStoreItem) {
                    DownloadListener listener = sListener;
                    if (listener != null) {
                        if (listener.getPrice().getValue() != 0.0) {
                            TilePurchases.INSTANCE.confirmPurchase(sListener);
                        }
                        List<String> guideFiles = new ArrayList<>();
                        guideFiles.add(mocItem.getLabel());
                        long itemId = sListener.getItemId();
                        long mocId = sListener.getVersionId();
                        TilePurchases.INSTANCE.registerFiles(itemId, mocId, guideFiles);
                    }
                }

                DownloadNotifier finishNotifier = notifier;
                if ((finishNotifier != null) && (finishNotifier.getPendingAction() != null)) {
                    notifier.getPendingAction().run();
                    notifier.clearPendingAction();
                }

                if (mocItem.getType() == 0) {
                    AppContext.getMapManager().setProvider(mocItem.providerId, false);
                    new DialogBuilder(AppContext.getMainActivity(),
                            DialogBuilder.DialogType.INFO)
                            .setMessage(R.string.process_successful)
                            .show();
                } else {
                    MapManager.INSTANCE.initialize(
                            (BaseActivity) AppContext.getMainActivity(), false, () -> MapPickerLauncher.INSTANCE.launch(
                                    AppContext.getMainActivity(), -1L), null);
                }

                BaseActivity terminator = ActivityHelper.getTopActivity();
                if (terminator != null) {
                    if (sFinishReason != 0) {
                        terminator.onCustomTaskDone(sFinishReason, 0, "", null);
                    }
                }
            }

            // The success line was already sent to the notifier; this empty status clears the
            // title after it.
            if (isFinish && !isSimpleDialog()) {
                setStatus("", false);
            }

        } catch (Exception e) {
            Logger4.e(e, "MapDownloadService", "setMocFinishedBasic(" + isError + ", " + isFinish +
                    ", " + pendingMaps.size() + ")");
        }
    }

    /**
     * Newlines become <br /> tags. A line whose prefix matches the previous line's downloaded or
     * compressed prefix replaces it, so Downloaded: 5 / 10 followed by Downloaded: 6 / 10 leaves
     * one entry, and the notifier is told to collapse. With addMessage the line also becomes the
     * notification text.
     */
    private void setStatus(String msg, boolean addMessage) {
        msg = msg.replace("\n", "<br />");

        synchronized (messages) {
            List<CharSequence> tempList = messages;
            boolean toCollapse = false;
            if (tempList.size() > 0) {
                String lastMessage = tempList.get(tempList.size() - 1).toString();
                if (msg.startsWith(downloadedPrefix) && lastMessage.startsWith(downloadedPrefix)) {
                    toCollapse = true;
                    tempList.remove(tempList.size() - 1);
                } else if (msg.startsWith(compressedPrefix) && lastMessage.startsWith(compressedPrefix)) {
                    toCollapse = true;
                    tempList.remove(tempList.size() - 1);
                }
            }
            tempList.add(msg);

            DownloadNotifier curNotifier = notifier;
            if (curNotifier != null) {
                curNotifier.onMessageAdded(msg, toCollapse);
            }
        }

        if (addMessage) {
            this.statusText = msg;
            refreshNotification();
        }
    }

    /**
     * False once the count reaches the limit, for example 500 of 500.
     */
    private boolean hasRemainingTiles() {
        return downloadedCount < downloadLimit;
    }

    /**
     * The second part of the message depends on the provider: coin and premium providers get their
     * own text; free ones show when the daily limit resets, taken from getNextDayStart multiplied
     * by 1000 before formatting.
     */
    private void showLimitReached() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(ResourceUtils.get(R.string.map_download_limit_reached_01)).append("\n\n");

        if (mapProvider.getDownloadConfig().isPayByCoins()) {
            sBuilder.append(ResourceUtils.get(R.string.map_download_limit_reached_03));
        } else if (mapProvider.getDownloadConfig().isRequiresPremium()) {
            sBuilder.append(ResourceUtils.get(R.string.map_download_limit_reached_04));
        } else {
            long resetTime = MapTileUtils.getNextDayStart(System.currentTimeMillis()) * 1000L;
            String newDownloadTime = DisplayFormatter.INSTANCE.formatDateTimeSpan(
                    resetTime, DisplayFormatter.DateStyle.MEDIUM, true, null, false).toString();
            sBuilder.append(ResourceUtils.format(R.string.map_download_limit_reached_02, newDownloadTime));
        }

        setStatus(sBuilder + "\n", false);

        ToastHelper.Builder toastBuilder = new ToastHelper.Builder(
                ToastHelper.Style.TOP_BG_COLOR, ToastHelper.Duration.LONG);
        toastBuilder.setText(sBuilder);
        toastBuilder.setIcon(R.drawable.ic_warning);
        toastBuilder.show();
    }

    /**
     * Failures while clearing are logged, so a leftover file does not stop onFinished.
     */
    private void deleteAllData() {
        try {
            setStatus(getString(R.string.working));
            FileUtils.INSTANCE.clearDirectory(mapDirectory);
        } catch (Exception e) {
            Logger4.e(e, "MapDownloadService", "deleteAllData()");
        }
    }

    /**
     * Turns the tile's pixel corners into locations, x times tile width to (x + 1) times tile
     * width, so tile 3 of width 256 spans 768 to 1024, and builds a closed five point ring with
     * longitude as x and latitude as y. The tile counts as in route when that polygon intersects
     * the geometry.
     */
    private static boolean isTileInRoute(Geometry route,
                                         CoordinateTransform ret,
                                         int x, int y, float latRatio, float lonRatio) {
        Geometry2.Location nwGeoPoint = ret.toLocation(
                x * latRatio,
                y * lonRatio);
        Geometry2.Location seGeoPoint = ret.toLocation(
                (x + 1) * latRatio,
                (y + 1) * lonRatio);

        if (converter == null) {
            converter = new CoordinateConverter();

            routePoints = new Coordinate[5];
            for (int i = 0; i < 5; i++) {
                routePoints[i] = new Coordinate();
            }
        }

        routePoints[0].x = nwGeoPoint.lon;
        routePoints[0].y = nwGeoPoint.lat;
        routePoints[1].x = seGeoPoint.lon;
        routePoints[1].y = nwGeoPoint.lat;
        routePoints[2].x = seGeoPoint.lon;
        routePoints[2].y = seGeoPoint.lat;
        routePoints[3].x = nwGeoPoint.lon;
        routePoints[3].y = seGeoPoint.lat;
        routePoints[4].x = nwGeoPoint.lon;
        routePoints[4].y = nwGeoPoint.lat;

        return converter.createPolygon(routePoints).intersects(route);
    }

    /**
     * Returns the progress entry whose item is the same object as the queue head, or null when the
     * queue is empty or no entry matches.
     */
    private MapDownloadService.TileDownload findCurrentTile() {
        if (pendingMaps.size() == 0) {
            return null;
        }

        MapDownloadConfig targetItem = pendingMaps.get(0);

        for (int i = tileDownloads.size() - 1; i >= 0; i--) {
            MapDownloadService.TileDownload curInfo = tileDownloads.get(i);
            if (curInfo.item == targetItem) {

                return curInfo;
            }
        }

        return null;
    }
}
