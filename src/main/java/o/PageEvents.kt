package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import lib.UiComposer

/** Hands the events of a page's model to the page while the page is shown. */
object PageEvents {

    fun Handle(model: EventViewModel, onEvent: (PageEvent) -> Unit, code: Composer, flags: Int) {
        UiComposer(code).call {
            LaunchedEffect(model) {
                model.eventFlow.collect { onEvent(it) }
            }
        }
    }
}
