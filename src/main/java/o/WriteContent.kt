package o

import androidx.compose.runtime.Composable

/**
 * Main panel wrapper.
 */
@Composable
internal fun WriteContent(
    heightRef: StateRef<String>,
    phaseRef: StateRef<String>
) {
    // show card wrapper
    InfoCard(
        PanelTheme.polePrimary(),
        { PoleInfoContent(heightRef, phaseRef) },
        PanelTheme.poleSecondary()
    )
}
