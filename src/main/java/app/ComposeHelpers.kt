/*
 * Compose pointer-input helpers. The two pointerInput overloads forward one or two keys to the
 * library's pointerInput, with null as the second key when only one is given. A factory builds a
 * suspending pointer input node, and one empty PointerEvent is shared.
 */
@file:JvmName("ComposeHelpers")

package app

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.input.pointer.pointerInput as pointerInputElement

/**
 * Holds no changes, is created once when the file loads, and is shared by every caller.
 */
val sharedInstance: PointerEvent = PointerEvent(emptyList())

fun Modifier.pointerInput(key1: Any?, block: suspend PointerInputScope.() -> Unit): Modifier {
    return this.pointerInputElement(key1, null, block)
}

fun Modifier.pointerInput(key1: Any?, key2: Any?, block: suspend PointerInputScope.() -> Unit): Modifier {
    return this.pointerInputElement(key1, key2, block)
}

fun createPointerInputNode(block: suspend PointerInputScope.() -> Unit): SuspendingPointerInputModifierNode {
    return SuspendingPointerInputModifierNode(block)
}
