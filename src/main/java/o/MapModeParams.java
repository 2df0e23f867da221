package o;

import java.security.InvalidParameterException;
import java.util.Hashtable;

/**
 * Parameters used for online map loading from Network or Cache
 */
public abstract class MapModeParams {
	//
	// members
	//
	/**
	 * Provider which owns this parameters
	 */
	final OnlineMapProvider provider;

	/**
	 * Source of the tiles
	 */
	private TileSource tileSource;

	/**
	 * Limit of working threads
	 */
	private int threadLimit;

	/**
	 * Item IDs of the application store to check for subscription
	 */
	private long[] subsStoreItemIds;

	/**
	 * User-defined parameters
	 */
	public Hashtable<String, String> parameters;

	/**
	 * Map URL template
	 */
	private String url;

	/**
	 * Map URL generator, created on demand
	 */
	private MapLayerBase mapLayer;

	/**
	 * Suffix passed to the URL generator
	 */
	private String cacheSuffix;

	/**
	 * Background map
	 */
	private OnlineMapProvider backgroundMap;

	/**
	 * Timeout, never negative
	 */
	private int timeout;

	/**
	 * Konstruktor
	 *
	 * @param iProvider owner
	 * @param urlTemplate url to generate
	 * @param storeId cache suffix
	 */
	MapModeParams(final OnlineMapProvider iProvider, final String urlTemplate, final String storeId) {
		// setUrl throws InvalidParameterException on a null template, so construction fails
		// without one. Timeout starts at 0 and the thread limit at 1.
		provider = iProvider;
		backgroundMap = null;
		setUrl(urlTemplate, storeId);
		setTimeout(0);
		setThreadLimit(1);
	}

	/**
	 * Set map URL template. This is the string with the URL where code will be substituted
	 * @param urlTemplate url to generate
	 */
	public void setUrl(final String urlTemplate) {
		if (urlTemplate == null) {
			throw new InvalidParameterException("Invalid URL");
		}
		url = urlTemplate;
		// Dropping the generator makes the next buildUrl rebuild it with the new template.
		mapLayer = null;
	}

	/**
	 * Set map URL template. This is the string with the URL where code will be substituted
	 * @param urlTemplate url to generate
	 * @param subId cache suffix
	 */
	public void setUrl(final String urlTemplate, final String subId) {
		setUrl(urlTemplate);
		// The call above already dropped the generator, so the rebuilt one also picks up this
		// suffix.
		cacheSuffix = subId;
	}

	/**
	 * Set the source of the tiles
	 * @param tileSource source to use to load the tiles
	 */
	public void setTileSource(final TileSource tileSource) {
		this.tileSource = tileSource;
		// Dropping the generator makes it rebuild with the new source.
		this.mapLayer = null;
	}

	/**
	 * Map will be used only when subscription to given store item ID is active
	 *
	 * @return true if at least one store item ID is set
	 */
	public boolean hasSubsStoreItemIds() {
		return subsStoreItemIds != null && subsStoreItemIds.length > 0;
	}

	/**
	 * Map will be used only when subscription to given store item ID is valid
	 *
	 * @return array of store item IDs, may be null
	 */
	public long[] getSubsStoreItemIds() {
		return subsStoreItemIds;
	}

	/**
	 * Add store item id for checking whether tiles of this map can be used
	 *
	 * @param ids store item ID to check for validity
	 */
	public void addSubsStoreItemId(final long ids) {
		// Zero and negative ids are only logged, never stored.
		if (ids > 0) {
			subsStoreItemIds = ArrayUtils3.INSTANCE.appendLong(subsStoreItemIds, ids);
		} else {
			TileLog.notice("MapModeParams", "addSubsStoreItemId(" + ids + "), invalid parameter");
		}
	}

	/**
	 * Add user-defined parameter, null keys or values are ignored
	 * @param sKey parameter name
	 * @param sValue parameter value
	 */
	public void putParameter(final String sKey, final String sValue) {
		// Hashtable rejects null keys and values with NullPointerException, so they are skipped
		// here. The table is created on the first valid entry.
		if (sKey != null && sValue != null) {
			if (parameters == null) {
				parameters = new Hashtable<String, String>();
			}

			parameters.put(sKey, sValue);
		}
	}

