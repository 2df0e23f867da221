/*
 * Aggregates per-module values over a tree of sensor nodes and tracks which node a change should
 * be acted on. rebuild walks every active node under root, pushes module values up each helper
 * chain toward the root's helper, converts the result to units and merges repeats with
 * WeatherViewModel.combine. propagate and updateTarget read the change flags to notify parents
 * upward and to choose a target, and reset clears them.
 */
package o

sealed class SensorTimeline(root: SensorNode) {
    val root: SensorNode = root
    /**
     * Starts true; only rebuild clears it, and reset and propagate set it again.
     */
    var needsBuild = true
        private set
    var selfChanged = false
    var childChanged = false
    var parentChanged = false
    var rootPending = false
    var rootChanged = false
    private var target: SensorNode? = null

    val moduleValues: MutableMap<SensorModule, Int> = HashMap()

    protected abstract fun advance(helper: PanelHelper, time: Long): Long
    protected abstract fun modulesAt(helper: PanelHelper): Map<SensorModule, Int>
    protected abstract fun moduleValue(helper: PanelHelper, module: SensorModule): Int

    // Walks the helper chain up to the root helper, restarting from a helper's own value where it has one.
    private fun trackModule(module: SensorModule, i: Int, helper: PanelHelper) {
        // The starting helper always gets one advance before the root check, so a helper whose
        // next is the root helper still advances once; a chain that ends before the root helper
        // throws on the !! call.
        var time = TimeSpan.millisFor(i.toFloat(), i.toFloat())
        var current = helper
        while (true) {
            time = advance(current, time)
            current = current.next()!!
            if (current == root.helper()) break
            if (modulesAt(current).containsKey(module)) {
                val value = moduleValue(current, module).toFloat()
                time = TimeSpan.millisFor(value, value)
            }
        }

        // GetMetadataRequestEntity modules are measured in seconds, all others in minutes.
        val duration = if (module is GetMetadataRequestEntity) {
            DurationConverter.toUnits(TimeConverter.toSeconds(time))
        } else {
            DurationConverter.toUnits(TimeConverter.toMinutes(time))
        }
        // A module reached from several nodes or helpers is folded in with combine instead of
        // overwritten.
        moduleValues[module] = if (moduleValues.containsKey(module)) {
            WeatherViewModel.combine(module, moduleValues.getValue(module), duration)
        } else {
            duration
        }
    }

    fun rebuild() {
        moduleValues.clear()
        root.forEachNode { node ->
            if (!node.isActive) return@forEachNode
            if (node.file().needsBuild) node.refresh()

            for ((module, value) in node.file().moduleValues) {
                trackModule(module, value, node.helper())
            }

            var current = node.helper().next()!!
            while (current != root.helper()) {
                val updates = modulesAt(current)
                for (module in updates.keys) {
                    trackModule(module, moduleValue(current, module), current)
                }
                current = current.next()!!
            }
        }

        // Values held directly by the root helper replace any accumulated value for the same
        // module.
        val rootUpdates = modulesAt(root.helper())
        moduleValues.putAll(rootUpdates)
        needsBuild = false
    }

    fun reset() {
        needsBuild = true
        selfChanged = false
        childChanged = false
        parentChanged = false
        rootPending = false
        rootChanged = false
        target = null
    }

    fun propagate() {
        needsBuild = true
        // needsBuild is set even without a parent; the upward recursion stops at the first node
        // with none, and selfChanged takes precedence over childChanged and parentChanged.
        val parent = root.parent() ?: return
        if (selfChanged) {
            parent.onChildChanged()
        } else if (childChanged || parentChanged) {
            parent.onParentChanged()
        }

        if (rootPending) root.onChildChanged()
        if (rootChanged) root.onParentChanged()
        parent.file().propagate()
    }

    /**
     * parentChanged alone does not count as a change here.
     */
    fun hasChanges(): Boolean = selfChanged || childChanged || rootPending || rootChanged

    val hasTarget: Boolean
        get() {
            // Reading this property recomputes target as a side effect.
            updateTarget()
            return target != null
        }

    fun updateTarget() {
        val newTarget: SensorNode?
        if (hasChanges()) {
            newTarget = root
        } else {
            val parent = root.parent() ?: return
            val parentTarget = parent.file().target
            if (parentTarget != null && parentTarget.file().hasChanges()) {
                newTarget = parentTarget
            } else {
                val current = target
                // Keeps the current target when there is none or it still has changes; otherwise
                // adopts the target of the target's parent, which may be null.
                if (current == null || current.file().hasChanges()) return
                current.parent()?.file()?.updateTarget()
                newTarget = current.parent()?.file()?.target
            }
        }
        target = newTarget
    }
}
