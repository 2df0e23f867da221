package o

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import app.StartupPage
import com.dradenia.android.library.core.features.startScreen.StartScreen
import java.util.concurrent.atomic.AtomicReference

/**
 * Pages of the start screen ([StartScreen]) whose content is written against the composer.
 */
object StartPage {

    /** How a page is laid out: over the whole screen, or as a page with a toolbar. */
    enum class Mode { FULLSCREEN, ADAPTIVE }

    /** Look of a page: full-screen pages have no toolbar. */
    class PageStyle(val fullscreen: Boolean) {
        companion object {
            fun fullscreen(code: Composer, flags: Int): PageStyle = PageStyle(true)
            fun adaptive(code: Composer, flags: Int): PageStyle = PageStyle(false)
        }
    }

    /** A start page that draws its content itself; the splash is removed at once. */
    abstract class ComposePage : StartupPage.Instant() {

        // last state the page showed
        private val state = AtomicReference<PageState?>(null)

        /** Last state the page showed, null before the first one. */
        fun pageState(): AtomicReference<PageState?> = state

        abstract fun defaultMode(): Mode

        override val displayMode get() = StartupPage.DisplayMode.valueOf(defaultMode().name)

        abstract fun pageStyle(screen: StartScreen, code: Composer, flags: Int): PageStyle

        abstract fun screenContent(screen: StartScreen, code: Composer, flags: Int)

        abstract fun isEnabled(first: Boolean, second: Boolean): Boolean

        @Composable
        override fun Content(screen: StartScreen) {
            screenContent(screen, currentComposer, 0)
        }
    }
}
