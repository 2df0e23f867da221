/*
 * Supplies the default for the "key_lomaps_online2" key by building a string at runtime instead of
 * reading a resource. The defaultValue getter picks a set of decode parameters by a parity test
 * and passes them to decode, which rebuilds the text under a shared lock from a character grid
 * held in table and base. decode hands its result back through element 0 of a one-slot array. Both
 * table and base must be set before the getter is read.
 */
package o

import android.text.TextUtils
import android.widget.ExpandableListView

/**
 * Get URI for online maps download.
 */
internal class UriPreferenceKeys : BaseKey.StringKey(
    key = "key_lomaps_online2"
) {


    companion object {

        private var index = 1

        /**
         * Width of the grid in table: a character code divided by base.code gives its row, and the
         * remainder gives its column.
         */
        @JvmField
        var base: Char = '\u0004'

        /**
         * Grid read row by row, so row r and column c are at index r * base.code + c.
         */
        @JvmField
        var table: CharArray = charArrayOf()

        private var seed: Int = 0

        /**
         * Decodes the given obfuscated characters and stores the result into [out] at index 0.
         */
        private fun decode(chars: CharArray, length: Int, shift: Byte, out: Array<Any?>) {
            // CipherState's fields are shared scratch variables, so the lock keeps concurrent
            // decodes from overwriting each other's position and row/column values.
            val result = synchronized(CipherState.lock) {
                val currentTable = table
                val currentBase = base
                val decoded = CharArray(length)
                val pairsEnd: Int
                // For an odd length, the last character has no partner; it only has shift
                // subtracted, and the pair loop stops before it.
                if (length % 2 != 0) {
                    pairsEnd = length - 1
                    decoded[pairsEnd] = chars[pairsEnd] - shift.toInt()
                } else {
                    pairsEnd = length
                }
                if (pairsEnd > 1) {
                    CipherState.position = 0
                    while (CipherState.position < pairsEnd) {
                        CipherState.first = chars[CipherState.position]
                        CipherState.second = chars[CipherState.position + 1]
                        // A pair of identical characters skips the grid and has shift subtracted
                        // from each character.
                        if (CipherState.first == CipherState.second) {
                            decoded[CipherState.position] = CipherState.first - shift.toInt()
                            decoded[CipherState.position + 1] = CipherState.second - shift.toInt()
                        } else {
                            // For example, with base.code 4, code 9 gives row 2, column 1.
                            CipherState.firstRow = CipherState.first.code / currentBase.code
                            CipherState.firstCol = CipherState.first.code % currentBase.code
                            CipherState.secondRow = CipherState.second.code / currentBase.code
                            CipherState.secondCol = CipherState.second.code % currentBase.code
                            // When both characters share a column, each row moves back by one and
                            // wraps. With base.code 4, row 0 becomes (0 + 3) % 4 = 3.
                            if (CipherState.firstCol == CipherState.secondCol) {
                                CipherState.firstRow = (CipherState.firstRow + currentBase.code - 1) % currentBase.code
                                CipherState.secondRow = (CipherState.secondRow + currentBase.code - 1) % currentBase.code
                                val firstIndex = CipherState.firstRow * currentBase.code + CipherState.firstCol
                                val secondIndex = CipherState.secondRow * currentBase.code + CipherState.secondCol
                                decoded[CipherState.position] = currentTable[firstIndex]
                                decoded[CipherState.position + 1] = currentTable[secondIndex]
                            } else if (CipherState.firstRow == CipherState.secondRow) {
                                // When both characters share a row, each column moves back by one,
                                // wrapping the same way.
                                CipherState.firstCol = (CipherState.firstCol + currentBase.code - 1) % currentBase.code
                                CipherState.secondCol = (CipherState.secondCol + currentBase.code - 1) % currentBase.code
                                val firstIndex = CipherState.firstRow * currentBase.code + CipherState.firstCol
                                val secondIndex = CipherState.secondRow * currentBase.code + CipherState.secondCol
                                decoded[CipherState.position] = currentTable[firstIndex]
                                decoded[CipherState.position + 1] = currentTable[secondIndex]
                            } else {
                                // Otherwise each character keeps its own row and takes the other's
                                // column, the opposite corners of their rectangle.
                                val firstIndex = CipherState.firstRow * currentBase.code + CipherState.secondCol
                                val secondIndex = CipherState.secondRow * currentBase.code + CipherState.firstCol
                                decoded[CipherState.position] = currentTable[firstIndex]
                                decoded[CipherState.position + 1] = currentTable[secondIndex]
                            }
                        }
                        CipherState.position += 2
                    }
                }
                // Every character, grid-mapped or not, is XORed with 0x359a as the last step.
                for (i in 0 until length) {
                    decoded[i] = (decoded[i].code xor 0x359a).toChar()
                }
                String(decoded)
            }
            // The caller reads the result from slot 0 of the array it passed in.
            out[0] = result
        }

    }


    /**
     * Get default value of YM key.
     */
    override val defaultValue: String
        get() {
            // An even next selects the first branch and an odd one the second. With seed at 0,
            // next is 15, so the second branch runs.
            val next = seed + 15
            index = next % 128
            val result: Any?
            if ((if (next % 2 == 0) 25 else 69) != 69) {
                val chars = charArrayOf()
                val length = 19 ushr TextUtils.getCapsMode("", 1, 0)
                val shift = (82 / ExpandableListView.getPackedPositionType(1L)).toByte()
                val out = arrayOfNulls<Any>(1)
                decode(chars, length, shift, out)
                result = out[0]
            } else {
                val chars = charArrayOf()
                val length = 32 - TextUtils.getCapsMode("", 0, 0)
                val shift = (ExpandableListView.getPackedPositionType(0L) + 21).toByte()
                val out = arrayOfNulls<Any>(1)
                decode(chars, length, shift, out)
                result = out[0]
            }
            // Interning returns the canonical pooled instance of the decoded string.
            return (result as String).intern()
        }


}
