package o;

/**
 * Definition of one online map: who provides it, its zoom range, where its tiles come from and
 * how they are used online (network) and offline (download). Subclasses fill the values for the
 * map ids they support. Zoom levels are kept as the map code counts them, 8 above the zoom of the
 * tile URL (zoom 8 is one tile of 256 px for the whole world).
 */
public class OnlineMapProvider {

    /** How the map is offered to the user. */
    public enum Visibility {
        VISIBLE,
        INVISIBLE,
        DISABLED
    }

    /** Same meaning as {@link Visibility}, as some maps name it. */
    public enum State {
        VISIBLE,
        INVISIBLE,
        DISABLED
    }

    /** Whether loaded tiles may be kept in the tile database. */
    public enum CacheMode {
        ENABLED,
        DISABLED
    }

    /** Use of the map: shown online (tiles from the network) or downloaded for offline use. */
    public enum Mode {
        ONLINE,
        OFFLINE
    }

    /**
     * Parameters of one mode of loading tiles (online or offline).
     */
    public static class Params extends MapModeParams {

        private TileSource source;
        private int cacheHours;
        private boolean cacheLimited;
        private int mode;
        private int opacity = 100;
        private int priority;
        private int overlayLevel;
        private int spacing;
        private int tileSize;
        private boolean tileScaled;
        private int zoomOffset;
        private java.util.Map<String, String> headers = new java.util.HashMap<>();

        Params(final OnlineMapProvider provider) {
            super(provider, "", null);
        }

        public void addUrl(final String url, final String zoomPattern) {
            setUrl(url, zoomPattern);
        }

        public void addSource(final String url, final String zoomPattern) {
            setUrl(url, zoomPattern);
        }

        @Override
        public void setTileSource(final TileSource tileSource) {
            source = tileSource;
            super.setTileSource(tileSource);
        }

        public TileSource getTileSource() {
            return source;
        }

        public void tileSource(final TileSource tileSource) {
            setTileSource(tileSource);
        }

        /** Spacing of the tile requests, as the map definition gives it. */
        /** Size of the tiles of this layer in px, 0 for the map's size. */
        public int getTileSize() {
            return tileSize;
        }

        /**
         * Size of the tiles of this layer in px; {@code scaled} when the tiles are drawn at the
         * map's tile size.
         */
        public void setTileSize(final int size, final boolean scaled) {
            tileSize = size;
            tileScaled = scaled;
        }

        public boolean isTileScaled() {
            return tileScaled;
        }

        /** Zoom levels added to the zoom of the tiles this layer loads. */
        public int getZoomOffset() {
            return zoomOffset;
        }

        public void setZoomOffset(final int offset) {
            zoomOffset = offset;
        }

        /** HTTP headers sent with the tile requests of this layer. */
        public java.util.Map<String, String> getHeaders() {
            return headers;
        }

        public void setHeaders(final java.util.Map<String, String> headers) {
            this.headers = headers == null ? new java.util.HashMap<>() : new java.util.HashMap<>(headers);
        }

        public int getSpacing() {
            return spacing;
        }

        public void setSpacing(final int spacing) {
            this.spacing = spacing;
        }

        /** Level at which the tiles are drawn over other maps. */
        public int getOverlayLevel() {
            return overlayLevel;
        }

        public void setOverlayLevel(final int level) {
            overlayLevel = level;
        }

        /**
         * Validity of tiles in the cache.
         *
         * @param hours validity in hours, 0 means tiles are not kept
         * @param limited whether the size of the cache is limited
         */
        public void setCache(final int hours, final boolean limited) {
            cacheHours = Math.max(hours, 0);
            cacheLimited = limited;
        }

        public void setExpiration(final int hours, final boolean limited) {
            setCache(hours, limited);
        }

        public int getCacheValidity() {
            return cacheHours;
        }

        public boolean isCacheLimited() {
            return cacheLimited;
        }

        public void setDelay(final int ms) {
            setTimeout(ms);
        }

