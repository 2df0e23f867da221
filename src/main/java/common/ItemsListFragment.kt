package common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.R

/**
 * Page of the file browser for a cloud storage source (1 Dropbox, 2 Google Drive). No cloud
 * storage is reached in this build: the page names the source and shows that there is nothing to
 * display, or the message of the storage's sign-in task ([onTaskDone]).
 */
class ItemsListFragment : Fragment() {

    private var textView: TextView? = null

    private fun source(): Int = requireArguments().getInt(ARG_SOURCE)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val tv = TextView(requireContext())
        tv.setPadding(24, 24, 24, 24)
        tv.text = "${SourceNames.getName(source()) ?: ""}\n${getString(R.string.nothing_to_display)}"
        textView = tv
        return tv
    }

    override fun onDestroyView() {
        textView = null
        super.onDestroyView()
    }

    /** The storage's task ended with [resultCode] and [resultMsg]; the message is shown. */
    fun onTaskDone(resultCode: Int, resultMsg: String?) {
        if (!resultMsg.isNullOrEmpty()) {
            textView?.text = "${SourceNames.getName(source()) ?: ""}\n$resultMsg"
        }
    }

    companion object {
        private const val ARG_SOURCE = "source"

        @JvmStatic
        fun newInstance(source: Int): ItemsListFragment = ItemsListFragment().apply {
            arguments = Bundle().apply { putInt(ARG_SOURCE, source) }
        }
    }
}
