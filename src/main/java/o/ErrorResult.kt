package o

/**
 * Outcome of an operation: success, or an error with a code, message and cause that can be shown
 * to the user (see ErrorMessageFormatter).
 *
 * @param code code of the error, [DEFAULT_CODE] when nothing went wrong
 * @param tag where the result was created
 */
data class ErrorResult @JvmOverloads constructor(
    var code: Int = DEFAULT_CODE,
    var tag: String = ""
) {

    /** A result of [code] that [setup] fills in (icon, title, message). */
    constructor(code: Int, setup: (ErrorResult) -> Unit) : this(code) {
        setup(this)
    }

    /**
     * How much of the result is shown to the user.
     */
    enum class DetailLevel {
        BASIC,
        FULL
    }

    /**
     * Presentation of the result.
     */
    enum class Type {
        DEFAULT,
        SIMPLE
    }

    var type: Type = Type.DEFAULT

    /** How grave the error is; it picks the colour of the message shown (CustomSnackbar.Notify.showProblem). */
    enum class Severity { INFO, BASIC, ERROR, FATAL }

    var severity: Severity = Severity.BASIC

    /** Whether the error is shown to the user. */
    enum class NotifyType { DEFAULT, DISABLED }

    var notifyType: NotifyType = NotifyType.DEFAULT

    var title: CharSequence = ""

    var message: CharSequence = ""

    var description: CharSequence = ""

    var detailLevel: DetailLevel = DetailLevel.BASIC

    /**
     * Exception that caused the error, if any.
     */
    var cause: Throwable? = null

    /**
     * Drawable resource shown with the result, 0 for none.
     */
    var icon: Int = 0

    var actionLabel: CharSequence? = null

    private var action: Runnable? = null

    /**
     * True when the result carries no error.
     */
    val isSuccess: Boolean
        get() = code == DEFAULT_CODE

    /** Same as [isSuccess]. */
    val isValid: Boolean
        get() = isSuccess

    /** Same as [isSuccess]. */
    fun isOk(): Boolean = isSuccess

    /** True when the result carries an error (not [isSuccess]). */
    val isError: Boolean
        get() = !isSuccess

    /**
     * Action the user may run from the shown result.
     */
    fun setAction(action: Runnable?) {
        this.action = action
    }

    fun action(): Runnable? {
        return action
    }

    /** Title of the button that runs [action()]; empty for none. */
    fun text(): CharSequence = actionLabel ?: ""

    companion object {

        /**
         * Code of a result without an error.
         */
        const val DEFAULT_CODE = 1

        /**
         * Result without an error.
         */
        @JvmField
        val DEFAULT = ErrorResult()

        /**
         * Result with given code (by default without an error), message and cause.
         */
        @JvmStatic
        @JvmOverloads
        fun create(code: Int = DEFAULT_CODE, message: CharSequence = "", cause: Throwable? = null): ErrorResult {
            return ErrorResult(code).also {
                it.message = message
                it.cause = cause
            }
        }

        /**
         * Successful result with an optional message and title for the user.
         */
        @JvmStatic
        @JvmOverloads
        fun success(message: CharSequence = "", title: CharSequence = ""): ErrorResult {
            return create(DEFAULT_CODE, message).also { it.title = title }
        }
    }
}
