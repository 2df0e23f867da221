package o

internal class ActivityStack {

    private val stack = GrowableArray(arrayOfNulls<TreeNode>(16), 0)
    /**
     * Set to null while dispatching, so a dispatchAll re-entered from a dispatch allocates its own
     * array and does not overwrite this one.
     */
    private var spareArray: Array<TreeNode?>? = null

    fun isEmpty(): Boolean {
        return stack.isEmpty()
    }

    fun push(activity: TreeNode) {
        stack.add(activity)
        activity.setActive(true)
    }

    fun replace(activity: TreeNode) {
        // Earlier entries are dropped without setActive(false).
        stack.clear()
        stack.add(activity)
        activity.setActive(true)
    }

    fun dispatchAll() {
        // Sorted with the highest key first and then walked backwards, so the lowest keys are
        // dispatched first.
        stack.sort(ActivityComparator)
        val size = stack.size
        var mapping = spareArray
        if (mapping == null || mapping.size < size) {
            //we either need to create a new list because there isn't one
            // or make a bigger list because the spareArray is too small
            mapping = arrayOfNulls(Math.max(16, stack.size))
        }
        spareArray = null
        for (index in 0 until size) {
            mapping[index] = stack.array[index]
        }
        // Cleared before dispatching, so nodes pushed during dispatch wait for the next call.
        stack.clear()
        //order is now reversed
        for (index in size - 1 downTo 0) {
            val activity = mapping[index]!!
            // A node pushed twice, or already reset as a child of an earlier entry, is inactive
            // and skipped.
            if (activity.isActive()) {
                dispatch(activity)
            }
        }
        spareArray = mapping // reused by the next call
    }

    private fun dispatch(activity: TreeNode) {
        activity.reset()
        activity.setActive(false)
        val children = activity.children
        val size = children.size
        if (size > 0) {
            val array = children.array
            for (index in 0 until size) {
                val sub = array[index] as TreeNode
                dispatch(sub)
            }
        }
    }

    companion object {
        // higher sort keys first, equal keys are ordered by hash code
        internal object ActivityComparator : Comparator<TreeNode> {
            override fun compare(activity: TreeNode, other: TreeNode): Int {
                val depth = other.sortKey().compareTo(activity.sortKey())
                return if (depth != 0) {
                    depth
                } else activity.hashCode().compareTo(other.hashCode())
            }
        }
    }
}
