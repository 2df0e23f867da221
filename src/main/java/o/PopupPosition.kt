/*
 * Builds popup position calculators. TripleFactory results come from Vertical position classes and
 * QuadFactory results from Horizontal ones, which also receive a LayoutDirection. Each
 * single-alignment factory wraps one alignment in a window-margin position. Each pair factory
 * wraps two alignments in an anchor-offset position. Every factory passes spread straight through,
 * so callers choose the margin or offset size.
 */
package o

// Factories for positions aligned either to an anchor (with an offset) or to the window (with a margin).
object PopupPosition {
    interface TripleFactory {
        fun create(
            owner: IntRect,
            size: Long,
            activeAnchor: Int,
        ): Int
    }

    /**
     * This differs from TripleFactory only by the extra LayoutDirection argument, which lets
     * horizontal placement depend on text direction.
     */
    interface QuadFactory {
        fun create(
            owner: IntRect,
            size: Long,
            previousAnchor: Int,
            activeAnchor: LayoutDirection,
        ): Int
    }

    /**
     * This uses the same alignment as the first argument of mixedPair and the second argument of
     * itemPair.
     */
    fun itemSingle(spread: Int): TripleFactory = WindowAlignmentMarginPosition.Vertical(
        Alignment.RatingCompat(),
        spread,
    )

    fun ratingSingle(spread: Int): TripleFactory = WindowAlignmentMarginPosition.Vertical(
        Alignment.`MediaBrowserCompat$CustomActionResultReceiver`(),
        spread,
    )

    fun itemPair(spread: Int): TripleFactory = AnchorAlignmentOffsetPosition.Vertical(
        Alignment.`MediaBrowserCompat$MediaItem`(),
        Alignment.RatingCompat(),
        spread,
    )

    /**
     * This uses the same two alignments as ratingPair in the opposite order, so swapping them
     * gives a different pairing.
     */
    fun mixedPair(spread: Int): TripleFactory = AnchorAlignmentOffsetPosition.Vertical(
        Alignment.RatingCompat(),
        Alignment.`MediaBrowserCompat$CustomActionResultReceiver`(),
        spread,
    )

    fun ratingPair(spread: Int): TripleFactory = AnchorAlignmentOffsetPosition.Vertical(
        Alignment.`MediaBrowserCompat$CustomActionResultReceiver`(),
        Alignment.RatingCompat(),
        spread,
    )

    /**
     * This differs from singleRead only in taking AbsoluteAlignment.write() instead of read().
     */
    fun singleWrapper(
        spread: Int
    ): QuadFactory = WindowAlignmentMarginPosition.Horizontal(
        AbsoluteAlignment.write(),
        spread,
    )

    fun singleRead(
        spread: Int
    ): QuadFactory = WindowAlignmentMarginPosition.Horizontal(
        AbsoluteAlignment.read(),
        spread,
    )

    /**
     * Both alignment slots receive equal alignments, and wrapperPair does the same with its own
     * alignment.
     */
    fun metadataPair(
        spread: Int
    ): QuadFactory = AnchorAlignmentOffsetPosition.Horizontal(
        Alignment.MediaMetadataCompat(),
        Alignment.MediaMetadataCompat(),
        spread,
    )

    fun wrapperPair(
        spread: Int
    ): QuadFactory = AnchorAlignmentOffsetPosition.Horizontal(
        Alignment.`MediaSessionCompat$ResultReceiverWrapper`(),
        Alignment.`MediaSessionCompat$ResultReceiverWrapper`(),
        spread,
    )
}
