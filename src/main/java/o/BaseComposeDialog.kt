package o

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment

/**
 * Dialog of the app whose view is the composable [DialogContent]. It closes when its view model
 * ([getViewModel]) asks for it (BaseViewModel.finish/closeScreen/dismiss).
 */
abstract class BaseComposeDialog : DialogFragment() {

    /** View model of the dialog. */
    abstract fun getViewModel(): BaseViewModel

    /** How the dialog is shown. */
    @Composable
    open fun getDialogType(): DialogConfig.Type = DialogConfig.Type.Dialog

    /** Content of the dialog. */
    @Composable
    abstract fun DialogContent()

    /** Activity that shows this dialog. */
    val hostActivity: HostActivity
        get() = requireActivity() as HostActivity

    /** Context of the activity that shows this dialog (for the classic dialogs it opens). */
    val activityContext: Context
        get() = requireActivity()

    /** Arguments of the dialog, read by its view model. */
    fun setArgs(args: Bundle) {
        arguments = args
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    DialogContent()
                }
                LaunchedEffect(Unit) {
                    getViewModel().finishEvents.collect { dismissAllowingStateLoss() }
                }
            }
        }
}

/**
 * Shows [dialog] in [activity].
 */
fun showDialog(dialog: BaseComposeDialog, activity: HostActivity) {
    activity.showDialog(dialog, dialog.javaClass.simpleName)
}
