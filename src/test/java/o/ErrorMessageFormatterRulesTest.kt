package o

import com.dradenia.android.library.core.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The text of an error shown to the user (ErrorMessageFormatter.format, as Notifier.showError
 * shows a failed map action's result): the message or the general "whoops" text, the description
 * after a blank line, then the title and code ("Title, code: 42" or "Code: 42") unless the code is
 * -1 or 10600, and a description below the full detail level without the code.
 */
@RunWith(RobolectricTestRunner::class)
class ErrorMessageFormatterRulesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun messageThenTitleAndCode() {
        val result = ErrorResult(42).apply { title = "Import"; message = "File broken" }
        assertEquals("File broken\n\nImport, code: 42", ErrorMessageFormatter.format(result).toString())
    }

    @Test
    fun emptyMessageGivesWhoopsAndCodeWithoutTitle() {
        val result = ErrorResult(7)
        assertEquals(app.getString(R.string.problem_whoops) + "\n\nCode: 7",
            ErrorMessageFormatter.format(result).toString())
    }

    @Test
    fun descriptionAfterMessageAndNoCodeLineForMinusOne() {
        val result = ErrorResult(-1).apply { message = "Not saved"; description = "Disk full" }
        assertEquals("Not saved\n\nDisk full", ErrorMessageFormatter.format(result).toString())
    }

    @Test
    fun code10600ShowsItsDescriptionOnly() {
        val result = ErrorResult(10600).apply { title = "Sync"; description = "Server says no" }
        assertEquals("Server says no", ErrorMessageFormatter.format(result).toString())
    }

    @Test
    fun basicDetailLeavesCodeOut() {
        val result = ErrorResult(42).apply { title = "Import"; description = "Bad header" }
        assertEquals("Bad header", ErrorMessageFormatter.describe(result).toString())
        assertEquals("Bad header\n\nImport, code: 42",
            ErrorMessageFormatter.describe(result, ErrorResult.DetailLevel.FULL).toString())
    }

    @Test
    fun knownCodeHeadlineShowsItsMessage() {
        val result = ErrorResult(401)
        assertEquals(app.getString(R.string.problem_http_401) + "\n\nCode: 401",
            ErrorMessageFormatter.format(result).toString())
    }

    @Test
    fun knownCodeGetsItsMessage() {
        val result = ErrorResult(401)
        ErrorMessageFormatter.describe(result)
        assertEquals(app.getString(R.string.problem_http_401), result.message.toString())
    }
}
