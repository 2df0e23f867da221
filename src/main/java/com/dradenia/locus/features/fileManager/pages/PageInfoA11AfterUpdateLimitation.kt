package com.dradenia.locus.features.fileManager.pages

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R
import o.AppInfo
import o.ContentBuilder
import o.ContentHolder
import o.FileManagerActivity as LocusActivity
import o.ResourceUtils

/**
 * Page used after update of this application. Page warns
 * about limitation to access root folder.
 */
class PageInfoA11AfterUpdateLimitation : APageBase() {

    /**
     * The builder is cancelable, so the user can dismiss this page without choosing a button.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {

        // create holder
        val holder = ContentBuilder(act) { isCancelable = true }.build()

        // setup dialog
        setupDialog(holder)

        // Both buttons are set up before the view is returned, so the page never shows without its
        // actions.
        return holder.view
    }

    /**
     * Setup holder
     */
    private fun setupDialog(holderB: ContentHolder) {
        // setup content
        holderB.loadingSwitcher?.showInfo(
                R.drawable.ill_info_choose,
                ResourceUtils.getS(
                        R.string.filesystem_access_limited_move_root_X,
                        AppInfo.appName()),
                ResourceUtils.getS(
                        R.string.file_manager_access_limited_move_root_desc_X,
                        AppInfo.appName()))

        // setup buttons
        holderB.loadingSwitcher!!.dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                ResourceUtils.getS(R.string.file_manager_change_directory),
                {
                    // open dialog for changing root to proper root
                    LocusActivity.openMoveRoot(act)
                    false
                })
        // Only "later" returns true. It just navigates back and leaves the root folder unchanged.
        holderB.loadingSwitcher!!.dialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                ResourceUtils.getS(R.string.later),
                {
                    // leave dialog without doing anything
                    act.onBackPressed()
                    true
                })
    }
}
