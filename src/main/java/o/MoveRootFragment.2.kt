/*
 * Shows a dialog-style screen for moving the storage root to a directory the user picks. The
 * positive button starts a directory request with code 21251. Its answer comes back later as a
 * ResultEvent on the main thread through EventBus, and is either turned into a question dialog or
 * pushed into the view model's source as an ErrorResult. Confirming calls viewModel.moveTo and
 * shows the activity's progress indicator. The source LiveData drives what the dialog shows. Bus
 * registration spans onAttach to onDetach, and onCreateView must build the dialog before
 * onViewCreated configures it.
 */
package o

import app.DialogBuilder

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

/**
 * Fragment for moving root directory to a given location.
 */
class MoveRootFragment : BaseFragment() {

    /**
     * viewModel is set in onAttach and the two dialog fields in onCreateView; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: MoveRootViewModel
    private lateinit var dialogHolder: DialogHolder
    private lateinit var dialogWrapper: AlertDialogWrapper

    /**
     * Registers with the bus here, and onDetach unregisters, so the fragment can receive the
     * result event even while it has no view.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // prepare view model
        viewModel = ViewModelProvider(this).get(MoveRootViewModel::class.java)

        // register to events bus
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialogHolder = DialogBuilder(context  = requireContext(), configure = {
            it.setMode(DialogBuilder.Mode.SCROLL_VIEW)
            it.setCancelable(true)
            it.setStyle(DialogBuilder.Style.FLAT)
        }).build()
        // dialogWrapper is the same dialog as dialogHolder.dialog, kept separately so later setup
        // and button code need no holder.
        dialogWrapper = dialogHolder.dialog
        return dialogHolder.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup dialog root
        dialogWrapper.setup(
                iconLight = R.drawable.ill_page_merge_known,
                title = Res(R.string.file_manager_move_root_to_info_01),
                content = Res(R.string.file_manager_move_root_to_info_02))

        // setup buttons; 21251 is the request code of the directory selection
        dialogWrapper.dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.continu) {
            // The answer to this request is not returned here; it arrives asynchronously in
            // onEvent, matched by the same code.
            DocumentReader.Start.resultParser.startRequest(requireActivity(), 21251)
            true
        }
        dialogWrapper.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel) {
            requireActivity().onBackPressed()
            true
        }

        // set observer
        viewModel.source.observe(viewLifecycleOwner) {
            // Observing with viewLifecycleOwner stops updates once the view is destroyed, so a
            // recreated view never gets results for an old dialog.
            showItems(dialogWrapper, it, true)
        }
    }

    override fun onResume() {
        super.onResume()

        // setup title
        requireActivity().setTitle(R.string.file_manager_move_root_to)
    }

    override fun onDetach() {
        super.onDetach()

        // unregister from bus
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed(): Boolean {
        // While the move is still loading, back is consumed and only a toast appears, so the user
        // cannot leave mid-operation.
        if (viewModel.source.value is ObservableResult.Loading) {
            ToastPresets.INFO.show(R.string.working)
            return true
        }

        return super.onBackPressed()
    }

    // -- EVENTS BUS -------------------------------------------------------------------- //
    // -------------------------------------------------------------------------------- //

    /**
     * Event used to confirm user action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("Unused")
    fun onEvent(event: ResultEvent) {
        // check request code
        if (event.requestCode() != 21251) {
            return
        }
        // check result
        val rCode = event.resultCode()
        // Any result code other than -1 is treated as a cancel: it is logged and nothing else
        // changes.
        if (rCode != -1) {
            Logger4.d("onEvent($event), request canceled")
            return
        }

        // parse received value
        val result = DocumentReader.Start.resultParser.parseResult(
                resultCode = event.resultCode(), data = event.data())

        // parse received result values
        val actionCode = result.first
        // Only action code 1 continues the move; codes 2, 3, 4 and any other value each become an
        // ErrorResult shown through the same source the dialog observes.
        when (actionCode) {
            1 -> {
                // For code 1 the parser's second value must be non-null, otherwise the !! throws.
                showMoveConfirmation(result.second!!)
            }
            2 -> {
                val error = ErrorResult.create(actionCode, "T:Received URI not valid")
                viewModel.source.show(error)
            }
            3 -> {
                val error = ErrorResult.create(actionCode, "T:Unable to obtain absolute path")
                viewModel.source.show(error)
            }
            4 -> {
                val error = ErrorResult.create(actionCode, "T:Invalid received directory")
                viewModel.source.show(error)
            }
            else -> {
                val error = ErrorResult.create(actionCode, "T:Unknown problem")
                viewModel.source.show(error)
            }
        }
    }

    /**
     * Builds a message holding the current StorageRoot.path and the chosen path, plus a
     * long-operation note, and calls confirmMove only from the question dialog's action.
     */
    private fun showMoveConfirmation(directory: SelectedDirectory) {
        // prepare build
        val message = SpannableStringBuilder()
        // prepare source/target paths info
        message.append(ResourceUtils.getString(R.string.filesystem_move_custom_action_01_X,
                StorageRoot.path, directory.path()))
        // prepare final content
        message.append("\n\n").append(ResourceUtils.getString(R.string.filesystem_move_long_operation_desc))
        // prepare final message
        DialogBuilder(requireContext(), DialogBuilder.DialogType.QUESTION)
                .setMessage(message)
                .setOnAction { _, _, _ ->
                    confirmMove(directory)
                }.show()
    }

    // -- ACTIONS ----------------------------------------------------------------- //
    // ---------------------------------------------------------------------------- //

    private fun confirmMove(directory: SelectedDirectory): Boolean {
        // apply changes
        viewModel.moveTo(directory)

        // indicate processing
        requireActivity().progressHolder().setVisible(true)

        // keep dialog open
        return true
    }
}
