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
 * Page used when an old application directory is detected. Suggests
 * to move those data to new location.
 */
class PageInfoA11OfferMergeOld : APageBase() {

    /**
     * Arguments must contain "mergeRootFromPath". The value is read only when the positive button
     * is clicked, so if it is missing, the failure happens then rather than at creation.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {

        // create holder
        val holder = ContentBuilder(act) { isCancelable = true }.build()

        // setup dialog
        setupDialog(holder)

        return holder.view
    }

    /**
     * Setup holder
     */
    private fun setupDialog(holderB: ContentHolder) {
        // setup content
        holderB.loadingSwitcher?.showInfo(
                R.drawable.ill_warning_android,
                ResourceUtils.getS(R.string.file_manager_old_app_dir_detected),
                ResourceUtils.getS(
                        R.string.file_manager_old_app_dir_detected_desc_X,
                        AppInfo.appName()))

        // setup buttons
        holderB.loadingSwitcher!!.dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                ResourceUtils.getS(R.string.file_manager_change_directory),
                {
                    // open merge from the old root directory
                    val mergeRootPath = requireArguments().getString("mergeRootFromPath")!!
                    LocusActivity.showMerge(act, mergeRootPath)
                    false
                })
        // "Later" only goes back and leaves the old directory in place.
        holderB.loadingSwitcher!!.dialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                ResourceUtils.getS(R.string.later),
                {
                    // leave dialog without doing anything
                    act.onBackPressed()
                    true
                })
    }

    /**
     * The title is set directly here, not from titleRes.
     */
    override fun onResume3() {
        super.onResume3()

        // update title
        act.setTitle(R.string.file_manager)
    }
}