        public int getCacheTime() {
            return getTimeout();
        }

        public void setCacheTime(final int ms) {
            setTimeout(ms);
        }

        public void setThreads(final int threads) {
            setThreadLimit(threads);
        }

        public int getMaxThreads() {
            return getThreadLimit();
        }

        public void setMaxThreads(final int threads) {
            setThreadLimit(threads);
        }

        public int getMode() {
            return mode;
        }

        public void setMode(final int mode) {
            this.mode = mode;
        }

        public int getOpacity() {
            return opacity;
        }

        public void setOpacity(final int opacity) {
            this.opacity = opacity;
        }

        public void setBlend(final int mode, final boolean enabled) {
            this.mode = enabled ? mode : 0;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(final int priority) {
            this.priority = priority;
        }

        /**
         * Number of parallel loads of tiles from the server in this mode, 0 if this mode has no
         * tile URL (the map can't be used in this mode).
         */
        public int getRemote() {
            String u = getUrl();
            return u == null || u.length() == 0 ? 0 : getThreadLimit();
        }

        /** Tiles of this mode are only for subscribers of a store item. */
        public boolean isSubscribed() {
            return hasSubsStoreItemIds();
        }

        /** Store items a subscription of which allows this mode, empty for none. */
        public long[] itemIds() {
            long[] ids = getSubsStoreItemIds();
            return ids != null ? ids : new long[0];
        }

        /** This mode may be used by everyone: it has tiles and needs no subscription. */
        public boolean isAvailable() {
            return getRemote() > 0 && !isSubscribed();
        }

        /* The download of the map's tiles (o.MapDownloadService). */
        private boolean payByCoins;
        private int dailyLimit = 10000;

        /** The downloaded tiles are paid by LoCoins of the store account. */
        public boolean isPayByCoins() {
            return payByCoins;
        }

        public void setPayByCoins(final boolean payByCoins) {
            this.payByCoins = payByCoins;
        }

        /** The download needs a subscription of the map's store items. */
        public boolean isRequiresPremium() {
            return isSubscribed();
        }

        /**
         * No limit of tiles applies to the download: it needs a subscription that the user holds
         * (as the download service counts it).
         */
        public boolean isUnlimited() {
            return isRequiresPremium() && TilePurchases.INSTANCE.hasAccess(this);
        }

        /** Tiles that may be downloaded a day. */
        public int getDailyLimit() {
            return dailyLimit;
        }

        public void setDailyLimit(final int limit) {
            dailyLimit = limit;
        }

        /** Tiles downloaded at the same time. */
        public int getParallelDownloads() {
            return Math.max(1, getThreadLimit());
        }
    }

    // values as the maps set them
    protected Visibility _visibility = Visibility.VISIBLE;
    protected int _minZoom = 8;
    protected int _maxZoom = 26;
    /** name of the map, e.g. "Road" */
    protected String _name = "";
    /** name of the provider, e.g. "Bing" */
    protected String _groupName = "";
    protected String _attribution = "";
    protected String[] _countries;
    protected String _description = "";
    protected String _imageName;
    /** categories of the map (hiking, cycling, satellite ...) */
    protected int[] _languages;
    protected int _sortOrder;
    /** id of the map drawn below this one, 0 for none */
    protected int _parentId;

    private final int id;
    private int type;
    private int tileSize = 256;
    private int tileLimit;
    private float scale = 1.0f;
    private int iconIndex;
    private int[] availableModes;
    private int padding;
    private CacheMode cacheMode = CacheMode.ENABLED;
    private TileSource tileSource;
    private TileSource hillshade;
    private int mapTypeId;
    private int version;

    private final Params online;
    private final Params offline;

    public OnlineMapProvider(final int id) {
        this.id = id;
        this.online = new Params(this);
        this.offline = new Params(this);
    }

