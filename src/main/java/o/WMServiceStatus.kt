/*
 * Connects a layout node to a SlotHost. setRoot attaches the node's existing host, or creates one
 * with the reuse policy, and then resets its slots. setParentContext, setMeasureBlock, precompose
 * and clearSlots all go through host, which throws until setRoot has run. The no-argument
 * constructor uses NoReusePolicy.instance as the policy.
 */
package o

class WMServiceStatus(private val slotReusePolicy: StorageException) {
    private var attachedHost: SlotHost? = null

    private val host: SlotHost
        get() = requireNotNull(attachedHost) { "SubcomposeLayoutState is not attached to SubcomposeLayout" }

    val setRoot: (StabilizedGpsActivity, WMServiceStatus) -> Unit = { node, _ ->
        var slotHost = node.slotHost()
        if (slotHost == null) {
            // The new host is stored on the node, so later setRoot calls for the same node reuse
            // it.
            slotHost = SlotHost(node, slotReusePolicy)
            node.attachSlotHost(slotHost)
        }
        attachedHost = slotHost
        host.resetSlots()
        host.setReusePolicy(slotReusePolicy)
    }

    val setParentContext: (StabilizedGpsActivity, ParentContext) -> Unit = { _, context ->
        host.applyName(context)
    }

    val setMeasureBlock: (StabilizedGpsActivity, (UserEntity, SizeLimits) -> MeasureOutcome) -> Unit =
        { node, block ->
            node.applyResult(host.createPolicy(block))
        }

    constructor() : this(NoReusePolicy.instance as StorageException)

    fun precompose(slotId: Any?, content: (ComposeContext, Int) -> Unit): Handle {
        return host.precompose(slotId, content)
    }

    fun clearSlots() {
        host.clearAll()
    }

    interface Handle {
        fun applyAt(index: Int, constraints: Long)

        fun dispose()

        fun count(): Int
    }
}
