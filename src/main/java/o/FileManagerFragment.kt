/*
 * Shows an action sheet saying another app was detected and offering to share data with it, on a
 * fill-enabled layout. showButtons runs on each onCreateView: it fills the sheet's illustration,
 * title and message from ExternalCache, then wires two dialog buttons. The positive button moves
 * to the page whose id comes from the fragment arguments, and the negative one goes back. onResume
 * sets the screen title each time the fragment comes to the foreground.
 */
package o

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R
import app.FileListFragment
import o.ResourceUtils as Res

/**
 * Fragment that shows list of files to manage.
 */
class FileManagerFragment : FileListFragment() {

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, bundle: Bundle?): View {
        val holder = LayoutBuilder(activityHost()) {
            setFillEnabled(true)
        }
            .build()
        showButtons(holder)
        return holder.view
    }

    /**
     * Show buttons with information about another possibility how to manage files.
     */
    private fun showButtons(holder: LayoutHolder) {
        // The icon is looked up by a resource name read from a string resource; a result of 0 (not
        // found) or below falls back to the warning illustration.
        val illId = Res.getDrawableId(Res.getString(R.string.param_A11_alternative_app_icon)).takeIf { it > 0 }
            ?: R.drawable.ill_warning
        holder.getActionSheet()?.setContent(
            illId = illId,
            titleActions = UiText.Resource(
                R.string.file_manager_alt_app_detected_share_data_X,
                UiText.Arg.Text(ExternalCache.appName())
            ),
            messageActions = UiText.Resource(
                R.string.file_manager_alt_app_detected_share_data_desc_X,
                UiText.Arg.Text(ExternalCache.appId()),
                UiText.Arg.Text(ExternalCache.appName())
            )
        )

        // add custom button
        holder.getActionSheet()!!.dialog().setButton(
            DialogInterface.BUTTON_POSITIVE, Res.getString(R.string.continu)
        ) {
            // requireArguments throws when the fragment has no arguments. A missing nextPageId key
            // gives 0, and every argument is forwarded to the next page.
            activityHost().navigateNext(
                requireArguments().getLong("nextPageId")
            ) {
                it.putAll(requireArguments())
            }
            false
        }

        // add custom button
        holder.getActionSheet()!!.dialog().setButton(
            DialogInterface.BUTTON_NEGATIVE, Res.getString(R.string.cancel)
        ) {
            activityHost().onBackPressed()
            true
        }
    }

    override fun onResume() {
        super.onResume()

        // set title
        activityHost().setTitle(R.string.file_manager)
    }
}
