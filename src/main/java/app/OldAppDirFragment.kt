/*
 * Shows a warning card saying an old app directory was found, with the path from
 * AppDirs.provider.getAppDir() filled into its body, plus two dialog buttons: the positive one
 * passes the path stored in the fragment arguments to AppDirMerger.provider.merge, the negative
 * one goes back.
 */
package app

import o.UiText

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R

class OldAppDirFragment() : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ScreenBuilder(requireActivity()) {
            it.setEnabled(true)
        }.build().apply {
            buildDialogs()
        }.view
    }

    private fun Screen.buildDialogs() {
        content?.run {
            card(
                iconRes = R.drawable.ill_warning,
                headerText = UiText.Resource(R.string.file_manager_old_app_dir_detected),
                bodyText = UiText.Resource(R.string.file_manager_old_app_dir_detected_desc_X, * arrayOf(UiText.Arg.Value(AppDirs.provider.getAppDir()))),
            )
        }

        // setup button
        content!!.createDialog().setButton(AlertDialog.BUTTON_POSITIVE, AppRes.getString(R.string.file_manager_change_directory)) {
            // Needs the arguments to carry a string under mergeRootFromPath; without it the !!
            // throws on tap.
            AppDirMerger.provider.merge(requireActivity(), requireArguments().getString("mergeRootFromPath")!!)
            false
        }

        content!!.createDialog().setButton(AlertDialog.BUTTON_NEGATIVE, AppRes.getString(R.string.later)) {
            requireActivity().onBackPressed()
            true
        }
    }

    /**
     * Runs on each resume, so the title is set again after returning from another screen.
     */
    override fun onResume() {
        super.onResume()

        // change title
        requireActivity().setTitle(R.string.file_manager)
    }
}
