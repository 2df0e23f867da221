/*
 * Warns that an alternative application exists and asks whether to go on with sharing its data.
 * Continue opens the page whose id is stored under "nextPageId" in this fragment's arguments and
 * hands it all of those arguments. Cancel goes back through act.onBackPressed. The arguments are
 * read only when continue is pressed, so the fragment needs them by then.
 */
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
import o.ExternalCache
import o.ResourceUtils

/**
 * Page used to warn user about existing alternative application, but ask for
 * possible merging of required resources.
 */
class PageInfoAltAppExistsShareData : APageBase() {

    /**
     * The holder is built on each view creation and needs act, which onAttach3 sets before this
     * runs.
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
    private fun setupDialog(holderI: ContentHolder) {
        // extract resource icon
        val icon = ResourceUtils
                .getDrawableId(ResourceUtils.getS(R.string.param_A11_alternative_app_icon))
                .takeIf { it > 0 }
                ?: R.drawable.ill_caution_locus_found

        // setup content
        holderI.loadingSwitcher?.showInfo(icon,
                ResourceUtils.getS(
                        R.string.file_manager_alt_app_detected_share_data_X,
                        ExternalCache.appName()),
                ResourceUtils.getS(
                        R.string.file_manager_alt_app_detected_share_data_desc_X,
                        AppInfo.appName(),
                        ExternalCache.appName()))

        // setup buttons
        holderI.loadingSwitcher!!.dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                ResourceUtils.getS(R.string.continu),
                {
                    // pass arguments to next page
                    act.showPage(requireArguments().getLong("nextPageId")) {
                        // Every argument is copied, nextPageId included, so the next page receives
                        // the same keys this page was given.
                        putAll(requireArguments())
                    }
                    false
                })
        holderI.loadingSwitcher!!.dialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                ResourceUtils.getS(R.string.cancel),
                {
                    // leave dialog without doing anything
                    act.onBackPressed()
                    true
                })
    }

    override fun onResume3() {
        // super sets the title from titleRes first; the call below then sets file_manager, so this
        // later call decides the title that is shown.
        super.onResume3()

        // update title
        act.setTitle(R.string.file_manager)
    }
}
