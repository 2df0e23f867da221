package com.dradenia.locus.features.mapManager.details

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type
import o.ArgsReader
import o.BundleHelper
import o.CoreActivity
import o.CoreDialog
import o.DescriptionView
import o.DetailScreen
import o.FontResolver
import o.InfoTextView
import o.MapProvider
import o.MapServices
import o.OverviewView
import o.ResourceUtils
import o.TextFormatter
import o.WmsMapArgs
import o.WmsProvider
import o.WmsServiceInfo
import o.WmtsProvider
import o.WmtsServiceInfo
import o.hide
import o.setFormattedText
import app.Logger4

/**
 * Dialog used to show detail about web service and selected map.
 */
internal class WsMapDetailsDialog : DialogFragmentEx() {

    /**
     * Set in onAttach. If it is still null there the dialog is dismissed, and any view requested
     * meanwhile falls back to the empty screen.
     */
    private var provider: MapProvider? = null

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // try to get map details
        arguments?.let { bundle ->
            bundle.getByteArray("service")?.let { data ->
                (ArgsReader(data).read(WmsMapArgs::class.java) as WmsMapArgs?)?.let {
                    // get map via reference
                    provider = MapServices.registry(it.type).find(it.name)
                    // Look the map up in the registry for its type first; only a map that is not
                    // registered there is rebuilt from its URL, so a registered provider is always
                    // preferred.
                    if (provider == null) {
                        Logger4.i(Logger4.callerTag(-1), "onAttach($ctx), map ${it.type}:${it.url} does not exists, trying to load directly")
                        provider = when (it.type) {
                            Type.WMS -> WmsProvider(it.url)
                            Type.WMTS -> WmtsProvider(it.url)
                            Type.WFS -> TODO()
                        }
                    }
                }
            }
        }

