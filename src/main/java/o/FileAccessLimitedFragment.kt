/*
 * Shows a dialog-style screen telling the user that file access is limited to the storage root. It
 * offers two choices: change the directory or come back later. onCreateView builds the wrapper,
 * then bindButtons fills its info view and wires both buttons, so the wrapper must exist before
 * binding.
 */
package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R

class FileAccessLimitedFragment : FragmentBase() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Content is enabled on the builder so the wrapper's info view and buttons are available
        // for bindButtons.
        val wrapper = DialogWrapperBuilder(requireActivity()) {
            it.setContentEnabled(true)
        }.build()

        // bind to UI
        bindButtons(wrapper)

        // The wrapper's root becomes the fragment's whole view, so the title, text and buttons set
        // in bindButtons are all that is shown.
        return wrapper.root
    }

    private fun bindButtons(wrapper: DialogWrapper) {
        // illustration with title and description
        wrapper.infoView?.setup(
            R.drawable.ill_empty,
            UiText.Resource(
                R.string.filesystem_access_limited_move_root_X,
                UiText.Arg.Value(StorageRoot.label())
            ),
            UiText.Resource(
                R.string.file_manager_access_limited_move_root_desc_X,
                UiText.Arg.Value(StorageRoot.label())
            )
        )

        // positive button opens the change of the directory
        wrapper.infoView!!.buttons.setButton(
            -1, ResourceUtils.getString(R.string.file_manager_change_directory)
        ) {
            // This opens the directory-change screen on top of this one; the fragment itself is
            // not closed here.
            ChangeDirectoryScreen.open(requireActivity())
            false
        }

        // negative button only brings user to the previous screen
        wrapper.infoView!!.buttons.setButton(
            -2, ResourceUtils.getString(R.string.later)
        ) {
            // The fragment does not close itself; it hands the back action to the activity.
            requireActivity().onBackPressed()
            true
        }
    }

}
