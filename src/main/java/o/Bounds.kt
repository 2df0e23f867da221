package o

import androidx.compose.ui.Modifier

/**
 * Element that creates a node of type [N] and updates it.
 */
abstract class Bounds<N : Modifier.Node> : Modifier.Element {

    abstract fun createNode(): N

    /**
     * Subclasses must supply their own hash code.
     */
    abstract override fun hashCode(): Int

    abstract fun onUpdate(node: N)
}
