/*
 * Holds tile mode parameters for a purchased tile item. The init block sets a 10000 timeout, then
 * runs a check found by reflection against the current service. It picks mode 2 if the check
 * returns true and mode 1 otherwise. Setting a nonzero tileItemId stores it and drops the timeout
 * to 0; a zero is reported and ignored, so hasTileItemId stays false.
 */
package o

import android.graphics.drawable.Drawable
import android.text.AndroidCharacter
import android.util.TypedValue

class PurchasedTileItem(onlineMap: OnlineMapProvider, url: String, value: String) : MapModeParams(
    onlineMap, url, value
) {
    var tileItemId: Long = 0
        set(id) {
            // For example, 42 stores the id and sets timeout 0; 0 leaves both as they were.
            if (id != 0L) {
                field = id
                timeout = 0
            } else {
                AppLog.Reporter.report("purchaseTileItemId: $id, invalid parameter")
            }
        }

    init {
        timeout = 10000
        val service = ServiceRegistry.instance.current()
        // the check is looked up by reflection; a wrapped cause is rethrown as is
        val direct = try {
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val sign = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
            (ClassLookup.resolve(
                AndroidCharacter.getMirror('0').code - 36,
                (sign + 53181).toChar(),
                9 - Drawable.resolveOpacity(0, 0)
            ) as Class<*>)
                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                .invoke(service) as Boolean
        } catch (t: Throwable) {
            throw t.cause ?: t
        }

        // The mode is fixed here, but setting tileItemId later can still change timeout.
        mode = if (direct) 2 else 1
    }

    fun hasTileItemId(): Boolean {
        return tileItemId != 0L
    }
}
