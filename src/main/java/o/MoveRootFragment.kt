/*
 * Lets the user pick a new location for the app's root data directory, then either switch to it
 * directly or move the data there. The view model's scanner emits the list of candidate roots.
 * handleMoveState turns that list into radio rows and optional checkboxes for the custom maps,
 * custom elevation and external maps sections. Choosing a row stores it in presenter.selectedItem,
 * and checkMoveTarget then recomputes the space check and rebuilds the button bar. The Move button
 * leads through a confirmation dialog to presenter.startMove, and moveState drives the loading and
 * progress display while the move runs.
 */
package o

import app.ViewUtils

import app.DialogBuilder

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.R
import java.io.File
import kotlin.jvm.internal.Ref
import app.Logger4
import app.AppColors
import app.BaseApplication
import app.ColoredHintView
import app.FileItem
import app.CustomSnackbar.Notify as Toaster

class MoveRootFragment : BaseFragment() {

    /**
     * Built in onCreateView; the checkbox getters and every view lookup need it, so they only work
     * once the view exists.
     */
    private lateinit var rootHolder: ContentHolder
    /**
     * Assigned in onAttach, so it is ready before any view callback uses it.
     */
    private lateinit var presenter: MoveRootViewModel
    /**
     * Points to the holder's state view; loading, progress, error and content display all go
     * through it.
     */
    private lateinit var rootsAdapter: LoadingSwitcher

