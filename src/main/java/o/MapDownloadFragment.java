/*
 * Drives the map download screen from a chosen area to the start of a tile download. onCreate
 * reads the map, area and preset name from the intent and builds one ZoomTileInfo per valid zoom,
 * and updateActivity then picks what the activity shows. Downloading goes startProcessing,
 * runEstimate, prepareDownload with a listener, then executeDownload, which starts an estimate
 * run. That run's counts are stored when it finishes, and in prepare mode it goes on through
 * startDownload and downloadMapStep1, which loads the user profile and store item detail for paid
 * maps. It then reaches downloadContinue and showDownloadConfirmation, and finally a
 * prepareDownload without a listener starts the real download.
 */
package o;

import app.DialogBuilder;

import common.CustomDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.dradenia.android.library.store.domain.model.profile.UserProfileStore;
import com.dradenia.locus.core.R;
import com.dradenia.locus.utils.exceptions.AreaTooSmallException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.Logger4;
import kotlin.Unit;

public class MapDownloadFragment extends BaseTaskFragment {

    private MapSource mapCreator;
    private List<ZoomTileInfo> tiles;
    private AreaGeometry geometry;

    private String presetName;
    private int downloadMode;
    private String statusText;

    private int validDays;
    private File tempFile;
    private long tilesTotal; // number of all tiles
    private double totalPrice;
    private boolean wasCancelled;

    /**
     * True when the running estimate came from startProcessing with onlyPrepareDownload; its
     * onFinished then calls startDownload, and the progress text reads preparing instead of
     * calculating.
     */
    private boolean preparing;

    /**
     * Set by cancelProcessing and cleared by startProcessing; the estimate listener checks it to
     * detach itself, and onFinished checks it to skip storing results.
     */
    private boolean cancelled = false;
    /**
     * Above zero only after a finished estimate, where it holds the processed count; resetTiles
     * sets 0 and cancelProcessing sets -1, and both make hasEstimate false.
     */
    private long tilesProcessed;
    /**
     * Tiles the last finished estimate reported as NEED_DOWNLOAD; the credits price is this count
     * times the item's tile price.
     */
    private long tilesToDownload;
    private long downloadedCount;
    /**
     * Package-visible so DownloadDetailCallback can store the loaded store item detail here; it
     * supplies the tile price and is passed to the download service.
     */
    StoreItemDetail detail;
    /**
     * Loaded lazily by downloadMapStep1 and cleared when the user goes to buy coins, so the next
     * attempt reloads a current balance.
     */
    private UserProfileStore userProfile;
    /**
     * Non-null only while an estimate run is active, which is what makes updateActivity show
     * progress instead of settings.
     */
    private TileDownloadService.Listener progressListener;

    @Override
    public void onUpdateActivity(Object activity) {
        updateActivity((MapDownloadActivity) activity);
    }

    @Override
    protected void onCreateTask(Object context, Bundle savedInstanceState) {
        onCreate((MapDownloadActivity) context, savedInstanceState);
    }

    /**
     * Static accessor so the anonymous listener in runEstimate can read the flag of its enclosing
     * fragment.
     */
    static boolean isPreparing(MapDownloadFragment fragment) {
        return fragment.preparing;
    }

    protected void onCreate(final MapDownloadActivity activity, Bundle savedInstanceState) {
        // if data exists, we can safely exit method
        if (savedInstanceState != null) {
            return;
        }

        // we need to have all parameters passed
        Intent intent = activity.getIntent();
        // A missing map id extra falls back to id 0.
        mapCreator = MapSources.INSTANCE.getById(intent.getIntExtra(
                "EXTRA_MAP_ID", 0));
        presetName = intent.getStringExtra("EXTRA_PRESET_NAME");
        geometry = GeometryCodec.INSTANCE.fromBytes(intent.getByteArrayExtra(
                "EXTRA_GEOMETRY"));
        // check if all data are set correctly
        if (geometry == null) {
            Logger4.w("onCreate(), invalid geometry object");
            return;
        }

        // if we should preselect zoom levels
        int[] preselectMinMaxZoom = intent.getIntArrayExtra("EXTRA_PRESELECT_ZOOMS");

        // update map zoom list
        tiles = new ArrayList<>();
        // One id built from the current time is shared by every zoom info created for this area.
        final String tempId = IdUtils.createId(String.valueOf(System.currentTimeMillis()));
        for (final int z : this.mapCreator.getZoomLevels()) {
            if (!this.mapCreator.isZoomValid(z)) {
                continue;
            }

            // create new zoom info and add it to list
            ZoomTileInfo ni;
            try {
                ni = new ZoomTileInfo(0, this.mapCreator, this.geometry, z, tempId);
            } catch (AreaTooSmallException e) {
                // A zoom that throws AreaTooSmallException is logged and left out of the list
                // entirely.
                Logger4.e(e, "onViewCreate()");
                continue;
            }

            // preselect only zoom levels with less than 5000 tiles
            ni.selected = ni.getTileCount() < 5000;

            // is only one zoom preselect?
            if (preselectMinMaxZoom != null) {
                // reset current 'selected' value
                ni.selected = false;

                // preselect correct value
                for (int preSelZoom : preselectMinMaxZoom) {
                    if (preSelZoom == ni.zoom) {
                        ni.selected = true;
                        break;
                    }
                }
            }

            tiles.add(ni);
        }

        // set default download mode
        downloadMode = 1;
        statusText = "";

        // if we don't have defined preset name, fill it
        if (!StringUtils.hasText(presetName)) {
            // The address lookup runs off the calling thread; fillPresetName and setPresetName
            // share this object's lock.
            new Thread(() -> fillPresetName()).start();
        }
        wasCancelled = false;

        // define default valid days
        validDays = 90;
    }

