/*
 * Decides which dialog to show about the alternative application's data, based on the path
 * DirectoryMover reports for it. A blank path gives a cancel-only "not found" message. A path that
 * exists and can be read gives a notice with a single acknowledge button. Any other path offers a
 * copy through LocusActivity.showCopy. The first two outcomes also push a PageState.Action into
 * act.pageController and clear valid. All of this runs from onCreateView, which reads act, so the
 * page must already be attached when its view is created.
 */
package com.dradenia.locus.features.fileManager.pages

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R
import o.AppInfo
import o.DirectoryMover
import o.ContentBuilder
import o.ContentHolder
import app.FileHandle
import o.FileManagerActivity as LocusActivity
import app.PageState
import o.ResourceUtils
import java.io.File

/**
 * Page offering merge of data from the alternative application.
 */
class PageInfoA11OfferMergeAltApp : APageBase() {

    /**
     * Flag if page is valid for usage.
     */
    var valid = true
        /**
         * Only setupDialog writes this, and only ever to false, so once any view creation lands in
         * the blank-path or readable-path case the instance stays invalid. It stays true only when
         * the path is non-blank and the file is missing or unreadable.
         */
        private set

    /**
     * The dialog is rebuilt on every view creation, so the page state and valid are worked out
     * again each time the view is recreated.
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
        // extract icon from resources
        val altAppName = DirectoryMover.alternativeAppName
        val altAppPath = DirectoryMover.getAlternativeAppDataPath()
        // The parameter string is parsed as an integer and used only if it is positive.
        // Non-numeric text, or a value of 0 or less, falls back to ill_caution_locus_found.
        val icon = ResourceUtils
                .getS(R.string.param_A11_alternative_app_icon).toIntOrNull()
                ?.takeIf { it > 0 }
                ?: R.drawable.ill_caution_locus_found

        // proceed with switcher
        val switcherH = holderB.loadingSwitcher!!
        // isBlank also treats a path of only whitespace as missing.
        if (altAppPath.isBlank()) {
            act.pageController.setState(PageState.Action.NO_ALT_APP)
            valid = false

            // there is no alternative app
            switcherH.showInfo(
                    R.drawable.ill_page_merge_known,
                    "T:No $altAppName",
                    "T:No valid $altAppName installation found or problem with " +
                            "obtain of it's working directory")

            // setup button
            switcherH.dialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    ResourceUtils.getS(R.string.cancel),
                    onClick = {
                        // leave dialog without doing anything
                        act.onBackPressed()
                        true
                    })

        }
        else {
            val altFile = FileHandle(File(altAppPath))
            // Both checks must pass for this branch. A path that exists but cannot be read goes on
            // to the copy offer below.
            if (altFile.exists && altFile.canRead) {
                act.pageController.setState(PageState.Action.ALT_APP_ACCESSIBLE)
                valid = false

                switcherH.showInfo(icon,
                        ResourceUtils.getS(
                                R.string.file_manager_alt_app_detected_no_X,
                                altAppName),
                        ResourceUtils.getS(
                                R.string.file_manager_alt_app_detected_no_desc_X,
                                AppInfo.appName()))

                switcherH.dialog.setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        ResourceUtils.getS(R.string.ive_got_it),
                        onClick = {
                            // leave dialog without doing anything
                            act.onBackPressed()
                            true
                        })

            } else {
                switcherH.showInfo(icon,
                        ResourceUtils.getS(
                                R.string.file_manager_alt_app_detected_X,
                                altAppName),
                        ResourceUtils.getS(
                                R.string.file_manager_alt_app_detected_desc_X,
                                AppInfo.appName()))

                // The captured altAppPath is passed on, so the copy starts from the same path that
                // was checked above.
                switcherH.dialog.setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        ResourceUtils.getS(R.string.continu),
                        onClick = {
                            // open merge of data from the alternative app
                            LocusActivity.showCopy(act, altAppPath, true, true)
                            false
                        })
                switcherH.dialog.setButton(
                        AlertDialog.BUTTON_NEGATIVE,
                        ResourceUtils.getS(R.string.cancel),
                        onClick = {
                            // leave dialog without doing anything
                            act.onBackPressed()
                            true
                        })
            }
        }
    }
}
