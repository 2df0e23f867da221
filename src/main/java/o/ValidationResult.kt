/*
 * Holds a validity flag plus either a text message or a GeometryValidator detail, and describe()
 * turns them into display text.
 */
package o

class ValidationResult {
    val valid: Boolean
    var message: String
        private set
    val detail: GeometryValidator?

    constructor(valid: Boolean, message: String = "") {
        this.valid = valid
        this.message = message
        detail = null
    }

    constructor(valid: Boolean, detail: GeometryValidator?) {
        this.valid = valid
        message = ""
        this.detail = detail
    }

    /** Same as [valid]. */
    val isValid: Boolean
        get() = valid

    /**
     * A non-blank message wins; otherwise the detail's toString is used, and otherwise an empty
     * string.
     */
    fun describe(): String {
        return when {
            !message.isBlank() -> message
            detail != null -> detail.toString()
            else -> ""
        }
    }
}
