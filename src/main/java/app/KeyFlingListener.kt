/*
 * Maps Alt or Shift+Alt combined with left, right, home or end to cursor moves, where the Shift
 * form also extends the selection. Any other key goes to defaultKeyListener.
 */
package app

import android.view.KeyEvent

internal val keyFlingListener: KeyListener = object : KeyListener {
  override fun onKey(event: KeyEvent): CursorMove? {
    val move = when {
      // Shift+Alt has to be tested before Alt alone, because the Alt branch would also match it.
      isShift(event) && isAlt(event) -> {
        val keyCode = keyCode(event)
        when {
          keyCode matches KeyCodes.left -> CursorMove.SELECT_LINE_LEFT
          keyCode matches KeyCodes.right -> CursorMove.SELECT_LINE_RIGHT
          keyCode matches KeyCodes.home -> CursorMove.SELECT_HOME
          keyCode matches KeyCodes.end -> CursorMove.SELECT_END
          else -> null
        }
      }
      isAlt(event) -> {
        val keyCode = keyCode(event)
        when {
          keyCode matches KeyCodes.left -> CursorMove.LINE_LEFT
          keyCode matches KeyCodes.right -> CursorMove.LINE_RIGHT
          keyCode matches KeyCodes.home -> CursorMove.HOME
          keyCode matches KeyCodes.end -> CursorMove.END
          else -> null
        }
      }
      else -> null
    }
    // A key that matches neither branch also reaches the fallback, even when its modifiers
    // matched.
    return move ?: defaultKeyListener.onKey(event)
  }
}
