package o

/**
 * Web content shown inside a screen (a page of the point screen).
 */
class WebContent {

    /** How the web content is shown; its name goes under "KEY_DISPLAY_STYLE" of the arguments. */
    enum class DisplayStyle {
        INLINE,
        FULLSCREEN
    }
}
