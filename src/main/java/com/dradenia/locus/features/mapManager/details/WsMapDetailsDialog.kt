/*
 * Shows the details of a web map service, WMS or WMTS, either inline or as a dialog. The caller's
 * WmsMapArgs travel through the arguments bundle. On attach they are resolved to a provider, first
 * from the registered maps and then by building one from the URL. If nothing resolves, the
 * fragment dismisses itself. The view is then built according to the provider's runtime type, as
 * an anonymous DetailScreen that hides the first section, puts the service title in the overview
 * and fills an info table plus an optional description.
 */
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
import common.CustomDialog as CoreDialog
import common.setFormattedText
import o.CoreActivity
import o.DetailScreen
import o.MapProviderManager
import o.ResourceUtils
import o.TextViewFactory
import o.WmsMapArgs
import o.WmsServiceInfo
import o.WmtsProvider
import o.WmtsServiceInfo
import o.hide
import app.Logger4
import o.BigImagePanel as OverviewView
import o.CapabilitiesDocument as MapProvider
import o.LinkFormatter as TextFormatter
import o.SubheaderView as InfoTextView
import o.WmsService as WmsProvider

/**
 * Dialog used to show detail about web service and selected map.
 */
internal class WsMapDetailsDialog : DialogFragmentEx() {

    /**
     * Set only in onAttach and read by the logTag getter; it stays null when the arguments are
     * missing or hold no WmsMapArgs.
     */
    private var provider: MapProvider? = null