    /**
     * Looks the view up again on every access instead of caching it, so each read reflects the
     * current view hierarchy.
     */
    private val checkboxCustomMapsVector: CheckBox get() = run {
        rootHolder.findView(R.id.checkbox_custom_maps_vector) as CheckBox
    }
    private val checkboxCustomElevation: CheckBox get() = run {
        rootHolder.findView(R.id.checkbox_custom_elevation) as CheckBox
    }
    private val checkboxExternalMaps: CheckBox get() = run {
        rootHolder.findView(R.id.checkbox_external_maps) as CheckBox
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance
        // comes back when the view is recreated.
        presenter = ViewModelProvider(this).get(MoveRootViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // create view
        rootHolder = ContentBuilder(requireContext()) {
            setContentType(ContentBuilder.ContentType.SCROLL_VIEW)
            setWithStateView(true)
            setStyle(ContentBuilder.Style.FLAT)
        }.build(R.layout.file_manager_move_root)

        // state container of the root list
        rootsAdapter = rootHolder.stateView!!

        return rootHolder.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // observe roots and move state
        presenter.scanner.observeChanges(viewLifecycleOwner) { handleMoveState(it) }
        // Both observers are bound to viewLifecycleOwner, so updates stop reaching views that have
        // been destroyed.
        presenter.moveState.observeChanges(viewLifecycleOwner) { showState(rootsAdapter, it) }
    }

    override fun onResume() {
        super.onResume()

        // set proper activity title
        requireHostActivity().setTitle(R.string.file_manager_set_root_dir)
    }

    /**
     * Returning true consumes the back press. During Loading the user gets a "working" notice and
     * stays on the screen; after Success the press is swallowed silently, and only other states
     * fall through to the default handling.
     */
    override fun onBackPressed(): Boolean {
        // check move task
        if (presenter.moveState.value is UiState.Loading) {
            Toaster.showInfoRes(R.string.working)
            return true
        } else if (presenter.moveState.value is UiState.Success) {
            return true
        }

        return super.onBackPressed()
    }

    /**
     * Handles scanner emissions: Success with the root list either restores a pending move or
     * builds the list, Progress updates the bar, Loading shows the spinner, and Idle is ignored.
     */
    private fun handleMoveState(state: UiState<List<FileItem>>) {
        // nothing to do in idle state
        if (state is UiState.Idle) {
            return
        }

        // roots are loaded
        if (state is UiState.Success) {
            // restore move task if requested
            if (arguments?.getBoolean("restoreMoveRoot", false) == true) {
                // clear the flag
                requireArguments().remove("restoreMoveRoot")

                // recreate wanted values
                runMove(
                        FileItem(File(DirectoryMover.rootMoveSource.get())),
                        FileItem(File(DirectoryMover.rootMoveTarget.get())),
                        DirectoryMover.rootMoveAlsoCustomMapsVector.get(),
                        DirectoryMover.rootMoveAlsoCustomSrtm.get())

                // show info message
                Toaster.showInfo(
                        Res.getString(R.string.file_manager_restoring_move_root_task),
                        Toaster.Duration.LONG)
                return
            }

            // show
            buildRootList(state.getData())
            return
        }

        // handle progress
        if (state is UiState.Progress) {
            rootsAdapter.setProgress(state.getProgress())
            return
        }

        // handle calculating
        if (state is UiState.Loading) {
            rootsAdapter.showLoading()
        }
    }

    /**
     * Clears and refills the row container, then configures the three optional sections. If no
     * item is a folder, addRootRows has already shown an error, and the early return leaves the
     * sections as they were and never calls showContent.
     */
    private fun buildRootList(roots: List<FileItem>) {
        // clean data
        val container = rootHolder.findView(R.id.linear_layout_roots) as LinearLayout
        ViewUtils.clearViews(container, false)
        addRootRows(container, roots)
        if (roots.none { it.isFolder() }) return

        // custom elements checker
        var showSubheader: Boolean
        // Custom vector maps are offered only when move settings are enabled and the custom maps
        // directory is not the default one. The box starts checked, and the listener is attached
        // after that assignment so the initial check does not run onRootChecked.
        if (activityHost().getMoveSettings().enabled
                && !AppHolder.customMapsDir().isDefault()) {
            // custom maps of vector format
            checkboxCustomMapsVector.showView()
            checkboxCustomMapsVector.isChecked = true
            checkboxCustomMapsVector.setOnCheckedChangeListener { button, checked ->
                onRootChecked(roots, button, checked)
            }
            // showSubheader ends up true if any of the three sections is visible, and false only
            // when all are hidden.
            showSubheader = true
        } else {
            checkboxCustomMapsVector.hideView()
            showSubheader = false
        }
        if (activityHost().getMoveSettings().enabled
                && !AppHolder.customElevationDir().isDefault()) {
            // custom elevation profiles
            checkboxCustomElevation.showView()
            checkboxCustomElevation.isChecked = true
            checkboxCustomElevation.setOnCheckedChangeListener { button, checked ->
                onCustomChecked(roots, button, checked)
            }
            showSubheader = true
        } else {
            checkboxCustomElevation.hideView()
        }

        // external maps storages
        val btnInfo = rootHolder.findView(R.id.image_button_external_maps_paths) as ImageButton
        if (activityHost().getMoveSettings().enabled
                && ExternalMaps.hasPaths()) {
            checkboxExternalMaps.showView()
            // The external maps box is shown but disabled, so the user cannot toggle it. Only its
            // visibility matters, to updateInfoText; the info button next to it lists the affected
            // paths.
            checkboxExternalMaps.isEnabled = false
            btnInfo.showView()
            btnInfo.setOnClickListener {
                showDirsInfo(it)
            }
            showSubheader = true
        } else {
            checkboxExternalMaps.hideView()
            btnInfo.hideView()
        }

        // subheader
        rootHolder.findView(R.id.subheader_custom_dirs).setVisible(showSubheader)

        // update info data
        updateInfoText()
        rootsAdapter.showContent()
    }

    /**
     * The checkbox listeners are attached only after buildRootList has found a folder, so the !!
     * lookup of the source root always finds one. The space check is rerun with the current
     * selection because the checkbox state changes the required size.
     */
    private fun onRootChecked(roots: List<FileItem>, checkBox: CompoundButton, checked: Boolean) {
        updateInfoText()
        val root = roots.firstOrNull { it.isFolder() }!!
        checkMoveTarget(root, presenter.selectedItem)
    }

    private fun onCustomChecked(roots: List<FileItem>, checkBox: CompoundButton, checked: Boolean) {
        updateInfoText()
        val root = roots.firstOrNull { it.isFolder() }!!
        checkMoveTarget(root, presenter.selectedItem)
    }

    /**
     * Combines the directory and file entries of two preferences, each split on "|", into an HTML
     * bullet list and shows it in an info dialog.
     */
    private fun showDirsInfo(view: View) {
        val msgList = ArrayList<String>()

        // add directories
        val dirs = AppPrefs.getPrefs().getString(
                "KEY_S_MISC_DIRS_MAPS", "").parseElements("|")
        msgList.addAll(dirs)

        // add files
        val files = AppPrefs.getPrefs().getString(
                "KEY_S_MISC_FILES_MAPS", "").parseElements("|")
        msgList.addAll(files)

        // build message
        val sbMsg = StringBuilder("<ul>")
        for (file in msgList) {
            sbMsg.append("<li>$file</li>")
        }
        sbMsg.append("</ul>")

        // create dialog
        DialogBuilder(requireHostActivity(),
                DialogBuilder.DialogType.INFO)
                .setMessage(HtmlUtils.fromHtml(sbMsg.toString()))
                .show()
    }

    /**
     * The first folder item is treated as the current source root, and every space check compares
     * against it. Without such an item the state view shows an error and no rows are added.
     */
    private fun addRootRows(vContainer: LinearLayout, listRoots: List<FileItem>) {
        // find root
        val root = listRoots.firstOrNull { it.isFolder() }
        if (root == null) {
            rootHolder.stateView?.showError(
                    StateError.Message("T:Unable to detect app root directory"))
            return
        }

        // add root rows with radio options
        val group = RadioButtonGroup()
        for (item in listRoots) {
            // skip not valid children
            if (!item.isFolder() && !item.isWritable() && !item.isSpecial()) {
                val logConfig = LogCategory.default
                if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null,
                            LogFormatter.format(logConfig, null),
                            "setDirectoryChoose(), skipping: $item")
                }
                continue
            }

            // add row
            RootRowFactory.createRow(requireHostActivity(), item, vContainer, root)?.let {
                // The RootData goes into the radio button's tag so the group listener can recover
                // which row was chosen.
                it.getRadioButton().tag = it.item()
                group.addButton(it.getRadioButton())
                vContainer.addView(it.getView())

                // set listener
                if (it.getRadioButton().isEnabled) {
                    it.getMoreButton().setImageResource(R.drawable.ic_more_ver)
                    it.getMoreButton().setOnClickListener { v ->
                        selectRoot(it, v)
                    }
                }
            }
        }
        // Each selection is saved on the view model, where it survives view recreation, and
        // triggers a new space check for that target.
        group.setOnCheckedListener { v ->
            presenter.selectedItem = v.tag as RootRowFactory.RootData
            checkMoveTarget(root, presenter.selectedItem)
        }

