package o

/**
 * Touch mode of a screen (held by FocusTypes.ModeHolder).
 */
interface TouchModeItem