    /**
     * Checks run in a fixed priority: missing area, pending result message, stored error, running
     * estimate, and only then the settings view.
     */
    public void updateActivity(MapDownloadActivity findDemActivity) {
        // we can safely exit
        if (findDemActivity == null) {
            return;
        }

        // check if geometry is defined
        if (this.geometry == null) {
            findDemActivity.finishWithResult(new TaskResults.Message("T:Unknown problem, area not defined"));
            return;
        }

        // result message is ready, we can send result
        if (StringUtils.hasText(getResultMessage())) {
            findDemActivity.finishWithResult(new TaskResults.Message(getResultMessage().toString()));
            // Clearing the message after sending it stops a later refresh from finishing with the
            // same text again.
            setResultMessage("");
            return;
        }

        if (getError(false) != null) {
            // An error stored in the base fragment is formatted into message text and finishes the
            // activity.
            findDemActivity.finishWithResult(new TaskResults.Message(ErrorTexts.INSTANCE.format(getError(true)).toString()));
            return;
        }

        if (progressListener != null) {
            findDemActivity.showProgress();
            return;
        }

        findDemActivity.showSettings();
    }

    @Override
    public void onCancel() {
        cancelProcessing();
    }

    /**
     * Get the value of mapCreator
     *
     * @return the value of mapCreator
     */
    MapSource getMapCreator() {
        return mapCreator;
    }

    /**
     * Get the value of tiles
     *
     * @return the value of tiles
     */
    List<ZoomTileInfo> getTiles() {
        return tiles;
    }

    /**
     * Get the value of geometry
     *
     * @return the value of geometry
     */
    public AreaGeometry getGeometry() {
        return geometry;
    }

    /**
     * Get the value of presetName
     *
     * @return the value of presetName
     */
    public String getPresetName() {
        return presetName;
    }

    /**
     * Set the value of presetName
     *
     * @param presetName new value of presetName
     */
    public void setPresetName(String presetName) {
        // Shares the lock with fillPresetName, whose check for an existing name runs under it, so
        // a name set here is not overwritten by the lookup.
        synchronized (this) {
            this.presetName = presetName;
        }
    }

    /**
     * Get the value of downloadMode
     *
     * @return the value of downloadMode
     */
    int getDownloadMode() {
        return downloadMode;
    }

    /**
     * Get the value of statusText
     *
     * @return the value of statusText
     */
    String getStatusText() {
        return statusText;
    }

    /**
     * The status text is stored together with the mode and read back through getStatusText.
     */
    void setDownloadMode(int downloadMode, String statusText) {
        this.downloadMode = downloadMode;
        this.statusText = statusText;
    }

    /**
     * Get the value of wasCancelled
     *
     * @return the value of wasCancelled
     */
    boolean isCancelled() {
        return wasCancelled;
    }

    void setWasCancelled(boolean wasCancelled) {
        this.wasCancelled = wasCancelled;
    }

    /**
     * Get the value of validDays
     *
     * @return the value of validDays
     */
    int getValidDays() {
        return validDays;
    }

    void setValidDays(int validDays) {
        this.validDays = validDays;
    }


