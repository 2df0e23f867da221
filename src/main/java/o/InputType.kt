package o

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

/**
 * The filter returns true when the candidate text may be accepted.
 */
sealed class InputType(
    val keyboardType: KeyboardType,
    private val maxLength: Int,
    open val maxLines: Int,
    open val imeAction: ImeAction,
    open val imeActionClick: ((KeyboardActionScope?) -> Unit)?,
    val filter: (String) -> Boolean
) {
    /**
     * With the default maxLength of Int.MAX_VALUE, every length passes the filter.
     */
    data class Text(val maxLength: Int = Int.MAX_VALUE, override val maxLines: Int = 1, override val imeAction: ImeAction = ImeAction.Default, override val imeActionClick: ((KeyboardActionScope?) -> Unit)? = null) : InputType(KeyboardType.Text, maxLength, maxLines, imeAction, imeActionClick, {
        maxLength >= it.length
    })
    data class Decimal(val allowedNumbers: AllowedNumbers = AllowedNumbers.ALL, override val imeAction: ImeAction = ImeAction.Default, override val imeActionClick: ((KeyboardActionScope?) -> Unit)? = null) : InputType(KeyboardType.Decimal, Int.MAX_VALUE, 1, imeAction, imeActionClick, {
        // Text starting with "00" is refused, while "100" and "0.005" pass; "-" is refused
        // unless all numbers are allowed.
        !(it.startsWith("00") || allowedNumbers != AllowedNumbers.ALL && it.contains("-"))
    })
    data class Number(val allowedNumbers: AllowedNumbers = AllowedNumbers.ALL, override val imeAction: ImeAction = ImeAction.Default, override val imeActionClick: ((KeyboardActionScope?) -> Unit)? = null) : InputType(KeyboardType.Number, Int.MAX_VALUE, 1, imeAction, imeActionClick, {
        // A leading "0" is refused once the text is longer than one character or only positive values
        // are allowed, so "01" fails, "10" passes and "0" alone passes except under POSITIVE. A "-" fails
        // unless all numbers are allowed.
        !((it.startsWith("0") && (it.length > 1 || allowedNumbers == AllowedNumbers.POSITIVE)) || allowedNumbers != AllowedNumbers.ALL && it.contains("-"))
    })
    enum class AllowedNumbers {
        ALL,
        NON_NEGATIVE,
        POSITIVE
    }
    data class Password(val maxLength: Int = Int.MAX_VALUE, override val imeAction: ImeAction = ImeAction.Default, override val imeActionClick: ((KeyboardActionScope?) -> Unit)? = null) : InputType(KeyboardType.Password, maxLength, 1, imeAction, imeActionClick, {
        maxLength >= it.length
    })
}
