/*
 * Shows a subscription info dialog whose question text depends on a content id passed through
 * fragment arguments, with LIMIT_PROJECTS used when none is set. The companion show method puts
 * that id in a bundle, shows the fragment under a fixed tag and logs an analytics event.
 * createDialog2 inflates a flat scrolling layout, wires the close, subscribe, already-subscribed
 * and cancel buttons, and calls showInfoText, which starts updatePrices. Prices are polled from
 * SubsPrices with delayed retries, and the price views stay hidden until a product with an
 * introductory price is found.
 */
package com.dradenia.locus.gis.features.subscription

import common.CustomDialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.gis.R
import o.ActivityBase
import o.AnalyticsTracker
import o.AnimationType
import o.ContentBuilder
import o.FabHelper
import o.KeyboardHelper
import o.ResourceUtils

import app.SubsFlow
import app.SubsManager
import app.SubsPrices
import app.Logger4

class SubsInfoDialog : DialogFragmentEx() {

    /**
     * These views are assigned in createDialog2 before showInfoText runs; reading a lateinit
     * property before that throws.
     */
    private lateinit var tvQuestion: TextView
    private lateinit var tvPrice01: TextView
    private lateinit var tvPrice02: TextView

    @SuppressLint("InflateParams")
    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // get ID of content that has to be shown
        val contentId = arguments?.getString("contentId") ?: "LIMIT_PROJECTS"

        // inflate content
        val holder = ContentBuilder(requireContext()) {
            scrollType(ContentBuilder.ScrollType.SCROLL_VIEW)
            layoutStyle(ContentBuilder.LayoutStyle.FLAT)
        }.inflate(R.layout.subscription_info_dialog)

        // init X button
        holder.findViewById<ImageButton>(R.id.image_button_close).setOnClickListener {
            dismiss()
        }

        // find some views
        tvQuestion = holder.findViewById(R.id.text_view_question)
        tvPrice01 = holder.findViewById(R.id.text_view_price_01)
        tvPrice02 = holder.findViewById(R.id.text_view_price_02)

        // configure view
        showInfoText(contentId)

        // init positive button
        holder.findViewById<Button>(R.id.button_subs_positive).apply {
            val idSubs = SubsManager.currentSubscription().id
            // The label uses ResourceUtils with the current subscription id when it is not blank;
            // otherwise the generic choose-subscription string is shown.
            text = if (idSubs.isNotBlank()) {
                ResourceUtils.getString(idSubs)
            } else {
                ResourceUtils.getString(com.dradenia.locus.core.R.string.choose_subscription)
            }
            setOnClickListener {
                AnalyticsTracker.log("gis_lgi_subs_info_positive")
                // start subscription flow
                SubsFlow.open(SubsFlow.Source.SUBS)
                // close after call
                dismiss()
            }
        }

        // configure "already subscribed" button
        holder.dialog?.setButton(DialogInterface.BUTTON_POSITIVE, com.dradenia.locus.core.R.string.subs_already_subscribed) {
            AnalyticsTracker.log("gis_lgi_subs_info_already_subs")

            // start subscription flow
            SubsFlow.open(SubsFlow.Source.SUBS)
            true
        }

        // init cancel button
        holder.dialog?.setButton(DialogInterface.BUTTON_NEUTRAL, R.string.cancel) {
            dismiss()
            true
        }

        // build dialog
        val builder = CustomDialog.Builder(requireActivity(), true)
        builder.setView(holder.containerView, true)
        return builder.create()
    }

    /**
     * Show text for specified subscription content.
     */
    private fun showInfoText(contentId: String) {
        // Paired ids share one string; any unknown id shows its raw value after "Info:".
        when (contentId) {
            "LAYERS_MAP",
            "LIMIT_LAYERS_DATA" -> {
                tvQuestion.setText(R.string.subs_info_limit_layers)
            }
            "LIMIT_PROJECTS" -> {
                tvQuestion.setText(R.string.subs_info_limit_projects)
            }
            "EXPORT_ONLY",
            "EXPORT_ONLY_VISIBILITY" -> {
                tvQuestion.setText(R.string.subs_info_export_only_info)
            }
            else -> {
                tvQuestion.text = "Info: $contentId"
            }
        }

        // present subscription prices
        updatePrices(0)
    }

    /**
     * Update prices of products inside view.
     */
    private fun updatePrices(count: Int) {
        // reset original view
        FabHelper.hide(tvPrice01)
        FabHelper.hide(tvPrice02)

        // get prices (retry only 5x)
        val items = SubsPrices.getPrices()
        // Prices are retried only while null. Attempts 0 to 4 each schedule another call 500 ms
        // later, so attempt 5 runs about 2.5 s after the first. It continues with null items and
        // returns at the firstOrNull step, leaving both views hidden.
        if (items == null && (count < 5)) {
            KeyboardHelper.postDelayed(500L) {
                updatePrices(count + 1)
            }
            return
        }
        Logger4.d("setSubsPrice($count), item: ${items?.firstOrNull()}")

        // get product with introductory prise
        val item = items?.firstOrNull { it.introPrice.isNotBlank() } ?: return

        // set subtext
        tvPrice01.text = ResourceUtils.getString(
                com.dradenia.locus.core.R.string.subs_info_introductory_price_month_01, item.introPeriods.toString(),
                item.introPrice)
        FabHelper.show(tvPrice01, AnimationType.Property.ALPHA)
        tvPrice02.text = ResourceUtils.getString(
                com.dradenia.locus.core.R.string.subs_info_introductory_price_month_02, item.price)
        FabHelper.show(tvPrice02, AnimationType.Property.ALPHA)
    }

    companion object {

        /**
         * Show LGI dialog.
         */
        fun show(act: ActivityBase, contentId: String) {
            val dialog = SubsInfoDialog()
            val bundle = Bundle()
            bundle.putString("contentId", contentId)
            dialog.arguments = bundle
            act.showDialogFragment(dialog, "DIALOG_TAG_SUBS_INFO")

            // log analytics
            AnalyticsTracker.log("gis_lgi_subs_info_show")
        }
    }
}
