package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment

/**
 * Screen of the main activity whose view is the composable [ScreenContent]. It closes when its
 * [viewModel] asks for it.
 */
abstract class ComposeFragment : Fragment() {

    /** View model of the screen. */
    abstract val viewModel: BaseViewModel

    /** Layout of the screen. */
    @Composable
    open fun screenLayout(): ScreenParams.Layout = ScreenParams.Layout.Default

    /** Content of the screen. */
    @Composable
    abstract fun ScreenContent()

    /** The main activity that shows this screen. */
    fun requireMainActivity(): MainActivity = requireActivity() as MainActivity

    /** Shows this screen in [activity] in place of its content; back returns. */
    fun launch(activity: MainActivity) {
        activity.showFragment(0, this)
    }

    /** Closes this screen. */
    fun close() {
        parentFragmentManager.popBackStack()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    screenLayout()
                    ScreenContent()
                }
                LaunchedEffect(Unit) {
                    viewModel.finishEvents.collect { close() }
                }
            }
        }
}

/**
 * Shows [fragment] in [activity] in place of its content; back returns.
 */
fun showFragment(fragment: Fragment, activity: MainActivity) {
    activity.showFragment(0, fragment)
}
