@file:JvmName("ComposeHelpers")

package app

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.SuspendPointerInputElement

val sharedInstance: o.getCod = o.getCod(o.aWF.write())

/**
 * The pointer block restarts whenever a key changes. Unused key slots are passed as null.
 */
fun Modifier.pointerInput(key1: Any?, block: suspend PointerInputScope.() -> Unit): Modifier {
    return this.then(SuspendPointerInputElement(key1, null, null, block))
}

fun Modifier.pointerInput(key1: Any?, key2: Any?, block: suspend PointerInputScope.() -> Unit): Modifier {
    return this.then(SuspendPointerInputElement(key1, key2, null, block))
}

fun createPointerInputNode(block: suspend PointerInputScope.() -> Unit): o.getWindBearing {
    return o.getHours(block)
}
