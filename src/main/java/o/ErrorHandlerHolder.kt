/*
 * Pairs a Placeholder with a callback taking a String, Composer and Int.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.Placeholder

class ErrorHandlerHolder(
    val errorType: Placeholder,
    val action: (String, Composer, Int) -> Unit
)
