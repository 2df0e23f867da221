/*
 * Keeps composable lambdas in object fields so that composableLambdaInstance builds each one once,
 * with a fixed key, and callers reuse it. The first two pass a string resource read through
 * ResourceReader to PurchaseResponse.`MediaBrowserCompat$CustomActionResultReceiver`, and leave
 * the other arguments null, zero or false. The third gives EmptyStateView.showEmpty an empty-rules
 * icon, a title and a subtitle, along with a modifier lambda built from its padding argument.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier

import com.dradenia.locus.core.R

/**
 * Holder of composable lambdas that are created only once.
 */
internal object ComposeSingletons {

    /**
     * Built with key 1884167781 and cast to a plain function type, so callers invoke it with a
     * Composer and their change flags.
     */
    var lambda1: (Composer, Int) -> Unit = composableLambdaInstance(
            1884167781, false) { composer: Composer, changed: Int ->
        if ((changed and 11 != 2 || !composer.skipping)) {
            // This runs unless changed and 11 equals 2 while composer.skipping returns
            // true; in that case only composer.skipToGroupEnd() is called.
            PurchaseResponse.`MediaBrowserCompat$CustomActionResultReceiver`(
                    ResourceReader.getString(R.string.style), null, 0L, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        } else composer.skipToGroupEnd()
    } as (Composer, Int) -> Unit

    /**
     * Same as lambda1 except for its key and its text, which comes from the gis module's
     * R.string.defaul.
     */
    var lambda2: (Composer, Int) -> Unit = composableLambdaInstance(
            -57941274, false) { composer: Composer, changed: Int ->
        if ((changed and 11 != 2 || !composer.skipping)) {
            PurchaseResponse.`MediaBrowserCompat$CustomActionResultReceiver`(
                    ResourceReader.getString(com.dradenia.locus.core.gis.R.string.defaul), null, 0L, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        } else composer.skipToGroupEnd()
    } as (Composer, Int) -> Unit

    var lambda3: (setNestedScrollingEnabled, Composer, Int) -> Unit = composableLambdaInstance(
            -496145872, false) { padding: setNestedScrollingEnabled, composer: Composer, changed: Int ->
        var dirty = changed
        // The bits under mask 14 are filled in only when the caller left them zero: 4 if
        // composer.RemoteActionCompatParcelizer(padding) returns true, else 2. For example,
        // changed 0 and a false call give dirty 2.
        if ((changed and 14) == 0) dirty = dirty or if (composer.RemoteActionCompatParcelizer(padding)) 4 else 2
        // With dirty 2, the masked value is 2, not 18, so the content runs instead of skipping to
        // the group end.
        if ((dirty and 91 != 18) || !composer.skipping) {

            EmptyStateView.showEmpty(
                    EmptyState.Item(
                            iconRes = com.dradenia.locus.core.gis.R.drawable.ill_empty
                    ),
                    StringSpec.Res(
                            resId = com.dradenia.locus.core.gis.R.string.no_rules
                    ),
                    StringSpec.Res(
                            resId = com.dradenia.locus.core.gis.R.string.tap_X_to_add_some,
                            args = arrayOf<StringSpec.IconSpec>(
                                    StringSpec.IconSpec.Res(
                                            resId = com.dradenia.locus.core.gis.R.drawable.ic_add
                                    )
                            )
                    ),
                    null, null,
                    { _: Boolean, innerComposer: Composer, _: Int ->
                        innerComposer.RemoteActionCompatParcelizer(269443862)
                        // The modifier is built from the padding passed to lambda3, so the empty
                        // view follows whatever padding the caller supplies.
                        val modifier = ScrollListenerHelper.paddingModifier(padding,
                                Modifier, 0.0f, 1, null)
                        innerComposer.MediaDescriptionCompat()
                        modifier
                    },
                    null, composer,
                    (EmptyState.Item.FLAGS or (StringSpec.Res.FLAGS shl 3)) or (StringSpec.Res.FLAGS shl 6),
                    88)
        } else composer.skipToGroupEnd()
    } as (setNestedScrollingEnabled, Composer, Int) -> Unit
}
