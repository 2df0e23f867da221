package common

import android.app.Activity
import o.StoreItemsListener

/**
 * Listener of the map's items on the main screen.
 *
 * @param activity the main screen
 */
class StoreListener(private val activity: Activity) : StoreItemsListener
