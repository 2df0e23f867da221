package o

import android.view.KeyEvent

/**
 * The Unicode character the key event produces with its meta state, 0 for none; dead keys carry
 * KeyCharacterMap.COMBINING_ACCENT.
 */
internal fun unicodeCharOf(keyEvent: KeyEvent): Int = keyEvent.unicodeChar
