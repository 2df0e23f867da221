package o

/** Sizes the user's display settings give the app's images. */
object UserPreferences {

    /** Size (pixels) of an icon beside a button's text. */
    val ICON_SIZE_STRETCHING: Int
        get() = ImageSize.DEFAULT.width
}
