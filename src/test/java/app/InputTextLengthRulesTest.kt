package app

import android.content.Context
import androidx.appcompat.view.ContextThemeWrapper
import com.dradenia.android.library.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A text field with a length counter (a point filter's name, the login passwords) returns its text
 * only when it is not blank, fits the pattern and its length lies within the counter's bounds;
 * otherwise it returns nothing and shows why on the field.
 */
@RunWith(RobolectricTestRunner::class)
class InputTextLengthRulesTest {

    private val context: Context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), THEME)

    private fun field(text: String, min: Int, max: Int, pattern: String = "",
                      transform: ((String) -> String)? = null): InputTextLayout =
        InputTextLayout(context).apply {
            setCounter(min, max, transform)
            textVerifyPattern = pattern
            setText(text)
        }

    @Test
    fun lengthsAtBothBoundsAreAcceptedAndOneBeyondRejected() {
        assertEquals("ab", field("ab", 2, 5).textValue(true))
        assertEquals("abcde", field("abcde", 2, 5).textValue(true))

        val short = field("a", 2, 5)
        assertNull(short.textValue(true))
        assertEquals(context.getString(R.string.min_length_is_X_chars, "2"), short.editText().error.toString())

        val long = field("abcdef", 2, 5)
        assertNull(long.textValue(true))
        assertEquals(context.getString(R.string.max_length_is_X_chars, "5"), long.editText().error.toString())
    }

    @Test
    fun lengthIsCountedAfterTheTransform() {
        // "a b c d" is 7 characters, 4 once the spaces are dropped.
        val f = field("a b c d", 2, 5, transform = { it.replace(" ", "") })
        assertEquals("a b c d", f.textValue(true))
    }

    @Test
    fun blankTextIsEmptyNotInvalid() {
        val f = field("   ", 2, 5, pattern = "[a-z]+")
        assertNull(f.textValue(true))
        assertEquals(context.getString(R.string.field_cannot_be_empty), f.editText().error.toString())
    }

    @Test
    fun textOutsideThePatternIsRejectedAndTrimmedTextReturned() {
        val wrong = field("ab1", 2, 5, pattern = "[a-z]+")
        assertNull(wrong.textValue(true))
        assertEquals(context.getString(R.string.field_value_is_not_valid), wrong.editText().error.toString())

        assertEquals("abc", field(" abc", 2, 5, pattern = "[a-z]+").textValue(true))
    }

    @Test
    fun withoutAMinimumTheRawTextIsReturnedOnlyWhenItFitsThePattern() {
        assertEquals("ab", field("ab", 0, 5, pattern = "[a-z]+").textValue(true))
        assertNull(field(" a1 ", 0, 5, pattern = "[a-z]+").textValue(true))
    }

    private companion object {
        val THEME = com.google.android.material.R.style.Theme_MaterialComponents_Light
    }
}
