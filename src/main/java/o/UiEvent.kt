package o

/**
 * An event a view model sends to its screen (BaseViewModel.sendEvent).
 */
interface UiEvent {

    /** A value handed to the screen, for the first of its views that takes it. */
    class Data(private val value: Any?) : UiEvent {
        fun value(): Any? = value
    }
}
