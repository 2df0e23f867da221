package app

import android.content.Context
import android.graphics.PointF
import androidx.compose.runtime.Composable
import com.dradenia.android.library.core.features.startScreen.StartScreen
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import o.TaskState

/**
 * Page shown during the start of the application (by the start screen, [StartScreen]).
 */
sealed class StartupPage {

    /** Page shown while the application loads. */
    object Loading : StartupPage() {
        /** State of the loading task shown under the splash; done once the loading ended. */
        val taskState: StateFlow<Any> = MutableStateFlow(TaskState.Done)

        override fun toString(): String = "Loading"
    }

    /** Page that removes the splash at once and shows its own content. */
    abstract class Instant : StartupPage()

    /** Page whose content the splash icon moves into, at [iconPosition]. */
    abstract class IconTransition : StartupPage() {
        val iconPosition = CompletableDeferred<PointF>()
    }

    /** How a page is shown; an adaptive page is shown as the visible page before it. */
    enum class DisplayMode { DEFAULT, FULLSCREEN, ADAPTIVE }

    open val displayMode: DisplayMode get() = DisplayMode.DEFAULT

    /** Colors of the system bars while this page is shown. */
    open fun systemBarsColors(context: Context): SystemBarsColors = SystemBarsColors.create()

    /** Content of this page on the start screen. */
    @Composable
    open fun Content(screen: StartScreen) {
    }
}
