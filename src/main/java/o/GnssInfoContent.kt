/*
 * Builds four labelled lines (solution, satellites, horizontal and vertical accuracy) from the
 * current state and shows them as plain text. Each value falls back to a dash when it is
 * unavailable, and an unknown fix type id shows the NO_FIX label.
 */
package o

import androidx.compose.runtime.Composable
import com.dradenia.locus.core.gis.R

/**
 * Main content for panel with basic info about accuracy.
 */
@Composable
internal fun GnssInfoContent(status: StateRef<ShortTransform>) {
    // use given state object
    val state = status.value

    // prepare labels
    val accuracyLabelSolution = if (state.isConnected && state.fixInfo.hasFixType) {
        (FixType.values().firstOrNull { it.id == state.fixInfo.fixType } ?: FixType.NO_FIX).label
    } else {
        "-"
    }
    // Shows used over all, e.g. 7 of 12 gives "7/12"; a total of zero or below gives a dash, and
    // this label ignores the connection flag.
    val accuracyLabelSatellites = state.satellitesAll.takeIf { it > 0 }
        ?.let { "${state.satellitesUsed}/${state.satellitesAll}" }
        ?: "-"
    val accuracyLabelHor = when {
        // Accuracy needs both a connection and a reported value, so either missing gives a dash.
        !state.isConnected || !state.fixInfo.hasAccuracyHor -> "-"
        else -> UnitFormats.accuracy().formatValue(state.fixInfo.accuracyHor)
    }
    val accuracyLabelVer = when {
        !state.isConnected || !state.fixInfo.hasAccuracyVer -> "-"
        else -> UnitFormats.accuracy().formatValue(state.fixInfo.accuracyVer)
    }

    // prepare text
    val textStr = """
                                ${ResText.get(R.string.solution)}: $accuracyLabelSolution
                                ${ResText.get(R.string.satellites)}: $accuracyLabelSatellites
                                ${ResText.get(R.string.gnss_accuracy_hor)}: $accuracyLabelHor
                                ${ResText.get(R.string.gnss_accuracy_ver)}: $accuracyLabelVer
                            """.trimIndent()

    Text(TextValue.Plain(textStr))
}
