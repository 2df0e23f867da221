/*
 * Keeps a mutable snapshot of scale, rotation, four edge values, stroke width and a timestamp. A
 * snapshot is filled either by copying another one or by reading a setLoCoinProductPayments, and
 * isSameAs compares two snapshots field by field.
 */
package app

import o.getObj
import o.setLoCoinProductPayments

/**
 * Snapshot of transform values that can be copied and compared.
 */
private class TransformState {

    private var scaleX: Float
    private var scaleY: Float
    private var rotate: Float
    private var left: Float = 0f
    private var top: Float = 0f
    private var right: Float = 0f
    private var bottom: Float = 0f
    /**
     * Defaults to 8 both here and in the constructor, and either assign overwrites it.
     */
    private var strokeWidth: Float = 8f
    /**
     * The initial timestamp comes from getObj.IconCompatParcelizer.write() at construction.
     */
    private var timestamp: Long = getObj.IconCompatParcelizer.write()

    constructor() {
        scaleX = 1f
        scaleY = 1f
        rotate = 0f
        strokeWidth = 8f
    }

    /**
     * Copies all nine primitive fields, so the two snapshots stay independent afterwards.
     */
    fun assign(transformHolder: TransformState) {
        scaleX = transformHolder.scaleX
        scaleY = transformHolder.scaleY
        rotate = transformHolder.rotate
        right = transformHolder.right
        bottom = transformHolder.bottom
        left = transformHolder.left
        top = transformHolder.top
        strokeWidth = transformHolder.strokeWidth
        timestamp = transformHolder.timestamp
    }

    /**
     * Reads each field through its matching accessor, setting the edges in the order right,
     * bottom, left, top, as the other assign does.
     */
    fun assign(transform: setLoCoinProductPayments) {
        scaleX = transform.`MediaBrowserCompat$ItemReceiver`()
        scaleY = transform.MediaMetadataCompat()
        rotate = transform.`MediaBrowserCompat$SearchResultReceiver`()
        right = transform.RatingCompat()
        bottom = transform.RemoteActionCompatParcelizer()
        left = transform.`MediaBrowserCompat$CustomActionResultReceiver`()
        top = transform.`MediaBrowserCompat$MediaItem`()
        strokeWidth = transform.IconCompatParcelizer()
        timestamp = transform.MediaDescriptionCompat()
    }

    fun isSameAs(transformHolder: TransformState): Boolean {
        // Float fields use ==, so NaN never matches and 0f equals -0f. Only the timestamp is
        // compared through getObj.write.
        return (scaleX == transformHolder.scaleX
                && scaleY == transformHolder.scaleY
                && rotate == transformHolder.rotate
                && right == transformHolder.right
                && bottom == transformHolder.bottom
                && left == transformHolder.left
                && top == transformHolder.top
                && strokeWidth == transformHolder.strokeWidth
                && getObj.write(timestamp, transformHolder.timestamp))
    }
}
