package com.dradenia.locus.features.fileManager.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dradenia.locus.core.R

import common.PanelBuilder
import common.PanelView
import o.ResourceUtils

class PageInfoRootA11 : APageBase() {

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The panel is built and filled before its view is returned, so the info content is
        // present when the page first appears.
        val panelView = PanelBuilder(context) {
            setEnabledFlag(true)
        }
            .build()
        populatePanel(panelView)
        return panelView.view
    }

    private fun populatePanel(panelView: PanelView) {
        // Without a panel info area nothing is shown, and the continue action is never wired.
        panelView.panelInfo?.let { panelInfo ->
            panelInfo.show(
                R.drawable.var_panel_info_error_01,
                ResourceUtils.getString(R.string.page_info_root_a11_title),
                ResourceUtils.getString(R.string.page_info_root_a11_desc),
                ResourceUtils.getString(R.string.continu),
                Runnable {
                    // Runs only when the user presses the continue button.
                    context.navigateTo(1L)
                }
            )
        }
    }
}
