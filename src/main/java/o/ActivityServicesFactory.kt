package o

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.remember

/**
 * Emits a node that hands the remembered holder a factory reading the value of the node's parent.
 */
@Composable
fun ActivityServices(content: @Composable (Services) -> Unit) {
    val holder = remember { ServicesHolder() }
    // init runs once per node. set reruns only when holder changes, and remember keeps holder
    // stable.
    ComposeNode<ServicesNode, ServicesApplier>(factory = { ServicesNode(true) },
        update = {
            init { setReady(true) }
            set(holder) { services ->
                services.factory = {
                    val pool = parent!!
                    pool.state.value
                }
            }
        }
    ) {
        content(holder)
    }
}