    /**
     * Names the preset after the first address found at the area's center, but only if an activity
     * is still attached and no name was set meanwhile.
     */
    private void fillPresetName() {
        // make sure we have some geometry
        if (geometry == null) {
            return;
        }

        LoadResult<List<AddressItem>> act = AddressLookup.INSTANCE.findAddresses(
                geometry.getCenter().getLatitude(),
                geometry.getCenter().getLongitude());

        // check if we have a valid output
        if (!(act instanceof LoadResult.Success)) {
            return;
        }
        List cList = (List) ((LoadResult.Success) act).getData();
        if (cList.size() == 0) {
            return;
        }

        synchronized (this) {
            // check if activity is still attached
            if (getAttachedActivity() == null || StringUtils.hasText(presetName)) {
                return;
            }

            // The level passed to createName is 1 when the first zoom is below 18 (for example
            // 12), and otherwise 2, including when tiles is empty.
            int selectedZoom = 2;
            if (tiles != null && tiles.size() > 0
                    && tiles.get(0).zoom < 18) {
                selectedZoom = 1;
            }

            presetName = AddressLookup.INSTANCE.createName(
                    (AddressItem) cList.get(0), selectedZoom);
        }
        // The refresh happens outside the lock and only after a name was actually assigned.
        refreshActivity();
    }

    /**
     * Reset all incoming parameters connected with tiles estimation.
     */
    void resetTiles() {
        // Zeroing tilesProcessed also makes hasEstimate false, so callers go back to the rough
        // total.
        tilesTotal = 0;
        totalPrice = 0;
        tilesProcessed = 0;
        tilesToDownload = 0;
        downloadedCount = 0;
    }

    /**
     * Append parameters for given zoom to total information.
     */
    void addEstimate(long tilesCount, double price) {
        // Accumulates across zooms, for example 100 tiles at 1.5 plus 400 tiles at 6.0 gives 500
        // tiles and 7.5.
        tilesTotal += tilesCount;
        totalPrice += price;
    }

    /**
     * Get the value of tilesTotal
     *
     * @return the value of tilesTotal
     */
    long getTilesTotal() {
        return tilesTotal;
    }

    /**
     * Get the value of totalPrice
     *
     * @return the value of totalPrice
     */
    double getTotalPrice() {
        return totalPrice;
    }

    private boolean hasEstimate() {
        // A finished estimate that processed zero tiles also counts as no estimate.
        return tilesProcessed > 0;
    }

    /**
     * Uses the exact NEED_DOWNLOAD count once an estimate exists and the rough sum from
     * addEstimate before that.
     */
    private long getNeededTiles() {
        if (hasEstimate()) {
            return tilesToDownload;
        }
        return tilesTotal;
    }

    /**
     * Builds HTML and parses it at the end: a rough credit line before an estimate, and the tiles
     * to download plus already downloaded tiles after one.
     */
    CharSequence getEstimateText() {
        StringBuilder sb = new StringBuilder();

        if (!hasEstimate()) {
            sb.append(ResourceUtils.format(R.string.rough_credit_estimate_for_area_X, getTilesTotal()));
            sb.append("<br />");

        } else {
            sb.append("<b>");
            sb.append(ResourceUtils.get(R.string.download));
            sb.append(": ");
            sb.append(tilesToDownload);
            sb.append(" ");
            sb.append(ResourceUtils.get(R.string.tiles));
            sb.append("</b><br />");

            if (downloadedCount >= 0) {
                sb.append(ResourceUtils.get(R.string.downloaded));
                sb.append(": ");
                sb.append(downloadedCount);
                sb.append(" ");
                sb.append(ResourceUtils.get(R.string.tiles));
                sb.append("<br />");
            }
        }

        // return created text
        return HtmlTexts.INSTANCE.parseHtml(sb.toString());
    }

    void startProcessing(String fileName, boolean onlyPrepareDownload) {
        // While the service is running this call acts as a toggle and cancels instead of starting.
        if (TileDownloadService.isRunning()) {
            cancelProcessing();
            return;
        }

        cancelled = false;
        runEstimate(fileName, onlyPrepareDownload);
    }

    /**
     * The service is stopped only if it is both running and cancellable, but the cancel flags are
     * always set, so the next downloadContinue estimates again.
     */
    void cancelProcessing() {
        if (TileDownloadService.isRunning() &&
                TileDownloadService.isCancellable()) {
            TileDownloadService.stop();
        }

        cancelled = true;
        tilesProcessed = -1;
    }

