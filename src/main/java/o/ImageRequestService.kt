/*
 * Turns a load request into what the image pipeline needs: a lifecycle delegate chosen by target
 * type, an error result with the right drawable, and resolved decode options. The hardware-bitmap
 * decision is shared: resolveRequest, isBitmapConfigAllowed and isWorkerConfigAllowed all consult
 * one policy built from the logger.
 */
package o

import android.graphics.Bitmap
import coil.request.BaseRequestDelegate
import coil.request.NullRequestDataException
import coil.request.ViewTargetRequestDelegate

internal class ImageRequestService constructor(private val requestExecutor: RequestExecutor, private val networkMonitor: NetworkMonitor, logger: RequestLogger) {
    private val hardwareBitmapPolicy: HardwareBitmapPolicy = HardwareBitmapPolicies.create(logger)

    /**
     * View targets get a delegate that also holds the executor and the target; every other target
     * gets only lifecycle and job handling.
     */
    fun requestDelegate(request: LoadRequest, computeJob: ComputeJob): RequestDelegate {
        val lifecycle = request.lifecycle
        val target = request.target
        if (target is ViewTarget) {
            return ViewTargetRequestDelegate(requestExecutor, request, target, lifecycle, computeJob)
        }
        return BaseRequestDelegate(lifecycle, computeJob)
    }

    fun errorResult(request: LoadRequest, throwable: Throwable?): ErrorResult {
        // A NullRequestDataException prefers the fallback drawable and drops to the error drawable
        // when no fallback is set; all other failures use the error drawable.
        return ErrorResult(if (throwable is NullRequestDataException) request.fallbackDrawable ?: request.errorDrawable else request.errorDrawable, request, throwable)
    }

    fun resolveRequest(request: LoadRequest, size: ImageSize): ImageOptions {
        // The requested config survives only if the transformations can handle it and hardware use
        // is allowed for this size; otherwise decoding uses ARGB_8888.
        val bitmapConfig: Bitmap.Config = if (canUseHardware(request) && isHardwareAllowed(request, size)) request.bitmapConfig else Bitmap.Config.ARGB_8888
        // Scale is forced to FIT unless both dimensions are known; RGB_565 is allowed only without
        // transformations and when the config is not ALPHA_8; network caching is disabled while
        // offline.
        return ImageOptions(request.context, bitmapConfig, request.colorSpace, size, if (size.width != Dimension.Unspecified && size.height != Dimension.Unspecified) request.scale else ScaleMode.FIT, RequestFlags.allowInexactSize(request), request.allowRgb565 && request.transformations.isEmpty() && bitmapConfig != Bitmap.Config.ALPHA_8, request.premultipliedAlpha, request.diskCacheKey, request.headers, request.tags, request.parameters, request.memoryCachePolicy, request.diskCachePolicy, if (networkMonitor.isOnline) request.networkCachePolicy else CachePolicy.DISABLED)
    }

    private fun isHardwareAllowed(request: LoadRequest, size: ImageSize): Boolean {
        // Non-hardware configs pass straight through; hardware ones also need the request and view
        // check and the size policy.
        return !BitmapConfigs.isHardware(request.bitmapConfig) || (isBitmapConfigAllowed(request, request.bitmapConfig) && hardwareBitmapPolicy.allowHardware(size))
    }

    fun isBitmapConfigAllowed(request: LoadRequest, config: Bitmap.Config): Boolean {
        if (!BitmapConfigs.isHardware(config)) {
            return true
        }
        if (!request.allowHardware) {
            return false
        }
        val resultTarget = request.target
        // Non-view targets have no view to check, so only allowHardware matters.
        if (resultTarget !is ViewTarget) {
            return true
        }
        // Hardware bitmaps can't be drawn into an attached view that isn't hardware accelerated.
        val view = resultTarget.view
        return !view.isAttachedToWindow || view.isHardwareAccelerated
    }

    fun isWorkerConfigAllowed(options: ImageOptions): Boolean {
        // Worker-thread decoding rejects only hardware configs, and only when the policy disallows
        // them.
        return !BitmapConfigs.isHardware(options.bitmapConfig) || hardwareBitmapPolicy.allowHardwareOnWorker()
    }

    private fun canUseHardware(request: LoadRequest): Boolean {
        // With no transformations any config is accepted; with transformations the config must be
        // one they support.
        return request.transformations.isEmpty() || request.bitmapConfig in TransformationSupport.supportedConfigs()
    }
}
