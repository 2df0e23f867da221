/*
 * Holds the reusable composable lambdas for a start screen: a message from a string resource, a
 * text from AppTexts, a title illustration tinted with the theme's onBackground color, and a
 * background illustration. Each lambda is created once with this object and skips its body when
 * composition reports no change.
 */
package o

import com.dradenia.locus.core.R

object CallAttributes {
    val messageText: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(263668150, false) { visualParams: Composer, i: Int ->
        // Nothing changed since the last composition, so the group is skipped
        if ((i and 11) == 2 && visualParams.skipping) {
            visualParams.skipToGroupEnd()
            return@composableLambdaInstance
        }
        TextViews.Text(TextArgs.Resource(R.string.start_screen_message), 0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null, visualParams, TextArgs.Resource.flags, 0, 4094)
    } as Function2<Composer, Int, Unit>
    /**
     * AppTexts.instance.text() is read only when this body runs, so a changed value shows only
     * after this group recomposes.
     */
    val providedText: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(2057853495, false) { visualParams: Composer, i: Int ->
        if ((i and 11) == 2 && visualParams.skipping) {
            visualParams.skipToGroupEnd()
            return@composableLambdaInstance
        }
        TextViews.Text(TextArgs.Value(AppTexts.instance.text()), 0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null, visualParams, TextArgs.Value.flags, 0, 4094)
    } as Function2<Composer, Int, Unit>
    public val titleImage: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(-1530517195, false) { visualParams: Composer, i: Int ->
        if ((i and 11) == 2 && visualParams.skipping) {
            visualParams.skipToGroupEnd()
            return@composableLambdaInstance
        }
        val imageRes = R.drawable.ill_start_screen_title
        // Tint of the title image, read from the theme colors
        val tint = { current: Composer, _: Int ->
            current.startReplaceableGroup(104381575)
            val onBackground = AppTheme.instance.colors(current, AppTheme.flags).onBackground()
            current.endReplaceableGroup()
            ColorValue.box(onBackground)
        }
        IconViews.Icon(PainterArgs.PainterResourceWithContent(imageRes, tint, null, 4, null), IconSize.UNSPECIFIED, null, null, visualParams, PainterArgs.PainterResourceWithContent.flags or 48, 12)
    } as Function2<Composer, Int, Unit>
    /**
     * Uses if/else instead of an early return, with the same effect as the other lambdas.
     */
    public final val backgroundImage: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(-1511056012, false) { visualParams: Composer, i: Int ->
        if ((i and 11) == 2 && visualParams.skipping) {
            visualParams.skipToGroupEnd()
        } else {
            // The theme background color is drawn behind the image, so any area the image leaves
            // uncovered shows that color.
            IconViews.Icon(PainterArgs.PainterResource(R.drawable.ill_start_screen_background, null, null, 6, null), null, ImageScaling.defaults.scaleMode(), ModifierFactory.background(ColorFactory.copy(Modifier.Companion, 0.0f, 1, null), AppTheme.instance.colors(visualParams, AppTheme.flags).background(), null, 2, null), visualParams, PainterArgs.PainterResource.flags or 384, 2)
        }
    } as Function2<Composer, Int, Unit>
}
