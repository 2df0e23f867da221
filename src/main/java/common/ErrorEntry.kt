package common

/**
 * An error to log: its [code] and the [text] shown to the user (empty: "the action failed").
 */
class ErrorEntry @JvmOverloads constructor(val code: Int, val text: String = "")
