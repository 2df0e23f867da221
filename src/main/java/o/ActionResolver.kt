/*
 * Maps a Source to a Producer by its type and returns null for any other type. resolve always
 * calls Factory.create; resolveWithAlternate calls createDefault, except createAlt for Scene.Zoom.
 */
package o

internal object ActionResolver {

    fun resolve(action: Source): Producer<Result>? = when (action) {
        is Transition.Fade -> Factory.create()
        is Vertical.Slide -> Factory.create()
        is Scene.Zoom -> Factory.create()
        is Delayed.Pending -> Factory.create()
        else -> null
    }

    fun resolveWithAlternate(action: Source): Producer<Result>? = when (action) {
        is Transition.Fade -> Factory.createDefault()
        is Vertical.Slide -> Factory.createDefault()
        is Scene.Zoom -> Factory.createAlt()
        is Delayed.Pending -> Factory.createDefault()
        else -> null
    }
}
