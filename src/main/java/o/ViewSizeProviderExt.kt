/*
 * Computes a view's target image size from its layout params, measured size and padding,
 * suspending until that is possible. awaitSizes tries the synchronous resolvers first; if either
 * dimension is still unknown it installs a pre-draw listener that retries on each frame, resumes
 * once and detaches itself, and it also detaches on cancellation.
 */
package o

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

// Returns the view's size, suspending until the view has been measured if needed.
suspend fun <T : View> ViewSizeProvider<T>.awaitSizes(): ImageSize {
    // Fast path: a view whose size is already known needs no listener.
    getSizesOrNull()?.let {
        return it
    }
    return suspendCancellableCoroutine { continuation ->
        val viewTreeObserver = view.viewTreeObserver
        val onPreDrawListener =
            object : ViewTreeObserver.OnPreDrawListener {
                // Guards against resuming twice if onPreDraw runs again before removal takes
                // effect.
                private var isResumed: Boolean = false

                override fun onPreDraw(): Boolean {
                    val pair = getSizesOrNull()
                    if (pair != null) {
                        // Detached before resuming so later frames don't repeat the lookup.
                        detachPreDrawListener(viewTreeObserver, this)
                        if (!isResumed) {
                            isResumed = true
                            continuation.resume(pair)
                        }
                    }
                    // Returning true never blocks the draw, even while the size is still unknown.
                    return true
                }
            }

        viewTreeObserver.addOnPreDrawListener(onPreDrawListener)
        // Cancellation removes the listener so it no longer holds the continuation.
        continuation.invokeOnCancellation {
            detachPreDrawListener(viewTreeObserver, onPreDrawListener)
        }
    }
}

private fun <T : View> ViewSizeProvider<T>.getSizesOrNull(): ImageSize? {
    val width = resolveWidth()
    // Height is resolved only once width is known; either one being null yields null.
    if (width == null) {
        return null
    } else {
        val height = resolveHeight()
        if (height == null) {
            return null
        }
        return ImageSize(width, height)
    }
}

internal fun <T : View> ViewSizeProvider<T>.resolveWidth(): Dimension? {
    // Missing layout params become -1, which is MATCH_PARENT, so the measured width is used.
    val layoutParamsWidth = view.layoutParams?.width ?: -1
    val targetWidth = view.width
    val padding = if (subtractPadding) view.paddingLeft + view.paddingRight else 0

    return resolveSize(layoutParamsWidth, targetWidth, padding)
}

internal fun <T : View> ViewSizeProvider<T>.resolveHeight(): Dimension? {
    val layoutParamsHeight = view.layoutParams?.height ?: -1
    val targetHeight = view.height
    val padding = if (subtractPadding) view.paddingTop + view.paddingBottom else 0

    return resolveSize(layoutParamsHeight, targetHeight, padding)
}

internal fun <T : View> ViewSizeProvider<T>.resolveSize(
    paramSize: Int,
    targetSize: Int,
    paddingSize: Int,
): Dimension? {
    // WRAP_CONTENT means no bound, so the dimension is left unspecified.
    if (paramSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
        return Dimension.Unspecified
    }

    // A fixed layout size minus padding wins: 200 with 16 padding gives 184. MATCH_PARENT (-1) is
    // never positive here.
    val maybeWidth = paramSize - paddingSize
    if (maybeWidth > 0) {
        return pixelDimension(maybeWidth)
    }

    // Otherwise the measured size is used: MATCH_PARENT with width 300 and padding 20 gives 280,
    // while an unmeasured view (0) yields null.
    val maybeWidthInsideBounds = (targetSize - paddingSize)
    if (maybeWidthInsideBounds > 0) {
        return pixelDimension(maybeWidthInsideBounds)
    }

    return null
}

private fun <T : View> ViewSizeProvider<T>.detachPreDrawListener(
    originalViewTreeObserver: ViewTreeObserver,
    listener: ViewTreeObserver.OnPreDrawListener,
) {
    // The captured observer may no longer be alive, in which case the view's current observer is
    // the one holding the listener.
    if (originalViewTreeObserver.isAlive) {
        originalViewTreeObserver.removeOnPreDrawListener(listener)
    } else {
        view.viewTreeObserver.removeOnPreDrawListener(listener)
    }
}
