/*
 * Shows a dialog that starts an update check and lists the results once they arrive as an EventBus
 * event. The fragment registers with the default bus in onCreate and unregisters in onDestroy, so
 * CheckDone events reach onEvent on the main thread only while it exists. onCreateDialog builds
 * the view and the loading switcher and shows loading, and it launches the check only when there
 * is no saved state. A successful result is filtered and shown either as the check_for_updates_ok
 * empty message or as clickable rows that open each provider's item. A failure shows the result's
 * error content.
 */
package o

import common.CustomDialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Dialog that checks for updates and lists the available items.
 */
class UpdateDialogFragment : BaseDialogFragment() {

    // switcher component
    private lateinit var loadingSwitcher: LoadingSwitcher

    // main layout
    private lateinit var linearLayout: LinearLayout

    /**
     * Registering here, before onCreateDialog launches the check, lets the fragment receive the
     * CheckDone event that the check produces.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // register for EventBus
        EventBus.getDefault().register(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // set simple view with ScrollView inside
        val dialogView = View.inflate(
            requireContext(),
            com.dradenia.locus.core.R.layout.view_loading_switcher_linear_layout_in_sv,
            null
        )
        loadingSwitcher = LoadingSwitcher(
            dialogView,
            com.dradenia.locus.core.R.id.scroll_view_container
        )
        linearLayout = dialogView.findViewById(com.dradenia.locus.core.R.id.linear_layout_container)
        linearLayout.setPadding(
            0,
            com.dradenia.locus.core.R.dimen.component_padding_half.getDimen(),
            0,
            com.dradenia.locus.core.R.dimen.component_padding.getDimen()
        )
        loadingSwitcher.showLoading()

        // A recreated dialog starts no second check, so it keeps showing loading until a CheckDone
        // event arrives.
        if (savedInstanceState == null) {
            CoroutineScope(btE.IconCompatParcelizer()).launch {
                // check for updates
                UpdateChecker.checkForUpdates()
            }
        }

        val builder = CustomDialog.Builder(requireContext(), true)
        builder.setTitle(
            com.dradenia.locus.core.R.string.check_for_updates,
            com.dradenia.locus.core.R.drawable.ic_update
        )
        builder.setView(dialogView, true)
        return builder.create() as Dialog
    }

    override fun onDestroy() {
        super.onDestroy()

        // unregister from EventBus
        EventBus.getDefault().unregister(this)
    }

    /**
     * For example, if filtering leaves zero of three providers, the switcher shows the
     * check_for_updates_ok message and the layout is not touched.
     */
    private fun updateItems(items: List<StreamProvider>) {
        // filter items to be shown
        val items2 = UpdateChecker.filterItems(items)

        // check number
        if (items2.isEmpty()) {
            loadingSwitcher.showEmpty(EmptyContent.create(
                message = com.dradenia.locus.core.R.string.check_for_updates_ok.getString()
            ))
            return
        }

        // prepare for new layout setup
        ViewUtils.resetView(linearLayout, false)
        // The layout is reset and set to vertical before any rows are added.
        linearLayout.setOrientation(LinearLayout.VERTICAL)

        // add items
        addItems(items2)

        // The content view replaces loading only after every row has been added.
        loadingSwitcher.showContent()
    }

    /**
     * Add list of items to the layout.
     */
    private fun addItems(items: List<StreamProvider>) {
        for (p in items) {

            // call clickListener from "companion" object
            val listener = View.OnClickListener {
                // Each listener captures its own provider p, so a click opens the item of that
                // row's provider.
                showProvider(p, it)
            }

            // add item to layout
            ProviderItemBuilder.addItem(
                ActivityHolder.getActivity(),
                linearLayout,
                p,
                listener
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateEvents.CheckDone) {
        // Only Success and Failure change the view, and any other result leaves the current
        // display, such as loading, as it is.
        when (val state = event.getResult()) {
            is LoadResult.Success -> {
                updateItems(state.getData())
            }

            is LoadResult.Failure -> {
                loadingSwitcher.showEmpty(event.getResult().getErrorContent())
            }

            else -> {

            }
        }
    }

    /**
     * Static methods for [UpdateDialogFragment] class.
     */
    companion object {

        /**
         * The companion holds no fragment reference, so the activity comes from ActivityHolder.
         */
        private fun showProvider(provider: StreamProvider, v: View) {
            ProviderLauncher.open(
                ActivityHolder.getActivity(),
                provider.getItem()
            )
        }
    }
}
