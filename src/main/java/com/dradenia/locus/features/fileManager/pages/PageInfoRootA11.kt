/*
 * Page that builds a cancelable content panel and fills it with an info message: an error image
 * plus a title and description from string resources. A positive button on the panel shows page 1.
 * onCreateView builds the panel, populates it and then returns its view.
 */
package com.dradenia.locus.features.fileManager.pages

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dradenia.locus.core.R

import o.ContentBuilder
import o.ContentHolder
import o.ResourceUtils

class PageInfoRootA11 : APageBase() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val panelView = ContentBuilder(act) {
            isCancelable = true
        }
            .build()
        populatePanel(panelView)
        return panelView.view
    }

    private fun populatePanel(panelView: ContentHolder) {
        // If the panel has no loading switcher, no message or button is set and the empty panel
        // view is still returned.
        panelView.loadingSwitcher?.let { panelInfo ->
            panelInfo.showInfo(
                R.drawable.var_panel_info_error_01,
                ResourceUtils.getString(R.string.page_info_root_a11_title),
                ResourceUtils.getString(R.string.page_info_root_a11_desc))
            panelInfo.dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                ResourceUtils.getString(R.string.continu)) {
                    // The button moves the host activity to page 1 rather than simply closing the
                    // panel.
                    act.showPage(1L)
                    false
                }
        }
    }
}
