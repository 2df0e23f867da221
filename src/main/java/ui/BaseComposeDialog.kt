package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment

/**
 * Dialog whose view is the composable [content]. It closes when its view model
 * ([getDialogViewModel]) asks for it.
 */
abstract class BaseComposeDialog : DialogFragment() {

    /** View model of the dialog. */
    abstract fun getDialogViewModel(): DialogViewModel

    /** Content of the dialog. */
    @Composable
    abstract fun content()

    /** Arguments of the dialog, read by its view model. */
    fun setDialogArguments(args: Bundle) {
        arguments = args
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    content()
                }
                val closed by getDialogViewModel().isClosed().collectAsState()
                LaunchedEffect(closed) {
                    if (closed) {
                        dismiss()
                    }
                }
            }
        }
}
