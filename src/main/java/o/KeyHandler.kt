package o

import android.view.KeyEvent

/**
 * Key down and key up arrive as separate calls, each with its own Boolean result.
 */
interface KeyHandler : InputNode {

    fun onKeyDown(event: KeyEvent): Boolean

    fun onKeyUp(event: KeyEvent): Boolean

}
