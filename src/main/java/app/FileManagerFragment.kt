/*
 * Builds the file-manager screen as a card list of storage actions, choosing which sections to
 * show from the "pageIntroMode" argument, the storage state and a flag read by reflection.
 * buildPages collects ListItem entries, each holding a Runnable payload, then hands them to a
 * ListBuilder that attaches them to the fragment's RecyclerView and runs the payload on click. The
 * list is built in onViewCreated and built again when a PermissionsResult event with request code
 * 11015 arrives, the same code used when asking for storage permission. The fragment is registered
 * on the default EventBus from onAttach until onDetach, so events can trigger rebuilds only while
 * it is attached.
 */
package app

import o.ListItem
import o.AppActivity
import o.AppInfo
import o.BaseFragment
import o.InfoPanel
import o.PlatformInfo
import o.ResourceUtils as ResourceHelper
import util.PermissionsResult

import android.content.Context
import android.os.Bundle
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import o.LogCategory
import o.LogFormatter
import o.LogLevel

class FileManagerFragment : BaseFragment() {

    /**
     * Registration here is paired with unregistration in onDetach, so onEvent can only be
     * delivered while the fragment is attached to a context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout root is used directly as the RecyclerView in buildPages, which casts the
        // fragment view to that type.
        return inflater.inflate(R.layout.view_recycler_view, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs after the view exists, which buildPages needs because it reads the view through
        // view!!.
        buildPages()
    }

    /**
     * Assembles sections in a fixed order (root actions, data transfer, debug) so headers sit
     * right above their items, then binds everything to the RecyclerView in one ListBuilder pass;
     * it throws if the fragment has no view at that moment.
     */
    private fun buildPages() {
        val items = ArrayList<ListItem>()
        val logConfig = LogCategory.default
        // The priority check comes first, so the message and the formatted prefix are only built
        // when debug logging is enabled.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null),
                    "refresh, has: ${requireActivity().intent.getIntExtra("pageIntroMode", -1)}, " +
                            "${arguments?.getInt("pageIntroMode")}")
        }

        // visible sections depend on the intro mode of the page
        val introMode = arguments?.getInt("pageIntroMode", 0) ?: 0
        // Each of the three flags is assigned exactly once in every when branch, which lets them
        // stay val.
        val showTransfer: Boolean
        val showHeaders: Boolean
        val showRootActions: Boolean
        // For example, mode 1 gives only root actions without headers, mode 2 gives only transfer
        // actions without headers, and any other value, including the 0 used when arguments are
        // missing, shows every section with headers.
        when (introMode) {
            1 -> {
                showTransfer = false
                showHeaders = false
                showRootActions = true
            }
            2 -> {
                showTransfer = true
                showHeaders = false
                showRootActions = false
            }
            else -> {
                showTransfer = true
                showHeaders = true
                showRootActions = true
            }
        }
        // Transfer items need the mode to allow them, scoped storage, and no pending transfer.
        // With mode 2 and RootStorage.needsTransfer() true, both this flag and showRootActions are
        // false, so only debug items can appear.
        val showMerge = showTransfer && PlatformInfo.scopedStorage && !RootStorage.needsTransfer()

        ////////////////////////////
        // ROOT DIRECTORY ITEMS
        ////////////////////////////
        if (showRootActions) {
            if (showHeaders) {
                items.add(ListItem.header(R.string.file_manager_set_root_dir_title))
            }

            // The transfer warning and the set-root item never appear together; when a transfer is
            // pending it takes the set-root slot.
            if (RootStorage.needsTransfer()) {
                // data have to be transferred first
                items.add(ListItem(0L).also { item ->
                    item.icon = R.drawable.ic_warning
                    item.title = ResourceHelper.string(R.string.file_manager_app_data_transfer)
                    item.setDescription(R.string.file_manager_app_data_transfer_desc)
                    // The info page is opened before the activity is finished, using the activity
                    // that hosts this fragment.
                    item.payload = Runnable {
                        RootActions.showForceMoveRootInfo(requireActivity() as AppActivity)
                        requireActivity().finish()
                    }
                })
            } else {
                // set root directory
                items.add(ListItem(0L).also { item ->
                    item.icon = R.drawable.ic_home_outline
                    item.setTitle(R.string.file_manager_set_root_dir)
                    item.description = ResourceHelper.format(R.string.file_manager_set_root_dir_desc_X,
                            AppInfo.appName())
                    item.payload = Runnable {
                        RootActions.setRoot(requireActivity())
                    }
                })
            }

            // move data to a custom location
            items.add(ListItem(0L).also { item ->
                item.icon = R.drawable.ic_content_files
                // This item is added in every case where root actions are shown, regardless of the
                // transfer state.
                item.setTitle(R.string.file_manager_move_custom)
                item.setDescription(R.string.file_manager_move_custom_desc)
                item.payload = Runnable {
                    RootActions.moveCustom(requireActivity())
                }
            })
        }

        ////////////////////////////
        // MOVE AND TRANSFER ITEMS
        ////////////////////////////
        if (showMerge) {
            if (showHeaders) {
                items.add(ListItem.header(R.string.file_manager_app_data_transfer))
            }

            // import app data folder
            items.add(ListItem(0L).also { item ->
                item.icon = R.drawable.ic_load_app
                item.setTitle(R.string.file_manager_merge_from)
                item.setDescription(R.string.file_manager_merge_from_desc)
                item.payload = Runnable {
                    // This import starts from an empty string argument and two true flags, passed
                    // as they stand to RootActions.mergeFrom.
                    RootActions.mergeFrom(requireActivity(), "", true, true)
                }
            })

            // export app data folder
            items.add(ListItem(0L).also { item ->
                item.icon = R.drawable.ic_unload_app
                item.setTitle(R.string.file_manager_move_root_to)
                item.setDescription(R.string.file_manager_move_root_to_desc)
                item.payload = Runnable {
                    RootActions.moveRootTo(requireActivity())
                }
            })

            // import data of the alternative app
            if (!RootStorage.altAppRoot().isBlank()) {
                // Shown only when the alternative app root is non-blank, and its name is put into
                // both the title and the description.
                items.add(ListItem(0L).also { item ->
                    item.icon = R.drawable.ic_load_locus
                    item.title = ResourceHelper.format(R.string.file_manager_merge_alt_app_X,
                            RootStorage.altAppName())
                    item.description = ResourceHelper.format(R.string.file_manager_merge_alt_app_desc_X,
                            RootStorage.altAppName())
                    item.payload = Runnable {
                        RootActions.mergeFromAltApp(requireActivity())
                    }
                })
            }
        }

        // debug switch, resolved by reflection
        val classOffset = 14 - TextUtils.getOffsetBefore("", 0)
        // The decode arguments are computed from platform calls instead of being written directly.
        // Each ClassDecoder.decode result is cast to Class and then used reflectively.
        val classKey = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
        val decimalDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // First step: the decoded class's static field is read with a null receiver; its value is
        // the receiver for the next call.
        val holder = (ClassDecoder.decode(classOffset, classKey,
                (if (decimalDegrees > 0.0) 1 else if (decimalDegrees == 0.0) 0 else -1) + 35) as Class<*>)
                .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        // Second step: a no-argument method of another decoded class is invoked on the holder to
        // obtain the settings object.
        val settings = try {
            val metaOffset = KeyEvent.normalizeMetaState(0) + 14
            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            (ClassDecoder.decode(metaOffset,
                    ((if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1) - 1).toChar(),
                    35 - TextUtils.indexOf("", "")) as Class<*>)
                    .getMethod("RemoteActionCompatParcelizer").invoke(holder)
        } catch (e: Throwable) {
            // Reflective invoke wraps an exception thrown by the target method in
            // InvocationTargetException, so rethrowing the cause surfaces the original exception;
            // it falls back to e itself when there is no cause.
            throw e.cause ?: e
        }
        // Third step: a no-argument method is invoked on the settings object, and its result is
        // cast to Boolean to become the debug flag.
        val debugEnabled = try {
            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
            (ClassDecoder.decode((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 12,
                    ((ViewConfiguration.getLongPressTimeout() shr 16) + 53181).toChar(),
                    (ViewConfiguration.getLongPressTimeout() shr 16) + 9) as Class<*>)
                    .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(settings) as Boolean
        } catch (e: Throwable) {
            // Same unwrapping as above. Any failure along this chain aborts buildPages instead of
            // hiding the debug section.
            throw e.cause ?: e
        }

        ////////////////////////////
        // DEBUG ITEMS
        ////////////////////////////
        if (debugEnabled && PlatformInfo.scopedStorage) {
            // The debug section requires both the reflected flag and scoped storage. Its titles
            // are literal strings instead of string resources.
            items.add(ListItem.header("DEBUG"))

            items.add(ListItem(0L).also { item ->
                item.icon = R.drawable.ic_info_outline
                item.title = "Show 'INFO_SUCCESS_restart.png'"
                item.payload = Runnable {
                    RootActions.showRestartInfo(requireActivity())
                }
            })

            items.add(ListItem(0L).also { item ->
                item.icon = R.drawable.ic_info_outline
                item.title = "Show 'INFO_SUCCESS_exit.png'"
                item.payload = Runnable {
                    requireActivity().showExitInfo()
                }
            })

            items.add(ListItem(0L).also { item ->
                item.icon = R.drawable.ic_info_outline
                item.title = "Show 'PAGE_INFO_A11_OFFER_MERGE_OLD'"
                item.payload = Runnable {
                    // Uses a fixed path argument and then finishes the activity, as the force-move
                    // item does.
                    RootActions.showOfferMergeOld(requireActivity() as AppActivity, "/sdcard/Locus")
                    requireActivity().finish()
                }
            })

            items.add(ListItem(0L).also { item ->
                item.icon = R.drawable.ic_info_outline
                item.title = "Show 'PAGE_FORCE_MOVE_ROOT_INFO'"
                item.payload = Runnable {
                    RootActions.showForceMoveRootInfo(requireActivity() as AppActivity)
                    requireActivity().finish()
                }
            })
        }

        // fill the list
        val recyclerView = view!! as RecyclerView
        // The builder receives the collected items, shows them as multiline cards, and is attached
        // to the fragment's RecyclerView once configured.
        ListBuilder(requireContext()) { builder ->
            val itemList = builder.addItems(items) { itemView ->
                itemView.setMultiline(enabled = true)
            }
            // The view mode is set after the items are added, all inside the same builder block.
            builder.setViewMode(ItemList.ViewMode.CARDS)

            // set on click listener
            builder.setOnItemClickListener(object : ItemList.OnItemClickListener {
                // Clicks are dispatched only through the item's payload, so one listener serves
                // every row without checking ids or positions.
                override fun onItemClick(list: ItemList, item: ListItem, position: Int) {
                    // Items whose payload is not a Runnable do nothing and only produce a warning
                    // log.
                    if (item.payload is Runnable) {
                        (item.payload!! as Runnable).run()
                        return
                    }
                    val clickLogConfig = LogCategory.default
                    // The message is built only when warning priority is enabled.
                    if (clickLogConfig.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(clickLogConfig, null),
                                "itemOnClick, unknown item: $item")
                    }
                }
            })

            // show warning about missing storage permission if needed
            if (PlatformInfo.scopedStorage
                    && StoragePermission.isRequired() && !StoragePermission.isGranted()) {
                // The panel is added only with scoped storage and when storage permission is
                // required but not granted. After a grant, the rebuild started by onEvent leaves
                // it out.
                val layout = LinearLayout(context)
                InfoPanel.create(layout) { panel ->
                    panel.setTextSec(ResourceHelper.format(R.string.file_manager_storage_manager_info_X,
                            AppInfo.appName()))
                    panel.setButton(R.string.grant_permission) {
                        // Request code 11015 must match the check in onEvent, otherwise the list
                        // would not refresh after the user answers.
                        StoragePermission.request(requireActivity() as AppActivity, 11015)
                    }
                }
                itemList.addCustomView(layout)
            }
        }.attachTo(recyclerView)
    }

    /**
     * Unregistering here balances the register call in onAttach.
     */
    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so buildPages can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PermissionsResult) {
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "onEvent($event)")
        }

        // result of the storage permission request, rebuild the list
        if (event.requestCode == 11015) {
            // Rebuilds the whole list so the permission panel and sections reflect the new
            // permission state; other request codes are ignored.
            buildPages()
        }
    }

    /**
     * The title is set on every resume, so it is restored each time the fragment comes back to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()

        // update title
        requireActivity().setTitle(R.string.file_manager)
    }
}
