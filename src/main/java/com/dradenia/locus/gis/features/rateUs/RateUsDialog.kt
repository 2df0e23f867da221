/*
 * Shows a rate-us dialog. The close button only dismisses it, while the positive and negative
 * buttons each open a URL taken from UriKeys and then dismiss. createDialog2 inflates the layout
 * and wraps it in a CustomDialog built from the hosting activity.
 */
package com.dradenia.locus.gis.features.rateUs

import common.CustomDialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageButton
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.gis.R
import o.UriKeys
import o.IntentHelper

class RateUsDialog : DialogFragmentEx() {

    override fun createDialog2(savedInstanceState: Bundle?): Dialog {

        // inflate content
        val contentView = LayoutInflater.from(requireActivity())
            .inflate(R.layout.rate_us_dialog, null)

        // init X button
        contentView.findViewById<ImageButton>(R.id.image_button_close).setOnClickListener {
            dismiss()
        }

        // init positive button
        contentView.findViewById<Button>(R.id.button_rate_us_positive).setOnClickListener {
            IntentHelper.openUrl(requireContext(), UriKeys.rateUsPos.getValue())
            dismiss()
        }

        // init negative button
        contentView.findViewById<Button>(R.id.button_rate_us_negative).setOnClickListener {
            // The negative answer also opens a URL, from the separate rateUsNeg key, rather than
            // only closing the dialog.
            IntentHelper.openUrl(requireContext(), UriKeys.rateUsNeg.getValue())
            dismiss()
        }

        // build dialog
        val builder = CustomDialog.Builder(requireActivity(), true)
        builder.setView(contentView, true)
        return builder.create()
    }
}
