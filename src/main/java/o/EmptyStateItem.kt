package o

/**
 * What an empty or finished screen shows: the outcome of an operation (an [ErrorResult] with its
 * code, tag and message) with an image, a title and a subtitle for the empty-state panel.
 *
 * @param code code of the outcome, [ErrorResult.DEFAULT_CODE] when nothing went wrong
 * @param tag where the item was created
 */
class EmptyStateItem @JvmOverloads constructor(
    code: Int = ErrorResult.DEFAULT_CODE,
    tag: String = ""
) {

    /** The outcome this item shows. */
    val result: ErrorResult = ErrorResult(code, tag)

    // drawable shown above the texts, 0 for none
    private var image = 0

    private var title: CharSequence = ""

    private var subtitle: CharSequence = ""

    /** How the item is shown: 1 a notice, 2 a dialog to acknowledge, 3 a question to answer. */
    var type: Int = 1

    val code: Int
        get() = result.code

    val tag: String
        get() = result.tag

    /** True when the item shows no error. */
    val isSuccess: Boolean
        get() = result.isSuccess

    val message: CharSequence
        get() = result.message

    fun getImage(): Int = image

    fun setImage(image: Int): EmptyStateItem {
        this.image = image
        return this
    }

    fun getTitle(): CharSequence = title

    fun setTitle(title: CharSequence): EmptyStateItem {
        this.title = title
        return this
    }

    fun getSubtitle(): CharSequence = subtitle

    fun setSubtitle(subtitle: CharSequence): EmptyStateItem {
        this.subtitle = subtitle
        return this
    }

    fun setMessage(message: CharSequence): EmptyStateItem {
        result.message = message
        return this
    }

    override fun toString(): String {
        return "EmptyStateItem [result: $result, title: $title, subtitle: $subtitle]"
    }

    /** Items for the outcome of an operation. */
    object ErrorFactory {

        /** Failed with the code. */
        @JvmStatic
        fun error(code: Int): EmptyStateItem = EmptyStateItem(code)

        /** Succeeded, with an optional message for the user. */
        @JvmStatic
        @JvmOverloads
        fun success(message: CharSequence = ""): EmptyStateItem =
            EmptyStateItem().setMessage(message)
    }

    companion object {

        /** Item created at [tag] with the message; it counts as a success. */
        @JvmStatic
        @JvmOverloads
        fun create(tag: String, message: CharSequence = ""): EmptyStateItem =
            EmptyStateItem(ErrorResult.DEFAULT_CODE, tag).setMessage(message)

        /** Item with the code and message. */
        @JvmStatic
        fun create(code: Int, message: CharSequence): EmptyStateItem =
            EmptyStateItem(code).setMessage(message)

        @JvmStatic
        fun createError(code: Int): EmptyStateItem = ErrorFactory.error(code)

        @JvmStatic
        @JvmOverloads
        fun createSuccess(message: CharSequence = ""): EmptyStateItem = ErrorFactory.success(message)
    }

    /** Text of the button that shares the result, null for the default. */
    var shareText: String? = null

    /** Action of the result's button (instead of opening the file), null for none. */
    var action: Runnable? = null

    /** True when the operation ended well (as [isSuccess]). */
    fun isFinished(): Boolean = isSuccess

    /** True when the operation failed. */
    fun isFailed(): Boolean = !isSuccess
}
