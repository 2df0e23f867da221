/*
 * Walks the user through transferring the app data directory to another place, either by copying
 * or by moving it. onAttach builds MoveCopyViewModel from the fragment arguments and registers
 * with EventBus. onCreateView builds a scrolling screen with a state view, and the model's state
 * LiveData then drives onItemsChanged. That method shows an intro, a storage-access request, an
 * invalid-directory warning, progress, or the copy/move choice. The directory picker's result
 * comes back through EventBus to onEvent and is passed into the model. startTransferInternal
 * records the mode on the activity's transfer setup and asks for a final confirmation before
 * viewModel.onTransfer starts the work.
 */
package o

import app.DialogBuilder

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.R
import java.math.BigInteger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4
import app.AppColors
import o.RadioGroupSet as RadioGroupHelper
import o.TransferState as TaskState

/**
 * The screen is a FileList whose content is swapped between a message-style state view
 * (confirmDialog) and a copy/move choice inside an action dialog.
 */
class MoveCopyFragment : FileList() {
    /**
     * Assigned in onAttach, so onViewCreated, onBackPressed and onEvent all depend on attach
     * having happened first.
     */
    private lateinit var viewModel: MoveCopyViewModel
    /**
     * Built in onCreateView; used later to look up the radio buttons and texts from the inflated
     * layout and to reach its action dialog.
     */
    private lateinit var dialog: ContentHolder
    /**
     * The state view of the same screen; its illustration, texts and both buttons are overwritten
     * on each state change rather than accumulated.
     */
    private lateinit var confirmDialog: LoadingSwitcher
    private val titleRes: Int = R.string.file_manager_app_data_transfer

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // view model is created from fragment arguments
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // ViewModelProvider returns the cached instance for this fragment's store when one
                // exists, so the arguments are read only when the model is first created.
                return MoveCopyViewModel(requireArguments()) as T
            }
        }).get(MoveCopyViewModel::class.java)
        // Registered here and unregistered in onDetach, so picker results reach onEvent for the
        // whole attachment, even while the view is not created.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // create dialog
        val ctx: Context = requireContext()
        // The layout inflated here holds the move/copy radio buttons and texts that
        // handleStateInternal looks up by id.
        val screen = ContentBuilder(ctx) {
            setContentType(ContentBuilder.ContentType.SCROLL_VIEW)
            setWithStateView(true)
            setStyle(ContentBuilder.Style.FLAT)
        }.build(R.layout.file_manager_merge_root_from)
        dialog = screen
        // The !! relies on setWithStateView(true) above having produced a state view.
        confirmDialog = screen.stateView!!
        return screen.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both observers use the fragment as lifecycle owner. Afterwards the current state value
        // is processed directly so the screen reflects it at once.
        super.onViewCreated(view, savedInstanceState)

        // register observers for a model
        viewModel.state().observe(this) { item ->
            onItemsChanged(item)
        }
        viewModel.progress().observe(this) { progress ->
            updateProgress(confirmDialog, progress)
        }

        // handle current state
        onItemsChanged(viewModel.state().value())
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Handle back button.
     * @return True if back button consumed.
     */
    override fun onBackPressed(): Boolean {
        // While progress is Loading the back press is consumed with a toast, so the user cannot
        // leave during a running transfer.
        if (viewModel.progress().value() is TaskState.Loading) {
            Toasts.show(R.string.working)
            return true
        }
        return super.onBackPressed()
    }

    /**
     * Screen title.
     */
    override fun getTitle(): Int {
        return titleRes
    }

    /**
     * Call-back method from view model.
     */
    private fun onItemsChanged(item: TaskState<MoveCopyViewModel.ViewState>) {
        // Each branch rewrites confirmDialog's content and buttons. Failed codes other than 12525
        // and 12526, and any other TaskState type, leave the screen unchanged.
        when (item) {
            is TaskState.Idle -> {
                confirmDialog.setContent(
                    R.drawable.ill_page_merge_known,
                    DialogText.Res(R.string.file_manager_merge_from_info_01),
                    DialogText.Res(
                        R.string.file_manager_merge_from_info_path_X,
                        DialogText.Arg.Value(MoveCopy.appDataDir()))
                )

                // Set action for confirmation
                confirmDialog.buttons().setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    R.string.continu
                ) { _ ->
                    viewModel.onConfirm(requireActivity())
                    true
                }

                // Set action for dismissal
                confirmDialog.buttons().setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    R.string.cancel
                ) { _ ->
                    requireActivity().onBackPressed()
                    true
                }
            }
            is TaskState.Loading -> {
                // Loading only shows progress; the buttons set by the previous state are not
                // touched here.
                confirmDialog.showProgress(item.progress())
            }
            is TaskState.Failed -> {
                val error = item.error()
                when (error.code()) {
                    12525 -> {
                        // The mode goes onto the activity's transfer setup before the error is
                        // shown. Continue then requests storage access with request code 21250,
                        // which is the only code onEvent accepts.
                        requireActivity().transferSetup().setMode(TransferTask.Mode.REQUEST_ACCESS)
                        confirmDialog.showError(item.error())

                        // Set action for confirmation
                        confirmDialog.buttons().setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            R.string.continu
                        ) { _ ->
                            StoragePermissions.requestFor(requireActivity(), 21250, "")
                            true
                        }

                        // Set action for dismissal
                        confirmDialog.buttons().setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            R.string.cancel
                        ) { _ ->
                            requireActivity().onBackPressed()
                            true
                        }
                    }
                    12526 -> {
                        // Unlike 12525, Retry here resets the model state instead of requesting
                        // access again.
                        requireActivity().transferSetup().setMode(TransferTask.Mode.INVALID_DIR)
                        confirmDialog.setContent(
                            R.drawable.ill_warning,
                            DialogText.Res(R.string.file_manager_invalid_selected_dir),
                            DialogText.Res(
                                R.string.file_manager_invalid_selected_dir_desc_X,
                                DialogText.Arg.Value(MoveCopy.appDataDir()))
                        )

                        // Set action for confirmation
                        confirmDialog.buttons().setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            R.string.retry
                        ) { _ ->
                            viewModel.state().reset()
                            // Resetting the state lets the observer deliver a new state, so the
                            // intro or request flow can be shown again.
                            true
                        }

                        // Set action for dismissal
                        confirmDialog.buttons().setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            R.string.cancel
                        ) { _ ->
                            requireActivity().onBackPressed()
                            true
                        }
                    }
                }
            }


            // We already have access to data dir, move to choose task.
            is TaskState.Success -> {
                // Bundle.getBoolean gives false for a missing key. Example: copy=true, move=false
                // resets the state and confirms COPY directly. Both true skips all three branches
                // and shows the choice. Only both false reaches the exception, because the third
                // test is true only then.
                val allowedCopy = requireArguments()
                    .getBoolean("copyActionAllowed")
                val allowedMove = requireArguments()
                    .getBoolean("moveActionAllowed")

                // If only one mode is allowed
                if (allowedCopy && !allowedMove) {
                    viewModel.state().reset()
                    startTransferInternal(item.data().output(), MoveCopy.TransferMode.COPY)
                    return
                } else if (!allowedCopy && allowedMove) {
                    viewModel.state().reset()
                    startTransferInternal(item.data().output(), MoveCopy.TransferMode.MOVE)
                    return
                } else if (!allowedCopy || !allowedMove) {
                    // With both actions disabled, no screen can be shown, so the state is rejected
                    // outright.
                    throw IllegalArgumentException("COPY and MOVE are disabled, " +
                            "so no supported action exists")
                }

                // we have both actions allowed
                handleStateInternal(item.data())
            }
            else -> {
            }
        }
    }

    /**
     * Handle state object and set it up inside dialog layout.
     * @param state [MoveCopyViewModel.ViewState] instance.
     */
    private fun handleStateInternal(state: MoveCopyViewModel.ViewState) {
        // get param views
        val rbMove = dialog.findViewById<RadioButton>(R.id.radio_button_move)
        // The views are looked up again on each Success; each call overwrites their texts and
        // enabled flags.
        val tvMoveExtra = dialog.findViewById<TextView>(R.id.text_view_move_extra)
        val tvMoveExtra2 = dialog.findViewById<TextView>(R.id.text_view_move_extra2)
        val rbCopy = dialog.findViewById<RadioButton>(R.id.radio_button_copy)
        val tvCopyExtra = dialog.findViewById<TextView>(R.id.text_view_copy_extra)
        val tvCopyExtra2 = dialog.findViewById<TextView>(R.id.text_view_copy_extra2)

        // prepare some variables
        val freeSpace: Long = viewModel.storage().freeSpace()
        val sOldLocus: String = MoveCopy.dataDirName()
        val dataDirPath: String = MoveCopy.dataDirPath()
        // Throws if the selected output has no path.
        val outputPath: String = state.output().path()!!
        // Controls the visibility of both long bullet texts; they appear only when PathUtils
        // reports the data dir and output on the same storage.
        val showExtraInfo: Boolean = PathUtils.isOnSameStorage(dataDirPath, outputPath)

        // prepare variables for MOVE
        val hasEnoughSpaceForMove: Boolean = 1073741824L < freeSpace
        // MOVE is enabled by a fixed threshold, not by state.size(). Example: freeSpace 1073741824
        // fails the strict comparison and disables the button, while 1073741825 enables it.
        run {
            // Prepare extra information about MOVE of data.
            val sb = SpannableStringBuilder()
            // The required-space line and warning are added only when MOVE is disabled. Otherwise
            // the builder stays empty and the next lines hide the view.
            if (!hasEnoughSpaceForMove) {
                sb.append("${Res.getString(R.string.required_space)}: ${SizeFormatter.format(BigInteger.valueOf(state.size()))}")
                sb.append("\n")
                val warning: String = Res.getString(R.string.not_enough_disk_space)
                sb.appendStyled(warning, normalColor = AppColors.warning())
            }
            tvMoveExtra.text = sb
            tvMoveExtra.setVisible(!tvMoveExtra.text.isBlank())
            rbMove.isEnabled = hasEnoughSpaceForMove
        }
        run {
            // Prepare long information texts.
            val sb = SpannableStringBuilder()
            sb.append("• ")
            sb.append(Res.format(R.string.file_manager_move_info_01_X,
                sOldLocus, MoveCopy.appDataDir()))
            sb.append("\n\n")
            sb.append("• ")
            sb.append(Res.format(R.string.file_manager_move_info_02_X, sOldLocus))
            sb.append("\n\n")
            sb.append("• ")
            sb.append(Res.format(R.string.file_manager_move_info_03_X, sOldLocus))
            tvMoveExtra2.text = sb
            tvMoveExtra2.setVisible(showExtraInfo)
        }

        // prepare variables for COPY
        val hasEnoughSpaceForCopy: Boolean = state.size() < freeSpace
        // COPY needs size strictly below free space. Example: size 500 and free 500 disables copy,
        // while free 501 enables it. Unlike MOVE, the required-space line is always shown.
        run {
            // Prepare extra information about COPY of data.
            val sb = SpannableStringBuilder()
            sb.append("${Res.getString(R.string.required_space)}: ${SizeFormatter.format(BigInteger.valueOf(state.size()))}")
            if (!hasEnoughSpaceForCopy) {
                sb.append("\n")
                val warning: String = Res.getString(R.string.not_enough_disk_space)
                sb.appendStyled(warning, normalColor = AppColors.warning())
            }
            tvCopyExtra.text = sb
            rbCopy.isEnabled = hasEnoughSpaceForCopy
        }
        run {
            // Prepare long information texts.
            val sb = SpannableStringBuilder()
            sb.append("• ")
            sb.append(Res.format(R.string.file_manager_copy_info_01_X,
                sOldLocus, MoveCopy.appDataDir()))
            sb.append("\n\n")
            sb.append("• ")
            sb.append(Res.getString(R.string.file_manager_copy_info_02))
            sb.append("\n\n")
            sb.append("• ")
            sb.append(Res.format(R.string.file_manager_copy_info_03_X, sOldLocus))
            tvCopyExtra2.text = sb
            tvCopyExtra2.setVisible(showExtraInfo)
        }

        // group radio buttons, MOVE is selected by default
        val rG = RadioGroupHelper()
        // Insertion order defines the indices: rbMove is 0 and rbCopy is 1, which the positive
        // button reads.
        rG.add(rbMove)
        rG.add(rbCopy)
        // MOVE is preselected without checking the isEnabled value set above.
        rG.select(rbMove)

        // Init message dialog
        confirmDialog.setHidden(true)
        // The state view is hidden first. If actionDialog() returns null, nothing is shown and no
        // buttons are bound.
        val actionDialog = dialog.actionDialog()
        actionDialog?.let {
            // show dialog
            it.show()

            // Set action for confirmation
            it.setButton(
                DialogInterface.BUTTON_POSITIVE, R.string.continu
            ) { _ ->
                startTransferInternal(
                    state.output(),
                    if (rG.selectedIndex() == 1) MoveCopy.TransferMode.COPY else MoveCopy.TransferMode.MOVE
                )
                // Index 1 maps to COPY. Every other value, including no selection, maps to MOVE.
                true
            }

            // Set action for dismissal
            it.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                R.string.cancel
            ) { _ ->
                requireActivity().onBackPressed()
                true
            }

            // style dialog buttons
            AppContext.get().colors().styleButton(it, -3, null, 94)
        }
    }

    /**
     * Handle result of the directory picker started with request code 21250.
     * On success, the selected directory is passed to the view model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // filter only current request code
        if (event.requestCode != 21250) {
            // Results for other request codes belong to other screens and are ignored.
            return
        }

        // filter request code and result extra
        if (event.resultCode != Activity.RESULT_OK) {
            // Cancelled or failed results are only logged. The model state is left as is, so the
            // access-request screen and its Continue button remain.
            Logger4.w("onEvent($event), request canceled")
            return
        }

        // process selected result
        val result = DirectoryPicker.processResult(
            event.resultCode, event.data)

        // Only 1 is treated as success, and its second value must be non-null or the !! throws.
        // Codes 2 to 4 and any other value become an error that carries the same code.
        when (result.first) {
            1 -> {
                viewModel.setIndent(result.second!!)
            }
            2 -> viewModel.state().setError(
                ErrorResult.create(result.first, "T:Received URI not valid"))
            3 -> viewModel.state().setError(
                ErrorResult.create(result.first, "T:Unable to obtain absolute path"))
            4 -> viewModel.state().setError(
                ErrorResult.create(result.first, "T:Invalid received directory"))
            else -> viewModel.state().setError(
                ErrorResult.create(result.first, "T:Unknown problem"))
        }
    }

    /**
     * Ask user to confirm the data transfer into selected directory.
     * @param output target directory
     * @param mode transfer mode
     */
    private fun startTransferInternal(
        output: Indent,
        mode: MoveCopy.TransferMode
    ) {
        // set transfer mode
        requireActivity().transferSetup().setMode(
            when (mode) {
                // Translates the fragment-level mode into the activity's TransferTask mode; the
                // when is exhaustive over both modes.
                MoveCopy.TransferMode.MOVE -> TransferTask.Mode.MOVE
                MoveCopy.TransferMode.COPY -> TransferTask.Mode.COPY
            })

        // prepare confirmation message
        val sb = SpannableStringBuilder()
        // The second format argument is AppPaths.ROOT_DIR preceded by a blank line, followed by
        // the long-operation note.
        sb.append(Res.format(
            when (mode) {
                MoveCopy.TransferMode.MOVE -> R.string.file_manager_task_move_data_X
                MoveCopy.TransferMode.COPY -> R.string.file_manager_task_copy_data_X
            }, MoveCopy.appDataDir(), "\n\n" + AppPaths.ROOT_DIR))
        sb.append("\n\n")
        sb.append(Res.getString(R.string.filesystem_move_long_operation_desc))

        // flags for the transfer, only used when moving data
        var isServiceStoppedFirst = false
        // For COPY both flags stay false. For MOVE with the service setting off and restart
        // setting on, the result is stoppedFirst=true and skipRestart=false.
        var isServiceSkipRestart = false
        if (mode == MoveCopy.TransferMode.MOVE) {
            if (!Preferences.serviceSetting().isOn()) {
                isServiceStoppedFirst = true
            }
            if (!Preferences.restartSetting().isOn()) {
                isServiceSkipRestart = true
            }
        }

        // show dialog
        DialogBuilder(requireContext(), DialogBuilder.DialogType.QUESTION)
            .setMessage(sb)
            .setPositive(R.string.continu) { _: DialogBuilder, _, _ ->
                // start transfer
                viewModel.onTransfer(
                    output, mode,
                    isServiceStoppedFirst, isServiceSkipRestart)
                // The task is marked started only from the positive button. Dismissing the dialog
                // leaves the mode set but the task not started.
                requireActivity().transferSetup().setTaskStarted(true)
                true
            }
            .show()
    }
}
