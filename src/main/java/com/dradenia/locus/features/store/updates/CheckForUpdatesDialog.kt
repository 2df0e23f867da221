/*
 * Starts an update check and shows its result in a dialog once the result arrives over EventBus.
 * The dialog registers on the bus in onCreate and unregisters in onDestroy. createDialog2 shows a
 * loading state and starts the check on the IO dispatcher. onEvent runs on the main thread when
 * UpdatesLoaded arrives. It then shows either an empty state or one clickable row per updatable
 * item.
 */
package com.dradenia.locus.features.store.updates

import common.CustomDialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import o.ActivityNavigator
import o.ActivityProvider
import o.AnimationUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import o.EmptyStateItem
import org.greenrobot.eventbus.EventBus
import o.LoadingSwitcher
import common.Resource
import o.StoreUpdate
import o.StoreEvents
import o.StoreItemUtils
import org.greenrobot.eventbus.Subscribe
import o.UpdatesManager
import o.ResourceUtils
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode

class CheckForUpdatesDialog : DialogFragmentEx() {

    private lateinit var loadingSwitcher: LoadingSwitcher
    private lateinit var contentLayout: LinearLayout
    private val dialogTag = "CheckForUpdatesDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here, before createDialog2 starts the check, means the UpdatesLoaded event
        // is not missed.
        EventBus.getDefault().register(this)
    }

    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        val view: View =
                View.inflate(requireContext(), R.layout.view_loading_switcher_linear_layout_in_sv, null)

        loadingSwitcher = LoadingSwitcher(view, R.id.scroll_view_container)
        contentLayout = view.findViewById(R.id.linear_layout_container)
        contentLayout.setPadding(0,
                ResourceUtils.getDimen(R.dimen.component_padding_half),
                0, ResourceUtils.getDimen(R.dimen.component_padding))

        loadingSwitcher.showLoading()
        // The check starts only on first creation. After a restore, the dialog stays in loading
        // until an event arrives.
        if (savedInstanceState == null) {
            CoroutineScope(Dispatchers.IO).launch {
                UpdatesManager.checkForUpdates()
            }
        }


        val b = CustomDialog.Builder(requireContext(), true)
        b.setTitle(R.string.check_for_updates, R.drawable.ic_update)
        b.setView(view, true)
        return b.create()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun showUpdates(data: List<StoreUpdate>) {
        // The filtered list, not the raw one, decides the outcome. If three updates come back and
        // none is updatable, the success message shows instead of rows.
        val dataItems = UpdatesManager.filterUpdatable(data)
        if (dataItems.isEmpty()) {
            loadingSwitcher.showEmptyState(EmptyStateItem.create(dialogTag,
                    message = ResourceUtils.getS(R.string.check_for_updates_ok)))
        } else {
            // The layout is cleared of its animation and set to vertical before rows are added, so
            // items stack one per line.
            AnimationUtils.animate(contentLayout, false)
            contentLayout.orientation = LinearLayout.VERTICAL
            addUpdateItems(dataItems)
            loadingSwitcher.showContent()
        }
    }

    private fun addUpdateItems(data: List<StoreUpdate>) {

        data.forEach { item ->
            val clickListener =
                    View.OnClickListener { ActivityNavigator.openItemDetail(ActivityProvider.getCurrentActivity(), item.itemId) }
            StoreItemUtils.addItemView(ActivityProvider.getCurrentActivity(), contentLayout, item, clickListener)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: StoreEvents.UpdatesLoaded) {
        when (event.resource.status) {
            Resource.Status.LOADING -> throw NotImplementedError()
            Resource.Status.EMPTY -> throw NotImplementedError()
            // SUCCESS expects non-null data and ERROR expects a non-null error. The !! operator
            // throws if either is missing.
            Resource.Status.SUCCESS -> showUpdates(event.resource.data!!)
            Resource.Status.ERROR -> loadingSwitcher.showEmptyState(event.resource.error!!)
        }
    }
}
