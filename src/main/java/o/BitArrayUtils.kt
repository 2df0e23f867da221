/*
 * Converts between bytes and bit arrays that put the most significant bit first. readBits pulls
 * bytes from a ProtoInput and expands each one with toBits, subset slices a field out of the
 * result, and toInt turns that slice back into a number, so all three rely on the same bit order.
 */
package o

object BitArrayUtils {

    fun toBits(b: Byte): BooleanArray {
        // toUByte keeps negative bytes in 0..255, so -1 becomes 255 and every bit comes out set.
        var i = b.toUByte().toInt()
        val res = BooleanArray(Byte.SIZE_BITS)
        // Fills from the last index backwards, so index 0 holds the most significant bit: 5 gives
        // true only at indices 5 and 7.
        for (bi in Byte.SIZE_BITS - 1 downTo 0) {
            res[bi] = i % 2 == 1
            i /= 2
        }
        return res
    }

    fun toInt(bits: BooleanArray): Int {
        var result = 0
        var e = 1
        // Walks from the last element, which is worth 1, and doubles the weight at each step, so
        // [true, false, true] yields 5. Past 32 bits the weight shifts out of the Int.
        for (i in bits.indices.reversed()) {
            if (bits[i]) {
                result += e
            }
            e = e shl 1
        }
        return result
    }

    fun readBits(sr: ProtoInput, lengthBytes: Int): BooleanArray {
        var resultByte = sr.readBytes(lengthBytes)
        var reultBoolean = BooleanArray(resultByte.size * Byte.SIZE_BITS)
        var index = 0
        for (b in resultByte) {
            val _array = toBits(b)
            for (i in _array.indices) {
                reultBoolean[index] = _array[i]
                index++
            }
        }
        return reultBoolean;
    }

    fun subset(bits: BooleanArray, start: Int, length: Int): BooleanArray {
        // Throws when start is at or past the end, even for length 0, or when the slice would run
        // past the end.
        if (start >= bits.size || start + length > bits.size) {
            throw ArrayIndexOutOfBoundsException(
                    """
                    Invalid subset: exceeds length of ${bits.size}:
                    start of subset: $start, length of subset: $length
                    """.trimIndent())
        }

        val res = BooleanArray(length)
        for (i in 0 until length) {
            res[i] = bits[start + i]
        }
        return res
    }
}
