package app

import android.content.Intent
import o.AppActivity

/**
 * Installed extensions (add-ons). No extension is installed in this build: none handles an
 * intent or sent data, and search goes to the app's own source.
 */
object ExtensionManager {

    fun handleIntentView(context: AppActivity, intent: Intent): Boolean = false

    fun handleSendData(data: String): Boolean = false

    val searchSources: SearchSources = SearchSources
}

/** Sources a search can go to. */
object SearchSources {
    val defaultSource: SearchSource = SearchSource("local")
}

/** One source of a search, by its id. */
class SearchSource(val id: String)

/** A search request: the sources asked, the text, and whether to start at once. */
class SearchRequest(val sources: Set<String>, val query: String, val startImmediately: Boolean = false,
        val url: String? = null)
