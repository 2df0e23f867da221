/*
 * Draws the templates section header as title text, taking its color, weight and style from the
 * app theme, unless the group can be skipped.
 */
package o

internal object TemplatesLambda : Function3<HeaderScope, Composer, Int, Unit> {

    override fun invoke(scope: HeaderScope, composer: Composer, changed: Int) {
        if ((changed and 0x51) == 0x10 && composer.getSkipping()) {
            composer.skipToGroupEnd()
            return
        } else {
            // Color and typography are read from AppTheme through the composer on every run. The
            // zero longs, nulls and zero ints fill the remaining text options, and 0x6000 is ORed
            // into the stability value beside the title's flag.
            TextItems.text(
                UiText.Resource(com.dradenia.locus.core.gis.R.string.templates),
                AppTheme.INSTANCE.getColors(composer, AppTheme.stable).getTitleColor(),
                0.toLong(),
                null,
                TextWeight.Companion.getTitleWeight(),
                0.toLong(),
                null,
                0.toLong(),
                0,
                0,
                AppTheme.INSTANCE.getTypography(composer, AppTheme.stable).getTitleStyle(),
                null,
                composer,
                UiText.Resource.stable or 0x6000,
                0,
                3052
            )

            return
        }
    }

}
