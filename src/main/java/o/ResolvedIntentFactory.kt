package o

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

/** An app that handles an intent, as an item of a list: its name, its icon and the intent (see [SpinnerItem.intent]). */
typealias ResolvedIntent = SpinnerItem

object ResolvedIntentFactory {

    /** Item with the name and the icon (a bitmap) of the app of [info]; the caller sets its intent. */
    @JvmStatic
    fun create(info: ResolveInfo, pm: PackageManager): ResolvedIntent {
        val item = SpinnerItem(0L)
        item.setName(info.loadLabel(pm).toString())
        item.icon = Drawables.toBitmap(info.loadIcon(pm))
        return item
    }
}
