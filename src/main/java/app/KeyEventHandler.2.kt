/*
 * Declares the contract for objects that take a KeyEvent and report a KeyResult.
 */
package app

import android.view.KeyEvent

interface KeyEventHandler {
    fun onKeyEvent(keyEvent: KeyEvent): KeyResult
}
