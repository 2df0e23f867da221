package o

/**
 * Merges points: the values of a new point into the point it updates.
 */
class WaypointMerger private constructor() {

    /**
     * [source]'s name, position and values merged into a copy of [target] (keeping [target]'s id);
     * [source] itself when there is no target.
     */
    fun merge(source: ProfileRecord?, target: ProfileRecord?): ProfileRecord? {
        if (source == null) return target
        if (target == null) return source
        return target.copyProfile { merged ->
            if (source.name.isNotEmpty()) merged.name = source.name
            merged.location = Location2(source.location)
            source.gcData?.let { merged.gcData = it }
        }
    }

    companion object {
        @JvmField
        val instance = WaypointMerger()
    }
}
