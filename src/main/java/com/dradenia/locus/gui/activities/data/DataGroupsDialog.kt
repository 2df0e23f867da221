/*
 * Shows the groups of one data type in a list dialog and lets the user add, rename and delete
 * them. The type comes from the fragment arguments in onAttach, and the store getter reads it on
 * each access. loadGroups builds either an empty-state view or a list with a floating add button.
 * Add and rename names come back from TextInputActivity through onActivityResult. Each successful
 * change reloads the list and tells the host activity through its Callbacks.
 */
package com.dradenia.locus.gui.activities.data

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment

import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

import o.PrefsRegistry
import o.BaseActivity
import o.Callbacks
import app.DialogBuilder
import o.DatabaseProvider
import o.ErrorLogger
import o.FabHelper
import o.IconLoader
import o.LoadingSwitcher
import o.MenuAdapter
import o.MenuListBuilder
import o.NumberParser
import o.ResourceUtils
import o.TextInputActivity
import o.SpinnerItem
import o.ThemeColors
import app.Group as WaypointGroup
import app.Logger4

/**
 * Dialog for displaying information about points groups.
 *
 * Handles basic groups operations like creation, delete and rename
 */
class DataGroupsDialog : DialogFragmentEx() {

    // type of groups
    private var dialogType = 0

    // layout parts
    private lateinit var mainView: View
    /**
     * Shows the loading, empty or content state inside the inflated layout's container; it is
     * created in createDialog2 and must exist before loadGroups runs.
     */
    private lateinit var loadingSwitcher: LoadingSwitcher

    // other global variables
    private var renameGroupId: Long = 0

    /**
     * The host context cast to Callbacks in onAttach; reloadAndNotify dereferences it with !!, so
     * changes are expected only while the fragment is attached.
     */
    private var callbacks: Callbacks? = null
    /**
     * A computed property, so each use asks DatabaseProvider again with the current dialogType
     * instead of caching a store.
     */
    private val store
    get() = DatabaseProvider.getStore(dialogType)

    /**
     * Tablets get the default windowed style, other devices fullscreen; createDialog2 passes this
     * choice on to CustomDialog.
     */
    override fun getDefaultDisplayStyle(): DisplayStyle =
        if (NumberParser.isTablet()) DisplayStyle.DEFAULT else DisplayStyle.FULLSCREEN

    /**
     * Initialize context.
     * @param ctx current context
     */
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // The cast throws ClassCastException if the host does not implement Callbacks.
        callbacks = ctx as Callbacks
        // Without arguments the dialog closes right away, and dialogType stays 0.
        if (arguments == null) {
            Logger4.e(null, "onAttach($ctx), cannot start dialog without arguments")
            dismiss()
            return
        }
        dialogType = requireArguments().getInt(DIALOG_TYPE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The id of the group being renamed has to survive recreation, because the new name
        // arrives later in onActivityResult.
        outState.putLong(KEY_RENAME_GROUP_ID, renameGroupId)
    }

    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // Restores the pending rename id before any result is delivered; the current value is kept
        // as the default when the key is missing.
        savedInstanceState?.let { renameGroupId = it.getLong(KEY_RENAME_GROUP_ID, renameGroupId) }
        // create main view
        mainView = View.inflate(context, R.layout.view_loading_switcher_rv_fab, null)
        loadingSwitcher = LoadingSwitcher(mainView, R.id.frame_layout_container)

        // load groups
        loadGroups()

