package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import app.LayerDb

/**
 * Screen of the main activity drawn by [onCompose] inside its [getHeader]'s insets; it closes when
 * its model asks for it ([ScreenViewModel.close]).
 */
abstract class BaseScreen : Fragment() {

    /** Model of the screen. */
    abstract fun getScreenViewModel(): ScreenViewModel

    /** Header of the screen: the insets it keeps out of. */
    @Composable
    open fun getHeader(): ScreenStyle.Header = ScreenStyle.Header.Default(true, version = { Version.current() })

    /** Content of the screen. */
    @Composable
    abstract fun onCompose()

    /** Shows this screen in [host] in place of its content; back returns. */
    fun attach(host: Escalator) {
        showFragment(this, host)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    val header = getHeader()
                    val modifier = if (header is ScreenStyle.Header.Default && header.insets) {
                        Modifier.windowInsetsPadding(header.version())
                    } else {
                        Modifier
                    }
                    Box(modifier) {
                        onCompose()
                    }
                }
                LaunchedEffect(Unit) {
                    getScreenViewModel().finishEvents.collect { parentFragmentManager.popBackStack() }
                }
            }
        }
}

/** Model of a [BaseScreen]. */
abstract class ScreenViewModel : BaseViewModel() {

    /** Closes the screen. */
    fun close() {
        finish()
    }

    /** The screen's work is done: it closes. */
    open fun reset() = close()
}

/** The activity that shows the app's screens ([BaseScreen.attach]). */
typealias Escalator = MainActivity

/** A layer of the opened project, handed to a screen. */
typealias DomainAction = LayerDb

/** Stores [layer] under [key]: its id, by which the screen finds it in the opened project. */
fun Bundle.putStorable(key: String, layer: DomainAction) {
    putString(key, layer.getId())
}
