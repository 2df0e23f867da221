package o

import android.text.SpannableStringBuilder
import com.dradenia.android.library.core.R

object ErrorMessageFormatter {

    /**
     * Format entire error message.
     */
    fun format(result: ErrorResult): CharSequence {
        // describe() runs before message() is read, because it sets result.message for known
        // codes, so the headline shows the code's own message.
        val sb = SpannableStringBuilder()

        // prepare description
        val descr = describe(result, ErrorResult.DetailLevel.FULL)

        // add main message
        sb.append(message(result))

        // add description
        if (descr.hasText()) {
            // The blank-line separator is added only when both parts are present.
            if (sb.isNotEmpty()) {
                sb.append("\n\n")
            }
            sb.append(descr)
        }

        return sb
    }

    /**
     * Format title and code of given error.
     * @param result    given result
     * @return shrunk text with title and code, or empty text
     */
    private fun formatCode(result: ErrorResult): CharSequence {
        // main variables
        var res = ""

        // add title if it's available
        if (result.title.isNotEmpty()) {
            res += result.title
        }

        // append code and category as last
        if (result.code != -1) {
            // Gives "Title, code: 42", or "Code: 42" when there is no title. A code of -1 adds
            // nothing.
            if (res.isNotEmpty()) {
                res += ", code: "
            } else {
                res += "Code: "
            }
            res += result.code
        }

        // to return value
        return if (res.isNotEmpty()) {
            // The combined title and code text is shrunk with a factor of 0.8.
            TextShrinker.shrink(res, 0.8f)
        } else {
            ""
        }
    }

    fun message(result: ErrorResult): CharSequence {
        // override main exception message
        if (result.code == 10600) {
            // For 10600 the message is returned as is, even when empty, skipping the fallback.
            return result.message
        }

        // try to check if message is not empty
        if (result.message.isNotEmpty()) {
            return result.message
        }

        // otherwise returns default "unknown" message
        return ResourceUtils.get(R.string.problem_whoops)
    }

    /**
     * Describe given error object in different ways.
     * @param result source not <code>null</code> result
     * @return human readable description of given error
     */
    fun describe(result: ErrorResult): CharSequence {
        return describe(result, result.detailLevel)
    }

    /**
     * Describe given error object in different ways.
     * @param result source not <code>null</code> result
     * @return human readable description of given error
     */
    fun describe(result: ErrorResult, detail: ErrorResult.DetailLevel): CharSequence {
        // main builder
        val sb = SpannableStringBuilder()

        // fill identified messages from code
        val code = result.code
        // These codes rewrite result.message on the passed object itself, which format() then
        // shows as the headline. The description built here is not affected.
        when (code) {
            401 -> {
                result.message = ResourceUtils.get(R.string.problem_http_401)
            }
            10099 -> {
                result.message = ResourceUtils.get(R.string.problem_with_internet_connection) + "\n\n" +
                        ResourceUtils.get(R.string.check_connection_or_try_again_later)
            }
            10100 -> {
                result.message = ResourceUtils.get(R.string.problem_internet_unknown)
            }
            10102 -> {
                result.message = ResourceUtils.get(R.string.problem_on_remote_server)
            }
            10103 -> {
                result.message = ResourceUtils.get(R.string.check_connection_or_try_again_later)
            }
            else -> {
                // nothing, just for control
            }
        }

        // append description
        if (result.description.hasText()) {
            sb.append(result.description)
        }

        // check if we should stop here
        if (code == 10600) {
            // For 10600 only the description is returned, with no code line even at FULL detail.
            return sb
        }

        // some more info
        when (detail) {
            ErrorResult.DetailLevel.FULL -> {
                // add extra code, after a blank line only when there is one
                val codeText = formatCode(result)
                if (sb.isNotEmpty() && codeText.isNotEmpty()) {
                    sb.append("\n\n")
                }
                sb.append(codeText)
            }
            else -> {
            }
        }

        // returns final value
        return sb
    }
}
