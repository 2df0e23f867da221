package o

/**
 * Exposes the keys of a snapshot-backed MapBase as a set view. Adding is unsupported, while
 * removal, membership and iteration delegate to the map or its current record. retainAll is
 * optimistic: it reads the map and its count under the support lock, builds a trimmed copy, and
 * stores it only if the count is unchanged, retrying otherwise.
 */
private class MapKeySetView<K, V : Any>(map: MapBase<K, V>) : KeySetBase<K, V, K>(map) {

    override fun add(element: K): Nothing = SnapshotMapSupport.unsupported()

    override fun addAll(elements: Collection<K>): Nothing = SnapshotMapSupport.unsupported()

    override fun iterator(): MapKeyIterator<K, V> {
        return MapKeyIterator(base, base.currentRecord.map.entries.iterator())
    }

    override fun remove(element: K): Boolean {
        return base.remove(element) != null
    }

    override fun removeAll(elements: Collection<K>): Boolean {
        var changed = false
        for (item in elements) {
            // base.remove runs for every element; the flag only ever goes from false to true.
            if (base.remove(item) != null || changed) {
                changed = true
            }
        }

        return changed
    }

    override fun retainAll(elements: Collection<K>): Boolean {
        // Copied once so each per-key check in the loop is a set lookup.
        val r = elements.toSet()
        var changed = false

        // retried until the new map is stored on an unchanged record
        do {
            var result: Boolean
            val generation: Int

            val value: FrozenMap<K, V>?

            synchronized(SnapshotMapSupport.lock()) {
                // Map and count are read together under the lock, so the count belongs to the map
                // the copy is built from.
                val read = Snapshots.get(base.firstRecord!! as MapBase.Record<K, V>)
                value = read.map
                generation = read.count
            }

            val localValue = value!!.builder()
            result = true
            // Keys come from base.entries and are removed from the builder of the map read above.
            for (n in base.entries) {
                if (!r.contains(n.key)) {
                    localValue.remove(n.key)
                    // changed stays true even if this attempt turns out stale and is retried.
                    changed = true
                }
            }

            val newValue = localValue.build()
            if (newValue == value) {
                // no changes at all
                return changed
            }

            val record = base.firstRecord!! as MapBase.Record<K, V>
            Snapshots.flush()
            val w: StateSnapshot
            synchronized(Snapshots.lock) {
                w = StateSnapshot.current()
                val mark = Snapshots.writableRecord(record, base, w)
                synchronized(SnapshotMapSupport.lock()) {
                    // The map is stored only if no writer raised count since the read; raising it
                    // here makes any other attempt built on the same read go stale and retry.
                    if (mark.count == generation) {
                        mark.map = newValue
                        mark.count += 1
                    } else {
                        // stale
                        result = false
                    }
                }
            }
            // Commit runs after both a stored and a stale attempt.
            Snapshots.commit(w, base)
        } while (!result)

        return changed
    }

    override fun contains(element: K): Boolean {
        return base.containsKey(element)
    }

    override fun containsAll(elements: Collection<K>): Boolean {
        // An empty collection is contained trivially.
        if (elements.isNotEmpty()) {
            for (item in elements) {
                if (!base.containsKey(item)) {
                    return false
                }
            }
        }
        return true
    }
}
