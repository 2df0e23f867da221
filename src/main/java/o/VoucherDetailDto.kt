/*
 * Orders focus targets so that eligible targets sort before ineligible ones, and two ineligible
 * targets compare equal. Two eligible targets are ordered by the position of their owning nodes.
 * Both ancestor chains are built from the root down and walked together to the first differing
 * pair, whose orderIndex values decide. Null arguments fail at once with IllegalArgumentException.
 */
package o

import androidx.compose.ui.focus.FocusTargetNode

internal object VoucherDetailDto : Comparator<FocusTargetNode> {

    override fun compare(a: FocusTargetNode?, b: FocusTargetNode?): Int {
        requireNotNull(a) { "compare requires non-null focus targets" }
        requireNotNull(b) { "compare requires non-null focus targets" }
        if (FocusChecks.isEligible(a) && FocusChecks.isEligible(b)) {
            val activity = NodeResolver.owningNode(a as ParentReferenceEntity)
            val activity2 = NodeResolver.owningNode(b as ParentReferenceEntity)
            if (activity == activity2) {
                return 0
            }
            // Example: chains [R, A, C] and [R, B, D] agree at index 0 and differ at index 1, so
            // the result is A.orderIndex() compared with B.orderIndex().
            val ancestry = ancestry(activity)
            val ancestry2 = ancestry(activity2)
            val last = minOf(ancestry.count() - 1, ancestry2.count() - 1)
            if (last >= 0) {
                var i = 0
                while (true) {
                    // the first differing ancestors decide the order
                    if (ancestry.items()[i] != ancestry2.items()[i]) {
                        return (ancestry.items()[i] as StabilizedGpsActivity).orderIndex()
                            .compareTo((ancestry2.items()[i] as StabilizedGpsActivity).orderIndex())
                    }
                    if (i == last) {
                        break
                    }
                    i++
                }
            }
            // Reached when one chain is empty or is a prefix of the other, so no differing pair
            // exists.
            throw IllegalStateException("Could not find a common ancestor between the two FocusModifiers.")
        }
        if (FocusChecks.isEligible(a)) {
            return -1
        }
        return if (FocusChecks.isEligible(b)) 1 else 0
    }

    private fun ancestry(node: StabilizedGpsActivity?): FragmentLifecycleChangeInfo<StabilizedGpsActivity> {
        val fragmentLifecycleChangeInfo = FragmentLifecycleChangeInfo<StabilizedGpsActivity>(arrayOfNulls(16), 0)
        var activity = node
        while (activity != null) {
            // Inserting at index 0 while climbing puts the root first and the node itself last.
            fragmentLifecycleChangeInfo.insert(0, activity)
            activity = activity.parentNode()
        }
        return fragmentLifecycleChangeInfo
    }
}
