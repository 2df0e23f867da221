/*
 * Data class that holds painter, description, alignment, scale, alpha and filter values and
 * forwards its one overridden method to parentScope.
 */
package o

import androidx.compose.ui.Modifier

private data class RealSubcomposeAsyncImageScope(
    private val parentScope: setConstraintSet,
    override val painter: benchmark,
    override val contentDescription: String?,
    override val alignment: getValidFrom,
    override val contentScale: getStatus,
    override val alpha: Float,
    override val colorFilter: getExternalSubsId?,
) : flush {

    override fun `MediaBrowserCompat$CustomActionResultReceiver`(
        modifier: Modifier,
        targetAlignment: getValidFrom
    ): Modifier {
        // Both arguments go unchanged to parentScope, and its Modifier is returned as is.
        return parentScope.`MediaBrowserCompat$CustomActionResultReceiver`(modifier, targetAlignment)
    }
}
