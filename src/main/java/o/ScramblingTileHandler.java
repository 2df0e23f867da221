/*
 * Reverses the order of byte pairs taken from both ends of a tile and XORs each moved byte with a
 * mask that depends on its position; the same routine both scrambles before saving and restores
 * after loading, and it changes the array in place.
 */
package o;

/**
 * Scramble data before saving, and unscramble after reading
 */
class ScramblingTileHandler extends TileHandler {
	@Override
	protected byte[] modifyDataBeforeSavePrivate(final byte[] aData) {
		// scramble the content before saving
		scramble(aData);
		return aData;
	}

	@Override
	protected void modifyDataAfterLoadPrivate(final CachedTile aCachedTile) {
		// unscrambler the content after loading
		scramble(aCachedTile.data);
	}

	private static void scramble(final byte[] data) {
		int nLen = data.length;
		// For an 8-byte tile, pairs (0,6), (1,7), (2,4) and (3,5) are swapped; the pairs never
		// overlap, so running it twice returns the original bytes.
		for (int i=0; i<data.length / 4; ++i) {
			int nFirst = i * 2;
			int nLast = nLen - nFirst;

			scramble(data, nFirst, nLast - 2);
			scramble(data, nFirst + 1, nLast - 1);
		}
	}

	private static void scramble(final byte[] data, final int nFirst, final int nLast) {
		byte t;
		t = data[nFirst];
		data[nFirst] = data[nLast];
		data[nLast] = t;

		t = (byte) ((147 * nFirst) & 0xFF);

		data[nFirst] = (byte) (data[nFirst] ^ t);
		data[nLast] = (byte) (data[nLast] ^ t);
	}

}
