package o

/**
 * Listener notified with a [ParentReference].
 */
interface ReferenceListener : Element.Readable {

    /**
     * Called with the parent reference.
     */
    fun onParentReference(parent: ParentReference)
}
