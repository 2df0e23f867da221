/*
 * Maps each key to one or several values. A lone value is stored directly, and it becomes a
 * ValueSet once a second, different instance arrives, so readers must check the stored type. set
 * writes straight into the map's key and value arrays, and remove drops one value, removing the
 * key when nothing is left. removeValue sweeps every key by reading the map's control words, and
 * each nested set's, eight slots at a time.
 */
package app

class MultiValueMap<T> {

    val map: MutableControlMap<Any?, Any?> = SimpleMap.create()

    /**
     * Adds value to the key. Several different values of one key are kept in a [ValueSet].
     */
    operator fun set(key: Any?, value: T) {
        var newValue: Any? = value
        // A negative result means the key is absent.
        val idx = map.indexOf(key)
        val existing = if (idx < 0) null else map.values[idx]
        if (existing != null) {
            if (existing is ValueSet<*>) {
                val valueSet = existing as ValueSet<T>
                valueSet.add(value)
                newValue = valueSet
            } else if (existing !== value) {
                val valueSet = ValueSet<T>()
                valueSet.add(existing as T)
                valueSet.add(value)
                newValue = valueSet
            } else {
                newValue = existing
            }
        }
        if (idx < 0) {
            // negative index encodes the insert position
            val insertIndex = idx.inv()
            map.keys[insertIndex] = key
            map.values[insertIndex] = newValue
        } else {
            map.values[idx] = newValue
        }
    }

    operator fun contains(key: Any?) = map.containsKey(key)

    fun clear() = map.clear()

    fun remove(key: Any?, value: T): Boolean {
        // A missing key, or one that stores null, returns false.
        val existing = map[key] ?: return false
        if (existing is ValueSet<*>) {
            val vs = existing as ValueSet<T>
            val removed = vs.remove(value)
            if (removed && vs.isEmpty) {
                map.remove(key)
            }
            return removed
        }

        // Unlike set and removeValue, a lone value is matched here with equals, not identity.
        if (existing == value) {
            map.remove(key)
            return true
        }
        return false
    }

    /**
     * Removes given value from all keys. Keys left without any value are removed too.
     */
    fun removeValue(value: T) {
        val map = map
        val control = map.metadata
        // Index of the last control word that is scanned; the final word in the array is never
        // visited.
        val slotMax = control.size - 2
        if (0 <= slotMax) {
            var mapSlot = 0
            while (true) {
                var slots: Long = control[mapSlot]
                // skip groups without any used slot
                if (slots.inv() shl 7 and slots and -9187201950435737472L != -9187201950435737472L) {
                    // This gives 8 slots for every group before slotMax and 7 for the group at
                    // slotMax. For example, with slotMax 3, groups 0 to 2 scan 8 slots and group 3
                    // scans 7.
                    val slotCount = 8 - ((mapSlot - slotMax).inv() ushr 31)
                    for (slotIdx in 0 until slotCount) {
                        // Each Long holds eight one-byte markers, read low byte first; a byte
                        // below 128 marks an occupied slot.
                        if (slots and 255L < 128L) {
                            // Group number times eight plus the slot index; for example, group 2,
                            // slot 5 gives offset 21.
                            val slotOffset = (mapSlot shl 3) + slotIdx
                            val value2 = map.values[slotOffset]
                            var shouldRemove = true
                            if (value2 is ValueSet<*>) {
                                val resultSet = value2 as ValueSet<T>
                                val elements = resultSet.array
                                val control2 = resultSet.metadata
                                val slotMax2 = control2.size - 2
                                if (0 <= slotMax2) {
                                    var setSlot = 0
                                    while (true) {
                                        var slots2: Long = control2[setSlot]
                                        if (slots2.inv() shl 7 and slots2 and -9187201950435737472L != -9187201950435737472L) {
                                            val cap2 = 8 - ((setSlot - slotMax2).inv() ushr 31)
                                            for (slotIdx2 in 0 until cap2) {
                                                if (slots2 and 255L < 128L) {
                                                    val elementIndex = (setSlot shl 3) + slotIdx2
                                                    // Only the same instance is removed from the nested
                                                    // set.
                                                    if (elements[elementIndex] === value) {
                                                        resultSet.removeAt(elementIndex)
                                                    }
                                                }
                                                slots2 = slots2 shr 8
                                            }
                                            if (cap2 != 8) break
                                        }
                                        if (setSlot == slotMax2) break
                                        setSlot++
                                    }
                                }
                                // The key goes only if its set ended up empty.
                                shouldRemove = resultSet.isEmpty
                            } else if (value2 !== value) {
                                shouldRemove = false
                            }
                            if (shouldRemove) {
                                map.removeAt(slotOffset)
                            }
                        }
                        slots = slots shr 8
                    }
                    // A group shorter than 8 slots is the last one, so the sweep ends here.
                    if (slotCount != 8) return
                }
                if (mapSlot == slotMax) return
                mapSlot++
            }
        }
    }
}
