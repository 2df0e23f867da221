package o

import androidx.compose.runtime.Composable

/**
 * Main wrapper for panel with basic info about accuracy.
 */
@Composable
internal fun GnssInfoWrapper(status: StateRef<ShortTransform>) {
    // show card wrapper
    InfoCard(
        PanelTheme.gnssPrimary(),
        { GnssInfoContent(status) },
        PanelTheme.gnssSecondary()
    )
}