        // select best one
        group.getButtons().firstOrNull {
            (it.tag as RootRowFactory.RootData).getRoot().isFolder()
        }?.let {
            group.check(it)
        }
    }

    /**
     * "Select" is enabled only for rows whose root is not a folder; it switches the root without
     * moving data. The menu handlers return true to mark the click as handled.
     */
    private fun selectRoot(holder: RootRowFactory.Row, v: View) =
            PopupMenuBuilder(requireHostActivity(), v).let {
        it.addItem(0L, R.string.select) {
            showRootDirInfo(holder.item().getRoot())
            true
        }.setEnabled(!holder.item().getRoot().isFolder())
        it.addItem(1L, R.string.more_info) {
            RootRowFactory.showInfo(requireHostActivity(),
                    holder.item().getRoot())
            true
        }
        it.show()
    }

    /**
     * Asks for confirmation before switching roots directly; "later" just dismisses the dialog.
     */
    private fun showRootDirInfo(dstRoot: FileItem) {
        // prepare message
        val sbMsg = SpannableStringBuilder().apply {
            append(Res.formatString(R.string.file_manager_set_root_dir_info_X,
                    AppInfo.getAppName()))
        }

        // ask user for confirmation
        DialogBuilder(requireContext(),
                DialogBuilder.DialogType.QUESTION)
                .setMessage(sbMsg)
                .setPositive(R.string.select) { _: DialogBuilder, _, _ ->
                    confirmSelect(dstRoot)
                }.setNegative(R.string.later,
                AppDialog.DISMISS_LISTENER)
                .show()
    }

    /**
     * On success, back navigation is disabled and the application restarts with the new root; on
     * failure a generic failure notice is shown. The method returns true either way.
     */
    private fun confirmSelect(dstRoot: FileItem): Boolean {
        // if root can be set directly
        if (RootDirs.setRootDir(dstRoot.getFile())) {
            activityHost().setBackAllowed(false)

            // restart
            (AppContext.get() as BaseApplication).restart("")
        } else {
            // show error
            Toaster.failure()
        }

        return true
    }

    /**
     * The custom hint appears when any visible custom checkbox is unchecked. For example, a
     * visible but unchecked maps box shows it, while two hidden boxes hide it.
     */
    private fun updateInfoText() {
        val infoCustom = rootHolder.findView(
                R.id.colored_hint_view_move_custom_info) as ColoredHintView
        // custom elements info
        if ((checkboxCustomMapsVector.isViewVisible() && !checkboxCustomMapsVector.isChecked)
                || (checkboxCustomElevation.isViewVisible() && !checkboxCustomElevation.isChecked)) {
            infoCustom.showView()
            infoCustom.setTextSec(Res.formatString(R.string.file_manager_move_custom_info_X,
                    AppInfo.getAppName()))
        } else {
            infoCustom.hideView()
        }

        // info for external maps
        val infoExternalMaps = rootHolder.findView(
                R.id.colored_hint_view_move_external_maps_info) as ColoredHintView
        // The external maps hint follows the visibility of its checkbox; its text is two strings
        // joined by a space.
        if (checkboxExternalMaps.isViewVisible()) {
            infoExternalMaps.showView()
            infoExternalMaps.setTextSec(SpannableStringBuilder().apply {
                val infoStr = Res.getString(
                        R.string.file_manager_move_external_maps_info)
                append(infoStr)
                append(" ")
                append(Res.getString(
                        R.string.file_manager_move_external_maps_info_desc))
            })
        } else {
            infoExternalMaps.hideView()
        }
    }

    /**
     * Check if is possible to copy files to directory
     * @param srcRoot source root data
     * @param holder holder with root data
     */
    private fun checkMoveTarget(srcRoot: FileItem, holder: RootRowFactory.RootData?) {
        // how much data can copy
        val dstRoot = holder?.getRoot()
        // There is nothing to check when no row is selected, the row has no root, or the target is
        // the current source. These cases count as enough space, but the Move button still stays
        // disabled for them below.
        val hasEnoughSpace = if (holder == null || dstRoot == null || dstRoot == srcRoot) {
            true
        } else {
            // possible available size
            val reqSizeMaps = Ref.LongRef().apply {
                element = holder.getMapsSize()
            }
            val reqSizeCustom = Ref.LongRef().apply {
                element = holder.getDataSize()
            }

            if (checkboxCustomMapsVector.isChecked) {
                val customMapsPath = AppHolder.customMapsDir().getDir().getPath()!!
                accumulateSize(dstRoot, reqSizeMaps, reqSizeCustom,
                        FileItem(File(customMapsPath)))
            }
            if (checkboxCustomElevation.isChecked) {
                val customMapsPath = AppHolder.customElevationDir().getDir().getPath()!!
                accumulateSize(dstRoot, reqSizeMaps, reqSizeCustom,
                        FileItem(File(customMapsPath)))
            }

            // compare
            !(reqSizeMaps.element > dstRoot.availableSpace() ||
                    reqSizeCustom.element > dstRoot.availableSpace())
        }

        // show or hide warning and update output message
        val vWarning = rootHolder.findView(R.id.colored_hint_view_warning) as ColoredHintView
        vWarning.setVisible(!hasEnoughSpace)
        if (!hasEnoughSpace) {
            // draw warning
            vWarning.setTextPrim(Res.getString(
                    R.string.not_enough_disk_space).highlight(
                    bgColor = AppColors.getAlertColor()))
        }

        // modify buttons
        rootHolder.buttonBar?.let {
            it.clearButtons()
            it.setButton(DialogInterface.BUTTON_POSITIVE, R.string.move) {
                confirmMove(srcRoot, dstRoot!!)
                false
            }
            it.setButtonEnabled(DialogInterface.BUTTON_POSITIVE,
                    hasEnoughSpace && dstRoot != null && dstRoot != srcRoot)
            it.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel) {
                requireHostActivity().onBackPressed()
                false
            }
        }
    }

    /**
     * Folders on the same kind of storage as the target (both primary or both writable) only raise
     * the maps requirement to their maxSize: at 4 GB, a folder with maxSize 3 GB leaves it at 4
     * GB. Any other folder adds its full size to the custom requirement, so 2 GB turns 1 GB into 3
     * GB.
     */
    private fun accumulateSize(dstRoot: FileItem, reqSizeMaps: Ref.LongRef,
            reqSizeCustom: Ref.LongRef, folder: FileItem) {
        if ((dstRoot.isPrimary() && folder.isPrimary())
                || (dstRoot.isWritable() && folder.isWritable())) {
            reqSizeMaps.element = kotlin.math.max(reqSizeMaps.element, folder.maxSize())
        } else {
            reqSizeCustom.element += folder.sizeInBytes()
        }
    }

    /**
     * The message names the app and the quoted target, then adds a warning about the long
     * operation after a blank line.
     */
    private fun confirmMove(srcRoot: FileItem, dstRoot: FileItem) {
        // prepare message
        val sbMsg = SpannableStringBuilder().apply {
            val dstRootName = dstRoot.getName()
            append(Res.formatString(R.string.file_manager_task_move_data_X,
                    AppInfo.getAppName(), "'$dstRootName'"))
            append("\n\n")
            append(Res.getString(
                    R.string.filesystem_move_long_operation_desc))
        }

        // ask user for move confirmation
        DialogBuilder(requireContext(),
                DialogBuilder.DialogType.QUESTION)
                .setMessage(sbMsg)
                .setPositive(R.string.move) { _: DialogBuilder, _, _ ->
                    doMoveConfirmed(srcRoot, dstRoot)
                }
                .setNegative(R.string.later,
                        AppDialog.DISMISS_LISTENER)
                .show()
    }

    /**
     * The target is prepared before the move starts, and the move uses the checkbox states at the
     * moment of confirmation. The restore path in handleMoveState calls runMove directly and skips
     * this preparation.
     */
    private fun doMoveConfirmed(srcRoot: FileItem, dstRoot: FileItem): Boolean {
        RootMoveHelper.prepareTarget(dstRoot)

        runMove(srcRoot, dstRoot, checkboxCustomMapsVector.isChecked,
                checkboxCustomElevation.isChecked)
        return true
    }

    private fun runMove(srcRoot: FileItem, dstRoot: FileItem, moveCustomMaps: Boolean,
            moveCustomElevation: Boolean) {
        // initiate root move
        presenter.startMove(srcRoot, dstRoot, moveCustomMaps, moveCustomElevation)

        // Move settings are enabled once the move starts; buildRootList checks this flag before
        // offering the custom and external sections.
        activityHost().getMoveSettings().enabled = true
    }
}
