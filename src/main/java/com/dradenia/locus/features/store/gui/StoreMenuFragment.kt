/*
 * Builds the store's side-drawer menu as an inline dialog fragment: createContent assembles
 * spinner items with fixed ids, renders them into a recycler view through MenuListBuilder and adds
 * a user profile header. One click listener dispatches on item id, and most branches open a dialog
 * or screen and then close the host activity's drawer. The change-account entry instead asks for
 * confirmation, then clears the store and license caches, logs out, finishes the activity and
 * later navigates to login. Content building reads act, so onAttach must have run on a
 * StoreActivity first.
 */
package com.dradenia.locus.features.store.gui

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragment2
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import com.dradenia.locus.features.store.updates.CheckForUpdatesDialog
import o.VoucherConsumeDialogFragment as ConsumeVoucherDialog
import o.TasksQueueDialog
import o.AccountManager
import o.ActivityNavigator
import o.ContentBuilder
import o.ContentHolder
import app.DialogBuilder
import app.FeatureFlags
import common.Instance
import common.LicenseCache
import o.KeyboardHelper
import o.MenuAdapter
import o.MenuListBuilder
import o.SpinnerItem
import common.StoreCache
import o.AnalyticsTracker
import app.StoreAccounts
import app.StoreActivity
import o.StoreItemUtils

class StoreMenuFragment : DialogFragment2() {

    private lateinit var act: StoreActivity

    /**
     * These ids are matched in the click listener's when, which runs only the first matching
     * branch, so each id must stay distinct.
     */
    private val locoinsId: Long = 1
    private val downloadsId: Long = 2
    private val updatesId: Long = 3
    private val historyId: Long = 4
    private val voucherId: Long = 5
    private val accountId: Long = 6
    private val subscriptionsId: Long = 7

