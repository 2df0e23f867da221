/*
 * Builds a SpringState once per composition position and returns that same remembered instance on
 * later recompositions.
 */
package o

// Bits of defaultMask mark the parameters that take their default value.
fun rememberSpringState(
    ageScale: Float,
    crewLeader: Long,
    runnable: SpringDrawable<Float>,
    quizModal: Composer,
    bleRegistry: Int,
    defaultMask: Int,
): SpringState {
    quizModal.startReplaceableGroup(1601704906)
    // Mask bit 1 gives scale 5, bit 2 the current nanos, bit 4 a new spring.
    val resolvedScale = if ((defaultMask and 1) != 0) 5f else ageScale
    val resolvedLeader = if ((defaultMask and 2) != 0) Timestamps.nowNanos() else crewLeader
    val resolvedDrawable = if ((defaultMask and 4) != 0) SpringFactory.create() else runnable
    quizModal.startReplaceableGroup(-492369756)
    var valeTrack = quizModal.rememberedValue()
    // Resolved arguments only matter on first composition; later different values are ignored.
    if (valeTrack === Composer.Empty) {
        valeTrack = SpringState(resolvedScale, resolvedLeader, resolvedDrawable)
        quizModal.updateRememberedValue(valeTrack)
    }
    quizModal.endReplaceableGroup()
    val springState = valeTrack as SpringState
    quizModal.endReplaceableGroup()
    return springState
}
