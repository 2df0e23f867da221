package o

/**
 * Control words of the open-addressing hash maps: each byte tells whether its slot is empty,
 * deleted, full (then it holds the low 7 bits of the key's hash) or the sentinel that ends the
 * table.
 */
internal object ControlGroups {
    /**
     * The control words of a map without slots: the first byte is the sentinel (0xFF) and the
     * rest are empty (0x80), followed by one more word so that a group read across a word
     * boundary stays inside the array.
     */
    @JvmField
    val emptyGroup: LongArray = longArrayOf(-0x7f7f7f7f7f7f7f01L, -1L)
}
