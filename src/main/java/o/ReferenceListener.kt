package o

import androidx.compose.ui.Modifier

/**
 * Listener notified with a [ParentReference].
 */
interface ReferenceListener : Modifier.Element {

    /**
     * Called with the parent reference.
     */
    fun onParentReference(parent: ParentReference)
}
