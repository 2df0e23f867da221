/*
 * Renders the metres string resource as text through AppTexts.text.
 */
package app

import o.UiText
import androidx.compose.runtime.Composer


/**
 * Composable content showing the "metres" label.
 */
internal object MetresTextLambda : (Composer, Int) -> Unit {

    override fun invoke(code: Composer, changed: Int) {
        // Masked flags of 2 with a skipping composer skip the body; any other masked value renders
        // the label.
        if ((changed and 0xb) == 2 && code.skipping) {
            code.skipToGroupEnd()
            return
        }
        AppTexts.text(
                UiText.Resource(com.dradenia.locus.core.gis.R.string.metres),
                0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null, code,
                0, 0,
                4094
        )
    }
}