        // check if we have something to show
        if (provider == null) {
            // map does not exists or not present directly, close dialog
            dismiss()
        }
    }

    /**
     * Use when fragment is displayed inline.
     */
    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
        // In inline mode the view is returned here; otherwise null is returned and onCreateDialog
        // supplies the content instead.
        return if (displayStyle == DisplayStyle.INLINE) {
            logTag
        } else {
            null
        }
    }

    /**
     * Use it as content view when fragment shows as a dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // In inline mode the content already comes from onCreateView, so a bare Dialog is enough
        // and the view is not built a second time.
        if (displayStyle == DisplayStyle.INLINE) {
            return Dialog(requireActivity())
        }

        val b = CoreDialog.Builder(context, true)
        b.setTitle(ResourceUtils.get(R.string.web_services))
        b.setView(logTag)
        return b.create(true)
    }

    /**
     * Every read builds a new view. onCreateView and onCreateDialog both read it, but each does so
     * only for its own display style, so one view is built per show.
     */
    private val logTag: View
        /**
         * Create view for selected info.
         * @return response view
         */
        get() {
            // A local copy lets the type checks below smart-cast, which the mutable property does
            // not allow.
            val h = provider

            return if (h == null) {
                DetailScreen.createEmpty(activity as CoreActivity?)
            } else {
                // Only WMS and WMTS providers have a detail layout; any other provider gets the
                // empty screen.
                if (h is WmsProvider) {
                    createWmsView(h)
                } else if (h is WmtsProvider) {
                    createWmtsView(h)
                } else {
                    DetailScreen.createEmpty(activity as CoreActivity?)
                }
            }
        }

    private fun createWmsView(item: WmsProvider): View {
        return object : DetailScreen() {
            private val serviceInfo: WmsServiceInfo = item.serviceInfo

            override fun fillOverview(shOverview: InfoTextView, overview: OverviewView) {
                // Only the large title is shown in the overview; the small header above it is
                // hidden.
                shOverview.visibility = View.GONE
                overview.typeface = FontResolver.instance.get(1)
                overview.text = item.title
            }

            override fun hideTitleAndTable(shTitle: InfoTextView, table: TableLayout) {
                shTitle.hide()
                table.hide()
            }

            override fun fillTable(lhTitle: InfoTextView, table: TableLayout) {
                // set header
                lhTitle.setText(ResourceUtils.get(R.string.info))

                val ctx = context

                // add general info
                addRow(ctx, table, ResourceUtils.get(R.string.contact), serviceInfo.contact)
                addRow(ctx, table, ResourceUtils.get(R.string.contact_address), serviceInfo.contactAddress)
                addRow(ctx, table, ResourceUtils.get(R.string.address), serviceInfo.address)
                addRow(ctx, table, ResourceUtils.get(R.string.city), serviceInfo.city)
                addRow(ctx, table, ResourceUtils.get(R.string.state), serviceInfo.state)
                addRow(ctx, table, ResourceUtils.get(R.string.post_code), serviceInfo.postCode)
                addRow(ctx, table, ResourceUtils.get(R.string.country), serviceInfo.country)

                // phone number
                serviceInfo.contactPhone?.let {
                    val output = TextFormatter.Builder(it).build()
                    // The row's value text is replaced right away with the formatted phone number,
                    // which is made clickable.
                    addRow(ctx, table, ResourceUtils.get(R.string.phone), "X")
                        .tvValue.setFormattedText(output, clickable = true)
                }

                // email
                serviceInfo.contactEmail?.let {
                    val output = TextFormatter.Builder(it).buildLink()
                    // The row's value text is replaced with the e-mail built as a clickable link.
                    addRow(ctx, table, ResourceUtils.get(R.string.email), "X")
                        .tvValue.setFormattedText(output, clickable = true)
                }

                // fees
                addRow(ctx, table, ResourceUtils.get(R.string.fees), serviceInfo.fees)
            }

            override fun createDescription(lhTitle: InfoTextView): View? {
                // An empty description adds no description section, and the header line is not
                // drawn.
                if (serviceInfo.description.isEmpty()) {
                    return null
                }
                lhTitle.setDrawLine(true)
                return DescriptionView.createView(
                    context!!, serviceInfo.description, isHtml = true
                )
            }
        }.createView(context)
    }

    private fun createWmtsView(item: WmtsProvider): View {
        return object : DetailScreen() {
            private val serviceInfo: WmtsServiceInfo = item.serviceInfo!!

            override fun fillOverview(shOverview: InfoTextView, overview: OverviewView) {
                shOverview.hide()
                overview.typeface = FontResolver.instance.get(1)
                overview.text = item.title
            }

            override fun hideTitleAndTable(shTitle: InfoTextView, table: TableLayout) {
                shTitle.hide()
                table.hide()
            }

            override fun fillTable(lhTitle: InfoTextView, table: TableLayout) {
                // set header
                lhTitle.setText(ResourceUtils.get(R.string.info))

                val ctx = context

                // get contact
                item.contact?.let { contact ->
                    // name
                    addRow(ctx, table, ResourceUtils.get(R.string.contact), contact.name)

                    // web page
                    contact.url.takeIf { !it.isBlank() }?.let {
                        // create formatted output
                        val output = TextFormatter.Builder(it).buildLink(true)
                        // Reached only for a non-blank URL; the value text is replaced with a
                        // clickable link.
                        addRow(ctx, table, ResourceUtils.get(R.string.web_page), "X")
                            .tvValue.setFormattedText(output, clickable = true)
                    }
                }

                // terms of use
                serviceInfo.termsOfUse.takeIf { !it.isBlank() }?.let {
                    // create formatted output
                    val output = TextFormatter.Builder(it).buildLink(true)
                    // Terms of use get a row only when non-blank; the value text is replaced with
                    // a clickable link.
                    addRow(ctx, table, ResourceUtils.get(R.string.terms_of_use), "X")
                        .tvValue.setFormattedText(output, clickable = true)
                }

                // fees
                addRow(ctx, table, ResourceUtils.get(R.string.fees), serviceInfo.fees)
            }

            override fun createDescription(lhTitle: InfoTextView): View? {
                if (serviceInfo.description.isEmpty()) {
                    return null
                }
                lhTitle.setDrawLine(true)
                return DescriptionView.createView(
                    context!!, serviceInfo.description, isHtml = true
                )
            }
        }.createView(context)
    }

    companion object {

        /**
         * Arguments are stored under the key "service", the same key onAttach reads back with
         * ArgsReader, so both places must change together.
         */
        fun show(act: CoreActivity, service: WmsMapArgs) {
            val d = WsMapDetailsDialog()
            d.arguments = Bundle().apply {
                BundleHelper.putPersistable(this, "service", service)
            }
            // A fixed tag is used, so every instance of this dialog shares the same tag.
            act.showDialog(d, "DIALOG_TAG_WS_MAP_DETAIL")
        }
    }
}
