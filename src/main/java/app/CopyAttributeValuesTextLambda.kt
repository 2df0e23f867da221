/*
 * Renders the copy_attribute_values string resource as text through AppTexts.text.
 */
package app

import o.UiText
import androidx.compose.runtime.Composer


/**
 * Composable content showing the "copy attribute values" label.
 */
internal object CopyAttributeValuesTextLambda : (Composer, Int) -> Unit {

    override fun invoke(code: Composer, changed: Int) {
        // Skips only if changed masked with 0xb equals 2 and the composer is skipping: changed 2
        // may skip, but changed 3 masks to 3 and renders.
        if ((changed and 0xb) == 2 && code.skipping) {
            code.skipToGroupEnd()
            return
        }
        AppTexts.text(
                UiText.Resource(com.dradenia.locus.core.gis.R.string.copy_attribute_values),
                0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null, code,
                0, 0,
                4094
        )
    }
}