	/**
	 * Get user-defined parameters
	 *
	 * @param callback action
	 */
	public void forEachParameter(final java.util.function.BiConsumer<String, String> callback) {
		if (parameters != null) {
			// Hashtable iteration order is unspecified, so the callback sees entries in no fixed
			// order.
			for (String key : parameters.keySet()) {
				callback.accept(key, parameters.get(key));
			}
		}
	}

	/**
	 * Get map URL template without substituting the coordinates
	 * @return URL template
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Construct URL to load this tile from
	 *
	 * @param z zoom factor
	 * @param x tile column
	 * @param y tile row
	 * @return url of the tile
	 */
	public String buildUrl(final int z, final int x, final int y) {
		// Throws NullPointerException when the provider type has no URL generator.
		return getMapLayer().buildUrl(x, y, z);
	}

	private MapLayerBase getMapLayer() {
		// Built lazily from the provider type. The last argument is 0 for types 1 and 3, 2 for
		// type 4, and 1 for the rest.
		if (this.mapLayer == null) {
			switch (provider.getType()) {
			case 1:
			case 3:
				this.mapLayer = new TileUrlTemplate(provider, url, tileSource, cacheSuffix, 0);
				break;
			case 4:
				this.mapLayer = new TileUrlTemplate(provider, url, tileSource, cacheSuffix, 2);
				break;
			case 5:
				this.mapLayer = new SubtitleCodeFormat(provider, url, tileSource);
				break;
			case 0:
			case 2:
			case 6:
			case 7:
			case 100:
				this.mapLayer = new TileUrlTemplate(provider, url, tileSource, cacheSuffix, 1);
				break;
			default:
				// other types have no URL generator
				break;
			}
		}

		return mapLayer;
	}

	/**
	 * Get background map
	 *
	 * @return background map, may be null
	 */
	public OnlineMapProvider getBackgroundMap() {
		return backgroundMap;
	}

	/**
	 * Set background map
	 *
	 * @param iMapBack background map, null removes it
	 */
	public void setBackgroundMap(final OnlineMapProvider iMapBack) {
		if (iMapBack == null) {
			TileLog.notice("MapModeParams", "setMapBack(null), attempt to set empty background map");
			backgroundMap = null;
		} else {
			// Either both providers define layers or neither does; a mix is rejected.
			if (provider.getLayers() != null && iMapBack.getLayers() == null || provider.getLayers() == null && iMapBack.getLayers() != null) {
				throw new IllegalArgumentException("Definition of layers for background provider do not match. One provider has layers, second don't");
			}

			backgroundMap = iMapBack;
		}
	}

	/**
	 * Get timeout
	 *
	 * @return timeout, never negative
	 */
	public int getTimeout() {
		return timeout; 
	}

	/**
	 * Set timeout, negative values are replaced by 0
	 *
	 * @param nTimeout timeout to set
	 */
	public void setTimeout(final int nTimeout) {
		timeout = (nTimeout < 0) ? 0 : nTimeout;
	}

	public int getThreadLimit() {
		// The background map's network thread limit caps this one; for example, own limit 3 with
		// background limit 2 gives 2.
		if (getBackgroundMap() != null) {
			return Math.min(threadLimit, getBackgroundMap().getNetworkSettings().getThreadLimit());
		} else {
			return threadLimit;
		}
	}

	public void setThreadLimit(final int limit) {
		// Values are clamped to 1..5: 0 becomes 1 with a warning, and 8 becomes 5 with a notice.
		int neu = limit;
		if (neu <= 0) {
			TileLog.warn("MapModeParams", "setLimitThreads(" + neu + "), invalid limit");
			neu = 1;
		} else if (neu > 5) {
			TileLog.notice("MapModeParams", "setLimitThreads(" + neu + "), limit too high, reduced");
			neu = 5;
		}
		this.threadLimit = neu;
	}

	/** Highest value that can be chosen in this mode (as OnlineMapValidity sets it). */
	private int maxValue;

	/** Step between the values that can be chosen. */
	private int step;

	public void setMaxValue(final int value) {
		maxValue = value;
	}

	public void setStep(final int value) {
		step = value;
	}
}
