package o

import android.view.KeyEvent
import androidx.compose.ui.node.DelegatableNode

/**
 * Key down and key up arrive as separate calls, each with its own Boolean result.
 */
interface KeyHandler : DelegatableNode {

    fun onKeyDown(event: KeyEvent): Boolean

    fun onKeyUp(event: KeyEvent): Boolean

}
