package o

/**
 * An applier that can apply changes to a node tree, where children are held by group nodes.
 *
 * @param root The root node of the tree
 */
class NodeTreeApplier(root: setProductId) : component1<setProductId>(root) {
    override fun `MediaBrowserCompat$CustomActionResultReceiver`(index: Int, instance: setProductId) {
        asVNode(`MediaBrowserCompat$CustomActionResultReceiver`()).`MediaBrowserCompat$CustomActionResultReceiver`(index, instance)
    }

    override fun read(index: Int, count: Int) {
        asVNode(`MediaBrowserCompat$CustomActionResultReceiver`()).read(index, count)
    }

    override fun RemoteActionCompatParcelizer() {
        // Unlike the other overrides, this works on IconCompatParcelizer(), starting from index 0.
        val group = asVNode(IconCompatParcelizer())
        group.read(0, group.RemoteActionCompatParcelizer())
    }

    override fun RemoteActionCompatParcelizer(from: Int, to: Int, count: Int) {
        // All three arguments go to the group's read in the same order.
        asVNode(`MediaBrowserCompat$CustomActionResultReceiver`()).read(from, to, count)
    }

    /**
     * Every operation goes through here, so a node that is not a getPurchaseTime fails with
     * IllegalStateException.
     */
    private fun asVNode(node: setProductId) =
        if (node is getPurchaseTime) {
            node
        } else {
            error("Cannot only insert VNode into Group")
        }
}
