/*
 * Holds four composable lambdas, each created once with a fixed key so callers reuse the same
 * instances: an icon, two resource texts, and one that emits nothing. Each body skips when its
 * changed bits masked with 0xb equal 2 and the composer allows skipping.
 */
package o

import androidx.compose.runtime.internal.composableLambdaInstance

import com.dradenia.locus.core.R

public object ComposableSingletons {
    private val disabledIconLambda = composableLambdaInstance(458522373, false, { composer: UiComposer, i: Int ->
        if ((i and 0xb) != 2 || !composer.skipping) {
            // The default mask 14 sets bits 1 to 3, marking the three null arguments as defaulted.
            ItemIcon(
                IconSpec.ItemReceiver(R.drawable.ic_distance),
                null,
                null,
                null,
                composer,
                IconSpec.ItemReceiver.STABLE,
                14
            )
        } else {
            composer.skipToGroupEnd()
        }
    })

    private val metresLambda = composableLambdaInstance(707800774, false, { composer: UiComposer, i: Int ->
        if ((i and 0xb) != 2 || !composer.skipping) {
            // 4094 sets bits 1 to 11, so all eleven arguments after the text take their defaults
            // and only the resource string is supplied.
            TextSpec(
                UiText.Resource(com.dradenia.locus.core.gis.R.string.metres),
                0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null,
                composer,
                UiText.Resource.STABLE,
                0,
                4094
            )
        } else {
            composer.skipToGroupEnd()
        }
    })

    private val preserveLambda = composableLambdaInstance(1695314136, false, { composer: UiComposer, i: Int ->
        if ((i and 0xb) != 2 || !composer.skipping) {
            // Same defaults as the metres text, with a different string.
            TextSpec(
                UiText.Resource(com.dradenia.locus.core.gis.R.string.preserve_original_polygon),
                0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null,
                composer,
                UiText.Resource.STABLE,
                0,
                4094
            )
        } else {
            composer.skipToGroupEnd()
        }
    })

    /**
     * Has no content and only honours the skip check, giving callers a no-op slot.
     */
    private val emptyLambda = composableLambdaInstance(-29294186, false, { composer: UiComposer, i: Int ->
        if ((i and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        }
    })

    public val emptyComposable: Function2<UiComposer, Int, Unit> = emptyLambda

    public val preserveComposable: Function2<UiComposer, Int, Unit> = preserveLambda

    public val metresComposable: Function2<UiComposer, Int, Unit> = metresLambda

    public val disabledIconComposable: Function2<UiComposer, Int, Unit> = disabledIconLambda
}
