/*
 * Chooses where a popup goes beside an anchor by trying fixed lists of horizontal and vertical
 * candidate positions in order. The init block builds each candidate once from contentOffset
 * (converted with density) or from verticalMargin. RemoteActionCompatParcelizer then evaluates the
 * candidates on each call against the anchor bounds, the window size and the popup size. On each
 * axis the first candidate that fits is kept, or else the last one. The result is packed into a
 * single Long, which is returned and also reported to onPositionCalculated along with the anchor
 * bounds.
 */
package o

/**
 * Calculates the position of a dropdown menu popup in relation to the anchor it is displayed next to.
 *
 * @param contentOffset An offset for the Popup.
 * @param density The density used to convert the offset to pixels.
 * @param verticalMargin A minimal distance kept between the vertical edges of the Popup and the window.
 * @param onPositionCalculated Called with the anchor bounds and the calculated bounds of the Popup.
 */
class DropdownMenuPositionProvider(
    private val contentOffset: Long,
    private val density: setZoomTransitionDuration,
    private val verticalMargin: Int = with(density) { getUnavailableSkus.`MediaBrowserCompat$CustomActionResultReceiver`().write() },
    private val onPositionCalculated: (setDragYEnabled, setDragYEnabled) -> Unit = { _, _ -> }
) : setHardwareAccelerationEnabled {

    // The first four fields are horizontal candidates and the next five are vertical. All of them
    // are set once in init and reused on every positioning call.
    private val `MediaBrowserCompat$MediaItem`: setProductData.RemoteActionCompatParcelizer
    private val `MediaBrowserCompat$ItemReceiver`: setProductData.RemoteActionCompatParcelizer
    private val MediaDescriptionCompat: setProductData.RemoteActionCompatParcelizer
    private val `MediaBrowserCompat$SearchResultReceiver`: setProductData.RemoteActionCompatParcelizer
    private val `MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`: setProductData.CustomActionResultReceiver
    private val IconCompatParcelizer: setProductData.CustomActionResultReceiver
    private val read: setProductData.CustomActionResultReceiver
    private val `MediaSessionCompat$Token`: setProductData.CustomActionResultReceiver
    private val write: setProductData.CustomActionResultReceiver

    init {
        // The horizontal and vertical candidates take separate values read from contentOffset,
        // each converted to pixels through density.
        val xOffset = with(density) {
            setDragEnabled.`MediaBrowserCompat$CustomActionResultReceiver`(contentOffset).write()
        }
        `MediaBrowserCompat$MediaItem` = setProductData.write.`MediaBrowserCompat$MediaItem`(xOffset)
        `MediaBrowserCompat$ItemReceiver` = setProductData.write.IconCompatParcelizer(xOffset)
        // These two take 0 instead of xOffset and are alternatives: only one of them joins the
        // list on each call, depending on where the anchor sits relative to half the window.
        MediaDescriptionCompat = setProductData.write.write(0)
        `MediaBrowserCompat$SearchResultReceiver` = setProductData.write.`MediaBrowserCompat$SearchResultReceiver`(0)
        val yOffset = with(density) {
            setDragEnabled.RemoteActionCompatParcelizer(contentOffset).write()
        }
        `MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver` =
            setProductData.write.`MediaBrowserCompat$ItemReceiver`(yOffset)
        IconCompatParcelizer = setProductData.write.read(yOffset)
        read =
            setProductData.write.`MediaBrowserCompat$CustomActionResultReceiver`(yOffset)
        // The last two vertical candidates use verticalMargin instead of yOffset and, like the
        // horizontal pair, only one of them is picked on each call.
        `MediaSessionCompat$Token` = setProductData.write.MediaMetadataCompat(verticalMargin)
        write = setProductData.write.RemoteActionCompatParcelizer(verticalMargin)
    }

    override fun RemoteActionCompatParcelizer(
        anchorBounds: setDragYEnabled,
        windowSize: Long,
        layoutDirection: setMinOffset,
        popupContentSize: Long
    ): Long {
        // First, we position horizontally.
        val xCandidates = listOf(
            `MediaBrowserCompat$MediaItem`,
            `MediaBrowserCompat$ItemReceiver`,
            if (setDragXEnabled.RemoteActionCompatParcelizer(anchorBounds.IconCompatParcelizer()) < setOnDrawListener.write(windowSize) / 2) {
                // Chosen when the anchor value tested is less than half of the window extent used
                // in the horizontal fit check below; otherwise the other candidate is used.
                MediaDescriptionCompat
            } else {
                `MediaBrowserCompat$SearchResultReceiver`
            }
        ).map {
            // Each candidate turns the anchor, the window size, the popup width and the layout
            // direction into an x coordinate. Only the horizontal axis receives layoutDirection.
            it.`MediaBrowserCompat$CustomActionResultReceiver`(
                anchorBounds,
                windowSize,
                setOnDrawListener.write(popupContentSize),
                layoutDirection
            )
        }
        // Fall back to the last candidate when none of them fits into the window.
        val xPosition = xCandidates.firstOrNull {
            // A candidate fits when the popup starts at or right of 0 and ends inside the window.
            // With window 1000, popup 300 and candidates [800, -100, 50], the result is 50: 800 +
            // 300 runs past the window and -100 is negative.
            it >= 0 && it + setOnDrawListener.write(popupContentSize) <= setOnDrawListener.write(windowSize)
        } ?: xCandidates.last()

        // Then, we position vertically.
        val yCandidates = listOf(
            `MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`,
            IconCompatParcelizer,
            read,
            if (setDragXEnabled.`MediaBrowserCompat$ItemReceiver`(anchorBounds.IconCompatParcelizer()) < setOnDrawListener.IconCompatParcelizer(windowSize) / 2) {
                `MediaSessionCompat$Token`
            } else {
                write
            }
        ).map {
            it.RemoteActionCompatParcelizer(
                anchorBounds,
                windowSize,
                setOnDrawListener.IconCompatParcelizer(popupContentSize)
            )
        }
        // Unlike x, y must keep verticalMargin clear at both edges. With margin 16, window 800 and
        // popup 400, any y from 16 to 384 is accepted.
        val yPosition = yCandidates.firstOrNull {
            it >= verticalMargin && it + setOnDrawListener.IconCompatParcelizer(popupContentSize) <= setOnDrawListener.IconCompatParcelizer(windowSize) -
                verticalMargin
        } ?: yCandidates.last()

        // The same packed value is returned and, combined with popupContentSize, passed to
        // onPositionCalculated as the popup's bounds.
        val position = setDrawGridBackground.RemoteActionCompatParcelizer(xPosition, yPosition)
        onPositionCalculated(
            anchorBounds,
            setDrawBorders.`MediaBrowserCompat$CustomActionResultReceiver`(position, popupContentSize)
        )
        return position
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DropdownMenuPositionProvider) return false

        // contentOffset is compared through setDragEnabled.RemoteActionCompatParcelizer and hashed
        // through setDragEnabled.write, so equals and hashCode cover the same four constructor
        // values.
        if (!setDragEnabled.RemoteActionCompatParcelizer(contentOffset, other.contentOffset)) return false
        if (density != other.density) return false
        if (verticalMargin != other.verticalMargin) return false
        if (onPositionCalculated != other.onPositionCalculated) return false

        return true
    }

    override fun hashCode(): Int {
        var result = setDragEnabled.write(contentOffset)
        result = 31 * result + density.hashCode()
        result = 31 * result + verticalMargin
        result = 31 * result + onPositionCalculated.hashCode()
        return result
    }

    override fun toString(): String {
        return "DropdownMenuPositionProvider(contentOffset=${setDragEnabled.`MediaBrowserCompat$MediaItem`(contentOffset)}, " +
            "density=$density, " +
            "verticalMargin=$verticalMargin, " +
            "onPositionCalculated=$onPositionCalculated)"
    }
}
