/*
 * A suspending bitmap transform driven by ProcessParams, with a text label.
 */
package o

import android.graphics.Bitmap

interface BitmapProcessor {

    suspend fun process(source: Bitmap, params: ProcessParams): Bitmap

    fun label(): String
}
