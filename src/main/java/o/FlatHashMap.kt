/*
 * Looks up entries in an open-addressing hash map that keeps one control byte per slot, packed
 * eight to a Long, next to parallel key and value arrays indexed by slot. get and containsKey
 * share the same probe: they split the hash into a start slot and a 7-bit tag, read eight control
 * bytes at a time, and test all eight against the tag at once. hashCode, equals and toString
 * instead walk the control words in order and visit only the full slots. Nothing in this class
 * changes the fields; it only reads them.
 */
package o

sealed class FlatHashMap<K, V> private constructor() {
    /**
     * Number of entries, used by count, isEmpty and the size check in equals.
     */
    @JvmField
    internal var size: Int = 0

    /**
     * Slot indices are ANDed with this value to wrap around, and capacity() returns it as is.
     */
    @JvmField
    internal var mask: Int = 0

    /**
     * Slot s has its byte in word s shr 3, at byte s and 7 counted from the low end. Lookups also
     * read the word after the one holding the start slot.
     */
    @JvmField
    internal var control: LongArray = ControlGroups.emptyGroup

    /**
     * keys and values are parallel, so slot i holds keys[i] mapped to values[i].
     */
    @JvmField
    internal var keys: Array<Any?> = ArrayHelpers.emptyObjects

    @JvmField
    internal var values: Array<Any?> = ArrayHelpers.emptyObjects

    fun capacity(): Int {
        return mask
    }

    fun count(): Int {
        return size
    }

    fun isEmpty(): Boolean {
        return size == 0
    }

