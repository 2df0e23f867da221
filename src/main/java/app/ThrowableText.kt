/*
 * Builds one string from a throwable by printing its stack trace into a StringWriter. It then
 * prints the trace of each cause in turn into the same writer.
 */
package app

import android.util.Log
import java.io.PrintWriter
import o.ErrorReporter
import java.io.StringWriter

object ThrowableText {
    // Stack trace of the throwable followed by the stack traces of all its causes; empty on failure.
    @JvmStatic
    fun getAsText(th: Throwable): String {
        var pw: PrintWriter? = null
        var result: String
        try {
            val stringWriter = StringWriter()
            pw = PrintWriter(stringWriter)
            th.printStackTrace(pw)
            Log.getStackTraceString(th)
            // The standard printStackTrace already includes the Caused by sections, so each cause
            // also gets its own full trace after them.
            var nestedEx: Throwable? = th.cause
            while (nestedEx != null) {
                nestedEx.printStackTrace(pw)
                nestedEx = nestedEx.cause
            }

            result = stringWriter.toString()
            pw.close()
        } catch (e: Exception) {
            result = ""
            ErrorReporter.log("getAsText($e)")
        } finally {
            // This also runs when printing fails. Closing a PrintWriter that is already closed has
            // no further effect.
            pw?.close()
        }
        return result
    }
}
