package o

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import lib.UiComposer

/** Layout of a page with a toolbar above its content. */
object AdaptivePage {

    /**
     * [toolbar] on top, [content] below it; content gets the toolbar's padding twice (as outer
     * padding and as its insets). The other arguments are for parts this layout doesn't draw.
     */
    fun Layout(
        toolbar: (Composer, Int) -> Any?,
        bottomBar: Any?,
        floatingButton: Any?,
        fullWidth: Boolean,
        snackbar: Any?,
        content: (PaddingValues, PaddingValues, Composer, Int) -> Any?,
        code: Composer,
        flags: Int,
        defaults: Int
    ) {
        UiComposer(code).call {
            Scaffold(topBar = { toolbar(currentComposer, 0) }) { padding ->
                content(padding, padding, currentComposer, 0)
            }
        }
    }
}
