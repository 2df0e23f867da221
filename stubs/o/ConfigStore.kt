/*
 * Stand-in for the Facebook SDK's settings (FacebookSdk.getCallbackRequestCodeOffset, used by
 * o/CallbackRegistry.kt): the SDK is not in this build, so the request codes of its features start
 * at the SDK's default base.
 */
package o

/** Settings of the Facebook features. */
object ConfigStore {
    /** The SDK's default base of the request codes of its activity results. */
    private const val DEFAULT_REQUEST_CODE_BASE = 0xface

    /** The base that the features' offsets are added to. */
    @JvmStatic
    fun requestCodeBase(): Int {
        return DEFAULT_REQUEST_CODE_BASE
    }
}
