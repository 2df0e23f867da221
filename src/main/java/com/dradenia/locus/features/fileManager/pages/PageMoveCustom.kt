/*
 * Lets the user relocate one of several app directory preferences to the app default, private
 * internal storage, private SD card storage or a folder picked by the user. populateFileSystemList
 * shows the preferences as cards, and clicking one hands it to the model; when model.state turns
 * Ready, showOptions lists the possible targets for that Selection. Choosing a target leads
 * through confirmReset, applyCustomDir or the folder picker into a confirmation dialog, and
 * confirming calls model.resetToDefault or model.moveTo. Their progress comes back through
 * model.transfer and is passed to onActionChanged. The page listens on the default EventBus from
 * onAttach until onDetach, and back presses first leave the options view, then are blocked while a
 * transfer is loading.
 */
package com.dradenia.locus.features.fileManager.pages

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import o.PrefSetDirectory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.math.BigInteger
import o.AppSettings
import o.ContentBuilder
import o.ContentHolder
import app.DialogBuilder
import o.EmptyStateItem
import o.ErrorLogger
import o.EventBusEvents
import o.FileUtils
import o.DirectoryPicker
import o.StoragePermissions
import o.path
import o.LoadState
import o.LoadingSwitcher

import o.MapThemeListView
import o.MenuAdapter
import o.MenuListBuilder
import app.MoveCustomModel
import o.SizeFormatter
import o.SpinnerItem
import app.StorageInfo
import o.TargetDirectory
import o.ThemeColors
import o.ResourceUtils

import app.appendSpan
import app.setLoadState
import app.setPaddingEnd
import app.setPaddingStart
import app.text
import app.Logger4

class PageMoveCustom : APageBase() {

