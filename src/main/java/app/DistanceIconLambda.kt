package app

import androidx.compose.runtime.Composer


/**
 * Composable content showing the distance icon.
 */
internal object DistanceIconLambda : (Composer, Int) -> Unit {

    override fun invoke(code: Composer, changed: Int) {
        // The icon is drawn unless the skip check passes; changed = 0xa masks to 0xa, so it is
        // drawn.
        if ((changed and 0xb) == 2 && code.skipping) {
            code.skipToGroupEnd()
            return
        }
        AppIcons.icon(
                IconSource.Resource(com.dradenia.locus.core.R.drawable.ic_distance),
                null, null, null, code,
                IconSource.Resource.`$stable`,
                14
        )
    }
}
