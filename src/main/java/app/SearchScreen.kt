package app

import android.content.Intent
import o.AppActivity

/**
 * Opens the search screen with the text of a request.
 */
object SearchScreen {

    fun start(context: AppActivity, task: SearchRequest) {
        // the extras as the search screen's start builder (SearchActivityBuilder.toBundle) names them
        context.startActivity(Intent(context, o.SearchActivity::class.java)
                .putExtra("preValue", task.query)
                .putExtra("startImmediately", task.startImmediately)
                .putExtra("urlExtra", task.url)
                .putExtra("calledFromMainActivity", context is o.MainActivityHost))
    }
}
