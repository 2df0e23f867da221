package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.lang.ref.SoftReference
import java.util.Collections
import java.util.HashSet

/**
 * This is a simple static pool of [Bitmap]s for reuse with
 * [BitmapFactory].
 *
 *
 * Instead of calling:
 * ```
 * BitmapFactory.decodeStream(instream, null, options);
 * ```
 *
 * Do this:
 * ```
 * BitmapPool.reuse(options);
 * Bitmap bitmap = BitmapFactory.decodeStream(instream, null, options);
 * ...
 * BitmapPool.release(bitmap);
 * ```
 */
object BitmapPool {

    /**
     * Called when a Bitmap is no longer needed. The Bitmap is not put back in the pool.
     * @param bmp Bitmap to release.
     */
    /** Same as [release]. */
    fun recycle(bmp: Bitmap?) = release(bmp)

    /** Same as [reuse]. */
    fun applyInBitmap(options: BitmapFactory.Options) = reuse(options)

    fun release(bmp: Bitmap?) {
        if (bmp != null && !MapTileRenderer.isInUse(bmp) && bmp.isMutable) {
        }
    }

    private val pool = Collections.synchronizedSet(HashSet<SoftReference<Bitmap>>())
    private var options = BitmapFactory.Options().apply { inSampleSize = 1 }

    /**
     * Callers should call this on all [BitmapFactory.Options] before
     * doing any [BitmapFactory] calls.
     * @param options must not be null
     */
    fun reuse(options: BitmapFactory.Options) {
        var bmp: Bitmap? = null
        // Set even when nothing is found, so the decoded bitmap is mutable.
        options.inMutable = true
        bmp = find(options)
        if (bmp != null) {
            options.inBitmap = bmp
        }
    }

    /**
     * Used to retrieve the Bitmap to be used in a [BitmapFactory.decodeStream]. If an available
     * Bitmap is large enough for the requested dimensions, it will be returned.
     *
     * Do not call this directly. Use [reuse]
     * @param res The pending resolution of the target Bitmap.
     * @return An available Bitmap matching the arguments, or null
     */
    private fun find(res: BitmapFactory.Options): Bitmap? {
        // The empty check is an unlocked fast path; iterating a synchronized set still needs its
        // own lock, taken below.
        if (pool.isEmpty()) return null
        synchronized(pool) {
            var item: Bitmap? = null
            val i = pool.iterator()
            while (i.hasNext()) {
                item = i.next().get()
                // Cleared references and immutable bitmaps can never serve as inBitmap, so they
                // are dropped during the scan.
                if (item == null || !item!!.isMutable) {
                    i.remove()
                } else if (BitmapPool.fits(item!!, res)) {
                    // The match is removed before returning so the same bitmap is never handed out
                    // twice.
                    i.remove()
                    return item
                }
            }
        }
        return null
    }

    /**
     * Calculates if an existing Bitmap can be used for an incoming Bitmap.
     * @param item existing Bitmap from the pool
     * @param res a set of decoding options
     * @return boolean true if this Bitmap can be reused. False if a new Bitmap will have to be created.
     */
    private fun fits(item: Bitmap, res: BitmapFactory.Options): Boolean {
        // With outWidth 1024 and inSampleSize 2, the target is 512 wide; an inSampleSize of 0
        // throws ArithmeticException.
        val w: Int = res.outWidth / res.inSampleSize
        val h: Int = res.outHeight / res.inSampleSize
        // A 512 by 384 target in ARGB_8888 needs 512 * 384 * 4 = 786432 bytes, which must not
        // exceed the pooled bitmap's allocation.
        val count: Int = w * h * BitmapPool.bytesPerPixel(item.config)
        return count <= item.allocationByteCount
    }

    private fun bytesPerPixel(config: Bitmap.Config): Int {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2
        }
        // Any other config counts as one byte per pixel.
        return 1
    }

    /**
     * Obtain a Bitmap reference from the pool.
     * @param w requested width
     * @param h requested height
     * @return an available Bitmap if possible.
     */
    fun obtain(w: Int, h: Int): Bitmap? {
        // Locks the pool object because the shared options are written before the search.
        synchronized(this) {
            options.outWidth = w
            options.outHeight = h
            return find(options)
        }
    }
}
