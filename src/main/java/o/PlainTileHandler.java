package o;

/**
 * Do not modify data loaded or saved
 */
class PlainTileHandler extends TileHandler {
	/**
	 * Data passes through unchanged, so cached bytes equal the given bytes.
	 */
	@Override
	protected byte[] modifyDataBeforeSavePrivate(final byte[] aData) {
		return aData;
	}

	@Override
	protected void modifyDataAfterLoadPrivate(final CachedTile aCachedTile) {
	}
}
