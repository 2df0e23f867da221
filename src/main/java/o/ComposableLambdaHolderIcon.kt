/*
 * Composable body that draws the client icon from a drawable resource.
 */
package o

import com.dradenia.android.library.ntrip.R

internal object ComposableLambdaHolderIcon : Lambda<Unit>(2), Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, code: Int) {
        // When the composer can skip and the masked flags allow it, the icon is not emitted.
        if ((code and 11) != 2 || !composer.skipping) {
            IconButtonHost.Icon(
                IconButtonSpec.Drawable(R.drawable.ic_ntrip_client),
                null, null, null,
                composer, IconButtonSpec.Drawable.default, 14)
        } else {
            composer.skipToGroupEnd()
            return
        }
    }
}
