/*
 * Builds an inline drawer menu of store actions and runs the matching action when an entry is
 * tapped. onAttach must run before onCreateView, because it stores the host activity that the
 * list, the header and every click branch use. onCreateView collects the entries in display order,
 * asks the builder for a RecyclerView slot, binds the entries through ListBuilder and prepends a
 * profile header. The click listener picks a branch by entry id; the account entry instead opens a
 * confirmation dialog whose callback resets the sessions and restarts into the account screen.
 */
package o

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import o.DrawerContent.RenderMode

class StoreDrawerMenu : ShortcutInfoBase() {

    /**
     * Ids only identify entries in the click handler and must stay distinct; display order comes
     * from insertion order in onCreateView, so the voucher entry (id 5) shows second.
     */
    private val locoinsId = 1L
    private val downloadsId = 2L
    private val updatesId = 3L
    private val historyId = 4L
    private val voucherId = 5L
    private val accountId = 6L
    private val subscriptionsId = 7L

    /**
     * Reading this before onAttach throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: AppActivity

    override fun getRenderMode(): RenderMode
    {
        return RenderMode.INLINE
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)

        // Throws ClassCastException if the hosting context is not an AppActivity.
        activity = context as AppActivity
    }

    override fun onCreateView(builder: ActionBarHost, savedInstanceState: Bundle?): ItemBinder
    {
        val items = mutableListOf<StoreItem>()

        // The menu therefore has seven entries with the flag on and six with it off.
        if (FeatureFlags.locoinsStore.isEnabled()) {
            items += StoreItem(locoinsId).apply {
                setTitle(R.string.purchase_locoins)
                setIcon(R.drawable.ic_store)
            }
        }

        items += StoreItem(voucherId).apply {
            setTitle(R.string.voucher_use)
            setIcon(R.drawable.ic_voucher)
        }

        items += StoreItem(downloadsId).apply {
            setTitle(R.string.current_downloads)
            setIcon(R.drawable.ic_map_download)
        }

        items += StoreItem(updatesId).apply {
            setTitle(R.string.check_for_updates)
            setIcon(R.drawable.ic_update)
        }

        items += StoreItem(historyId).apply {
            setTitle(R.string.my_history)
            setIcon(R.drawable.ic_my_history)
        }

        items += StoreItem(subscriptionsId).apply {
            setTitle(R.string.my_subscriptions)
            setIcon(R.drawable.ic_synchronize)
        }

        items += StoreItem(accountId).apply {
            setTitle(R.string.change_store_account)
            setIcon(R.drawable.ic_open_door)
        }

        builder.setSlot(ActionBarHost.Slot.RECYCLER_VIEW)

        val result = builder.createView()

        ListBuilder(activity).apply {
            prepare()

            // toInt truncates the fractional part of the height value.
            setItems(items, itemHeight = 64f.read().toInt())
            setOnItemClickListener(object : ItemClicks.Listener {
                override fun onItemClick(
                    parent: ItemClicks,
                    item: StoreItem,
                    position: Int
                ) {
                    val id = item.id

                    // The when has no else branch, so an id that matches no constant does nothing.
                    when {
                        id == locoinsId -> {
                            Analytics.track(Analytics.Act.IN_APP)
                            activity.closeDrawer()
                        }
                        id == voucherId -> {
                            activity.showDialog(
                                ConsumeVoucherDialog(),
                                "DIALOG_TAG_CONSUME_VOUCHER"
                            )
                            activity.closeDrawer()
                        }
                        id == downloadsId -> {
                            Router.open(activity, Router.Target.STORE_CONTENT)
                            activity.closeDrawer()
                        }
                        id == updatesId -> {
                            activity.showDialog(
                                UpdatesDialog(),
                                "DIALOG_UPDATES"
                            )
                            activity.closeDrawer()
                        }
                        id == historyId -> {
                            Navigator.open(activity)
                            activity.closeDrawer()
                        }
                        id == subscriptionsId -> {
                            Navigator.show(activity)
                            activity.closeDrawer()
                        }
                        // The drawer stays open here; this branch only shows the confirmation
                        // dialog.
                        id == accountId -> {
                            showAccountQuestion()
                        }
                    }
                }
            })

            // The header is added after attach because the adapter it goes into is read from the
            // attached list and must be a HeaderAdapter, or the cast throws.
            val listView = attach(result.view as RecyclerView)

            // prepare header
            val headerView: View =
                View.inflate(activity, R.layout.store_user_profile_header, null)

            // Applies the header padding setting through the shared insets helper before the
            // header joins the list.
            AppActivity.insetsHelper
                .apply(headerView, AppSettings.headerPadding.read(), true)

            // add header view to the list
            (listView.adapter as HeaderAdapter)
                .addHeader(headerView)
        }

        return result
    }

    /**
     * Nothing runs until the user confirms; the callback then resets both sessions, opens the
     * account screen, finishes this activity and schedules a follow-up action.
     */
    private fun showAccountQuestion()
    {
        Dialogs(activity, Dialogs.Type.QUESTION)
            .setMessage(R.string.change_store_account_desc)
            .setCallback { _, _, _ ->
                AccountSession.reset()
                StoreSession.reset()

                AccountScreen.open(activity, 1)

                // close current activity
                activity.finish()

                // After 1000 ms, ActivityHolder.current() is read at run time, so the action goes
                // to whichever activity is current then, not to the one finished just above.
                Scheduler.instance.postDelayed(1000) {
                    ActivityAction.perform(ActivityHolder.current(), 1)
                }
                true
            }
            .show()
    }
}
