package o

import app.LicenseManager
import com.dradenia.locus.core.R

/**
 * Checks that the app's licence allows a licensed feature (such as a map that needs a licence)
 * before it is used. The licence is the one the licence server last confirmed (kept in
 * [LicenseHolder]); a running trial counts as well.
 */
object LicenseVerifier {

    /**
     * Whether the licence state may be taken from what is stored ([CACHED]) or must be the one
     * just confirmed ([FRESH]). Only the stored state is known to this verifier: a FRESH check
     * without a licence confirmed in this run is refused.
     */
    enum class CacheMode {
        CACHED,
        FRESH
    }

    /**
     * Verify the licence for the feature [code]; the result goes to [callback] on the calling
     * thread.
     */
    fun verify(code: Int, callback: VerificationCallback<VerificationResult>, cacheMode: CacheMode = CacheMode.CACHED) {
        val level = LicenseHolder.get().data?.level ?: License.Level.NONE
        val trial = cacheMode == CacheMode.CACHED && LicenseManager.isTrialValid
        if (level != License.Level.NONE || trial) {
            callback.onSuccess(VerificationResult.success())
            return
        }
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            app.Logger4.w(null, LogFormatter.format(logger, null), "verify($code, $cacheMode), no valid licence")
        }
        callback.onFailure(ErrorResult.create(code, ResourceUtils.getString(R.string.mapctl_licence_required)))
    }
}
