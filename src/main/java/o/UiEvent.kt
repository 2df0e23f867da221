package o

/**
 * An event a view model sends to its screen (BaseViewModel.sendEvent).
 */
interface UiEvent
