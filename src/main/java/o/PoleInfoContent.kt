package o

import androidx.compose.runtime.Composable
import com.dradenia.locus.core.gis.R

/**
 * Content for panel with pole height and phase center.
 */
@Composable
internal fun PoleInfoContent(
    heightRef: StateRef<String>,
    phaseRef: StateRef<String>
) {
    val str = """
                                ${ResText.get(R.string.pole_height)}: ${UnitFormats.height().format(heightRef.value.toDouble())}
                                ${ResText.get(R.string.phase_center)}: ${UnitFormats.height().format(phaseRef.value.toDouble())}
                            """.trimIndent()
    Text(TextValue.Plain(str))
}
