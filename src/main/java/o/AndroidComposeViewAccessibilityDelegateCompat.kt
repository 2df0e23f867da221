@file:JvmName("AndroidComposeViewAccessibilityDelegateCompat")

package o

import androidx.compose.foundation.ScrollingLayoutElement
import kotlinx.coroutines.launch

/**
 * Create and remember the [ScrollState]
 *
 * @param initial initial value of the [ScrollState], 0 by default
 */
@Composable
fun rememberScrollState(initial: Int = 0): ScrollState {
    // Saver lets the position survive configuration changes and state restoration; initial applies
    // only when nothing was saved.
    return rememberSaveable(saver = ScrollState.Saver) {
        ScrollState(initial = initial)
    }
}

/**
 * Modify element to allow to scroll vertically when height is restricted.
 *
 * @param state state of the scroll
 * @param enabled whether or not scrolling is enabled
 * @param flingBehavior logic describing fling behavior when drag has finished with velocity. If
 * `null` is provided, default fling specific for the current scrollable will be used
 * @param reverseScrolling reverse the direction of scrolling, when `true`, 0 [ScrollState.value]
 * means bottom, [ScrollState.maxValue] means top
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.verticalScroll(
    state: ScrollState,
    enabled: Boolean = true,
    flingBehavior: FlingBehavior? = null,
    reverseScrolling: Boolean = false
): Modifier {

    // The final true selects the vertical axis.
    return scroll(state, reverseScrolling, flingBehavior, enabled, true)
}

@OptIn(ExperimentalFoundationApi::class)
private fun Modifier.scroll(
    state: ScrollState,
    reverseScrolling: Boolean,
    flingBehavior: FlingBehavior?,
    enabled: Boolean,
    isVertical: Boolean,
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "scroll"
        properties["state"] = state
        properties["reverseScrolling"] = reverseScrolling
        properties["flingBehavior"] = flingBehavior
        properties["isScrollable"] = enabled
        properties["isVertical"] = isVertical
    }
) {
    // The same effect instance goes to both overscroll() and scrollable(), so the effect that is
    // drawn is the one scrolling feeds.
    val overscrollEffect = ScrollableDefaults.overscrollEffect()
    val scope = rememberCoroutineScope()
    val orientation = if (isVertical) Orientation.Vertical else Orientation.Horizontal
    val semantics = Modifier.semantics {
        // Children are read as one group, so accessibility traversal stays inside the scroll
        // container.
        isTraversalGroup = true
        if (isVertical) {
            verticalScrollAxisRange = ScrollAxisRange(
                value = { state.value.toFloat() },
                maxValue = { state.maxValue.toFloat() },
                reverseScrolling = reverseScrolling,
            )
        } else {
            horizontalScrollAxisRange = ScrollAxisRange(
                value = { state.value.toFloat() },
                maxValue = { state.maxValue.toFloat() },
                reverseScrolling = reverseScrolling,
            )
        }

        // The accessibility scroll action is exposed only when scrolling is enabled.
        if (enabled) {
            // scroll requests from accessibility are animated along the scroll axis
            scrollBy(action = { x, y ->
                scope.launch {
                    // Accessibility supplies both deltas, but only the component on the scroll
                    // axis is used.
                    if (isVertical) {
                        (state as ScrollableState).animateScrollBy(y)
                    } else {
                        (state as ScrollableState).animateScrollBy(x)
                    }
                }
                return@scrollBy true
            })
        }
    }
    // Combines the layout direction with reverseScrolling, so horizontal scrolling also accounts
    // for right-to-left layouts.
    val reverseDirection = ScrollableDefaults.reverseDirection(
        LocalLayoutDirection.current,
        orientation,
        reverseScrolling
    )
    val scrolling = Modifier.scrollable(
        state = state,
        orientation = orientation,
        overscrollEffect = overscrollEffect,
        enabled = enabled,
        reverseDirection = reverseDirection,
        flingBehavior = flingBehavior,
        interactionSource = state.internalInteractionSource
    )
    val layout = ScrollingLayoutElement(state, reverseScrolling, isVertical)
    // Semantics come first, and clipping precedes the layout element so content larger than the
    // viewport is cut at the container bounds.
    semantics
        .clipScrollableContainer(orientation)
        .overscroll(overscrollEffect)
        .then(scrolling)
        .then(layout)
}
