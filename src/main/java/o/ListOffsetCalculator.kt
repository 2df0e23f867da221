/*
 * Adapts the generic ReorderState drag logic to a one-axis list whose layout data comes from view.
 * Each geometry query is answered from the current layout on every call, so nothing is cached
 * between frames. Item edges come from each item's offset and size along the scroll axis only,
 * with cross-axis edges and size fixed at 0, and are mirrored against the viewport size when the
 * layout is reversed. Pointer coordinates passed to the base drag, target and drop logic have
 * their cross-axis part replaced by 0.
 */
package o

/**
 * Drag-and-drop reorder state for a list, read from and scrolled through [view].
 */
class ListOffsetCalculator(
    val view: dispatchFragmentsOnCreateView,
    scope: bth,
    density: Float,
    onDragStart: (ItemPosition, ItemPosition) -> Unit,
    onDragEnd: ((ItemPosition, ItemPosition) -> Boolean)?,
    onScroll: ((Int, Int) -> Unit)?,
    animator: PositionAnimator
) : ReorderState<`DrawerLayout$SavedState`>(
    scope,
    density,
    onDragStart,
    onDragEnd,
    onScroll,
    animator
) {
    override fun itemIndex(item: `DrawerLayout$SavedState`): Int = item.read()

    /**
     * Zeroing the cross-axis coordinate makes a pointer anywhere across the list find the same
     * targets; only the position along the scroll axis counts.
     */
    override fun findTargets(x: Int, y: Int, selected: `DrawerLayout$SavedState`): List<`DrawerLayout$SavedState`> =
        if (isVerticalScroll()) {
            super.findTargets(0, y, selected)
        } else {
            super.findTargets(x, 0, selected)
        }

    /**
     * Size along the scroll axis; the other dimension reports 0, matching the 0 returned by the
     * cross-axis edge methods.
     */
    override fun itemHeight(item: `DrawerLayout$SavedState`): Int =
        if (isVerticalScroll()) item.IconCompatParcelizer() else 0

    override fun itemWidth(item: `DrawerLayout$SavedState`): Int =
        if (isVerticalScroll()) 0 else item.IconCompatParcelizer()

    // A reversed layout measures item edges from the far end of the viewport.
    override fun itemTop(item: `DrawerLayout$SavedState`): Int = when {
        !isVerticalScroll() -> 0
        // Example for a reversed vertical list with viewport height 1000, item offset 100 and size
        // 50: top is 1000 - 100 - 50 = 850, while a non-reversed list gives 100.
        view.`MediaSessionCompat$ResultReceiverWrapper`().`MediaBrowserCompat$CustomActionResultReceiver`() ->
            view.`MediaSessionCompat$ResultReceiverWrapper`().`MediaBrowserCompat$MediaItem`().IconCompatParcelizer() -
                item.`MediaBrowserCompat$CustomActionResultReceiver`() - item.IconCompatParcelizer()
        else -> item.`MediaBrowserCompat$CustomActionResultReceiver`()
    }

    override fun itemRight(item: `DrawerLayout$SavedState`): Int = when {
        isVerticalScroll() -> 0
        // The reversed horizontal case mirrors against the viewport width: with width 800, offset
        // 100 and size 50, right is 700 and itemLeft gives 650.
        view.`MediaSessionCompat$ResultReceiverWrapper`().`MediaBrowserCompat$CustomActionResultReceiver`() ->
            view.`MediaSessionCompat$ResultReceiverWrapper`().`MediaBrowserCompat$MediaItem`().write() -
                item.`MediaBrowserCompat$CustomActionResultReceiver`()
        else -> item.`MediaBrowserCompat$CustomActionResultReceiver`() + item.IconCompatParcelizer()
    }

    override fun itemBottom(item: `DrawerLayout$SavedState`): Int = when {
        !isVerticalScroll() -> 0
        // The same example gives bottom 1000 - 100 = 900 when reversed and 100 + 50 = 150
        // otherwise, so bottom minus top equals the item size in both cases.
        view.`MediaSessionCompat$ResultReceiverWrapper`().`MediaBrowserCompat$CustomActionResultReceiver`() ->
            view.`MediaSessionCompat$ResultReceiverWrapper`().`MediaBrowserCompat$MediaItem`().IconCompatParcelizer() -
                item.`MediaBrowserCompat$CustomActionResultReceiver`()
        else -> item.`MediaBrowserCompat$CustomActionResultReceiver`() + item.IconCompatParcelizer()
    }

    override fun itemLeft(item: `DrawerLayout$SavedState`): Int = when {
        isVerticalScroll() -> 0
        view.`MediaSessionCompat$ResultReceiverWrapper`().`MediaBrowserCompat$CustomActionResultReceiver`() ->
            view.`MediaSessionCompat$ResultReceiverWrapper`().`MediaBrowserCompat$MediaItem`().write() -
                item.`MediaBrowserCompat$CustomActionResultReceiver`() - item.IconCompatParcelizer()
        else -> item.`MediaBrowserCompat$CustomActionResultReceiver`()
    }

    override fun itemKey(item: `DrawerLayout$SavedState`): Any = item.write()

    /**
     * Variables used for offset calculations
     */
    override fun visibleItems(): List<`DrawerLayout$SavedState`> =
        view.`MediaSessionCompat$ResultReceiverWrapper`().MediaMetadataCompat()
    override fun viewportStartOffset(): Int =
        view.`MediaSessionCompat$ResultReceiverWrapper`().`MediaBrowserCompat$SearchResultReceiver`()
    override fun viewportEndOffset(): Int = view.`MediaSessionCompat$ResultReceiverWrapper`().IconCompatParcelizer()
    override fun firstVisibleIndex(): Int = view.`MediaBrowserCompat$ItemReceiver`()
    override fun firstVisibleOffset(): Int = view.MediaDescriptionCompat()
    /**
     * Orientation is read from the view on every call, so each geometry method follows a layout
     * change without holding extra state.
     */
    override fun isVerticalScroll(): Boolean =
        view.`MediaSessionCompat$ResultReceiverWrapper`().write() == setUsePlatformDefaultWidth.Vertical

    override suspend fun scrollToItem(index: Int, offset: Int) {
        view.read(index, offset)
    }

    override fun startDrag(x: Int, y: Int): Boolean = if (isVerticalScroll()) {
        super.startDrag(0, y)
    } else {
        super.startDrag(x, 0)
    }

    override fun chooseDropItem(
        selected: `DrawerLayout$SavedState`?,
        items: List<`DrawerLayout$SavedState`>,
        x: Int,
        y: Int
    ): `DrawerLayout$SavedState`? = if (isVerticalScroll()) {
        super.chooseDropItem(selected, items, 0, y)
    } else {
        super.chooseDropItem(selected, items, x, 0)
    }
}