    override fun getDefaultDisplayStyle(): DialogFragmentEx.DisplayStyle =
        DialogFragmentEx.DisplayStyle.INLINE

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // The cast throws ClassCastException for any other host context; act is lateinit and is
        // read in createContent and in the listeners, so it must be assigned here first.
        act = ctx as StoreActivity
    }

    override fun createContent(
        gen: ContentBuilder,
        savedInstanceState: Bundle?
    ): ContentHolder {

        // create list of items
        val items = ArrayList<SpinnerItem>().apply {
            // locoins
            if (FeatureFlags.isCoinsEnabled()) {
                // The coins entry is added only when its flag is on, which shifts the positions of
                // every later item; the listener therefore switches on item ids, not positions.
                add(SpinnerItem.createSpinnerItem(locoinsId).apply {
                    setTitle(R.string.purchase_locoins)
                    setIcon(R.drawable.ic_store)
                })
            }
            // enter voucher
            add(SpinnerItem.createSpinnerItem(voucherId).apply {
                setTitle(R.string.voucher_use)
                setIcon(R.drawable.ic_voucher)
            })
            // downloads
            add(SpinnerItem.createSpinnerItem(downloadsId).apply {
                setTitle(R.string.current_downloads)
                setIcon(R.drawable.ic_map_download)
            })
            // updates
            add(SpinnerItem.createSpinnerItem(updatesId).apply {
                setTitle(R.string.check_for_updates)
                setIcon(R.drawable.ic_update)
            })
            // purchase history
            add(SpinnerItem.createSpinnerItem(historyId).apply {
                setTitle(R.string.my_history)
                setIcon(R.drawable.ic_my_history)
            })
            // subscriptions
            add(SpinnerItem.createSpinnerItem(subscriptionsId).apply {
                setTitle(R.string.my_subscriptions)
                setIcon(R.drawable.ic_synchronize)
            })
            // change account
            add(SpinnerItem.createSpinnerItem(accountId).apply {
                setTitle(R.string.change_store_account)
                setIcon(R.drawable.ic_open_door)
            })
        }

        // recycler view
        gen.scrollType = ContentBuilder.ScrollType.RECYCLER_VIEW
        // The scroll type is set before gen.build(); the holder's containerView is cast to
        // RecyclerView when the menu is built below, and that cast throws if it is any other view.
        val holder = gen.build()

        // init menu
        val builderMenu = MenuListBuilder.createInside(act).apply {
            setup()

            // value resolved reflectively from 64
            val itemSize = try {
                // The method is looked up by name with a primitive float parameter and invoked
                // with a null receiver, so it must be static; its Float result is truncated by
                // toInt() to give the minimum item height.
                Class.forName("o.\u028b\u01c3")
                    .getMethod("\u01c3", Float::class.javaPrimitiveType)
                    .invoke(null, 64.0f) as Float
            } catch (e: Throwable) {
                // Method.invoke wraps anything the target throws in InvocationTargetException, so
                // its cause is rethrown to surface the original exception; failures with no cause,
                // such as a missing class, are rethrown as they are.
                throw e.cause ?: e
            }
            populate(items, itemMinHeight = itemSize.toInt())

            itemClickListener = object : MenuAdapter.ItemClickListener {
                override fun onItemClick(
                    adapter: MenuAdapter,
                    item: SpinnerItem,
                    position: Int
                ) {
                    // The branch is chosen by id, so clicking the entry created with updatesId (3)
                    // opens CheckForUpdatesDialog tagged "DIALOG_UPDATES" and then closes the
                    // drawer.
                    when (item.getId()) {
                        locoinsId -> {
                            AnalyticsTracker.log("store_locoins_in_app")
                            act.closeDrawer()
                        }
                        voucherId -> {
                            act.showDialogFragment(ConsumeVoucherDialog(), "DIALOG_TAG_CONSUME_VOUCHER")
                            act.closeDrawer()
                        }
                        downloadsId -> {
                            TasksQueueDialog.show(act, TasksQueueDialog.InitState.STORE_CONTENT)
                            act.closeDrawer()
                        }
                        updatesId -> {
                            act.showDialogFragment(CheckForUpdatesDialog(), "DIALOG_UPDATES")
                            act.closeDrawer()
                        }
                        historyId -> {
                            StoreItemUtils.openHistory(act)
                            act.closeDrawer()
                        }
                        subscriptionsId -> {
                            StoreItemUtils.openSubscriptions(act)
                            act.closeDrawer()
                        }

                        // Unlike the other branches, this one leaves the drawer open; the
                        // confirmation dialog decides what follows.
                        accountId -> showChangeAccountDialog()
                    }
                }
            }

        }.build(holder.containerView as RecyclerView)

        // add user header to menu
        val headerView = View.inflate(act, R.layout.store_user_profile_header, null)
        // The header is attached after build(), so the adapter must be a MenuAdapter or the cast
        // throws.
        StoreActivity.bind(headerView, StoreAccounts.instance().account(), true)
        (builderMenu.adapter as MenuAdapter).setHeader(headerView)

        // finalize
        return holder
    }

    /**
     * Shows dialog with confirmation of account change.
     */
    private fun showChangeAccountDialog() {
        DialogBuilder(act, DialogBuilder.DialogType.QUESTION)
            .setMessage(R.string.change_store_account_desc)
            .setPositiveButton(object : DialogBuilder.OnClickListener {
                override fun onClick(
                    dialogBuilder: DialogBuilder,
                    v: View,
                    actionButtonId: Int
                ): Boolean {
                    // Both caches are cleared before logout, so data cached under the previous
                    // account is not reused.
                    StoreCache.clear()
                    LicenseCache.clear()
                    AccountManager.logout(act, 1)
                    // act is finished before navigation, so the delayed block asks Instance for
                    // whichever activity is current when it runs instead of using act.
                    act.finish()
                    KeyboardHelper.delayed(1000) {
                        ActivityNavigator.instance.logoutToLogin(
                            Instance.getCurrentActivity(), 1
                        )
                    }
                    return true
                }
            }).show()
    }
}
