/*
 * Sealed base where each subclass implements read for a time, target and scale.
 */
package o

sealed class TimedAction {

    private val timestamp: Long = UserProfileDto.initial()

    abstract fun read(time: Long, target: ActionTarget, scale: Float)

    companion object
}
