package app

import android.content.Intent
import o.AppActivity

/**
 * Opens the search screen with the text of a request.
 */
object SearchScreen {

    fun start(context: AppActivity, task: SearchRequest) {
        context.startActivity(Intent(context, o.SearchActivity::class.java)
                .putExtra("query", task.query)
                .putExtra("startImmediately", task.startImmediately)
                .putExtra("url", task.url))
    }
}
