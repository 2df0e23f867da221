package ui

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

/**
 * Kind of input of a text field and the action of its keyboard's enter key: one line, any text
 * accepted, the enter key's default action (no [onImeAction] of its own).
 */
sealed class FieldInputType(val imeAction: ImeAction, val keyboardType: KeyboardType) {

    val onImeAction: (KeyboardActionScope.() -> Unit)? = null

    val maxLines: Int = 1

    fun acceptsInput(text: String): Boolean = true

    class Text(imeAction: ImeAction = ImeAction.Default) : FieldInputType(imeAction, KeyboardType.Text)

    class Number(imeAction: ImeAction = ImeAction.Default) : FieldInputType(imeAction, KeyboardType.Number)

    class Password(imeAction: ImeAction = ImeAction.Default) : FieldInputType(imeAction, KeyboardType.Password)
}
