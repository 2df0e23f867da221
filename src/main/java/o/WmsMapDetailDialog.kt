/*
 * Shows the details of a map web service, either as a standalone dialog or inside a host view. The
 * static show stores the service in the dialog's arguments under "service". onAttach reads it back
 * as a byte array, deserializes it and resolves a provider from the service's URL and name,
 * dismissing the dialog when nothing resolves. onCreateDialog and onCreateView both build their
 * content through createContentView, which picks a contact screen or a WMTS screen by the
 * provider's runtime type and otherwise shows an empty view. The provider field is the only shared
 * state, so onAttach must set it before either view method runs.
 */
package o

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import com.dradenia.locus.core.R
import app.Logger4

class WmsMapDetailDialog : BaseDetailDialog() {

    companion object {
        const val VERSION = 8;

        /**
         * Entry point for callers: it packs the service into a Bundle and hands the dialog to the
         * host under a fixed tag.
         */
        fun show(host: DialogHost, service: ProviderSimple) {
            val dialog = WmsMapDetailDialog();
            val data = Bundle();
            putSerializable(data, "service", service);
            dialog.setArguments(data);
            host.showDialog(dialog, "DIALOG_TAG_WS_MAP_DETAIL");
        }
    }
    /**
     * Set in onAttach and read by createContentView. It stays null when the arguments are missing,
     * the byte array is absent, deserialization gives null, or the manager resolves no provider.
     */
    private var provider: CapabilitiesDocument? = null;

    override fun onAttach(context: Context) {
        super.onAttach(context);
        if (getArguments() != null) {
            // The key must match the one written in show; a missing entry yields null and skips
            // provider resolution entirely.
            val from = getArguments()!!.getByteArray("service");
            val service = from?.let { ObjectReader(it).readStorable(ProviderSimple::class.java) as ProviderSimple? };
            if (service != null) {
                // The service URL chooses the service through serviceFor, and the service name is
                // then passed to createProvider together with it.
                provider = MapProviderManager.createProvider(MapProviderManager.serviceFor(service.url()), service.name())

                if (provider == null) {
                    val category = LogCategory.default
                    // The log text is only built when the default category's minimum priority
                    // admits DEBUG, so the string concatenation is skipped otherwise.
                    if (category.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(category, null), "onAttach($context), map " + service.url()
                                + ":" + service.name() + " does not exists")
                    }
                    MessageNotifier.showMessage(R.string.problem_with_loading_wms_map)
                }
            }
        }
        // Covers every failure path above, including absent arguments, so the dialog is dismissed
        // whenever no provider was resolved.
        if (provider == null) {
            dismiss();
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // In inline mode onCreateView supplies the content, so a bare Dialog on the host context
        // is returned here.
        if (displayMode == BaseDetailDialog.DisplayMode.INLINE) {
            return Dialog(hostContext())
        }

        val builder = DetailDialog.Builder(dialogContext(), true);
        builder.setTitle(ResourceHelper.getString(R.string.web_services));
        builder.setView(createContentView());
        return builder.create(true);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null in dialog mode because onCreateDialog already placed the content in the
        // builder, so the content is built only once per mode.
        return if (displayMode == BaseDetailDialog.DisplayMode.INLINE) {
            createContentView();
        } else {
            null;
        }
    }

    private fun createContentView(): View {
        // Copied to a local so the type checks below can smart-cast a mutable property.
        val prov = provider;

        // check provider (if not set, return empty view)
        if (prov == null) {
            return DetailScreen.emptyView(hostActivity as DialogHost);
        }

        // ContactData is tested first, so a provider that is both types gets the contact screen.
        if (prov is ContactData) {
            return buildContactView(prov)
        } else if (prov is WmtsProvider) {
            return buildWmtsView(prov);
        } else {
            return DetailScreen.emptyView(hostActivity as DialogHost);
        }
    }

