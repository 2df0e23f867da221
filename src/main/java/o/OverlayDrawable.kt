/*
 * Draws an overlay item's icon or a record's rating image into the drawable's bounds through a
 * CanvasRenderer. Each constructor sets one of the two sources; draw calls the renderer's own draw
 * first, then the item, then the record.
 */
package o

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Drawable that renders either a single overlay item or the rating image of a record.
 */
class OverlayDrawable : Drawable {

    constructor(track: ProfileRecord) : super() {
        track.let { this.track = it }
        invalidateSelf()
    }

    constructor(item: OverlayItem) : super() {
        this.item = item
        invalidateSelf()
    }

    private var track: ProfileRecord? = null

    private var item: OverlayItem? = null

    /**
     * Canvas renderer for this implementation.
     */
    private val renderer = CanvasRenderer()

    /**
     * Both images get the bounds' width, height and top-left corner, so each fills the whole rect.
     */
    override fun draw(canvas: Canvas) {
        // prepare for rendering
        val rect = bounds

        renderer.draw(canvas, true, null)

        // draw item if available
        item?.let { item ->
            renderer.drawImage(item.icon, item.fallback,
                    rect.width(), rect.height(), rect.left, rect.top)
        }

        // The record must be a ProfileRecordImpl or the cast throws; its raw value is used when it
        // is an OverlayBitmap, otherwise the record's fallback.
        track?.let { track ->
        val record = track as ProfileRecordImpl
        val ratingOverlay = if (record.rawValue() is OverlayBitmap) record.rawValue() else track.fallback

        renderer.drawImage(track.rating, ratingOverlay,
                rect.width(), rect.height(), rect.left, rect.top)}
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }
}
