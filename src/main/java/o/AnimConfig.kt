package o

/**
 * Settings of view animations.
 */
object AnimConfig {

    /** Property a view animation changes. */
    enum class AnimProperty(val type: ViewAnimation.Type) {
        ALPHA(ViewAnimation.Type.ALPHA),
        SCALE(ViewAnimation.Type.SCALE)
    }
}
