package o

import android.os.Bundle
import androidx.compose.runtime.Composable

/**
 * Screen of the main activity drawn by [Content], on its view model [VM].
 */
abstract class BaseComposeFragment<VM : BaseViewModel> : ComposeFragment() {

    abstract override val viewModel: VM

    /** Options of the screen's look. */
    @Composable
    open fun screenOptions(): ScreenStyle.Options = ScreenStyle.Options.Default()

    /** Content of the screen. */
    @Composable
    abstract fun Content()

    @Composable
    override fun ScreenContent() {
        screenOptions()
        Content()
    }

    /** Sets the arguments the screen is opened with. */
    fun setArgs(args: Bundle) {
        arguments = args
    }
}

/** The activity that shows the app's screens. */
typealias ScreenHost = MainActivity

/** Shows [fragment] in [host] in place of its content; back returns. */
fun showScreen(fragment: BaseComposeFragment<*>, host: ScreenHost) {
    showFragment(fragment, host)
}
