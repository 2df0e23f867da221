/*
 * Holds key values for editing shortcuts, cursor movement and clipboard actions. Each value comes
 * from passing a fixed Android key code to KeyCodes.toKey, once, when the object is first used.
 */
package app

/**
 * Keyboard keys used for text editing, created from Android key codes.
 */
object EditingKeys {

    val keyA: Long = KeyCodes.toKey(29)
    val keyC: Long = KeyCodes.toKey(31)
    val keyH: Long = KeyCodes.toKey(36)
    val keyV: Long = KeyCodes.toKey(50)
    val keyY: Long = KeyCodes.toKey(53)
    val keyX: Long = KeyCodes.toKey(52)
    val keyZ: Long = KeyCodes.toKey(54)

    val backslash: Long = KeyCodes.toKey(73)

    val dpadLeft: Long = KeyCodes.toKey(21)

    val dpadDown: Long = KeyCodes.toKey(20)

    val dpadRight: Long = KeyCodes.toKey(22)

    val dpadUp: Long = KeyCodes.toKey(19)

    val pageUp: Long = KeyCodes.toKey(92)

    val pageDown: Long = KeyCodes.toKey(93)

    val moveHome: Long = KeyCodes.toKey(122)

    val moveEnd: Long = KeyCodes.toKey(123)

    val insert: Long = KeyCodes.toKey(124)

    val enter: Long = KeyCodes.toKey(66)

    val backspace: Long = KeyCodes.toKey(67)

    val forwardDelete: Long = KeyCodes.toKey(112)

    /**
     * The paste, cut and copy keys use their own codes, separate from keyV, keyX and keyC.
     */
    val paste: Long = KeyCodes.toKey(279)

    val cut: Long = KeyCodes.toKey(277)

    val copy: Long = KeyCodes.toKey(278)

    val tab: Long = KeyCodes.toKey(61)
}
