package o;

import android.content.Intent;

import com.dradenia.locus.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the map download's area and zoom screen {@link MapDownloadConfigActivity}: the
 * tile ranges of the chosen online map over the chosen area at each zoom (the queue items of the
 * download service, {@link MapDownloadConfig}), the download's type, target name and overwrite
 * settings; it saves the chosen zooms as the download queue and starts
 * {@link MapDownloadService}.
 */
public class MapDownloadPresenter extends Presenter<MapDownloadConfigActivity>
        implements MapActivityBase.IntentPresenter {

    private static final long DAY_MS = 24L * 3600L * 1000L;

    private OnlineMapProvider mapProvider;
    private Geometry area;
    private final List<MapDownloadConfig> configs = new ArrayList<>();

    private String name = "";
    private int downloadType = 0;
    private String supplementaryPath = "";
    private boolean overwrite;
    private int overwriteDays = 30;

    // totals of the selected zooms
    private long totalTiles;
    private double totalSizeKb;
    // a calculation was cancelled
    private boolean cancelled;

    @Override
    public void onIntent(Intent intent) {
        if (mapProvider != null) {
            return;
        }
        mapProvider = MapProviderRegistry.INSTANCE.getProvider(intent.getIntExtra("EXTRA_MAP_ID", -1));
        area = GeometryCodec.INSTANCE.decode(intent.getByteArrayExtra("EXTRA_GEOMETRY"));
        if (mapProvider == null || area == null) {
            return;
        }
        name = mapProvider.getName();
        if (!mapProvider.supportsDownloadType(0)) {
            downloadType = 1;
        }
        // one item for each zoom of the map; zooms at which the area lies inside one tile are left
        // out
        int minZoom = Math.max(mapProvider.getMinZoom(), mapProvider.minZoom());
        for (int zoom = minZoom; zoom <= mapProvider.getMaxZoom(); zoom++) {
            try {
                configs.add(new MapDownloadConfig(0, mapProvider, area, zoom, ""));
            } catch (Exception e) {
                // area too small at this zoom
            }
        }
    }

    @Override
    public void onTakeView(MapDownloadConfigActivity view) {
        if (!configs.isEmpty()) {
            view.onReady();
        }
    }

    public List<MapDownloadConfig> getConfigs() {
        return configs;
    }

    public OnlineMapProvider getMapProvider() {
        return mapProvider;
    }

    public Geometry getBounds() {
        return area.envelope();
    }

    //**********************************
    //**** SETTINGS
    //**********************************

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDownloadType() {
        return downloadType;
    }

    /**
     * Set the download's type: 0 into the map's cache, 1 into a new offline map file, 3 into the
     * existing offline map file {@code path}.
     */
    public void setDownloadType(int type, String path) {
        this.downloadType = type;
        if (type == 3) {
            this.supplementaryPath = path;
        }
    }

    public String getSupplementaryPath() {
        return supplementaryPath;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwriteOlder(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public int getOverwriteDays() {
        return overwriteDays;
    }

    public void setOverwriteDays(int days) {
        this.overwriteDays = days;
    }

    //**********************************
    //**** TOTALS
    //**********************************

    /**
     * Start counting the totals of the selected zooms again (see {@link #addArea}).
     */
    public void updateSelection() {
        totalTiles = 0L;
        totalSizeKb = 0.0;
    }

    /**
     * Add a selected zoom of {@code tiles} tiles, about {@code sizeKb} KB, to the totals.
     */
    public void addArea(long tiles, double sizeKb) {
        totalTiles += tiles;
        totalSizeKb += sizeKb;
    }

    public long getTotalTiles() {
        return totalTiles;
    }

    public double getTotalSizeKb() {
        return totalSizeKb;
    }

    /**
     * Text of the selected zooms: their count and their tiles.
     */
    public CharSequence getDescription() {
        int zooms = 0;
        for (MapDownloadConfig config : configs) {
            if (config.isSelected()) {
                zooms++;
            }
        }
        return ResourceHelper.getString(R.string.zoom) + ": " + zooms + ", "
                + totalTiles + " " + ResourceHelper.getString(R.string.tiles);
    }

    /**
     * Count the tiles of the selected zooms, shown by the screen's progress panel.
     */
    public void calculate() {
        MapDownloadConfigActivity view = getView();
        if (view == null) {
            return;
        }
        cancelled = false;
        view.showCalculating();
        long tiles = 0L;
        int selected = 0;
        int done = 0;
        for (MapDownloadConfig config : configs) {
            if (config.isSelected()) {
                selected++;
            }
        }
        for (MapDownloadConfig config : configs) {
            if (cancelled) {
                return;
            }
            if (!config.isSelected()) {
                continue;
            }
            tiles += config.count();
            done++;
            view.setProgress(done * 100 / selected, tiles + " "
                    + ResourceHelper.getString(R.string.tiles));
        }
        if (selected == 0) {
            view.setProgress(-1, null);
        }
    }

    /**
     * Stop a running calculation.
     */
    public void cancel() {
        cancelled = true;
        MapDownloadConfigActivity view = getView();
        if (view != null) {
            view.setProgress(-1, null);
        }
    }

    //**********************************
    //**** DOWNLOAD
    //**********************************

    /**
     * Download the selected zooms into {@code path} (see {@link #confirmDownload}), or with
     * {@code start} unset only count them.
     */
    public void download(String path, boolean start) {
        if (start) {
            confirmDownload(path);
        } else {
            calculate();
        }
    }

    /**
     * Save the selected zooms as the download queue, their target the download's type with
     * {@code path} (the name of a new offline map, or the existing offline map file), and start
     * the download service; the screen ends.
     */
    public void confirmDownload(String path) {
        MapDownloadConfigActivity view = getView();
        List<MapDownloadConfig> queue = new ArrayList<>();
        for (MapDownloadConfig config : configs) {
            if (!config.isSelected()) {
                continue;
            }
            config.setType(downloadType);
            config.setLabel(downloadType == 0 ? "" : path);
            // tiles older than the days given are downloaded again (types 0 and 3)
            config.checkUpdates = overwrite && downloadType != 1;
            config.maxAge = config.checkUpdates ? overwriteDays * DAY_MS : 0L;
            queue.add(config);
        }
        if (view == null || queue.isEmpty()) {
            return;
        }
        File file = MapDownloadConfig.getConfigFile();
        MapDownloadConfig.save(queue, file);
        if (MapDownloadService.start(view, file, (DownloadListener) null)) {
            view.finish();
        }
    }
}
