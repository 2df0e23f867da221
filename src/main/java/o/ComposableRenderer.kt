/*
 * Passes block to the ChangeStyleModeDialog base and keeps composable unchanged as content for
 * getValidTillDefined.read. It holds no logic of its own: each of the three overrides hands itself
 * and its arguments to setCreated or setValidFromDefined and returns their result. Because the
 * class is open, subclasses can replace these forwards.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal open class ComposableRenderer(
    block: Function1<in AddEditRuleDialog, Unit>,
    composable: Function3<in getValidTillDefined, in Composer, in Int, out getValidTillDefined>,
) : ChangeStyleModeDialog(block), getValidTillDefined.read {
    val content: Function3<getValidTillDefined, Composer, Int, getValidTillDefined> =
        composable

    override fun IconCompatParcelizer(defined: Modifier): Modifier =
        setCreated.IconCompatParcelizer(this, defined)

    override fun RemoteActionCompatParcelizer(effectName: Any?, effectContext: Function2<*, *, *>): Any? =
        setValidFromDefined.RemoteActionCompatParcelizer(this, effectName, effectContext)

    override fun `MediaBrowserCompat$CustomActionResultReceiver`(value: Function1<*, *>): Boolean =
        setValidFromDefined.IconCompatParcelizer(this, value)
}
