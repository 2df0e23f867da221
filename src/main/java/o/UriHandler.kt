package o

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dradenia.locus.gis.core.MainActivityGis

/**
 * Opens a link in the program: the main screen is opened with the link as a VIEW intent, as
 * another app opens one, and hands it to its link handler (app.LinkHandler) there.
 */
object UriHandler {

    /** Opens [uri] on the main screen. */
    fun handle(uri: Uri) {
        handle(AppContext.get(), Intent(Intent.ACTION_VIEW, uri))
    }

    /** Opens the main screen with [intent]'s action, data and extras. */
    fun handle(ctx: Context, intent: Intent) {
        val open = Intent(intent).setClass(ctx, MainActivityGis::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        open.removeExtra("used")
        ctx.startActivity(open)
    }
}
