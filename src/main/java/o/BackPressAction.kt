/*
 * Forwards a back press to the start screen as a toolbar back press when invoked, used as a back
 * callback.
 */
package o

import com.dradenia.android.library.core.features.startScreen.StartScreen

/**
 * Navigation back action.
 */
internal class BackPressAction(private val screen: StartScreen) : () -> Unit {
    override fun invoke() {
        screen.handleBackPress(CustomActivity.BackPressType.TOOLBAR)
    }
}