    /**
     * onAttach runs before onCreateView and createDialog2, so provider is already resolved when
     * either of them builds the view.
     */
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // try to get map details
        arguments?.let { bundle ->
            bundle.getSerializable("service")?.let { data ->
                (data as WmsMapArgs?)?.let {
                    // get map via reference: the service of its address
                    provider = MapProviderManager.manager(it.type).getMapIfExists(it.url)
                    // A service that is not registered with the manager is still shown by
                    // constructing a provider of the matching type straight from its URL.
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
        // In inline mode the view is returned here; otherwise null is returned and createDialog2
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
    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // In inline mode the content comes from onCreateView, so only an empty Dialog is returned
        // here and the view is not built a second time.
        if (displayStyle == DisplayStyle.INLINE) {
            return Dialog(requireActivity())
        }

        val b = CoreDialog.Builder(requireContext(), true)
        b.setTitle(ResourceUtils.get(R.string.web_services))
        b.setView(logTag)
        return b.create(true)
    }

    /**
     * Every read builds a new view. onCreateView and createDialog2 both read it, but each does so
     * only for its own display style, so one view is built per show.
     */
    private val logTag: View
        /**
         * Create view for selected info.
         * @return response view
         */
        get() {
            // Copied to a local val because Kotlin cannot smart-cast the mutable provider property
            // in the type checks below.
            val h = provider

            return if (h == null) {
                // A null provider does not fail; it falls back to DetailScreen.createView. Any
                // provider that is neither WMS nor WMTS takes the same fallback further down.
                DetailScreen.createView(activity as CoreActivity?)
            } else {
                if (h is WmsProvider) {
                    createWmsView(h)
                } else if (h is WmtsProvider) {
                    createWmtsView(h)
                } else {
                    DetailScreen.createView(activity as CoreActivity?)
                }
            }
        }

    /**
     * Builds the WMS detail screen. It hides the overview subheader and icon and shows the service
     * name as the top text.
     */
    private fun createWmsView(item: WmsProvider): View {
        return object : DetailScreen() {
            /**
             * Read once when the anonymous screen object is initialised, so every bind method
             * below uses the same serviceInfo.
             */
            private val serviceInfo: WmsServiceInfo = item.serviceInfo

            override fun bindOverview(shOverview: InfoTextView, overview: OverviewView) {
                shOverview.visibility = View.GONE
                overview.setIconVisible(false)
                overview.setTopText(item.name)
            }

            /**
             * Section 1 has no content for web services, so its header and table are hidden for
             * both WMS and WMTS.
             */
            override fun bindSection1(shTitle: InfoTextView, table: TableLayout) {
                shTitle.hide()
                table.hide()
            }

            override fun bindSection2(lhTitle: InfoTextView, table: TableLayout) {
                // set header
                lhTitle.setText(ResourceUtils.get(R.string.info))

                val ctx = context

                // add general info
                addChannel(ctx, table, ResourceUtils.get(R.string.contact), serviceInfo.contact)
                addChannel(ctx, table, ResourceUtils.get(R.string.contact_address), serviceInfo.contactAddress)
                addChannel(ctx, table, ResourceUtils.get(R.string.address), serviceInfo.address)
                addChannel(ctx, table, ResourceUtils.get(R.string.city), serviceInfo.city)
                addChannel(ctx, table, ResourceUtils.get(R.string.state), serviceInfo.state)
                addChannel(ctx, table, ResourceUtils.get(R.string.post_code), serviceInfo.postCode)
                addChannel(ctx, table, ResourceUtils.get(R.string.country), serviceInfo.country)

                // phone number
                serviceInfo.phone.takeIf { it.isNotEmpty() }?.let {
                    // The phone number goes through build() and the email below through
                    // buildLink(). Both results replace the row's value text with clickable set to
                    // true.
                    val output = TextFormatter.Builder(it).build()
                    // addChannel returns the created row, so its tvValue can be overwritten right
                    // away with the formatted text.
                    addChannel(ctx, table, ResourceUtils.get(R.string.phone), "X")
                        .tvValue.setFormattedText(output, clickable = true)
                }

                // email
                serviceInfo.email.takeIf { it.isNotEmpty() }?.let {
                    val output = TextFormatter.Builder(it).buildLink()
                    addChannel(ctx, table, ResourceUtils.get(R.string.email), "X")
                        .tvValue.setFormattedText(output, clickable = true)
                }

                // fees
                addChannel(ctx, table, ResourceUtils.get(R.string.fees), serviceInfo.fees)
            }

            /**
             * A null return means no description view is shown. Otherwise the title gets a line
             * drawn and the description is rendered as formatted text.
             */
            override fun getDescriptionView(lhTitle: InfoTextView): View? {
                if (serviceInfo.description.isEmpty()) {
                    return null
                }
                lhTitle.drawLine = true
                return TextViewFactory.INSTANCE.create(requireContext()).apply {
                    setFormattedText(serviceInfo.description)
                }
            }
        }.inflate(requireContext())
    }

    private fun createWmtsView(item: WmtsProvider): View {
        return object : DetailScreen() {
            /**
             * The !! throws a NullPointerException while the object is being created if the WMTS
             * service has no service identification, so createWmtsView itself fails in that case.
             */
            private val serviceInfo: WmtsServiceInfo = item.getServiceIdentification()!!

            override fun bindOverview(shOverview: InfoTextView, overview: OverviewView) {
                shOverview.hide()
                overview.setIconVisible(false)
                overview.setTopText(item.title())
            }

            override fun bindSection1(shTitle: InfoTextView, table: TableLayout) {
                shTitle.hide()
                table.hide()
            }

            override fun bindSection2(lhTitle: InfoTextView, table: TableLayout) {
                // set header
                lhTitle.setText(ResourceUtils.get(R.string.info))

                val ctx = context

                // get contact
                item.getServiceProvider()?.let { contact ->
                    // name
                    addChannel(ctx, table, ResourceUtils.get(R.string.contact), contact.providerName)

                    // web page
                    contact.providerSite.takeIf { !it.isBlank() }?.let {
                        // create formatted output
                        val output = TextFormatter.Builder(it).buildLink(true)
                        addChannel(ctx, table, ResourceUtils.get(R.string.web_page), "X")
                            .tvValue.setFormattedText(output, clickable = true)
                    }
                }

                // terms of use
                serviceInfo.getAccessConstraints().takeIf { !it.isBlank() }?.let {
                    // create formatted output
                    val output = TextFormatter.Builder(it).buildLink(true)
                    addChannel(ctx, table, ResourceUtils.get(R.string.terms_of_use), "X")
                        .tvValue.setFormattedText(output, clickable = true)
                }

                // fees
                addChannel(ctx, table, ResourceUtils.get(R.string.fees), serviceInfo.feesValue())
            }

            override fun getDescriptionView(lhTitle: InfoTextView): View? {
                // Same rule as the WMS description: an empty abstract hides the description view.
                if (serviceInfo.getAbstract().isEmpty()) {
                    return null
                }
                lhTitle.drawLine = true
                return TextViewFactory.INSTANCE.create(requireContext()).apply {
                    setFormattedText(serviceInfo.getAbstract())
                }
            }
        }.inflate(requireContext())
    }

    companion object {

        /**
         * Arguments are stored under the key "service", the same key onAttach reads back, so both
         * places must change together.
         */
        fun launch(act: CoreActivity, service: WmsMapArgs) {
            // The data goes into the arguments bundle rather than a constructor because Android
            // restores fragment arguments when it recreates the fragment, and onAttach then reads
            // them back.
            val d = WsMapDetailsDialog()
            d.arguments = Bundle().apply {
                putSerializable("service", service)
            }
            // The dialog is shown under a fixed fragment tag, so every detail dialog launched here
            // uses the same tag.
            act.showDialogFragment(d, "DIALOG_TAG_WS_MAP_DETAIL")
        }
    }
}
