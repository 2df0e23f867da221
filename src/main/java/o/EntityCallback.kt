/*
 * Modifier node that passes each global positioning of its layout to a replaceable callback;
 * setCallback swaps the target without recreating the node.
 */
package o

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.node.GlobalPositionAwareModifierNode

/**
 * Helper callback.
 *
 * @param callback callback to listen for entity.
 */
class EntityCallback(
    private var callback: (LayoutCoordinates) -> Unit,
) : Modifier.Node(), GlobalPositionAwareModifierNode {

    fun setCallback(callback: (LayoutCoordinates) -> Unit) {
        this.callback = callback
    }

    fun onEntity(entity: LayoutCoordinates) {
        callback.invoke(entity)
    }

    /**
     * Each positioning reaches whichever callback is current.
     */
    override fun onGloballyPositioned(coordinates: LayoutCoordinates) = onEntity(coordinates)
}
