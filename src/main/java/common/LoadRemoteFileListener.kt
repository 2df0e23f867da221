package common

import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser

/**
 * Confirm of the name a remote file is loaded under: the remote file's address goes back to the
 * browser's caller with that name (else the address's last part) as its title.
 */
class LoadRemoteFileListener(
    private val fragment: FileBrowser.RemoteFileFragment,
    private val remoteFile: String
) : TextInputDialog.OnConfirmListener {

    override fun onConfirm(text: String) {
        val title = text.trim().ifEmpty { remoteFile.substringBefore('?').trimEnd('/').substringAfterLast('/') }
        fragment.browser.setPickResult(2, title, arrayOf(DataEntry(remoteFile, title, false)))
    }
}