    /**
     * Both views are assigned in onCreateView, so touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loadingSwitcher: LoadingSwitcher
    private lateinit var content: ContentHolder

    /**
     * Taken from ViewModelProvider(this) in onAttach, so the model is scoped to this fragment and
     * is ready before any view callback uses it.
     */
    private lateinit var model: MoveCustomModel

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        model = ViewModelProvider(this)[MoveCustomModel::class.java]
        // Needed to receive ActivityResultEvent from the directory picker; unregistered in onDetach().
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The RECYCLER_VIEW scroll type matters: both menu builders cast content.containerView to
        // RecyclerView, and another scroll type would make those casts fail.
        content = ContentBuilder(requireContext()) {
            // set content
            scrollType = ContentBuilder.ScrollType.RECYCLER_VIEW
            isPaddingEnabled = true
        }.build()
        // The !! throws if the built content has no loading switcher, which every state change
        // below relies on.
        loadingSwitcher = content.loadingSwitcher!!
        return content.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The preference list is drawn right away, before the observers fire; a later Success
        // state draws it again.
        populateFileSystemList()
        // Success returns to the preference list, Loading shows progress text, and Ready carries
        // the Selection whose targets are listed; states not matched by the other branches fall
        // through to the empty else.
        model.state.observe(this) {
            when (it) {
                is LoadState.Success -> {
                    populateFileSystemList()
                }
                is LoadState.Loading -> {
                    loadingSwitcher.showLoading(it.text, true)
                }
                is LoadState.Ready -> {
                    showOptions(it.value)
                }
                is LoadState.Error -> {
                    TODO()
                }
                else -> {}
            }
        }
        // Every transfer value from a move or reset is rendered by onActionChanged on the same
        // loading switcher.
        model.transfer.observe(this) {
            onActionChanged(
                loadingSwitcher = loadingSwitcher,
                action = it
            )
        }
    }

    override fun onResume3() {
        super.onResume3()
        // fix title
        act.setTitle(R.string.file_manager_move_custom)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Order matters: any non-Success state is reset first, so the transfer check is reached only
     * on the preference list. For example, on the options view a back press returns to the list
     * even while a transfer is loading; a second press then shows the working message instead of
     * leaving.
     */
    override fun onBackPressed(): Boolean {
        when {
            // check if not in default state
            model.state.value !is LoadState.Success -> {
                model.state.reset()
                return true
            }
            // do not interrupt active operation
            model.transfer.value is LoadState.Loading -> {
                ErrorLogger.showMessage(R.string.working)
                return true
            }
            else -> {
                return super.onBackPressed()
            }
        }
    }

    /**
     * List of file system parts which can be set.
     */
    private fun populateFileSystemList() {
        // prepare list of items
        val items = ArrayList<SpinnerItem>().apply {
            // Only these five preferences are offered here, while prefFromRequestCode maps eight;
            // each card's payload is the preference itself, which the click listener casts back.
            addItem(AppSettings.dirFavorites)
            addItem(AppSettings.dirImgWaypoints)
            addItem(AppSettings.dirImgTracks)
            addItem(AppSettings.dirImgTrackRec)
            addItem(AppSettings.dirTracksTemp)
        }

        // build menu
        MenuListBuilder(requireContext()) {
            addItems(items) {
                setMultiline(enable = true)
            }
            adapterStyle = MenuAdapter.Style.CARDS
            // The options view does not appear here; it appears only once model.state delivers
            // Ready with a Selection.
            setItemClickListener { adapter, item, position ->
                val pref = item.payload as PrefSetDirectory
                model.selectPref(pref)
            }
        }.attachTo(content.containerView as RecyclerView)

        // show content
        loadingSwitcher.showContent(true)
    }

    /**
     * Add item with information from file system preference.
     */
    private fun ArrayList<SpinnerItem>.addItem(pref: PrefSetDirectory) {
        // The item id is the preference id, so each card is keyed by its preference.
        this += SpinnerItem(pref.prefId()) {
            icon = R.drawable.ic_content_files
            title = pref.title()
            payload = pref

            // describe where the directory is currently placed
            val selection = MoveCustomModel.Selection(pref)
            val sbDesc = SpannableStringBuilder()
            sbDesc.append("\n")
            // The checks run in order and the first match wins, so a preference at its default
            // location is labeled default even if the storage flags are also set.
            val location = when {
                selection.pref.isDefault -> {
                    ResourceUtils.getS(R.string.file_manager_custom_dir_app_default)
                }
                selection.isInternal -> {
                    ResourceUtils.getS(R.string.filesystem_root_internal_storage_private)
                }
                selection.isSdCardSelected -> {
                    ResourceUtils.getS(R.string.filesystem_root_sd_card_private)
                }
                else -> {
                    ResourceUtils.getS(R.string.file_manager_custom_dir_custom)
                }
            }
            sbDesc.appendSpan(location)
            sbDesc.append("\n")
            sbDesc.appendSpan(pref.valueAsText(), 0.9f)
            subtitle = sbDesc
        }
    }

    /**
     * Show available options.
     */
    private fun showOptions(param: MoveCustomModel.Selection) {
        // prepare reset item for set preference
        val pref = param.pref
        // The ids 0 to 3 given here are what the click listener matches on, so they must stay in
        // step with it.
        val items = ArrayList<SpinnerItem>().apply {
            // add clean item
            this += SpinnerItem(0L) {
                titleRes = R.string.file_manager_custom_dir_app_default
                descriptionRes = R.string.file_manager_custom_dir_app_default_desc
                icon = R.drawable.ic_folder_root
                isChecked = pref.isDefault
                // validateFreeSpace is called after isChecked is set because it skips the space
                // check for the checked item.
                validateFreeSpace(param, param.defaultStorage)
            }

            // add internal item
            if (!param.hasInternalItem) {
                this += SpinnerItem(1L) {
                    title = ResourceUtils.getS(R.string.filesystem_root_internal_storage_private)
                    descriptionRes = R.string.file_manager_custom_dir_int_private_desc
                    icon = R.drawable.ic_folder_internal
                    isChecked = param.isInternal
                    // Free space is measured on the storage holding param.file, the base used when
                    // this item is clicked.
                    validateFreeSpace(param, StorageInfo(param.file))
                }
            }

            // add sdcard (if possible)
            if (param.sdCardFile != null) {
                this += SpinnerItem(2L) {
                    title = ResourceUtils.getS(R.string.filesystem_root_sd_card_private)
                    descriptionRes = R.string.file_manager_custom_dir_ext_private_desc
                    icon = R.drawable.ic_folder_external

                    // When param.isSdCard the item is shown disabled with no checked state and no
                    // space check.
                    if (param.isSdCard) {
                        isEnabled = false
                    } else {
                        isChecked = param.isSdCardSelected
                        // The writability check must follow validateFreeSpace, because that call
                        // always assigns isEnabled and would otherwise undo the disabling.
                        validateFreeSpace(param, StorageInfo(param.sdCardFile))

                        // disable only if it's not possible to write to a sdcard
                        if (!FileUtils.isWritable()) {
                            isEnabled = false
                        }
                    }
                }
            }

            // custom directory is in use if it is neither default nor on external storage
            val isChecked = !pref.isDefault && FileUtils.isExternal(param.path) == false
            // The custom item is also listed when it is in use but not writable, then disabled, so
            // the current choice stays visible.
            if (pref.isWritable || isChecked) {
                this += SpinnerItem(3L) {
                    titleRes = R.string.file_manager_custom_dir_custom
                    descriptionRes = R.string.file_manager_custom_dir_custom_desc
                    icon = R.drawable.ic_folder_user
                    isEnabled = pref.isWritable
                    this.isChecked = isChecked
                }
            }
        }

        // check if we have any other alternative beside default
        if (items.size <= 1) {
            loadingSwitcher.showInfo(
                iconResId = R.drawable.ill_warning_android,
                title = pref.title(),
                message = ResourceUtils.getS(R.string.file_manager_custom_dir_not_possible)
            )
            (loadingSwitcher.dialog).setButton(DialogInterface.BUTTON_POSITIVE, ResourceUtils.getS(R.string.back)) {
                model.state.reset()
                true
            }
            return
        }

        // build menu
        MenuListBuilder(requireContext()) {

            val adapter = addItems(items) {
                setMultiline(enable = true)
            }

            // add information to top
            val itemTop = LinearLayout(act).apply {
                View.inflate(act, R.layout.view_list_item_card, this)
                setPaddingStart(ResourceUtils.getDimen(R.dimen.component_padding))
                setPaddingEnd(ResourceUtils.getDimen(R.dimen.component_padding))
            }
            itemTop.findViewById<MapThemeListView>(R.id.list_item_view).apply {
                setSingleLine()
                setTextPrim(pref.title())
                setIcon(R.drawable.ic_content_files)
                setTextSec("${ResourceUtils.getS(R.string.required_space)}: ${SizeFormatter.format(BigInteger.valueOf(param.requiredSpace))}")
            }
            adapter.addView(itemTop)

            adapterStyle = MenuAdapter.Style.STANDARD
            build()
            setItemClickListener { adapter, item, position ->
                when (item.id) {
                    // Clicks on the already checked default, internal or SD card item do nothing,
                    // so a preference is never moved onto its current location.
                    0L -> {
                        if (!item.isChecked) {
                            confirmReset(pref = pref)
                        }
                    }
                    1L -> {
                        if (!item.isChecked) {
                            applyCustomDir(pref = pref, basePath = param.file)
                        }
                    }
                    2L -> {
                        if (!item.isChecked) {
                            // Item 2 is only added when sdCardFile is non-null, which is what this
                            // !! depends on.
                            applyCustomDir(pref = pref, basePath = param.sdCardFile!!)
                        }
                    }
                    // Unlike the other items, the custom item has no isChecked guard, so it opens
                    // the folder picker even when a custom folder is already in use.
                    3L -> {
                        // check that it's possible to select folder for this preference, platform restriction
                        if (!pref.isWritable) {
                            ErrorLogger.showError(R.string.file_manager_custom_dir_not_possible)
                            return@setItemClickListener
                        }

                        // let user select folder
                        StoragePermissions.requestFor(act, pref.prefId(), "")
                    }
                }
            }
        }.attachTo(content.containerView as RecyclerView)

        // show content
        loadingSwitcher.showContent(true)
    }

    /**
     * Check available space for new row item.
     */
    private fun SpinnerItem.validateFreeSpace(param: MoveCustomModel.Selection, target: StorageInfo) {
        // A target is disabled and gets a warning line appended to its subtitle when it is not
        // checked and lacks room. For example, 500 MB required against 200 MB free disables it;
        // the checked item stays enabled whatever its free space. isEnabled is always assigned,
        // replacing any earlier value.
        val enabled : Boolean
        if (!isChecked && param.requiredSpace > target.freeSpace) {
            val sbTitle = SpannableStringBuilder()
            sbTitle.append(subtitleText)
            sbTitle.append("\n")
            sbTitle.appendSpan(
                text = ResourceUtils.getS(R.string.not_enough_disk_space),
                color = ThemeColors.text()
            )
            subtitle = sbTitle
            enabled = false
        } else {
            enabled = true
        }
        isEnabled = enabled
    }

    private fun applyCustomDir(pref: PrefSetDirectory, basePath: File) {
        // check target directory
        val file = FileUtils.child(basePath,
            ResourceUtils.getS(R.string.ext_app_root_name), pref.getDirRelPathDefault())
        if (FileUtils.createDirectory(file)) {
            confirmMove(pref, TargetDirectory(file.path))
        } else {
            ErrorLogger.showDefault()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // Results whose request code maps to no preference return early and are left alone, and a
        // result other than RESULT_OK is only logged.
        val pref = prefFromRequestCode(event.requestCode) ?: return

        // check if selected any folder
        if (event.resultCode != Activity.RESULT_OK) {
            Logger4.d("onEvent($event), request canceled")
            return
        }

        // extract data from result
        val res = DirectoryPicker.processResult(event.resultCode, event.data)
        // Code 1 is the only success path and requires both the returned value and its path to be
        // non-null, or the !! throws; every other code becomes an error item in model.transfer,
        // which its observer passes to onActionChanged.
        when (res.first) {
            1 -> {
                confirmMove(pref, TargetDirectory(res.second!!.path()!!))
            }
            2 -> {
                model.transfer.setLoadState(
                    EmptyStateItem.create(res.first, "T:Received URI not valid")
                )
            }
            3 -> {
                model.transfer.setLoadState(
                    EmptyStateItem.create(res.first, "T:Unable to obtain absolute path")
                )
            }
            4 -> {
                model.transfer.setLoadState(
                    EmptyStateItem.create(res.first, "T:Invalid received directory")
                )
            }

            else -> {
                model.transfer.setLoadState(
                    EmptyStateItem.create(res.first, "T:Unknown problem")
                )
            }
        }
    }

    /**
     * Maps each picker request code to its directory preference; any other code yields null.
     */
    private fun prefFromRequestCode(reqCode: Int): PrefSetDirectory? {
        return when (reqCode) {
            12151 -> {
                AppSettings.dirFavorites
            }
            12152 -> {
                AppSettings.dirTracks
            }
            12153 -> {
                AppSettings.dirRoutes
            }
            12154 -> {
                AppSettings.dirWaypoints
            }
            12155 -> {
                AppSettings.dirImgWaypoints
            }
            12156 -> {
                AppSettings.dirImgTracks
            }
            12157 -> {
                AppSettings.dirImgTrackRec
            }
            12158 -> {
                AppSettings.dirTracksTemp
            }
            else -> {
                null
            }
        }
    }

    /**
     * Ask user if he/she really wants to reset the selected file system part to default.
     */
    private fun confirmReset(pref: PrefSetDirectory) {
        // prepare dialog
        val dialog = DialogBuilder(act, DialogBuilder.DialogType.QUESTION)
        // The message names the default relative path the preference will return to.
        dialog.setMessage(ResourceUtils.getS(R.string.filesystem_move_custom_reset_X,
            pref.getDirRelPathDefault()))
        // Back navigation is re-allowed after the reset is started, and returning true completes
        // the positive action.
        dialog.setPositiveAction { _, _, _ ->
            model.resetToDefault(pref = pref)
            act.setBackAllowed(true)
            true
        }
        dialog.show()
    }

    /**
     * Ask user if he/she really wants to move selected file system part.
     */
    private fun confirmMove(pref: PrefSetDirectory, target: TargetDirectory) {
        // prepare info
        val msg = SpannableStringBuilder()
        // The message shows the current directory path and the target path, followed by a note
        // that moving can take long.
        with(ResourceUtils.getS(R.string.filesystem_move_custom_action_01_X, pref.dirHandle.path, target.path)) {
            msg.append(this)
        }
        msg.append("\n\n")
        msg.append(ResourceUtils.getS(R.string.filesystem_move_long_operation_desc))

        // prepare dialog
        val dialog = DialogBuilder(requireContext(), DialogBuilder.DialogType.QUESTION)
        dialog.setMessage(msg)
        // moveTo reports its progress through model.transfer, and while that is Loading
        // onBackPressed refuses to leave the page.
        dialog.setPositiveAction { _, _, _ ->
            model.moveTo(pref, target)
            act.setBackAllowed(true)
            true
        }
        dialog.show()
    }
}
