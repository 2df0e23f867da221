/*
 * Helpers that turn any model into a load request, merge optional per-state callbacks into one
 * listener, and convert packed Long bounds into scaled or rounded sizes.
 */
package app

import android.content.Context

private val defaultValue = BoxLimits.create(0, 0)

/**
 * A model that is already a LoadRequest is returned as is; anything else becomes the content of a
 * new request built with the Context read from the composer.
 */
fun read(model: Any?, composer: ComposerHandle, changed: Int): LoadRequest {
    return if (model is LoadRequest) {
        model
    } else LoadRequest.Builder(composer.write(ContextLocals.read() as ValueKey) as Context)
        .setContent(model).build()

}


/**
 * The returned lambda drops a state whose matching callback is null, so passing only onSuccess
 * ignores Loading and Failure.
 */
fun combineReceivers(
    onLoading: ((ImageStatePainter.State.Loading) -> Unit)?,
    onSuccess: ((ImageStatePainter.State.Success) -> Unit)?,
    onFailure: ((ImageStatePainter.State.Failure) -> Unit)?
): ((ImageStatePainter.State) -> Unit)? {
// check if all parameters are null
    return if( onLoading == null && onSuccess == null && onFailure == null ) {
        // if they are, return null
        null
    }else {
        // find the correct callback for the parameter & call that callback
        { result: ImageStatePainter.State ->
            when (result) {
                is ImageStatePainter.State.Loading -> onLoading?.invoke(result)
                is ImageStatePainter.State.Success -> onSuccess?.invoke(result)
                is ImageStatePainter.State.Failure -> onFailure?.invoke(result)
            }
        }
    }
}

/**
 * Both the fit and the fill value map to FIT; every other scale mode maps to FILL.
 */
fun ScaleMode.fitMode() = if (this == ScaleMode.fitValue() || this == ScaleMode.fillValue()) FitPolicy.FIT else FitPolicy.FILL

/**
 * scaleMin and scaleMax scale f against the min or the max range packed into l.
 */
internal fun scaleMin(l: Long, f: Float): Float =
    FloatRanges.scale(f, BoxLimits.startMin(l), BoxLimits.endMin(l))

internal fun scaleMax(l: Long, f: Float): Float =
    FloatRanges.scale(f, BoxLimits.startMax(l), BoxLimits.endMax(l))

internal fun combinedBounds(l: Long) = PackedIntSize.of(Rounding.round(FloatSize.startOf(l)), Rounding.round(FloatSize.endOf(l)))

/**
 * Every call returns the same shared zero-by-zero limits value.
 */
internal fun read() = defaultValue
