/*
 * Draws the ic_distance drawable as an icon through AppIcon.draw, wrapping the composer in
 * UiComposer.
 */
package app

import androidx.compose.runtime.Composer
import lib.AppIcon
import lib.IconSource
import lib.UiComposer
import lib.UiModifier


/**
 * Composable content showing the distance icon.
 */
internal object DistanceIconLambda : (Composer, Int) -> Unit {

    override fun invoke(code: Composer, changed: Int) {
        // The icon is skipped only when the masked flags equal 2 and the composer reports
        // skipping.
        if ((changed and 0xb) == 2 && code.skipping) {
            code.skipToGroupEnd()
            return
        }
        AppIcon.draw(
                IconSource.Res(com.dradenia.locus.core.R.drawable.ic_distance),
                null, null, UiModifier, UiComposer(code),
                IconSource.Res.STABILITY,
                14
        )
    }
}
