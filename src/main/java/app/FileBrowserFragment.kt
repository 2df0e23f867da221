package app

import androidx.fragment.app.Fragment
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser

/**
 * Base of the file browser's pages: the browser that holds the page and the browser's parameters.
 */
open class FileBrowserFragment : Fragment() {

    fun getBrowserActivity(): FileBrowser = requireActivity() as FileBrowser

    fun getBrowserConfig(): FileBrowser.Params = getBrowserActivity().params
}