    private fun buildContactView(contactData: ContactData): View {
        return object : DetailScreen() {

            /**
             * Fetched once when the screen object is created and shared by bindDetails and
             * createFooter.
             */
            private val info: ContactInfo = contactData.serviceHandler();
            override fun bindTitle(header: HeaderView, panel: BigImagePanel) {
                header.setVisibility(View.GONE);
                panel.setTextStyle(MapProviderRegistry.textStyle(Typeface.BOLD));
                panel.setText(contactData.title());
            }

            override fun clearSection(header: HeaderView, layout: TableLayout) {
                FabHelper.hide(header);
                FabHelper.hide(layout);
            }

            override fun bindDetails(header: HeaderView, layout: TableLayout) {
                header.setText(ResourceHelper.getString(R.string.info));
                DetailScreen.addRow(dialogContext(), layout, ResourceHelper.getString(R.string.contact), info.contactName);
                DetailScreen.addRow(dialogContext(), layout, ResourceHelper.getString(R.string.contact_address), info.contactAddress);
                DetailScreen.addRow(dialogContext(), layout, ResourceHelper.getString(R.string.address), info.address);
                DetailScreen.addRow(dialogContext(), layout, ResourceHelper.getString(R.string.city), info.city);
                DetailScreen.addRow(dialogContext(), layout, ResourceHelper.getString(R.string.state), info.state);
                DetailScreen.addRow(dialogContext(), layout, ResourceHelper.getString(R.string.post_code), info.postCode);
                DetailScreen.addRow(dialogContext(), layout, ResourceHelper.getString(R.string.country), info.country);

                // Phone and email rows are added only for non-null values; each row's value view
                // is then linkified with a URI built from the value, underlined.
                if (info.phone != null) {
                    val s = info.phone
                    val uri = AttachmentCategoryHolder.UriBuilder(s!!).telUri();
                    val row = DetailScreen.addRow(dialogContext(), layout, ResourceHelper.getString(R.string.phone), "X");
                    LinkHelper.linkify(row.valueView, uri, underline = true);
                }
                if (info.email != null) {
                    val s = info.email
                    val uri = AttachmentCategoryHolder.UriBuilder(s!!).mailUri();
                    val row = DetailScreen.addRow(dialogContext(), layout, ResourceHelper.getString(R.string.email), "X");
                    LinkHelper.linkify(row.valueView, uri, underline = true);
                }

                // The fees row is always added, last in the table, even when the value is absent.
                DetailScreen.addRow(dialogContext(), layout, ResourceHelper.getString(R.string.fees), info.fees);
            }

            override fun createFooter(header: HeaderView): View? {
                if (info.copyright().isEmpty()) {
                    return null;
                }

                header.setDrawLine(true);
                return RowStyle.DEFAULT.createView(dialogContext()!!, info.copyright(), multiline = true);
            }
        }.buildView(dialogContext());
    }

    private fun buildWmtsView(wmtsProvider: WmtsProvider): View {
        return object : DetailScreen() {

            /**
             * Asserted non-null when the screen object is created, then reused by bindDetails and
             * createFooter.
             */
            private val identification: WmtsIdentification = wmtsProvider.identification()!!;

            override fun bindTitle(header: HeaderView, panel: BigImagePanel) {
                FabHelper.hide(header);
                panel.setTextStyle(MapProviderRegistry.textStyle(Typeface.BOLD));
                panel.setText(wmtsProvider.title());
            }

            override fun clearSection(header: HeaderView, layout: TableLayout) {
                FabHelper.hide(header);
                FabHelper.hide(layout);
            }

            override fun bindDetails(header: HeaderView, layout: TableLayout) {
                header.setText(ResourceHelper.getString(R.string.info));

                // The contact and web page rows depend on the service element; when it is null
                // only terms of use and fees are shown.
                val serviceElement = wmtsProvider.serviceElement();
                var s: String? = null;
                if (serviceElement != null) {
                    DetailScreen.addRow(dialogContext(), layout, ResourceHelper.getString(R.string.contact), serviceElement.contactName());

                    s = serviceElement.webUrl();
                    // A blank URL becomes null, so a value like "  " produces no link row.
                    if (StringUtils.isBlank(s)) {
                        s = null;
                    }
                    if (s != null) {

                        val link = AttachmentCategoryHolder.UriBuilder(s).webUrl(true);
                        val row = DetailScreen.addRow(dialogContext(), layout, ResourceHelper.getString(R.string.web_page), "X");
                        LinkHelper.linkify(row.valueView, link, underline = true);
                    }
                }

                // s is reused here, overwriting the web URL value whether or not a service element
                // existed.
                s = identification.termsOfUse();
                if (StringUtils.isBlank(s)) {
                    s = null;
                }

                if (s != null) {
                    val link = AttachmentCategoryHolder.UriBuilder(s).webUrl(true);
                    val row = DetailScreen.addRow(dialogContext(), layout, ResourceHelper.getString(R.string.terms_of_use), "X");
                    LinkHelper.linkify(row.valueView, link, underline = true);
                }

                // As on the contact screen, fees are always added as the last row.
                DetailScreen.addRow(dialogContext(), layout, ResourceHelper.getString(R.string.fees), identification.fees());
            }

            override fun createFooter(header: HeaderView): View? {
                if (identification.copyright().isEmpty()) {
                    return null;
                }

                header.setDrawLine(true);
                return RowStyle.DEFAULT.createView(dialogContext()!!, identification.copyright(), multiline = true);
            }
        }.buildView(dialogContext());
    }
}
