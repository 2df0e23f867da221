package o

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.unit.Dp

/**
 * Remember offset value for bottom sheets scaffolds, based on snap state
 * and its properties.
 *
 * @param animated whether animations should be applied
 * @param userHasNearFooter flag forwarded to the offset provider
 * @param state scaffold value
 * @param offsetProvider provider of the sheet offset
 * @param footerHeight footer height used while labels are fully visible
 * @param footerBoostHeight footer height used otherwise
 */
@Composable
private fun rememberOffset(
    animated: Boolean,
    userHasNearFooter: Boolean,
    state: ShowState,
    offsetProvider: OffsetProvider,
    footerHeight: Dp,
    footerBoostHeight: Dp
): State<OffsetElement> {

    // check whether labels are fully visible
    val labelsLengthSp = rememberLabelsVisible(state)

    // calculate offset
    val offsetValue = offsetProvider.rememberSheetOffset(
        animated,
        userHasNearFooter,
        state)

    // select footer height according to labels visibility
    val actionPanelHeightValue = if (!currentValue(labelsLengthSp)) {
        // The boosted height applies whenever labels are not fully visible.
        footerBoostHeight
    } else {
        footerHeight
    }
    val footerHeightState = if (animated) {
        // Height changes between the two values are animated over 150 ms.
        animateDpAsState(actionPanelHeightValue, tween(150))
    } else {
        rememberUpdatedState(actionPanelHeightValue)
    }

    // Reading both .value fields here makes this composable recompose when the footer height or
    // sheet offset changes. The offset is copied into a StaticOffset snapshot.
    return rememberUpdatedState(
        OffsetElement(footerHeightState.value, StaticOffset(offsetValue.value.offset))
    )
}

/**
 * The read happens during the caller's composition, so a change of the state recomposes it.
 */
private fun currentValue(labelsLengthSp: State<Boolean>): Boolean = labelsLengthSp.value
