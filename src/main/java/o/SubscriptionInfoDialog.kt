/*
 * Shows a subscription info dialog whose message depends on a content ID passed in through
 * fragment arguments. The static show method stores that ID and shows the fragment, and
 * onCreateDialog reads it back to build the content and buttons. onCreateDialog binds the text
 * views first, then fills the message and starts the price lookup. The lookup polls ProductCache a
 * few times until product details exist, then shows the introductory and regular price. The close,
 * subscribe and cancel actions all dismiss the dialog.
 */
package o

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.core.R as CoreR
import app.Logger4

class SubscriptionInfoDialog : BaseDialogFragment() {

    /**
     * These lateinit views are assigned only in onCreateDialog; showInfo and loadPrice must not
     * run before that.
     */
    private lateinit var limitsView: TextView
    private lateinit var priceView: TextView
    private lateinit var priceTwoView: TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When no ID was passed, the dialog falls back to the project limit message.
        val contentId = arguments?.getString(ARG_CONTENT_ID)
                ?: "LIMIT_PROJECTS"

        val dialogBuilder = DialogBuilder(requireContext(), ScrollViewFlatConfigurer)
                .setView(R.layout.subscription_info_dialog)
                .also {
                    it.findViewById<ImageButton>(R.id.image_button_close).setOnClickListener(::onCloseClicked)

                    limitsView = it.findViewById(R.id.text_view_question)
                    priceView = it.findViewById(R.id.text_view_price_01)
                    priceTwoView = it.findViewById(R.id.text_view_price_02)

                    // This call must follow the three view assignments above, because showInfo and
                    // loadPrice use those views.
                    showInfo(contentId)

                    // buttons
                    val btPos = it.findViewById<Button>(R.id.button_subs_positive)
                    val positiveText = SubscriptionConfig.state.getDialogInfoPositive()
                    // A blank configured label uses the built-in choose_subscription string
                    // instead.
                    btPos.text = if (positiveText.isNotBlank()) {
                        Texts.fromString(positiveText)
                    } else {
                        ResourceUtils.text(CoreR.string.choose_subscription)
                    }
                    btPos.setOnClickListener(::onSubscribeClicked)
                }
        // create() may return null; in that case neither extra button is added.
        dialogBuilder.create()
                ?.also {
                    it.setButton(DialogInterface.BUTTON_POSITIVE, CoreR.string.subs_already_subscribed, AlreadySubscribedHandler)
                    it.setButton(DialogInterface.BUTTON_NEUTRAL, R.string.cancel) {
                        dismiss()
                        true
                    }
                }
        // The returned dialog is the one SupportDialog builds around the builder's view, not the
        // dialog returned by create().
        val supportDialog = DialogUtils.SupportDialog(requireActivity(), true)
        supportDialog.setContent(dialogBuilder.view, true)
        return supportDialog.build()
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    private fun onSubscribeClicked(v: View) {
        AnalyticsTracker.log("gis_lgi_subs_info_positive")
        SubscriptionManager.instance
                .logSubscription(SubscriptionManager.Type.SUBS)
        dismiss()
    }

    private fun showInfo(contentId: String) {
        // Named IDs map to fixed messages; other IDs are parsed as numbers, so "12596" shows the
        // satellite text and "abc" shows "Info: abc".
        when (contentId) {
            "LIMIT_PROJECTS" -> {
                limitsView.setText(R.string.subs_info_limit_projects)
            }
            "LIMIT_LAYERS_DATA",
            "LAYERS_MAP" -> {
                limitsView.setText(R.string.subs_info_limit_layers)
            }
            "EXPORT_ONLY",
            "EXPORT_ONLY_VISIBILITY" -> {
                limitsView.setText(R.string.subs_info_export_only_info)
            }
            else -> when (contentId.toIntOrNull()) {
                // numeric content ID of the satellite maps
                12596 -> {
                    limitsView.setText(R.string.subs_info_satellite_maps)
                }
                else -> {
                    // Any other ID shows the raw ID as the message.
                    limitsView.text = "Info: $contentId"
                }
            }
        }

        // Starts the retry counter at zero.
        loadPrice(0)
    }

    private fun loadPrice(number: Int) {
        // hide price views
        priceView.hide()
        priceTwoView.hide()

        // check if we have data
        val details = ProductCache.products
        // With no details, attempts 0 to 4 each schedule the next attempt after 500. Attempt 5
        // goes on even if details are still null, so there are at most five retries.
        if (details == null && number < 5) {
            Scheduler.post(500L) {
                loadPrice(number + 1)
            }
            return
        }

        // update price views
        Logger4.d("setSubsPrice($number), item: ${details?.firstOrNull()}")
        // The first product with a non-blank introductory price fills both views. If there is no
        // such product or no data, both views stay hidden.
        details
                ?.firstOrNull { it.introductoryPrice.isNotBlank() }
                ?.let { pi ->
                    // set data
                    priceView.text = ResourceUtils.getString(
                            CoreR.string.subs_info_introductory_price_month_01,
                            pi.introductoryPriceCycles.toString(),
                            pi.introductoryPrice)
                    priceView.show(Animations.Type.ALPHA)

                    priceTwoView.text = ResourceUtils.getString(
                            CoreR.string.subs_info_introductory_price_month_02,
                            pi.price)
                    priceTwoView.show(Animations.Type.ALPHA)
                }
    }

    companion object {

        /** Fragment tag to show in fragment manager. */
        private const val FRAGMENT_TAG = "DIALOG_TAG_SUBS_INFO"

        /** Key for bundle argument to store incoming content ID. */
        private const val ARG_CONTENT_ID = "contentId"

        /**
         * The ID is put into the fragment arguments, where onCreateDialog reads it under
         * ARG_CONTENT_ID.
         */
        fun show(fm: FragmentHost, contentId: String) {
            SubscriptionInfoDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_CONTENT_ID, contentId)
                }
            }.showDialog(fm, FRAGMENT_TAG)
            AnalyticsTracker.log("gis_lgi_subs_info_show")
        }
    }
}
