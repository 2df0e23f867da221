package o

import androidx.compose.runtime.Composer

/**
 * Pairs errorType with the action invoked with a String, the Composer and an Int.
 */
class ErrorHandlerHolder(
    val errorType: ErrorType,
    val action: (String, Composer, Int) -> Unit
)
