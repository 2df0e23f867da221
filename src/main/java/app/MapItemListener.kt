/*
 * Receives row taps and per-content menu actions from MapItemAdapter, each with the anchor view
 * and a callback for the item.
 */
package app

import android.view.View

interface MapItemListener {

    fun onItemClick(item: MapItem)
    fun onOnlineProviderAction(view: View, provider: OnlineMapProvider, callback: EventSubscriber.Action)
    fun onSourceInfoAction(view: View, info: MapSourceInfo, callback: EventSubscriber.Action)
    fun onSimpleProviderAction(view: View, provider: ProviderSimple, callback: EventSubscriber.Action)

}
