package app

/** Empty [KeyModifiers] value. */
val NONE: Int
    get() = KeyModifiers.wrap(0)

/** Checks if [n] has any of the bits of 0x21 set. */
fun hasMask(n: Int): Boolean {
    // 0x21 covers bits 0 and 5, so 0x01, 0x20 and 0x21 all return true.
    return (n and 0x21) != 0
}
