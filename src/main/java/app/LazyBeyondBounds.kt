/*
 * Builds a Modifier for a lazy layout by passing either plain Modifier or a remembered value from
 * setEnterSharedElementCallback to lazyListState.IconCompatParcelizer, and supplies a helper that
 * throws for unsupported directions.
 */
@file:JvmName("LazyBeyondBounds")

package app

import androidx.compose.ui.Modifier

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import o.setEnterSharedElementCallback
import o.setExitSharedElementCallback
import o.setMinOffset
import o.setUsePlatformDefaultWidth
import o.supportFinishAfterTransition

/**
 * Returning Nothing lets callers use this as an expression branch; error() always throws
 * IllegalStateException.
 */
fun unsupportedBeyondBoundsLayout(): Nothing {
    error("Lazy list does not support beyond bounds layout for the specified direction")
}

@Composable
fun beyondBoundsModifier(
    lazyListState: Modifier,
    lazyListItemProvider: supportFinishAfterTransition,
    lazyGridItemProvider: setExitSharedElementCallback,
    permutedIndices: Boolean,
    beyondBoundsLayout: setMinOffset,
    itemContentFactory: setUsePlatformDefaultWidth,
    enabled: Boolean,
): Modifier {
    return lazyListState.IconCompatParcelizer(
        if (!enabled) {
            // When disabled, the empty Modifier companion is passed, adding no elements.
            Modifier
        } else {
            // The result is recreated only when one of these keys changes between recompositions.
            remember(
                lazyListItemProvider,
                lazyGridItemProvider,
                permutedIndices,
                beyondBoundsLayout,
                itemContentFactory,
                enabled
            ) {
                setEnterSharedElementCallback(
                    lazyListItemProvider,
                    lazyGridItemProvider,
                    permutedIndices,
                    beyondBoundsLayout,
                    itemContentFactory
                )
            }
        }
    )
}