    /**
     * Returns null both for a missing key and for a key mapped to null; containsKey tells these
     * two cases apart.
     */
    public operator fun get(key: K): V? {
        var hash0: Int = key?.hashCode() ?: 0
        var hash = hash0
        hash = hash xor (hash ushr 16)
        // The bits above the low 7 choose the start slot and the low 7 form the tag; for example
        // hash 0x1234 gives start slot 36 and mask, and tag 0x34.
        var index: Int = (hash ushr 7) and mask

        // the low 7 bits of the hash, repeated in every byte of a group
        val hash2: Long = (hash and 0x7F).toLong() * 0x0101010101010101L
        var probeIndex = 0

        while (true) {
            val word0 = control[index shr 3]
            val word1 = control[(index shr 3) + 1]

            // read the 8 control bytes starting at index, which may span two words
            val shiftForward = ((index and 7) shl 3)
            val shiftBackward = 64 - shiftForward
            // For index 13 the shift is 40 bits, so the group is bytes 5 to 7 of word 1 followed
            // by bytes 0 to 4 of word 2. When the shift is 0 the mask term is zero, because the
            // JVM takes shift counts mod 64, so shl 64 would otherwise OR in all of word1.
            val controlGroup = (word0 ushr shiftForward) or
                    ((word1 shl shiftBackward) and ((-shiftForward.toLong()) shr 63))

            val diff = controlGroup xor hash2
            var foundIndex = -1

            // Sets the top bit of each byte where the control byte equals the tag. Matches can be
            // false, so each one is confirmed by comparing keys, and the lowest flag is cleared
            // after each failed comparison.
            var matchMask = diff.inv() and (diff - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L
            while (matchMask != 0L) {
                val pos = matchMask.countTrailingZeroBits() shr 3
                val i = (index + pos) and mask
                if (keys[i] == key) {
                    foundIndex = i
                    break
                }
                matchMask = matchMask and (matchMask - 1)
            }

            if (foundIndex < 0) {
                // an empty slot in the group ends the search, otherwise probe the next group
                val matchFirst = (controlGroup.inv() shl 6) and controlGroup and -0x7f7f7f7f7f7f7f80L
                if (matchFirst == 0L) {
                    // The step grows by 8 on each miss, so with mask 31 a probe starting at 5 goes
                    // to 13, then 29, then 53 and 31, which is 21.
                    probeIndex += 8
                    index = (index + probeIndex) and mask
                    continue
                }
            }
            return if (foundIndex >= 0) values[foundIndex] as V else null
        }
    }

    /**
     * Adds up key hash XOR value hash over the full slots, so the result does not depend on slot
     * order.
     */
    override fun hashCode(): Int {
        var hash = 0

        val keys = keys
        val values = values
        val control = control
        val lastWord = control.size - 2

        for (word in 0..lastWord) {
            var controlWord = control[word]
            // A word in which every byte has its top bit set and its lowest bit clear is skipped
            // as a whole, since none of those bytes is below 128.
            if (((controlWord.inv() shl 7) and controlWord and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                // The expression is 0 for every word before lastWord and 1 for lastWord, so the
                // last word scans only 7 bytes and then ends the loop.
                val incr = 8 - word.minus(lastWord).inv().ushr(31)
                for (i in 0 until incr) {
                    // a control byte below 0x80 marks a full slot
                    if ((controlWord and 255).toInt() < 128) {
                        val lane = (word shl 3) + i
                        hash += (keys[lane]?.hashCode() ?: 0) xor (values[lane]?.hashCode() ?: 0)
                    }
                    // Moves the next slot's byte into the low 8 bits; the bits filled in from the
                    // top are never read.
                    controlWord = controlWord shr 8
                }
                if (incr != 8) return hash
            }
        }

        return hash
    }

    override fun equals(other: Any?): Boolean {
        if (other === this)
            return true
        if (other !is FlatHashMap<*, *>)
            return false
        // thisMap is the other map; each of this map's entries is looked up in it.
        val thisMap: FlatHashMap<K, V> = other as FlatHashMap<K, V>
        if (thisMap.size != size)
            return false

        val keys = keys
        val values = values
        val control = control
        val last = control.size - 2

        for (word in 0..last) {
            var controlWord = control[word]
            if (((controlWord.inv() shl 7) and controlWord and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                val incr = 8 - word.minus(last).inv().ushr(31)
                for (i in 0 until incr) {
                    if ((controlWord and 255).toInt() < 128) {
                        val lane = (word shl 3) + i
                        val value = values[lane]
                        if (value == null) {
                            // A null value matches only if the other map also holds the key,
                            // because get returns null for absent keys as well.
                            if (thisMap[keys[lane] as K] != null || !thisMap.containsKey(
                                    keys[lane] as K
                                )
                            )
                                return false
                        } else if (value != thisMap[keys[lane] as K]) {
                            return false
                        }
                    }
                    controlWord = controlWord shr 8
                }
                if (incr != 8) return true
            }
        }

        return true
    }

    override fun toString(): String {
        if (isEmpty())
            return "{}"

        val sb = StringBuilder().append('{')
        var separator = ""

        val keys = keys
        val values = values
        val control = control
        val last = control.size - 2

        for (word in 0..last) {
            var controlWord = control[word]
            if (((controlWord.inv() shl 7) and controlWord and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                val incr = 8 - word.minus(last).inv().ushr(31)
                for (i in 0 until incr) {
                    if ((controlWord and 255).toInt() < 128) {
                        val lane = (word shl 3) + i
                        // A reference to the map itself prints as "(this)", so toString does not
                        // call itself without end.
                        val key: Any? = if (keys[lane] === this) "(this)" else keys[lane]
                        val value: Any? = if (values[lane] === this) "(this)" else values[lane]
                        sb.append(separator)
                        separator = ", "
                        sb.append(key)
                        sb.append('=')
                        sb.append(value)
                    }
                    controlWord = controlWord shr 8
                }
                if (incr != 8) break
            }
        }

        sb.append('}')
        return sb.toString()
    }

    /**
     * Runs the same probe as get but reports whether the key was found, so a key mapped to null
     * returns true.
     */
    fun containsKey(key: K): Boolean {
        var hash0: Int = key?.hashCode() ?: 0
        var hash = hash0
        hash = hash xor (hash ushr 16)
        var index: Int = (hash ushr 7) and mask

        // the low 7 bits of the hash, repeated in every byte of a group
        val hash2: Long = (hash and 0x7F).toLong() * 0x0101010101010101L
        var probeIndex = 0

        while (true) {
            val word0 = control[index shr 3]
            val word1 = control[(index shr 3) + 1]

            // read the 8 control bytes starting at index, which may span two words
            val shiftForward = ((index and 7) shl 3)
            val shiftBackward = 64 - shiftForward
            val controlGroup = (word0 ushr shiftForward) or
                    ((word1 shl shiftBackward) and ((-shiftForward.toLong()) shr 63))

            val diff = controlGroup xor hash2
            var foundIndex = -1

            var matchMask = diff.inv() and (diff - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L
            while (matchMask != 0L) {
                val pos = matchMask.countTrailingZeroBits() shr 3
                val i = (index + pos) and mask
                if (keys[i] == key) {
                    foundIndex = i
                    break
                }
                matchMask = matchMask and (matchMask - 1)
            }

            if (foundIndex < 0) {
                // an empty slot in the group ends the search, otherwise probe the next group
                val matchFirst = (controlGroup.inv() shl 6) and controlGroup and -0x7f7f7f7f7f7f7f80L
                if (matchFirst == 0L) {
                    probeIndex += 8
                    index = (index + probeIndex) and mask
                    continue
                }
            }
            return foundIndex >= 0
        }
    }


}
