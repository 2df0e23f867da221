/*
 * Lists why an animation stopped: it hit a bound or it finished.
 */
package app

internal enum class AnimationStopReason {
    BoundReached, Finished
}
