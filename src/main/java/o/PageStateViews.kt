package o

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lib.UiComposer

/** Contents of a page for each state of its work ([PageState]). */
object PageStateViews {

    fun ProgressContent(state: PageState.Progress, modifier: Modifier, compact: Boolean, code: Composer, flags: Int, defaults: Int) {
        UiComposer(code).call { StateColumn(modifier, state.text, state.progress) }
    }

    fun LoadingContent(modifier: Modifier, text: UiText, progress: Int, compact: Boolean, code: Composer, flags: Int, defaults: Int) {
        UiComposer(code).call { StateColumn(modifier, text.get(), progress) }
    }

    /** Shows the error's title and message; the two other arguments are actions this view has not. */
    fun ErrorContent(error: ErrorResult, modifier: Modifier, retry: Any?, close: Any?, code: Composer, flags: Int, defaults: Int) {
        UiComposer(code).call {
            Column(modifier, Arrangement.Center, Alignment.CenterHorizontally) {
                if (error.title.isNotEmpty()) {
                    Text(error.title.toString(), style = MaterialTheme.typography.titleMedium)
                }
                Text(error.message.toString(), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
            }
        }
    }

    @Composable
    private fun StateColumn(modifier: Modifier, text: String, progress: Int) {
        Column(modifier, Arrangement.Center, Alignment.CenterHorizontally) {
            LinearProgressIndicator(progress = progress / 100f)
            if (text.isNotEmpty()) {
                Text(text, Modifier.padding(16.dp))
            }
        }
    }
}
