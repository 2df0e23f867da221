package o

import android.util.LongSparseArray

/**
 * Tiles of a map layer by their packed key (x, y, zoom and priority); the platform's sparse array
 * keyed by long does this work.
 */
typealias TileIndex<T> = LongSparseArray<T>
