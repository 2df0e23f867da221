/*
 * Base for screen handlers whose private constructor lets only the nested Observed, Buffered and
 * Simple classes extend it directly, so other handlers go through one of them. Every handler
 * decides whether it can switch and renders a StartScreen. configure reads the current Version
 * between begin and end on the given transaction.
 */
package o

import com.dradenia.android.library.core.features.startScreen.StartScreen

abstract class ScreenHandler private constructor() {

    abstract fun canSwitch(requiresConfirmation: Boolean, visible: Boolean): Boolean

    abstract fun render(startFocus: StartScreen, context: ScreenTransaction, mode: Int)

    /**
     * The default ignores initFocus and transactionId and only brackets the version lookup with
     * begin and end.
     */
    open fun configure(initFocus: StartScreen, transaction: ScreenTransaction, transactionId: Int): Version {
        transaction.begin(-813921360)
        val resolved = Version.current()
        transaction.end()
        return resolved
    }

    open fun mode(): ScreenMode {
        return ScreenMode.DEFAULT
    }

    abstract class Observed : ScreenHandler() {
        private val stateLive: EventSignal<Unit> = EventSignal()
        /**
         * Returns the same signal instance for the handler's lifetime.
         */
        fun state(): EventSignal<Unit> = stateLive
    }

    abstract class Buffered : ScreenHandler() {
        private val flow = StateCells.create<ScreenEvent>()
        fun flow(): StateCell<ScreenEvent> = flow
    }

    abstract class Simple : ScreenHandler()

    enum class ScreenMode {
        DEFAULT,
        FULLSCREEN,
        ADAPTIVE
    }
}
