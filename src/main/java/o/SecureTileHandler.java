package o;

/**
 * Encrypt/decrypt data when save in cache
 */
public class SecureTileHandler extends TileHandler {

	private final AesCipher cipher;
	/**
	 * Counts verified encryptions; only the first 100 saves are decrypted back and compared.
	 */
	private int validatedCount;

	protected SecureTileHandler() {
		cipher = AesCipher.INSTANCE;
		validatedCount = 0;
	}

	@Override
	protected void modifyDataAfterLoadPrivate(final CachedTile aCachedTile) {
		// Decrypt data
		aCachedTile.data = cipher.decrypt(aCachedTile.data, key());

		// A tile that fails to decrypt is marked forbidden instead of keeping null data.
		if (aCachedTile.data == null) {
			TileLog.info("TileHandlerSecureV2", "modifyDataAfterLoadPrivate(" + aCachedTile + "), unable to correctly modify loaded tile, set to 'forbidden'");
			aCachedTile.state = TileState.FORBIDDEN;
		}
	}

	@Override
	protected byte[] modifyDataBeforeSavePrivate(final byte[] aData) {
		// Encrypt the content before saving
		byte[] encData = cipher.encrypt(aData, key());
		// Null or empty ciphertext is returned without verification.
		if (encData == null || encData.length == 0) {
			return encData;
		}

		// Perform check of tile validity
		if (validatedCount < 100) {
			validatedCount += 1;
			final CachedTile tmp = new CachedTile(encData);
			modifyDataAfterLoadPrivate(tmp); // this should decrypt
			if (isValid(aData, tmp.data)) {
				TileLog.info("TileHandlerSecureV2", "modifyDataBeforeSavePrivate(), tile no " + validatedCount + " correctly validated");
			} else {
				TileLog.warn("TileHandlerSecureV2", "modifyDataBeforeSavePrivate(), incorrect encryption detected");
				validatedCount = Integer.MIN_VALUE;
				// After a mismatch, the tile is encrypted once more.
				encData = cipher.encrypt(aData, key());
			}
		}

		return encData;
	}

	private static boolean isValid(final byte[] plain, final byte[] decrypted) {
		final int length = plain.length;
		// Only the first plain.length bytes are compared, so extra decrypted bytes still count as
		// valid.
		if (decrypted == null || decrypted.length < length || length <= 0) {
			return false;
		}

		for (int i = 0; i<length; ++i) {
			if (plain[i] != decrypted[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Get encryption key
	 *
	 * @return key used to encrypt the data
	 */
	protected byte[] key() {
		return AesKeyHelper.getKey();
	}

	@Override
	public boolean isEncrypted() {
		return true;
	}
}
