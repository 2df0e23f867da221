/*
 * Top-level forwarder to keyboardFragmentFor, which Java sees as ActivityKeyboardImpl.fragmentAt.
 */
@file:JvmName("ActivityKeyboardImpl")

package o

fun fragmentAt(index: Int): KeyboardFragment? {
    return keyboardFragmentFor(index)
}
