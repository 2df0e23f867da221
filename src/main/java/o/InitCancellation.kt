package o

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector1D
import java.util.concurrent.CancellationException

/**
 * Cancellation that carries an index and a [AnimationState].
 */
internal class InitCancellation(val index: Int, val adapter: AnimationState<Float, AnimationVector1D>) :
    CancellationException()
