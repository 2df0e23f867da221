/*
 * Shows pole height and phase center as two lines, parsing each string state to a double and
 * formatting it in the height unit.
 */
package o

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.dradenia.locus.core.gis.R

/**
 * Content for panel with pole height and phase center.
 */
@Composable
internal fun PoleInfoContent(
    heightRef: State<String>,
    phaseRef: State<String>
) {
    val str = """
                                ${stringResource(R.string.pole_height)}: ${DisplayFormatter.heightUnit().format(heightRef.value.toDouble())}
                                ${stringResource(R.string.phase_center)}: ${DisplayFormatter.heightUnit().format(phaseRef.value.toDouble())}
                            """.trimIndent()
    Text(UiText.Plain(str))
}
