package o

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradenia.locus.core.R
import common.Resource
import org.greenrobot.eventbus.EventBus

/** Events of the store's checks. */
object StoreEvents {

    /** The check for updates of the items bought in the store is done: its [resource]. */
    class UpdatesLoaded(val resource: Resource<List<StoreUpdate>>)

    /** The detail of a store item of the store's map page is loaded ([StoreFragmentMapModel.loadItemDetail]). */
    class ItemDetailLoaded(val itemDetail: StoreDataItemDetail)
}

/**
 * Check for updates of the items the user bought in the store, asked for by the updates dialog
 * (features/store/updates/CheckForUpdatesDialog.kt): the versions of the bought items read from
 * the store ([StoreUpdates]), told by [StoreEvents.UpdatesLoaded].
 */
object UpdatesManager {

    /** Reads the bought items from the store and posts the result. */
    fun checkForUpdates() {
        val resource = when (val result = StoreUpdates.check()) {
            is UpdateResult.Success -> Resource.success(result.data)
            is UpdateResult.Failure -> Resource.error<List<StoreUpdate>>(ErrorResult.create(message = result.message))
        }
        EventBus.getDefault().post(StoreEvents.UpdatesLoaded(resource))
    }

    /** Items of [data] with a new version since the previous check ([StoreUpdates.filter]). */
    fun filterUpdatable(data: List<StoreUpdate>): List<StoreUpdate> = StoreUpdates.filter(data)
}

/** Rows of the store's items in a list. */
object StoreItemUtils {

    /** Area of [item] (its WKT area), null if it has none or it can't be read. */
    fun getGeometry(item: StoreItemBase): org.locationtech.jts.geom.Geometry? {
        val wkt = item.itemArea?.takeIf { it.isNotBlank() } ?: return null
        return try {
            org.locationtech.jts.io.WKTReader().read(wkt)
        } catch (e: Exception) {
            app.Logger4.w("StoreItemUtils", "getGeometry($item), ${e.message}")
            null
        }
    }

    /** Layer drawing the area [geometry] of [item]; [bounds] gets its bounds; a tap on it runs [onClick]. */
    fun createAreaLayer(item: StoreItemBase, geometry: org.locationtech.jts.geom.Geometry,
            bounds: LayerHolder, onClick: Runnable): StoreAreaLayer? {
        if (geometry.isEmpty) {
            return null
        }
        val env = geometry.envelopeInternal
        bounds.area = RectD(env.minX, env.maxY, env.maxX, env.minY)
        return StoreAreaLayer(geometry, onClick)
    }

    /** Shows the names of [labels] in [view], at most [max] of them (-1: all). */
    fun fillLabels(view: common.LabelLayout, max: Int, labels: List<app.StoreLabel>) {
        view.setLabels((if (max < 0) labels else labels.take(max)).map { it.getName() })
    }

    /** The purchases of the signed-in store user: the store account kept by the sign-in ([app.StoreAccounts]). */
    fun openHistory(activity: android.app.Activity) {
        app.StoreAccounts.instance().showAccount(activity)
    }

    /** The user's subscriptions: the purchase screen of subscriptions. */
    fun openSubscriptions(activity: android.app.Activity) {
        PurchaseActivity.open(PurchaseActivity.Mode.SUBS)
    }

    /** Adds a row of [item] (its ID and version) to [container]; a tap runs [listener]. */
    fun addItemView(context: Context?, container: ViewGroup, item: StoreUpdate, listener: View.OnClickListener?) {
        val ctx = context ?: container.context
        val pad = (8 * ctx.resources.displayMetrics.density).toInt()
        container.addView(TextView(ctx).apply {
            text = ResourceUtils.getFormattedString(R.string.check_for_updates_item_X_version_X,
                item.itemId.toString(), item.versionId.toString())
            setPadding(pad * 2, pad, pad * 2, pad)
            setOnClickListener(listener)
        })
    }
}
