/*
 * Builds a pager's measure lambda and caches it in the composer's remembered slot. The lambda is
 * rebuilt only when one of the listed keys reports a change or the slot is still empty; otherwise
 * the stored lambda is returned. Each measure pass converts the content padding to pixels and
 * derives the main-axis space and the per-page size. It pushes the density and the premeasure
 * constraints into the pager state and reads the first visible page and its offset. It then passes
 * everything to PagerMeasurement.measure and feeds the result back through
 * state.applyMeasureOutcome.
 */
package o

import kotlin.math.roundToInt

public fun rememberPageMeasurePolicy(
    itemProviderLambda: () -> PageItemProvider,
    state: PagerScrollState,
    contentPadding: ContentPadding,
    reverseLayout: Boolean,
    orientation: AxisOrientation,
    beyondBoundsPageCount: Int,
    pageSpacing: Dimension,
    pageSize: PageSizing,
    horizontalAlignment: ContentAlignment.Horizontal,
    verticalAlignment: ContentAlignment.Vertical,
    pageCount: () -> Int,
    composer: GroupComposer,
    changed: Int,
    changedHigh: Int,
): (ItemMeasureScope, LayoutConstraints) -> MeasureOutcome {
    // This group is closed by the final endGroup, and the inner group opened below is closed
    // before the cast.
    composer.startGroup(-241579856)
    val keys = arrayOf<Any?>(
        state,
        contentPadding,
        reverseLayout,
        orientation,
        horizontalAlignment,
        verticalAlignment,
        pageSpacing,
        pageSize,
        pageCount
    )
    composer.startGroup(-568225417)
    var invalid = false
    // The non-short-circuit or makes changed() run for every key on every pass, not just until the
    // first change is found.
    for (key in keys) {
        invalid = invalid or composer.changed(key)
    }
    var policy = composer.rememberedValue()
    // On the first pass the slot holds the empty marker, so a policy is always built then.
    if (invalid || policy === GroupComposer.Companion.empty()) {
        policy = { violation: ItemMeasureScope, constraints: LayoutConstraints ->
            val isVertical = orientation == AxisOrientation.Vertical
            ScrollConstraints.check(
                constraints,
                if (isVertical) AxisOrientation.Vertical else AxisOrientation.Horizontal
            )

            // Content paddings in pixels, resolved against the layout direction.
            val startPadding = if (isVertical) {
                // The vertical axis takes left and right padding for the layout direction, while
                // the horizontal axis uses the start and end values from PaddingResolver.
                violation.roundToPx(contentPadding.leftPadding(violation.layoutDirection()))
            } else {
                violation.roundToPx(PaddingResolver.startPadding(contentPadding, violation.layoutDirection()))
            }
            val endPadding = if (isVertical) {
                violation.roundToPx(contentPadding.rightPadding(violation.layoutDirection()))
            } else {
                violation.roundToPx(PaddingResolver.endPadding(contentPadding, violation.layoutDirection()))
            }
            val topPadding = violation.roundToPx(contentPadding.topPadding())
            val bottomPadding = violation.roundToPx(contentPadding.bottomPadding())
            val totalVerticalPadding = topPadding + bottomPadding
            val totalHorizontalPadding = startPadding + endPadding
            val totalMainAxisPadding = if (isVertical) totalVerticalPadding else totalHorizontalPadding
            val beforeContentPadding = when {
                // This picks the padding on the side where the first page sits; the padding after
                // the content is the total minus this value. For example, with top 10 and bottom
                // 30, a reversed vertical layout gets 30 before and 10 after.
                isVertical && !reverseLayout -> topPadding
                isVertical && reverseLayout -> bottomPadding
                !isVertical && !reverseLayout -> startPadding
                else -> endPadding
            }

            val contentConstraints = ConstraintsMath.offset(
                constraints,
                -totalHorizontalPadding,
                -totalVerticalPadding
            )
            val density = violation as ScreenDensity
            state.updateDensity(density)
            val spaceBetweenPages = violation.roundToPx(pageSpacing)

            // Can be negative when the paddings take more than the available space.
            val mainAxisAvailableSize =
                (if (isVertical) constraints.maxHeight else constraints.maxWidth) - totalMainAxisPadding
            // A reversed layout with no space left shifts the start offset by the negative size.
            val visualPageOffset = if (reverseLayout && mainAxisAvailableSize <= 0) {
                // Only the main-axis coordinate is shifted. For example, a reversed horizontal
                // layout with maxWidth 100 and start and end padding of 60 each has an available
                // size of -20, so x becomes 60 - 20 = 40.
                PixelOffset.of(
                    if (!isVertical) startPadding + mainAxisAvailableSize else startPadding,
                    if (isVertical) topPadding + mainAxisAvailableSize else topPadding
                )
            } else {
                PixelOffset.of(startPadding, topPadding)
            }
            val pageAvailableSize = pageSize.mainAxisPageSize(density, mainAxisAvailableSize, spaceBetweenPages)
            state.updatePremeasureConstraints(
                ConstraintsMath.create(
                    maxWidth = if (orientation == AxisOrientation.Vertical) contentConstraints.maxWidth else pageAvailableSize,
                    maxHeight = if (orientation != AxisOrientation.Vertical) contentConstraints.maxHeight else pageAvailableSize
                )
            )

            val itemProvider = itemProviderLambda()
            val firstVisiblePage: Int
            val firstVisiblePageOffset: Int
            // Reads the scroll position without registering snapshot read observers.
            val snapshot = StateSnapshot.Companion.createNonObservable()
            try {
                // makeCurrent returns the snapshot that was current before. Restoring it in the
                // finally block keeps it current even when a read throws, and the outer finally
                // disposes the temporary snapshot afterwards.
                val previous = snapshot.makeCurrent()
                try {
                    firstVisiblePage = state.matchPageWithKey(itemProvider, state.firstVisiblePage())
                    // Until a layout has been applied, layoutInfo is the empty default. In that
                    // case the offset comes from the initial fraction, so 0.25 of a 400 px page
                    // gives 100.
                    firstVisiblePageOffset = if (state.layoutInfo() == PagerLayoutDefaults.emptyLayoutInfo) {
                        (state.initialPageOffsetFraction() * pageAvailableSize).roundToInt()
                    } else {
                        state.firstVisiblePageOffset()
                    }
                } finally {
                    snapshot.restoreCurrent(previous)
                }
            } finally {
                snapshot.dispose()
            }

            val pinnedPages = PinnedItems.pinnedIndices(
                itemProvider as LayoutItemProvider,
                state.pinnedPages(),
                state.beyondBoundsInfo()
            )
            val result = PagerMeasurement.measure(
                violation,
                pageCount(),
                itemProvider,
                mainAxisAvailableSize,
                beforeContentPadding,
                totalMainAxisPadding - beforeContentPadding,
                spaceBetweenPages,
                firstVisiblePage,
                firstVisiblePageOffset,
                state.pendingScroll(),
                contentConstraints,
                orientation,
                verticalAlignment,
                horizontalAlignment,
                reverseLayout,
                visualPageOffset,
                pageAvailableSize,
                beyondBoundsPageCount,
                pinnedPages,
                { width: Int, height: Int, placement: (PlaceableItem.PlacingScope) -> Unit ->
                    violation.layout(
                        ConstraintsMath.constrainWidth(constraints, width + totalHorizontalPadding),
                        ConstraintsMath.constrainHeight(constraints, height + totalVerticalPadding),
                        emptyMap(),
                        placement
                    )
                }
            )
            state.applyMeasureOutcome(result)
            result
        }
        // Storing the lambda lets later passes with unchanged keys return this same instance.
        composer.updateRememberedValue(policy)
    }
    composer.endGroup()
    // The remembered slot is untyped, so the stored value is cast back to the measure function
    // type.
    @Suppress("UNCHECKED_CAST")
    val measurePolicy = policy as (ItemMeasureScope, LayoutConstraints) -> MeasureOutcome
    // Closes the outer group opened at the start of the function.
    composer.endGroup()
    return measurePolicy
}
