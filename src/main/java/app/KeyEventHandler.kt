/*
 * Compose node contract receiving key-up and key-down events, each answering a Boolean.
 */
package app

import android.view.KeyEvent
import androidx.compose.ui.node.DelegatableNode as UiNode

interface KeyEventHandler : UiNode {
    fun onKeyUp(it: KeyEvent): Boolean

    fun onKeyDown(it: KeyEvent): Boolean
}