    private void runEstimate(final String fileName, final boolean onlyPrepare) {
        // progressListener is assigned before prepareDownload runs, so the refresh at the end
        // already shows progress.
        preparing = onlyPrepare;
        prepareDownload(fileName, progressListener = new TileDownloadService.Listener() {
            // Per-run counters; this downloadedCount shadows the fragment's field and is copied
            // there only on a successful finish.
            int needCount = 0, downloadedCount = 0, processed = 0;
            int lastPercent = -1;

            @Override
            public void onProgress(int dSpeed, int thBusy, int thAll, TileDownloadService.TileState stateInfo) {
                // check for stopping download
                if (cancelled) {
                    // Dropping the listener on the first callback after a cancel lets
                    // updateActivity fall back to the settings view.
                    progressListener = null;
                    refreshActivity();
                    return;
                }

                // update progress status
                processed += 1;
                if (stateInfo == TileDownloadService.TileState.DOWNLOADED) {
                    downloadedCount += 1;
                } else if (stateInfo == TileDownloadService.TileState.NEED_DOWNLOAD) {
                    needCount += 1;
                }

                // update progress
                int percent = (int) ((processed * 100.0) / tilesTotal);
                if (percent != lastPercent && getAttachedActivity() != null) {
                    lastPercent = percent;
                    String status = ResourceUtils.get(isPreparing(MapDownloadFragment.this)
                            ? R.string.preparing_of_download
                            : R.string.calculating);
                    if (getAttachedActivity() != null) {
                        ((MapDownloadActivity) getAttachedActivity()).setProgress(
                                lastPercent, status + " ( " + lastPercent + "% )");
                    }
                }
            }

            @Override
            public void onFinished(boolean isSuccess) {
                // define we're not preparing download anymore
                progressListener = null;

                // check if loading was canceled from some reason
                if (cancelled || !isSuccess) {
                    Logger4.w("onFinished(" + isSuccess
                            + "), task canceled or failed");
                    return;
                }

                // assign new variables
                tilesProcessed = processed;
                MapDownloadFragment.this.downloadedCount = this.downloadedCount;
                tilesToDownload = this.needCount;

                // if only estimation was probably called, download data
                if (isPreparing(MapDownloadFragment.this)) {
                    startDownload(fileName);
                }

                // update fragment UI
                refreshActivity();
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });

        refreshActivity();
    }

    void startDownload(String fileName) {
        downloadMapStep1(fileName);
    }

    /**
     * Ensures the profile and store item detail exist before continuing, calling itself again
     * after each asynchronous load until nothing is missing.
     */
    private void downloadMapStep1(String fileName) {
        // if we have some features to purchase
        boolean purchase = (mapCreator.getPurchaseInfo().requiresCredits()
                || mapCreator.getPurchaseInfo().requiresProduct());
        long itemNeededPrice = 0;
        // An item id is looked up only for paid maps that still lack the detail or the profile;
        // credits take precedence, and products use their first item id.
        if (purchase && (detail == null || userProfile == null)) {
            if (mapCreator.getPurchaseInfo().requiresCredits()) {
                itemNeededPrice = mapCreator.getPurchaseInfo().getCreditsItemId();
            } else if (mapCreator.getPurchaseInfo().requiresProduct()) {
                itemNeededPrice = mapCreator.getPurchaseInfo().getProductItemIds()[0];
            }
        }

        // check if detail of a store item is needed
        if (itemNeededPrice > 0) {
            // load user profile if not yet available
            Logger4.d("s1");
            if (userProfile == null) {
                UserProfileLoader.INSTANCE.loadProfile(1, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onProfileLoaded((UserProfileResult) data);
                    }

                    public void onProfileLoaded(UserProfileResult obj) {
                        // get user profile
                        Logger4.d("s2, " + obj);
                        userProfile = obj.getProfile();
                        downloadMapStep1(fileName);
                    }

                    @Override
                    public void onFailure(ErrorResult errObj) {
                        // A failed profile load records the error and stops the flow here.
                        MapDownloadFragment.this.handleError(errObj);
                        Logger4.w("downloadMapStep1(), unable to continue in download. 'User' is empty");
                    }
                }, true, UserProfileLoader.CachePolicy.CACHED);
                return;
            }

            // get detail of item to download
            Logger4.d("s3");
            final StoreItemQuery ssoid = new StoreItemQuery(StoreItemQuery.Type.SEARCH);
            ssoid.setItemId(itemNeededPrice);
            final long itemId = itemNeededPrice;
            // The detail request runs through runLoggedIn; DownloadDetailCallback then stores the
            // detail and calls downloadContinue.
            StoreAccess.INSTANCE.runLoggedIn((HostActivity) getAttachedActivity(),
                    () -> requestItemDetail(ssoid, itemId, fileName));

        } else {
            downloadContinue(fileName);
        }
    }

    /**
     * Returns Unit so it can serve as the Kotlin function passed to runLoggedIn.
     */
    Unit requestItemDetail(StoreItemQuery query, long itemId, String fileName) {
        StoreApi.INSTANCE.loadItemDetail(query, new DownloadDetailCallback(this, itemId, fileName));
        return Unit.INSTANCE;
    }

    /**
     * Credit maps need an exact tile count, so without an estimate one is started in prepare mode
     * and its finish leads back here; other maps go straight to the confirmation on the main
     * thread.
     */
    final void downloadContinue(final String fileName) {
        if (mapCreator.getPurchaseInfo().requiresCredits()) {
            if (!hasEstimate()) {
                startProcessing(fileName, true);
            } else {
                MainThread.INSTANCE.run(() -> {
                    showDownloadConfirmation(fileName);
                    return Unit.INSTANCE;
                });
            }
            return;
        }
        MainThread.INSTANCE.run(() -> {
            showDownloadConfirmation(fileName);
            return Unit.INSTANCE;
        });
    }

    /**
     * Product maps start downloading at once; free maps are checked against the tile limit; credit
     * maps get a priced purchase dialog.
     */
    private void showDownloadConfirmation(final String fileName) {
        // refresh activity UI
        refreshActivity();

        if (mapCreator.getPurchaseInfo().requiresProduct()) {
            prepareDownload(fileName, null);
            return;
        }

        if (!mapCreator.getPurchaseInfo().requiresCredits()) {
            // check if layer exceeds limit for download
            int maxD = mapCreator.getPurchaseInfo().getTileLimit();
            int tilesDown = mapCreator.getDownloadedTileCount(System.currentTimeMillis());
            // For example, a limit of 10000 with 4000 counted gives room for 6000, so needing 7000
            // tiles asks first, and confirming still downloads.
            if (getNeededTiles() > (maxD - tilesDown)) {
                String question = ResourceUtils.format(R.string.map_download_limit_X,
                        mapCreator.getPurchaseInfo().getTileLimit());
                new DialogBuilder(ActivityTracker.getCurrentActivity(), DialogBuilder.DialogType.QUESTION)
                        .setMessage(question)
                        .setPositiveAction((dlg, view, which) -> {
                            prepareDownload(fileName, null);
                            return true;
                        })
                        .show();
                return;
            } else {
                prepareDownload(fileName, null);
                return;
            }
        }

        // show purchase dialog
        final float linf = tilesToDownload * detail.getPricing().getTilePrice();
        // The cast drops any fractional part of the balance before it is compared with the price.
        final int currLoCoins = (int) userProfile.getLoCoins();

        // define detail
        DetailScreen lvI = new DetailScreen() {
            private final BaseActivity context = ActivityTracker.getCurrentActivity();

            @Override
            public void setupHeader(TitleView header, HeaderIcon icon) {
                header.setVisibility(View.GONE);
                icon.setIconVisibility(View.GONE);
            }

            @Override
            public View createMessage(TitleView header) {
                header.setVisibility(View.GONE);

                // check if we don't miss Lo coins
                if (linf > currLoCoins) {
                    header.setText(R.string.warning);
                    header.setVisibility(View.VISIBLE);
                    return ViewHelper.createTextView(context, CoinTexts.INSTANCE.getMissingCoinsText(
                            mapCreator.getDisplayName(), linf - currLoCoins));

                } else {
                    // show message that download will continue
                    header.setVisibility(View.GONE);
                    return ViewHelper.createTextView(context,
                            ResourceUtils.get(R.string.continue_with_download));
                }
            }

            @Override
            public void setupContent(TitleView header, TableLayout table) {
                header.setText(R.string.details);

                addRow(context, table, ResourceUtils.get(
                        R.string.owned),
                        CoinsUi.INSTANCE.formatCoins(currLoCoins, false, true), false);

                String addonsInfo = tilesToDownload + " "
                        + HtmlIcons.INSTANCE.getIconTag(R.drawable.ic_addons);
                addRow(context, table, ResourceUtils.get(
                        R.string.tiles),
                        HtmlTexts.INSTANCE.parseHtml(addonsInfo), false);
                addRow(context, table, ResourceUtils.get(
                        R.string.price),
                        CoinsUi.INSTANCE.formatPrice((StoreItem) detail), false);
            }

            @Override
            public void setupFooter(TitleView text, TableLayout table) {
                text.setVisibility(View.GONE);
            }
        };

        // create dialog itself
        BaseActivity context = ActivityTracker.getCurrentActivity();
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(context, true);
        dialogBuilder.setTitle(R.string.download_map, R.drawable.ic_map_download);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.component_padding_half);
        content.setPadding(padding, padding, padding, 0);

        // prepare header with latest Lo coins information
        CoinsUi.INSTANCE.addHeaderView(context, content,
                detail, null).setValue(CoinsUi.INSTANCE.formatCoins(linf, false, true));

        // add content to dialog
        content.addView(lvI.createView(context));
        dialogBuilder.setContent(content, true);

        // add necessary buttons
        if (linf > currLoCoins) {
            dialogBuilder.setPositiveButton(R.string.purchase_locoins, (dlg, view, which) -> {
                // The profile is cleared so the next attempt reloads the balance after a purchase.
                userProfile = null;
                StoreScreens.INSTANCE.open(StoreScreens.Section.IN_APP);
                return true;
            });
        } else {
            dialogBuilder.setPositiveButton(R.string.download, (dlg, view, which) -> {
                prepareDownload(fileName, null);
                return true;
            });
        }
        dialogBuilder.setNegativeButton(R.string.cancel, CustomDialog.CLOSE);

        // show dialog
        CustomDialog dialog = dialogBuilder.create();
        ViewHelper.setupDialogWindow(dialog.getWindow());
        dialog.show();
    }

    /**
     * Copies the current settings into every zoom info, selected or not, before the task file is
     * written.
     */
    private void prepareDownload(String fileName, TileDownloadService.Listener listener) {
        long currentTime = AppContext.currentTimeMillis();
        long expireInterval = TimeUnit.DAYS.toMillis(validDays);

        // update temp information needed to download data
        for (int i = 0; i < tiles.size(); i++) {
            ZoomTileInfo ti = tiles.get(i);
            ti.setDownloadMode(downloadMode);
            ti.setFileName(fileName.trim());
            ti.wasCancelled = wasCancelled;
            ti.validDays = validDays;
            // With 90 valid days this is the current time minus 7,776,000,000 ms.
            ti.validSince = currentTime - expireInterval;
        }

        // prepare file to download
        tempFile = null;
        // A target file exists only for a real download in mode 1; estimate runs pass a listener
        // and never create one.
        if (listener == null && downloadMode == 1) {
            String folder = PrefsRegistry.INSTANCE.getDirectories().getMapsDir()
                    .getPath();
            tempFile = new File(folder, fileName + ".sqlitedb");
        }

        // check if such map already exist
        if (tempFile != null && tempFile.exists()) {
            // ask user if we can replace old database
            new DialogBuilder(ActivityTracker.getCurrentActivity(), DialogBuilder.DialogType.QUESTION)
                    .setMessage(R.string.map_of_this_name_exist)
                    .setPositiveAction((dlg, view, which) -> {
                        // remove old file
                        FileHelper.INSTANCE.delete(tempFile);

                        // start download
                        executeDownload(null);
                        return true;
                    })
                    .show();
            return;
        }
        executeDownload(listener);
    }

    /**
     * A listener marks an estimate run, which sets state 3 on each selected zoom, while a download
     * sets state 1.
     */
    private void executeDownload(TileDownloadService.Listener listener) {
        boolean isElevation = (listener != null);
        List<ZoomTileInfo> nis = new ArrayList<>();
        // Only selected zooms are written to the task file that the service reads.
        for (final ZoomTileInfo ti : tiles) {
            if (!ti.selected) {
                // current zoom level is not selected for download
                continue;
            }
            if (isElevation) {
                ti.setState(3);
            } else {
                ti.setState(1);
            }
            nis.add(ti);
        }

        // create temporary file
        if (isElevation) {
            File file = ZoomTileInfo.getEstimateTaskFile();
            ZoomTileInfo.writeToFile(nis, file);
            TileDownloadService.startEstimate(ActivityTracker.getCurrentActivity(), file, listener);
        } else {
            File file = ZoomTileInfo.getDownloadTaskFile();
            ZoomTileInfo.writeToFile(nis, file);
            // The download run gets the store item detail, which is null for maps that never
            // needed it.
            TileDownloadService.startDownload(ActivityTracker.getCurrentActivity(), file, this.detail);
        }
    }
}
