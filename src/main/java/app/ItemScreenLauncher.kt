/*
 * Every method starts StoreActivity from the given activity. open delegates to openWithAction with
 * action id 0.
 */
package app

import android.app.Activity
import android.content.Intent

/**
 * Opening screens for items, each starting StoreActivity with only the extras that call
 * needs.
 */
object ItemScreenLauncher {

    fun open(activity: Activity) {
        openWithAction(activity, 0)
    }

    fun openWithAction(activity: Activity, actionId: Int) {
        val intent = Intent(activity, StoreActivity::class.java)
        intent.putExtra("action_id", actionId)
        activity.startActivity(intent)
    }

    fun openItem(activity: Activity, itemId: Long) {
        val intent = Intent(activity, StoreActivity::class.java)
        intent.putExtra("item_id", itemId)
        activity.startActivity(intent)
    }

    fun openFiltered(activity: Activity, info: ItemFilter) {
        val intent = Intent(activity, StoreActivity::class.java)
        // A negative item or region id is treated as unset and its extra is left out. For example,
        // regionId -1 adds no region_id.
        if (info.itemId() >= 0) {
            intent.putExtra("item_id", info.itemId())
        }
        // An empty label list is also omitted rather than sent as an empty extra.
        if (info.labelIds().isNotEmpty()) {
            intent.putExtra("label_ids", info.labelIds())
        }
        if (info.regionId() >= 0) {
            intent.putExtra("region_id", info.regionId())
        }
        activity.startActivity(intent)
    }
}
