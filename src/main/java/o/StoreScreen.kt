package o

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.dradenia.locus.core.R

/**
 * Page of an item of the application's store. The store lives at the address of the resource
 * "los_uri_store"; its page of an item is opened in the browser.
 */
object StoreScreen {

    fun open(activity: Activity, itemId: StoreItemId) {
        val base = ResourceUtils.getString(R.string.los_uri_store).trimEnd('/')
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$base/item/${itemId.id}"))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Notifier.showGenericError()
        }
    }
}
