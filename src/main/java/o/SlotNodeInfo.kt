/*
 * Mutable holder pairing a slot index with node index and count.
 */
package o

internal class SlotNodeInfo(
        var slotIndex: Int,
        var nodeIndex: Int,
        var nodeCount: Int)
