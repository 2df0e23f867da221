package o;

/**
 * Common interface to modify data before saving to cache and loading from cache
 */
public abstract class TileHandler {

	/**
	 * One shared instance per variant, created on first request by the matching getter.
	 */
	private static PlainTileHandler plain;
	private static ScramblingTileHandler scrambling;
	private static SecureTileHandler secure;

	public static TileHandler getPlain() {
		if (plain == null) {
			// All three getters lock on the same string literal. The second null check keeps
			// concurrent first callers from each creating an instance.
			synchronized ("ATileHandler") {
				if (plain == null) {
					plain = new PlainTileHandler();
				}
			}
		}

		return plain;
	}

	/** Handler of a map's tiles unless the map names another: the plain one (data unchanged). */
	public static TileHandler getDefault() {
		return getPlain();
	}

	public static TileHandler getScrambling() {
		if (scrambling == null) {
			synchronized ("ATileHandler") {
				if (scrambling == null) {
					scrambling = new ScramblingTileHandler();
				}
			}
		}

		return scrambling;
	}

	public static TileHandler getSecure() {
		if (secure == null) {
			synchronized ("ATileHandler") {
				if (secure == null) {
					secure = new SecureTileHandler();
				}
			}
		}

		return secure;
	}

	public boolean isEncrypted() {
		return false;
	}


	/**
	 * Modify data if necessary, before it is saved to cache
	 *
	 * @param aData data before saving in cache
	 * @return data after modification, to be saved in cache
	 */
	public byte[] modifyDataBeforeSave(final byte[] aData) {
		// Locking on this serializes every save and load through one handler, and the getters hand
		// out that one instance.
		synchronized (this) {
			// Null or empty input is logged with a stack trace and yields null. A single 0x10 byte
			// is a marker and skips modification.
			if (aData == null || aData.length == 0) {
				TileLog.error("ATileHandler", "modifyDataBeforeSave(null), null data", new Exception());
				return null;
			} else if (aData.length == 1 && aData[0] == 0x10) {
				// don't modify markers
				return aData;
			} else {
				return modifyDataBeforeSavePrivate(aData);
			}
		}
	}

	/**
	 * Modify data if necessary, before it is saved to cache
	 * This functions is never called without data, or with empty marker.
	 * Only the data with real image tile is given here
	 *
	 * @param aData data before saving in cache
	 * @return data after modification, to be saved in cache
	 */
	protected abstract byte[] modifyDataBeforeSavePrivate(byte[] aData);

	/**
	 * Set data after loading from cache, possibly modifying them
	 *
	 * @param aCachedTile tile to process
	 */
	public void modifyDataAfterLoad(final CachedTile aCachedTile) {
		synchronized (this) {
			// Missing tiles, empty data and the one-byte 0x10 marker are left untouched, so only
			// real image data reaches the subclass.
			if (aCachedTile == null || aCachedTile.data == null || aCachedTile.data.length == 0) {
				// nothing cached
			} else if (aCachedTile.data.length == 1 && aCachedTile.data[0] == 0x10) {
				// don't modify markers
			} else {
				modifyDataAfterLoadPrivate(aCachedTile);
			}
		}
	}

	/**
	 * Set data after loading from cache, possibly modifying them
	 * It is guaranteed that only real image data is passed here.
	 *
	 * @param aCachedTile tile to process
	 */
	protected abstract void modifyDataAfterLoadPrivate(final CachedTile aCachedTile);
}
