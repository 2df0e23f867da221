package o

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.dradenia.locus.core.gis.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

/** Key by which a dialog is known. */
interface DialogKey

/** How a Compose dialog is laid out. */
object DialogSettings {

    sealed class Layout(val dismissible: Boolean) {

        /** A plain dialog. */
        class Dialog(dismissible: Boolean = true) : Layout(dismissible)

        /** A sheet from the bottom of the screen; [onDismiss] gets the dialog and whether it was cancelled. */
        class Sheet(dismissible: Boolean, val onDismiss: (DialogFragment, Boolean) -> Unit = { _, _ -> }) : Layout(dismissible)
    }
}

/** View model of a Compose dialog: it asks its dialog to close with [close]. */
abstract class DialogViewModel : ViewModel() {

    private val _closed = MutableStateFlow(false)

    /** True once the dialog is to close. */
    val closed: StateFlow<Boolean> = _closed

    protected fun close() {
        _closed.value = true
    }
}

/**
 * Dialog whose content is drawn by [Content] with Compose; its fields marked javax.inject.Inject
 * are set when it is attached (lib.Injector), and it closes when its [viewModel] asks.
 */
abstract class ComposeDialogFragment : DialogFragment() {

    abstract val viewModel: ViewModel

    @Composable
    open fun getDialogSettings(): DialogSettings.Layout = DialogSettings.Layout.Dialog()

    @Composable
    abstract fun Content()

    override fun onAttach(context: Context) {
        lib.Injector.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            ComposeView(inflater.context).apply {
                setContent {
                    MaterialTheme {
                        isCancelable = this@ComposeDialogFragment.getDialogSettings().dismissible
                        this@ComposeDialogFragment.Content()
                    }
                }
            }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            when (val model = viewModel) {
                is DialogViewModel -> model.closed.first { it }
                is BaseViewModel -> model.finishEvents.first()
                else -> awaitCancellation()
            }
            dismissAllowingStateLoss()
        }
    }
}

/** Layout of a dialog: [title] above, the scrolling [content], [bottomBar] with its buttons below. */
@Composable
fun DialogLayout(
    title: @Composable () -> Unit,
    content: @Composable () -> Unit,
    scrollState: ScrollState = rememberScrollState(),
    bottomBar: @Composable () -> Unit = {}
) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        title()
        Column(Modifier.weight(1f, fill = false).verticalScroll(scrollState)) {
            content()
        }
        bottomBar()
    }
}

/** Title of a dialog of pages: [text] and which page of [pageCount] is shown. */
@Composable
fun DialogTitle(text: String, currentPage: Int, pageCount: Int) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text, style = MaterialTheme.typography.titleLarge)
        if (pageCount > 1) {
            Text("${currentPage + 1}/$pageCount")
        }
    }
}

/** Column of one page's fields. */
@Composable
fun PageColumn(content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth(), content = content)
}

/**
 * Buttons under the pages of the attribute dialog: back to the previous page, on to the next one,
 * and on the last page (or for an edited attribute, which has one page) the confirmation.
 */
@Composable
fun PageButtons(pagerState: PagerState, isNewAttribute: Boolean, type: AttributeType, onConfirm: () -> Unit) {
    val scope = rememberCoroutineScope()
    val page = pagerState.currentPage
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        if (page > 0) {
            TextButton({ scope.launch { pagerState.animateScrollToPage(page - 1) } }) {
                Text(stringResource(R.string.back))
            }
        }
        if (isNewAttribute && page < pagerState.pageCount - 1) {
            TextButton({ scope.launch { pagerState.animateScrollToPage(page + 1) } }) {
                Text(stringResource(R.string.next))
            }
        } else {
            TextButton(onConfirm) {
                Text(stringResource(R.string.confirm))
            }
        }
    }
}
