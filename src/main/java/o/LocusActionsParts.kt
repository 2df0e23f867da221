package o

import android.util.Xml
import app.HttpMethod
import app.HttpRequestBuilder
import app.HttpResult
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/*
 * What the task of Locus actions (features/tasksQueue/actions/ActionLocusActions.kt) calls: the
 * load of its XML script and the script's steps.
 */

/** Checks the address a script is loaded from. */
object UrlLoader {

    /** [uri] when it is a web address, null otherwise (nothing to load). */
    fun load(uri: String): String? =
        uri.takeIf { it.startsWith("http://") || it.startsWith("https://") }
}

/** GET requests over the app's HTTP client. */
object HttpClient {

    fun request(url: String): HttpResult = HttpRequestBuilder(HttpMethod.GET, url).execute()

    /** The answer of [request] (which has run it already). */
    fun execute(request: HttpResult): HttpResult = request
}

/** Reads the answer of a [HttpClient] request. */
object ResponseParser {

    /** The failure of [response] as the user reads it. */
    fun getError(response: HttpResult): String =
        if (response.isNoConnection()) "T:No connection" else "T:HTTP ${response.code()}"

    /** The body of [response] as text, null if it has none. */
    fun getBody(response: HttpResult): String? =
        response.body().takeIf { it.isNotEmpty() }?.toString(Charsets.UTF_8)
}

/**
 * A script of Locus actions: the XML [data] is read at once; [error] tells why it can't be read,
 * each element under the root is one step ([steps]), the root's attribute "name" names the item
 * the script executes ([read]).
 */
class ActionsScript(data: String) {

    private var error: String? = null
    private var name = ""
    private val steps = ArrayList<ActionStep>()

    init {
        try {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(data))
            var depth = 0
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> {
                        depth++
                        if (depth == 1) {
                            name = parser.getAttributeValue(null, "name") ?: ""
                        } else if (depth == 2) {
                            steps.add(ActionStep(parser.name))
                        }
                    }
                    XmlPullParser.END_TAG -> depth--
                }
            }
        } catch (e: Exception) {
            error = "T:Invalid script: ${e.message}"
        }
    }

    /** Why the script can't be read, null when it was read. */
    fun error(): String? = error

    /** Name of the item the script executes, empty if it names none. */
    fun read(): String = name

    fun steps(): List<ActionStep> = steps
}

/** One step of an [ActionsScript], named by its element [type]. */
class ActionStep(val type: String) {

    /** Progress of a running step, and whether it should stop. */
    interface Listener {
        fun onProgress(p: Int, msg: CharSequence)
        fun isCancelled(): Boolean
    }

    /**
     * Runs the step; the error as the user reads it, empty on success. This build runs no Locus
     * action (app.UtilsLocusActions supports none), so each step reports its type unsupported.
     */
    fun run(listener: Listener): String {
        return "T:Unsupported action: $type"
    }
}
