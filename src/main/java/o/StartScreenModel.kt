package o

import android.app.Activity
import android.os.Bundle
import app.StartupPage
import com.dradenia.android.library.core.features.startScreen.StartScreen
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Pages of the start screen: the ones [StartScreenHelper] finds required, shown one after the
 * other; after the last one the screen is asked to leave ([StartScreen.Exit]).
 */
class StartScreenModel : BaseViewModel() {

    private val pages: List<StartupPage> = StartScreenHelper.getStartScreenRequiredPages().filterIsInstance<StartupPage>()

    private val active = MutableStateFlow(pages.firstOrNull())

    /** The page shown, null when none is required. */
    val activePage: StateFlow<StartupPage?> = active

    /** True while the splash covers the pages. */
    val splashVisible = MutableStateFlow(true)

    /** True once the splash is gone. */
    val splashRemoved = MutableStateFlow(false)

    /** Screen opened after the start screen, the main screen if null. */
    var launchTarget: Class<out Activity>? = null

    /** Extras of the screen opened after the start screen. */
    var launchArgs: Bundle? = null

    /** The active page is passed: the next one is shown, after the last one the screen leaves. */
    /** How [page] is laid out on the screen. */
    fun modeOf(page: StartPage.ComposePage): StartPage.Mode = page.defaultMode()

    fun nextPage() = next()

    fun next() {
        val index = pages.indexOf(active.value)
        val next = pages.getOrNull(index + 1)
        if (next != null) {
            active.value = next
        } else {
            sendEvent(StartScreen.Exit)
        }
    }
}