    /**
     * Map of one tile URL for online use and download.
     *
     * @param minZoom lowest zoom, as the map code counts it
     * @param maxZoom highest zoom, as the map code counts it
     * @param tileSize size of the tiles in px
     * @param url URL template of the tiles
     * @param zoomPattern zoom of the URL from the map code's zoom, such as "{z}-8"
     * @param type type of the tile addressing (see {@link #getType()})
     */
    public OnlineMapProvider(final int id, final int minZoom, final int maxZoom, final int tileSize,
            final String url, final String zoomPattern, final int type) {
        this(id);
        setMinZoom(minZoom);
        setMaxZoom(maxZoom);
        setTileSize(tileSize);
        online.setUrl(url, zoomPattern);
        offline.setUrl(url, zoomPattern);
        setType(type);
    }

    public int getId() {
        return id;
    }

    public int id() {
        return id;
    }

    public int getMapId() {
        return id;
    }

    /** Code of the map shown with its name (its id). */
    public int getCode() {
        return id;
    }

    /**
     * Version of the map's definition: a map whose tiles or layers change gets a higher version,
     * and what is stored per map (layer states, tile caches) is kept per version. 0 until a
     * definition sets it.
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    /** A variant of another map names that map's id: it becomes its base map. */
    public void setMapId(final int mapId) {
        setBaseMapId(mapId);
    }

