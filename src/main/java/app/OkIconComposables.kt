/*
 * Holds composable content that draws the OK drawable as an icon.
 */
package app

import com.dradenia.locus.core.gis.R

/**
 * Composable content that shows the OK icon.
 */
internal object OkIconComposables {

    val okIconContent = ComposableLambdas.lambda(
        618330471,
        false,
        { s: ContentScope, item: UiComposer, changed: Int ->
            // skip when nothing has changed
            if ((changed and 0x51) == 16 && item.skipping) {
                // Reached only when changed masked with 0x51 equals 16 and the composer is
                // skipping.
                item.skipToGroupEnd()
            } else {
                // Any other changed bits, or a composer that is not skipping, draw the icon with
                // its three optional arguments left null.
                IconViews.ImageIcon(
                    ViewData.ImageRes(
                        res = R.drawable.ic_ok
                    ),
                    null,
                    null,
                    null,
                    item,
                    ViewData.ImageRes.STABLE,
                    14
                )
            }
        }) as (ContentScope, UiComposer, Int) -> Unit
}
