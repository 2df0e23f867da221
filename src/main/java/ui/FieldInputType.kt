package ui

import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

/**
 * Kind of input of a text field and the action of its keyboard's enter key.
 */
sealed class FieldInputType(val imeAction: ImeAction, val keyboardType: KeyboardType) {

    class Text(imeAction: ImeAction = ImeAction.Default) : FieldInputType(imeAction, KeyboardType.Text)

    class Number(imeAction: ImeAction = ImeAction.Default) : FieldInputType(imeAction, KeyboardType.Number)

    class Password(imeAction: ImeAction = ImeAction.Default) : FieldInputType(imeAction, KeyboardType.Password)
}
