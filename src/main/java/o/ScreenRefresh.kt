package o

import com.dradenia.android.library.core.features.startScreen.StartScreen

/**
 * Action of the "next" button.
 */
internal class ScreenRefresh(private val screen: StartScreen) : () -> Unit {
    override fun invoke() {
        // Moves the start screen on to its next page.
        screen.pages.next()
    }
}
