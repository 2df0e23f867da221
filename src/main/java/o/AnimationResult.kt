package o

/**
 * Pairs the state an animation finished in with the reason it ended.
 */
class AnimationResult<T, V : AnimationState>(
    val endState: EndState<T, V>,
    val endReason: EndReason
) {

    override fun toString(): String {
        return "AnimationResult(endReason=$endReason, endState=$endState)"
    }
}
