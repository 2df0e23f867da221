/*
 * Draws the pin drawable as an icon through IconViews, with no scope argument, unless the group
 * can be skipped.
 */
package o

internal object PinLambda : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // This skip test masks with 0xb and compares with 0x2, unlike the 0x51 and 0x10 check in
        // the scoped lambdas.
        if ((changed and 0xb) == 0x2 && composer.getSkipping()) {
            composer.skipToGroupEnd()
            return
        } else {
            IconViews.icon(
                ImageSource.Resource(com.dradenia.locus.core.gis.R.drawable.ic_pin),
                null,
                null,
                null,
                composer,
                ImageSource.Resource.stable,
                14
            )
            return
        }
    }

}
