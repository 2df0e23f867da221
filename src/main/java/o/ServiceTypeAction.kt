/*
 * Sets up the question dialog shown before a searched service is added. The message names the
 * row's title. On confirm, the service URL is passed with the matching map type to the dialog's
 * addService, which starts the add and dismisses the search dialog.
 */
package o

import app.DialogBuilder

import common.CustomDialog

import android.view.View
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type

internal class ServiceTypeAction(
    private val listItem: ListItem,
    private val item: ServiceItem,
    private val host: WsSearchDialog
) : Function1<DialogBuilder, Unit> {

    override fun invoke(messageDialog: DialogBuilder) {
        val message = ResourceHelper.format(R.string.wsl_add_X_service, listItem.getTitleText())
        messageDialog.setMessage(message)
        messageDialog.setOnConfirm { dialog, view, which -> handleBind(item, host, dialog, view, which) }
    }

    private fun handleBind(
        item: ServiceItem,
        dialog: WsSearchDialog,
        customDialog: CustomDialog?,
        view: View?, which: Int
    ): Boolean {
        // Service types other than WMS, WMTS and WFS add nothing, but confirm still returns true.
        when (item.serviceType) {
            WsServiceType.WMS -> dialog.addService(Type.WMS, item.url)
            WsServiceType.WMTS -> dialog.addService(Type.WMTS, item.url)
            WsServiceType.WFS -> dialog.addService(Type.WFS, item.url)
            else -> {}
        }
        return true
    }

}
