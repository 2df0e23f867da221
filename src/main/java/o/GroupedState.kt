/*
 * Declares a receiver for Compose lazy-item content, given either as one keyed movable block or as
 * a group whose keys and data are looked up by index.
 */
package o

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

/**
 * Receiver of single and indexed content blocks.
 */
interface GroupedState {

    fun movableContent(
        key: Any,
        initialCompositionKey: Any,
        composition: (LazyItemScope, Composer, Int) -> Unit
    )

    fun group(
        key: Int,
        keyBlock: (Int) -> Any?,
        dataBlock: (Int) -> Any?,
        block: (LazyItemScope, Int, Composer, Int) -> Unit
    )

}
