/*
 * Joins a dead (combining accent) key with the next key into one code point. It returns null for
 * the accent key itself and keeps the accent pending across calls.
 */
package o

import android.view.KeyCharacterMap
import android.view.KeyEvent

class DeadKeyHandler {
    private var pendingDeadKey: Int? = null

    fun onKeyEvent(keyEvent: KeyEvent): Int? {
        val unicodeChar = unicodeCharOf(keyEvent)

        if (unicodeChar and KeyCharacterMap.COMBINING_ACCENT != 0) {
            pendingDeadKey = unicodeChar and KeyCharacterMap.COMBINING_ACCENT_MASK
        } else if (pendingDeadKey != null) {
            val codePoint = KeyCharacterMap.getDeadChar(pendingDeadKey!!, unicodeChar)

            pendingDeadKey = null

            // getDeadChar returns 0 when no combination exists, so the plain character is returned
            // instead.
            return if (codePoint != 0) codePoint else unicodeChar
        } else {
            return unicodeChar
        }

        return null
    }
}
