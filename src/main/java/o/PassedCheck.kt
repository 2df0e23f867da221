/*
 * Holds a value whose checks have all passed so far; each withFactor call tests that value and
 * either keeps this instance or turns into a FailedCheck.
 */
package o

internal class PassedCheck<T> internal constructor(
    private val mfaInfo: T,
    private val deviceManagerAddress: String,
    private val value: CheckSettings,
    private val githubCredential: CheckHandler
) : Check<T>() {

    /**
     * On failure, the string argument goes to FailedCheck together with all four stored fields.
     */
    override fun withFactor(value: String, Counter: (T) -> Boolean): Check<T> {
        return (
                if (Counter(this@PassedCheck.mfaInfo))
                this
            else
                FailedCheck(
                    this@PassedCheck.mfaInfo,
                    this@PassedCheck.deviceManagerAddress,
                    value,
                    this@PassedCheck.githubCredential,
                    this@PassedCheck.value
                )
        )
    }

    override fun factor(): T {
        return this.mfaInfo
    }
}
