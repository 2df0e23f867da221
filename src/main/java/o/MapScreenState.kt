package o

/*
 * State of the map screen the track layer (o/TrackMarksLayer.kt) asks its screen ([MapObject.getScreen])
 * about: its controller, whether taps are blocked, night mode.
 */

/** The controller of the map screen's movements: the map itself. */
fun MapContent.getController(): MapContent = this

/** Taps on the map's objects are ignored while the map is moving (an animation runs). */
fun MapContent.isTouchBlocked(): Boolean = isAnimating()

/** The map is drawn in night colours (the app's night mode). */
fun MapContent.isNightMode(): Boolean =
    (AppContext.get().resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
        android.content.res.Configuration.UI_MODE_NIGHT_YES
