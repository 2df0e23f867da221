/*
 * Infix helpers that test or read bit i of an Int, bit 0 lowest.
 */
package o

infix fun Int.isBitSet(i: Int): Boolean {
	return this and (1 shl i) != 0
}

infix fun Int.bitAt(i: Int): Int {
	return this shr i and 1
}
