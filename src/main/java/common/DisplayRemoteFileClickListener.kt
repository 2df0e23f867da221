package common

import android.view.View
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser
import o.Notifier

/**
 * The remote file page's button: the address typed is kept as used and asked to be loaded.
 */
class DisplayRemoteFileClickListener(
    private val fragment: FileBrowser.RemoteFileFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val input = FileBrowser.RemoteFileFragment.getRemoteFileView(fragment) ?: return
        val address = input.input.text.toString().trim()
        if (address.isEmpty()) {
            Notifier.showGenericError()
            return
        }
        input.saveHistory()
        FileBrowser.RemoteFileFragment.showLoadDialog(fragment, address)
    }
}