        // create dialog
        return CustomDialog.Builder(requireContext(), true)
            .setTitle(R.string.groups, R.drawable.ic_add_group)
            .setView(mainView)
            .create(displayStyle == DisplayStyle.FULLSCREEN)
    }

    override fun onStart() {
        super.onStart()

        // enable screen always on
        PrefsRegistry.appHolder.activity().setHighlight2(dialog?.window)
    }

    /**
     * Load data of current points groups.
     */
    private fun loadGroups() {
        // Copied to a List so it can be tested for emptiness and handed to the menu builder.
        val groups = store.getGroups(true)
            .toList()

        // check if groups are empty
        if (groups.isEmpty()) {
            loadingSwitcher.showEmpty(
                R.drawable.var_panel_info_empty_02,
                ResourceUtils.getString(R.string.nothing_here_yet),
                ResourceUtils.getStringWithImage(R.string.tap_X_to_add_group, R.drawable.ic_add)
            )
            // In the empty state, the action is the only way to add a group, because the code
            // below, including the add button, is skipped.
            loadingSwitcher.setAction(0) { openAddGroup() }
            return
        }

        // create content view
        MenuListBuilder(requireContext()) {
            // A new adapter is built and attached on every reload, replacing the previous list.
            setItems(groups)

            // set listener to groups
            setItemMenuListener(object : MenuAdapter.ItemMenuListener {

                override fun canShowMenu(item: SpinnerItem): Boolean {
                    return true
                }

                override fun onItemMenuClick(item: SpinnerItem, view: View) {
                    showItemMenu(view, item.id, item.title)
                }

            })

            // Other settings
            addDefaults()
            setLinearLayout()
        }.also { adapter ->
            // set data to view
            adapter.attachTo(mainView, R.id.recycler_view)
            val fabContainer = mainView.findViewById<FrameLayout>(R.id.frame_layout_container)
            val fab = fabContainer.findViewById<FloatingActionButton>(R.id.fab)
            IconLoader.load(R.drawable.ic_add)
                .tint(ThemeColors.getActionColor())
                .into(fab)
            fab.setOnClickListener {
                openAddGroup()
            }
            // Shows the add button and hides it while the list scrolls.
            FabHelper.show(fab)
            FabHelper.hideOnScroll(fab)
        }

        // reset loading switcher
        loadingSwitcher.setLoading(false)
    }

    /**
     * Item ids 1 and 2 stand for rename and delete, and the filter matches them as Long values.
     */
    private fun showItemMenu(view: View, groupId: Long, title: CharSequence) {
        // create popup menu
        PopupMenuEx(requireActivity(), view).apply {
            addItem(1, R.string.rename, R.drawable.ic_edit)
            addItem(2, R.string.delete, R.drawable.ic_delete)

            // init filter
            filter = { item ->
                when (item.id) {
                    1L -> showRenameDialog(groupId)
                    // Deleting only happens after the user confirms; the group title is used as
                    // the dialog title.
                    2L -> DialogBuilder(requireContext(), DialogBuilder.DialogType.DELETE)
                        .setTitle(title)
                        .setPositiveListener { _, _, _ ->
                            // remove group
                            store.deleteGroup(groupId)
                            reloadAndNotify()

                            true
                        }.show()
                }

                true
            }

            // show menu
            show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A null text, for example when the input was cancelled, leaves the store unchanged.
            REQUEST_ADD_NEW_GROUP -> TextInputActivity.resultText(resultCode, data)?.let { addGroup(it) }
            // Uses renameGroupId, saved when the rename dialog opened, because the result itself
            // does not carry the group id.
            REQUEST_RENAME_GROUP -> TextInputActivity.resultText(resultCode, data)?.let { renameGroup(
                renameGroupId, it) }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Create dialog for adding a new group.
     */
    private fun openAddGroup() {
        TextInputActivity.DialogParams(REQUEST_ADD_NEW_GROUP).apply {
            setTitle(ResourceUtils.getString(R.string.add_new_group))
            setIcon(R.drawable.ic_add_group)
            // Empty names are not returned, so addGroup and renameGroup always receive some text.
            setAllowEmptyReturn(false)
            setHint(ResourceUtils.getString(R.string.name))

            // launch
            TextInputActivity.startForResult(this@DataGroupsDialog, this)
        }
    }

    /**
     * Add new group to storage with specific name.
     * @param name name of new group
     */
    private fun addGroup(name: String) {
        // add to database
        val group = WaypointGroup().apply {
            this.name = name
            mode = 1
        }
        // A negative id counts as a failed insert; any id of 0 or more counts as success and
        // triggers a reload.
        val groupId = store.insertGroup(group)

        // log success/fail
        if (groupId >= 0L) {
            ErrorLogger.logSuccess()
            reloadAndNotify()
        } else {
            ErrorLogger.logError()
        }
    }

    private fun showRenameDialog(groupId: Long) {
        // Stored before the input activity starts so onActivityResult knows which group to update.
        renameGroupId = groupId

        TextInputActivity.DialogParams(REQUEST_RENAME_GROUP).apply {
            setTitle(ResourceUtils.getString(R.string.rename))
            setIcon(R.drawable.ic_edit)
            setAllowEmptyReturn(false)
            setHint(ResourceUtils.getString(R.string.name))

            // init with default name
            val group = store.getGroup(groupId)
            // Pre-fills the field with the current name, or an empty string if the group is not
            // found.
            val name = group?.name ?: ""
            setPreValue(name)

            // launch
            TextInputActivity.startForResult(this@DataGroupsDialog, this)
        }
    }

    /**
     *  Rename specific group to new name
     * @param id id of group
     * @param name new name
     */
    private fun renameGroup(id: Long, name: String) {
        // The group must still exist; !! throws if it was removed after the rename dialog opened.
        val group = store.getGroup(id)!!
        group.name = name
        // The list is only reloaded and callbacks notified when updateGroup reports success.
        if (store.updateGroup(group)) {
            ErrorLogger.logSuccess()
            reloadAndNotify()
        } else {
            ErrorLogger.logError()
        }
    }

    /**
     * Refresh GUI and notify callbacks about changed groups.
     */
    private fun reloadAndNotify() {
        // reload data
        loadGroups()

        // notify callback
        callbacks!!.notifyDataChanged()
    }

    /**
     * Companion object that helps to open [DataGroupsDialog] dialog.
     */
    companion object {

        /**
         * Method for launching dialog.
         * @param act parent activity
         * @param type type of groups
         */
        fun show(act: BaseActivity, type: Int) {
            // The arguments are set before the fragment is shown so that onAttach can read the
            // type.
            val df = DataGroupsDialog().also { dialog ->
                // prepare arguments for dialog
                val args = Bundle()
                args.putInt(DIALOG_TYPE, type)
                dialog.arguments = args
            }

            // show dialog
            act.showDialogFragment(df as DialogFragment, DIALOG_TAG)
        }

        private const val REQUEST_ADD_NEW_GROUP = 12037
        /**
         * The two request codes are consecutive, which keeps them distinct in onActivityResult.
         */
        private const val REQUEST_RENAME_GROUP = REQUEST_ADD_NEW_GROUP + 1

        private const val DIALOG_TAG = "DIALOG_TAG_DATA_GROUPS"
        private const val DIALOG_TYPE = "type"
        private const val KEY_RENAME_GROUP_ID = "renameGroupId"
    }
}
