package app

import androidx.compose.ui.input.key.Key

/**
 * Turns an Android key code into the key code value Compose key events carry.
 */
object KeyCodes {
    fun toKey(nativeKeyCode: Int): Long = Key(nativeKeyCode).keyCode
}
