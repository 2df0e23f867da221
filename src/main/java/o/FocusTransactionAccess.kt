/*
 * Reaches the focus controller of a focus target node's owner, either to read its transactions or
 * to schedule a focus update for that node. transactionsOrNull follows a nullable chain, while
 * transactionsOf and notifyInternal cast the node to DelegateNode and go through
 * NodeOwners.requireOwner.
 */
package o

import androidx.compose.ui.focus.FocusTargetNode

object FocusTransactionAccess {

    @JvmStatic
    fun transactionsOrNull(node: FocusTargetNode): FocusTransactions? {
        return findTransactions(node)
    }

    @JvmStatic
    fun transactionsOf(node: FocusTargetNode): FocusTransactions? {
        return NodeOwners.requireOwner(node as DelegateNode)
            .focusController
            .transactions
    }

    private fun findTransactions(node: FocusTargetNode): FocusTransactions? {
        // Every step after ResultReceiver() is null-safe, so a missing host node, owner or
        // controller yields null rather than an exception.
        return node.createFullyDrawnExecutor().ResultReceiver()
            ?.hostNode
            ?.owner
            ?.focusController
            ?.transactions
    }

    @JvmStatic
    fun notifyInternal(
        destinationNode: FocusTargetNode
    ) {
        NodeOwners.requireOwner(destinationNode as DelegateNode)
            .focusController
            .scheduleUpdate(destinationNode)
    }
}
