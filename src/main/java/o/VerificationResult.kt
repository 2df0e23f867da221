package o

/**
 * Outcome of a check of the user's right to use something (licence, purchase): success, or the
 * code of the refusal.
 */
class VerificationResult(val code: Int = ErrorResult.DEFAULT_CODE) {

    val isSuccess: Boolean
        get() = code == ErrorResult.DEFAULT_CODE

    override fun toString(): String = "VerificationResult($code)"

    companion object {

        @JvmStatic
        fun success(): VerificationResult = VerificationResult()
    }
}