    /**
     * Type of the tile addressing: 0, 2, 6, 7, 100 x/y from top, 1 and 3 y from bottom (TMS),
     * 4 y from bottom of half the rows, 5 quadkey ({c}).
     */
    public int getType() {
        return type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setPriority(final int type) {
        setType(type);
    }

    public int getMapType() {
        return type;
    }

    public void setMapType(final int type) {
        setType(type);
    }

    public int getLayerOrder() {
        return type;
    }

    public void setLayerOrder(final int type) {
        setType(type);
    }

    public int getThreads() {
        return type;
    }

    public void setThreads(final int type) {
        setType(type);
    }

    // visibility

    public Visibility getVisibility() {
        return _visibility;
    }

    public void setVisibility(final Visibility visibility) {
        _visibility = visibility;
    }

    public Visibility visibility() {
        return _visibility;
    }

    public State getState() {
        return State.valueOf(_visibility.name());
    }

    public void setState(final State state) {
        _visibility = Visibility.valueOf(state.name());
    }

    /**
     * Offer the map to the user or hide it. A disabled map stays disabled.
     */
    public void setVisible(final boolean visible) {
        if (_visibility != Visibility.DISABLED) {
            _visibility = visible ? Visibility.VISIBLE : Visibility.INVISIBLE;
        }
    }

    /** Padding of the map's tiles, as the map definition gives it. */
    public int getPadding() {
        return padding;
    }

    public void setPadding(final int padding) {
        this.padding = padding;
    }

    public boolean isVisible() {
        return _visibility == Visibility.VISIBLE;
    }

    // zoom bounds

    public int getMinZoom() {
        return _minZoom;
    }

    public void setMinZoom(final int zoom) {
        _minZoom = zoom;
    }

    /**
     * Zoom at which the tile grid of the map is one tile (8 for tiles of 256 px); quadkeys have one
     * digit for each zoom above it.
     */
    public int minZoom() {
        return 31 - Integer.numberOfLeadingZeros(tileSize);
    }

    public int getMaxZoom() {
        return _maxZoom;
    }

    public void setMaxZoom(final int zoom) {
        _maxZoom = zoom;
    }

    public int maxZoom() {
        return _maxZoom;
    }

    /**
     * @return {@code true} if tiles of the given zoom level exist for this map
     */
    public boolean hasZoom(final int zoom) {
        return zoom >= _minZoom && zoom <= _maxZoom;
    }

    // names

    public String getName() {
        return _groupName;
    }

    public void setName(final String name) {
        _groupName = name;
    }

    public String name() {
        return _groupName;
    }

    public String getProviderName() {
        return _groupName;
    }

    public void setProviderName(final String name) {
        _groupName = name;
    }

    public String getProvider() {
        return _groupName;
    }

    public void setProvider(final String name) {
        _groupName = name;
    }

    public String getTitle() {
        return _name;
    }

    public void setTitle(final String title) {
        _name = title;
    }

    public String label() {
        return _name;
    }

    public void setMapName(final String title) {
        _name = title;
    }

    public String getMapName() {
        return _name;
    }

    public String getLayerName() {
        return _name;
    }

    public void setLayerName(final String title) {
        _name = title;
    }

    public String getVariant() {
        return _name;
    }

    public void setVariant(final String title) {
        _name = title;
    }

    /** Group of maps in the lists, by provider, e.g. "Bing". */
    public String getGroupName() {
        return _groupName;
    }

    public void setGroupName(final String name) {
        _groupName = name;
    }

    /**
     * @return provider and map name, e.g. "Bing - Road"
     */
    public String getFullName() {
        if (_groupName == null || _groupName.length() == 0) {
            return _name;
        }
        return _groupName + " - " + _name;
    }

    // texts

    public String getAttribution() {
        return _attribution;
    }

    public void setAttribution(final String attribution) {
        _attribution = attribution;
    }

    public String getCopyright() {
        return _attribution;
    }

    public void setCopyright(final String copyright) {
        _attribution = copyright;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(final String description) {
        _description = description;
    }

    public String[] getCountries() {
        return _countries;
    }

    public void setCountries(final String[] countries) {
        _countries = countries;
    }

    public void setCountries(final String first, final String... others) {
        String[] all = new String[others.length + 1];
        all[0] = first;
        System.arraycopy(others, 0, all, 1, others.length);
        _countries = all;
    }

    public String[] getContinents() {
        return _countries;
    }

    public void setContinents(final String[] countries) {
        _countries = countries;
    }

    public void setRegions(final String[] countries) {
        _countries = countries;
    }

    // images

    public void setThumbnail(final String image) {
        setPreviewImage(image);
    }

    /** Id of the kind of the map, 0 if not set. */
    public int getMapTypeId() {
        return mapTypeId;
    }

    public void setMapTypeId(final int typeId) {
        mapTypeId = typeId;
    }

    public String getPreviewImage() {
        return _imageName;
    }

    public void setPreviewImage(final String image) {
        _imageName = image;
    }

    public String getIcon() {
        return _imageName;
    }

    public void setIcon(final String image) {
        _imageName = image;
    }

    public String icon() {
        return _imageName;
    }

    public String getImage() {
        return _imageName;
    }

    public void setImage(final String image) {
        _imageName = image;
    }

    public String getIconFile() {
        return _imageName;
    }

    public void setIconFile(final String image) {
        _imageName = image;
    }

    /** Index of the map's icon among the built-in icons, 0 for none. */
    public int getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(final int index) {
        iconIndex = index;
    }

    // categories

    public int[] getLayers() {
        return _languages;
    }

    public void setLayers(final int[] layers) {
        _languages = layers;
    }

    public void setGroups(final int[] layers) {
        _languages = layers;
    }

    public int[] getTypes() {
        return _languages;
    }

    public void setTypes(final int[] layers) {
        _languages = layers;
    }

    public int[] getLevels() {
        return _languages;
    }

    public void setLevels(final int[] layers) {
        _languages = layers;
    }

    public int[] getZoomLevels() {
        return _languages;
    }

    public void setZoomLevels(final int[] layers) {
        _languages = layers;
    }

    public int[] getTypeIds() {
        return _languages;
    }

    public void setTypeIds(final int[] layers) {
        _languages = layers;
    }

    public void setLayerIds(final int... layers) {
        _languages = layers;
    }

    public boolean hasLayer(final int layer) {
        if (_languages != null) {
            for (int l : _languages) {
                if (l == layer) {
                    return true;
                }
            }
        }
        return false;
    }

    // order

    public int getSortOrder() {
        return _sortOrder;
    }

    public void setSortOrder(final int order) {
        _sortOrder = order;
    }

    public int sortOrder() {
        return _sortOrder;
    }

    public int getProviderId() {
        return _sortOrder;
    }

    public void setProviderId(final int order) {
        _sortOrder = order;
    }

    public int getLayerId() {
        return _sortOrder;
    }

    public void setLayerId(final int order) {
        _sortOrder = order;
    }

    /** Id under which the map's tiles are stored, the same as its layer id. */
    public int getStorageId() {
        return getLayerId();
    }

    public void setStorageId(final int id) {
        setLayerId(id);
    }

    public int getCenterLongitude() {
        return _sortOrder;
    }

    public void setCenterLongitude(final int order) {
        _sortOrder = order;
    }

    // background map

    public int getBaseMapId() {
        return _parentId;
    }

    public void setBaseMapId(final int mapId) {
        _parentId = mapId;
    }

    public int getBackgroundId() {
        return _parentId;
    }

    /** Servers of the relief (hill shading) tiles drawn over the map, {@code null} for none. */
    public TileSource getHillshade() {
        return hillshade;
    }

    public void setHillshade(final TileSource tiles) {
        hillshade = tiles;
    }

    // tiles

    public int getTileSize() {
        return tileSize;
    }

    public void setTileSize(final int size) {
        tileSize = size;
    }

    /**
     * Number of pixels of one tile: at zoom z the world is 2^z px wide, so 2^z / tileDivisor()
     * tiles.
     */
    public int tileDivisor() {
        return tileSize;
    }

    /**
     * Column or row {@code index} of the grid at the map's {@code zoom} as this map numbers its
     * tiles: the world repeats east and west, so the index wraps into 0..count-1.
     */
    public int toTileIndex(final int index, final int zoom) {
        return Math.floorMod(index, Math.max(1, MapController.INSTANCE.tileCountAt(zoom, tileDivisor())));
    }

    /**
     * The web mercator grid of an online map ends at the world's edges: no tile lies outside
     * 0..count-1 on either axis.
     */
    public boolean isLimited() {
        return tileDivisor() > 0;
    }

    public int getTileLimit() {
        return tileLimit;
    }

    public void setTileLimit(final int limit) {
        tileLimit = limit;
    }

    public boolean hasCustomTileLimit() {
        return tileLimit > 0;
    }

    public boolean isAvailable() {
        return _visibility != Visibility.DISABLED;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(final float scale) {
        this.scale = scale;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(final CacheMode mode) {
        cacheMode = mode;
    }

    /**
     * @return {@code true} if loaded tiles may be stored
     */
    public boolean isWritable() {
        return cacheMode != CacheMode.DISABLED;
    }

    /**
     * @return {@code true} if the map's tiles may be downloaded (o.MapDownloadService) as
     * {@code type}: 0 into the map's own cache, only while loaded tiles may be stored; 1 into a
     * new offline map file; 3 into an existing one
     */
    public boolean supportsDownloadType(final int type) {
        switch (type) {
            case 0:
                return isWritable();
            case 1:
            case 3:
                return true;
            default:
                return false;
        }
    }

    public TileSource getTileSource() {
        return tileSource;
    }

    public void setTileSource(final TileSource source) {
        tileSource = source;
    }

    // modes

    /** Modes in which the map may be used, {@code null} for all. */
    public int[] getAvailableModes() {
        return availableModes;
    }

    public void setAvailableModes(final int... modes) {
        availableModes = modes;
    }

    /** Parameters of loading tiles for online use of the map. */
    public Params getOnlineParams() {
        return online;
    }

    /** Parameters of loading tiles for download (offline use) of the map. */
    /** Offline use of the map: its [setStatus] is set back to 0 (not checked) when its store ids change. */
    public static class OfflineAccess {
        private int status;

        public void setStatus(final int status) {
            this.status = status;
        }
    }

    private final OfflineAccess offlineAccess = new OfflineAccess();

    public OfflineAccess offlineAccess() {
        return offlineAccess;
    }

    public Params getOfflineParams() {
        return offline;
    }

    public Params getNetworkSettings() {
        return online;
    }

    public Params getPrimary() {
        return online;
    }

    public Params getSecondary() {
        return offline;
    }

    public Params tileLayer() {
        return online;
    }

    public Params subLayer() {
        return offline;
    }

    public Params mainTiles() {
        return online;
    }

    public Params previewTiles() {
        return offline;
    }

    public Params getSourceInfo() {
        return online;
    }

    public Params getOverlay() {
        return offline;
    }

    public Params tileMerger() {
        return online;
    }

    public Params tileCache() {
        return offline;
    }

    public Params getTileUrls() {
        return online;
    }

    public Params getTileLoader() {
        return offline;
    }

    public Params getTileConfig() {
        return online;
    }

    public Params getLoader() {
        return offline;
    }

    public Params getLayerSettings() {
        return offline;
    }

    public Params getMainLayer() {
        return online;
    }

    public Params getSecondaryLayer() {
        return offline;
    }

    public Params getOnlineValidity() {
        return online;
    }

    public Params getOfflineValidity() {
        return offline;
    }

    private OnlineMapValidity cache;

    /** How long tiles of this map stay valid in the cache (hours, kept in the settings). */
    public OnlineMapValidity getCache() {
        if (cache == null) {
            cache = new OnlineMapValidity(this, "", "");
        }
        return cache;
    }

    /**
     * URL of a tile for online use.
     *
     * @param zoom zoom level as the map code counts it
     * @param x tile column
     * @param y tile row
     * @return url of the tile, {@code null} if the zoom is out of the map's range
     */
    public String getTileUrl(final int zoom, final int x, final int y) {
        if (!hasZoom(zoom)) {
            return null;
        }
        return online.buildUrl(zoom, x, y);
    }

    // use of the map

    /** Item of the store the map is offered in, {@code null} if it is not in the store. */
    private StoreItemId storeId;

    /** Area covered by the map, {@code null} for the whole world. */
    private MapArea area;

    /** The user has to confirm the terms of the map before its first use. */
    private boolean confirmationRequired;

    public StoreItemId getStoreId() {
        return storeId;
    }

    public void setStoreId(final StoreItemId storeId) {
        this.storeId = storeId;
    }

    public MapArea getArea() {
        return area;
    }

    public void setArea(final MapArea area) {
        this.area = area;
    }

    /** A disabled map is locked: it can't be chosen. */
    public boolean isLocked() {
        return _visibility == Visibility.DISABLED;
    }

    /** The map itself, as the checks of its use pass it on. */
    public Object getInstance() {
        return this;
    }

    public void setConfirmationRequired(final boolean required) {
        confirmationRequired = required;
    }

    /** Key under which the user's confirmation of the terms of this map is stored. */
    private String confirmedKey() {
        return "KEY_B_MAP_ONLINE_CONFIRMED_" + id;
    }

    /**
     * @return {@code true} if the map needs no confirmation or the user has confirmed its terms
     */
    public boolean isConfirmed() {
        return !confirmationRequired || AppSettings.INSTANCE.get(confirmedKey(), false);
    }

    /** Store that the user confirmed the terms of this map. */
    public void setConfirmed(final boolean confirmed) {
        AppSettings.INSTANCE.put(confirmedKey(), confirmed);
    }

    /** Parameters of the online use of the map. */
    public Params getPrefs() {
        return online;
    }

    /** Parameters of the download (offline use) of the map. */
    public Params getFallback() {
        return offline;
    }

    private Params params(final Mode mode) {
        return mode == Mode.OFFLINE ? offline : online;
    }

    /**
     * @return {@code true} if the map can load tiles in the given mode: it is not disabled and
     * that mode has a tile source or a tile URL
     */
    public boolean isReady(final Mode mode) {
        Params p = params(mode);
        return _visibility != Visibility.DISABLED && (p.getTileSource() != null || p.getRemote() > 0);
    }

    /**
     * Takes the tile source of the map for modes that have none set of their own, so a map
     * whose tiles are given once for both modes is ready in both.
     */
    public void refresh() {
        if (tileSource != null) {
            if (online.getTileSource() == null) {
                online.setTileSource(tileSource);
            }
            if (offline.getTileSource() == null) {
                offline.setTileSource(tileSource);
            }
        }
    }

    @Override
    public String toString() {
        return "OnlineMapProvider [" + id + ", " + getFullName() + "]";
    }

    /** Icon resource of the map in labels: the map icon (the map's own icon is an image file, see {@link #getIcon()}). */
    public int iconRes() {
        return com.dradenia.locus.core.R.drawable.ic_map;
    }

    /* The download of the map's tiles into a map file (o.MapDownloadService). */

    /** Tiles the download service fetched of this map since the app's start. */
    private int tilesDownloaded;

    /** Parameters of the download of the map's tiles: those of its offline use. */
    public Params getDownloadConfig() {
        return offline;
    }

    public TileRendererBase.TileType getTileType() {
        return TileRendererBase.TileType.RASTER;
    }

    private String downloadedTodayKey() {
        return "map_download_" + getId() + "_" + MapTileUtils.daysSince(System.currentTimeMillis());
    }

    /** Tiles of this map downloaded today, counted for the daily limit. */
    public int getDownloadedToday(android.content.Context context) {
        return context.getSharedPreferences("map_downloads", 0).getInt(downloadedTodayKey(), 0);
    }

    public void addDownloadedToday(android.content.Context context, int count) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("map_downloads", 0);
        prefs.edit().putInt(downloadedTodayKey(), prefs.getInt(downloadedTodayKey(), 0) + count).apply();
    }

    /** The map's own tile database in the online maps folder. */
    public MapDatabase getDatabase() {
        return openDatabase(new java.io.File(MapPrefs.INSTANCE.onlineMapsFolder().getDir().getPath(),
                getId() + ".sqlitedb").getAbsolutePath());
    }

    /** The tile database at {@code path}, made when missing. */
    public MapDatabase openDatabase(String path) {
        java.io.File parent = new java.io.File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new MapDatabase(path, true);
    }

    public void onDatabaseClosed() {
        app.Logger4.d("onDatabaseClosed(), map " + getId() + ", tiles downloaded: " + tilesDownloaded);
    }

    public Calibration getMapDescriptor(int zoom) {
        return OnlineMapGridKt.getCalibration(this, zoom);
    }

    /** Column or row {@code index} of the tiles at {@code zoom} as the map numbers them. */
    public int convertTile(int index, int zoom) {
        return toTileIndex(index, zoom);
    }

    /** Adds the image of tile x, y at the zoom of {@code descriptor} to {@code images}. */
    public void collectSourceImages(Calibration descriptor, java.util.List<CachedImage> images, int x, int y,
            boolean offline) {
        OnlineMapLayerKt.fill(this, descriptor, images, x, y, offline);
    }

    public CachedTile loadTile(MapDatabase database, int mapId, int x, int y, int zoom, boolean createdOnly) {
        CachedTile tile = new CachedTile();
        database.loadTile(tile, "", x, y, zoom);
        return tile;
    }

    public boolean storeTile(MapDatabase database, TileImageRequest task, byte[] data, boolean replace) {
        return database.saveTile("", task.getX(), task.getY(), task.getZoom(), data);
    }

    /** The image of a tile: its first source image decoded. */
    public ImageCreatorResult createImage(MapDatabase database, TileImageRequest task, java.util.List<ImageCreatorResult> sources,
            java.util.List<CachedImage> images, boolean offline) {
        byte[] data = images.isEmpty() ? null : images.get(0).getData();
        android.graphics.Bitmap bitmap = data == null ? null
                : android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
        return new ImageCreatorResult(bitmap, data);
    }

    public int getTilesDownloaded() {
        return tilesDownloaded;
    }

    public void setTilesDownloaded(int count) {
        tilesDownloaded = count;
    }
}
