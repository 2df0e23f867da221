/*
 * Builds the overflow menu of a service row. The menu is enabled only for WMS and WMTS services.
 * It opens a popup with Info and Add entries that are tied to that row.
 */
package o

import android.view.View
import com.dradenia.locus.core.R

class ServiceMenuProvider(private val host: WsSearchDialog) : TagChipBinderBase.OnItemMenuListener {

    override fun isEnabled(e: ListItem): Boolean {
        val item = e.extra!! as ServiceItem
        return item.serviceType == WsServiceType.WMS || item.serviceType == WsServiceType.WMTS
    }

    override fun onMenuShow(e: ListItem, anchor: View) {
        val context = host.getContextOrThrow()
        val popup = ListPopup(context, anchor)
        popup.addItem(0L, R.string.info, R.drawable.ic_info, ServiceInfoAction(host, e))
        popup.addItem(1L, R.string.add, R.drawable.ic_add, ServiceAddAction(host, e))
        popup.show()
    }
}
