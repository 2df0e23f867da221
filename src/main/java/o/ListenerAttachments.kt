/*
 * Registers a block's listener with its owner's read observer, creating and storing the listener
 * on first use.
 */
@file:JvmName("ListenerAttachments")

package o

public fun <T> attachListener(
    block: T,
    broadcastReceiver: () -> Unit
) where T : NodeTree.Node, T : ReadObservers.Observer {
    // get or create listener
    var view = block.initViewTreeOwners()
    if (view == null) {
        view = ViewTreeOwnerListener(block)
        block.write(view)
    }

    // Block must also be a ParentReferenceEntity.
    OwnerLookup.read(block as ParentReferenceEntity)
        .readObserver()
        .addListener(view, ViewTreeOwnerListener.changeCallback, broadcastReceiver)
}
