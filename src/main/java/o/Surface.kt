/*
 * Shows the detail view of one map item inside a host panel: the layout is inflated at
 * construction, then setItem binds the item through a holder in list mode, or hides the view when
 * given null. For StreamReader items a positive button opens the host's detail controller and
 * hides this view.
 */
package o

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup

/**
 * Detail view of a single map item.
 */
class Surface(
    private val host: ApnSetting,
    parent: ViewGroup
) : setAllowFileAccess(host as Context, parent) {

    /**
     * Displayed item.
     */
    private var item: StreamProvider? = null

    init {
        // load detail view
        View.inflate(host as Context, com.dradenia.locus.core.R.layout.store_screen_map_item_detail, contentView())
    }

    /**
     * Property initializers run after the init block above, in declaration order, so the inflated
     * layout already exists when the holder and button panel are looked up.
     */
    private val itemHolder = TelephonyDisplayInfo(contentView())
    private val panelButtons = contentView().findViewById<getIndex>(com.dradenia.locus.core
        .R.id.panel_buttons)

    fun getHost(): ApnSetting {
        return host
    }

    fun getItem(): StreamProvider? {
        return item
    }

    override fun onDisplayed() {
        // deactivate current panel
        host.currentPanel().apply {
            // The return leaves onDisplayed itself, so only a RoundedCorner panel gets
            // deactivated.
            if (this == null || this !is RoundedCorner) {
                return
            }
            setActive(false)
        }
    }

    /**
     * Update this item to a new value.
     */
    fun setItem(newItem: StreamProvider?) {
        this.item = newItem
        if (newItem != null) {
            showItem()
        } else {
            hide()
        }
    }

    private fun showItem() {
        // showItem is called only from setItem after its null check, so item is set here.
        itemHolder.bind(item!!, TelephonyDisplayInfo.Mode.LIST)

        // show detail button
        panelButtons.visibility = if (item is StreamReader) View.VISIBLE else View.GONE
        if (item is StreamReader) {
            panelButtons.setButton(DialogInterface.BUTTON_POSITIVE, readVariable.getString(com.dradenia.locus.core.R.string.details)) {
                // create controller for details
                val controller = getHost().detailController()
                // getItem() is read when the button is pressed, so it opens whichever item is
                // current at that moment.
                controller.open(getItem()!!)

                // hide this view
                hide()
                true
            }
        }
    }
}
