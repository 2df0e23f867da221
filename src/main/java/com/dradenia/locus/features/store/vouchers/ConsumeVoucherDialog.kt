/*
 * Lets the user type a voucher code, shows what the voucher holds and redeems it, all inside one
 * dialog. The dialog is driven by two observed streams of a shared view model. Entering a code
 * calls loadVoucher, and voucherDetail updates go through onVoucherDetail to the input, loading,
 * content or error view. Pressing consume calls consumeVoucher, and consumeTask updates go through
 * onConsumeResult. An item id passed in the arguments can make the dialog consume a matching
 * one-item voucher without a second tap. The views and view model are built in onCreateDialog2,
 * and onActivityCreated3 then redraws the current state, so the lateinit fields exist before
 * either handler runs.
 */
package com.dradenia.locus.features.store.vouchers

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import common.ActivityNavigator
import o.ActivityProvider
import common.CoreDialog
import common.DateFormatter
import o.EmptyStateItem
import o.KeyboardHelper
import o.LoadingSwitcher
import common.Logger
import common.Resource
import common.Resource.Status.EMPTY
import common.Resource.Status.ERROR
import common.Resource.Status.LOADING
import common.Resource.Status.SUCCESS
import common.StoreActivity
import common.StoreItemUtils
import common.ViewUtils
import common.Voucher
import common.VoucherViewModel
import common.applyMask
import common.validatedText

class ConsumeVoucherDialog : DialogFragmentEx() {

    private lateinit var loadingSwitcher: LoadingSwitcher
    private lateinit var viewModel: VoucherViewModel

    // first layout with edit text
    private lateinit var layoutFirst: LinearLayout
    private lateinit var etVoucherCode: EditText

    // second layout with voucher content
    private lateinit var layoutSecond: LinearLayout
    private lateinit var tvVoucherContent: TextView
    private lateinit var llVoucherContent: LinearLayout

    /**
     * A value of -1 means no auto-consume was requested. The value changes only in onAttach, when
     * the arguments carry the key.
     */
    private var autoConsumeItemId: Long = -1
    /**
     * Makes the automatic consume fire at most once per dialog instance, even if a SUCCESS detail
     * is delivered again.
     */
    private var autoConsumeDone: Boolean = false

    /**
     * The arguments are read here so the id is known before the first voucher detail is handled.
     */
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        arguments?.let { args ->
            if (args.containsKey("KEY_L_AUTO_CONSUME_ITEM_ID")) {
                autoConsumeItemId = args.getLong("KEY_L_AUTO_CONSUME_ITEM_ID")
            }
        }
    }

    override fun onCreateDialog2(savedInstanceState: Bundle?): Dialog {
        val view = View.inflate(context, R.layout.store_consume_voucher, null)

        loadingSwitcher = LoadingSwitcher(view, R.id.scroll_view_container)
        layoutFirst = view.findViewById(R.id.linear_layout_container_first)
        layoutSecond = view.findViewById(R.id.linear_layout_container_second)

        // first layout
        etVoucherCode = layoutFirst.findViewById(R.id.edit_text_voucher_code)
        etVoucherCode.applyMask()

        // second layout
        tvVoucherContent = layoutSecond.findViewById(R.id.text_view_voucher_content)
        llVoucherContent = layoutSecond.findViewById(R.id.linear_layout_voucher_content)

        // init view model
        viewModel = ViewModelProvider(this)
                .get(VoucherViewModel::class.java)
        // Every update of either stream redraws the dialog through its handler, using the fragment
        // as lifecycle owner.
        viewModel.voucherDetail.observe(this) { onVoucherDetail(it) }
        viewModel.consumeTask.observe(this) { onConsumeResult(it) }

        // init dialog
        return CoreDialog.Builder(context, true).apply {
            // title and icon
            setTitle(R.string.voucher, R.drawable.ic_voucher)
            // content
            setContent(view, true)
        }.create()
    }

    override fun onActivityCreated3(savedInstanceState: Bundle?) {
        super.onActivityCreated3(savedInstanceState)

        // no consume task yet, show state of the voucher detail
        if (viewModel.consumeTask.value.status == EMPTY) {
            val voucher = viewModel.voucherDetail.value
            onVoucherDetail(voucher)
        } else {
            // consume task already exists, show its state
            val task = viewModel.consumeTask.value
            onConsumeResult(task)
        }
    }

    override fun isAutoDisplayEnabled(): Boolean = false

    private fun onVoucherDetail(task: Resource<Voucher>) {
        Logger.logD(Exception(), "bindVoucherDetail(%s)", task)
        when (task.status) {
            SUCCESS -> {
                val voucher = task.data!!
                // Example: with autoConsumeItemId 42 and a voucher holding exactly one store item
                // whose id is 42, the first SUCCESS consumes at once and returns without drawing
                // content. A voucher with two items, or with one item whose id is 7, is shown
                // normally with its consume button.
                if (autoConsumeItemId != -1L && !autoConsumeDone && voucher.hasStoreItems && voucher.storeDataItems.size == 1) {
                    val storeItem = voucher.storeDataItems[0]
                    if (storeItem.id == autoConsumeItemId) {
                        autoConsumeDone = true
                        viewModel.consumeVoucher()
                        return
                    }
                }
                showVoucherContent(voucher)
            }
            ERROR -> showError(task.error!!)
            LOADING -> showLoading()
            // No voucher has been requested yet, so the code entry form is shown.
            EMPTY -> showAddVoucherInput()
        }
    }

    /**
     * Reads the voucher from voucherDetail with a non-null assertion, so a consume result is
     * handled only after a voucher was loaded successfully.
     */
    private fun onConsumeResult(task: Resource<Unit>) {
        when (task.status) {
            SUCCESS -> {
                // in case we are inside of a store activity,
                // open newly acquired item
                if (activity is StoreActivity) {
                    val storeActivity = ActivityProvider.getCurrentActivity() as StoreActivity
                    val voucher = viewModel.voucherDetail.value.data!!
                    if (voucher.hasStoreItems && voucher.storeDataItems.size == 1) {
                        val item = voucher.storeDataItems[0]
                        // Only a single store item with type 1 is opened. Every other case just
                        // closes the dialog.
                        if (item.type == 1) {
                            ActivityNavigator.openItem(storeActivity, item.id)
                        }
                    }
                }
                dismiss()
            }
            ERROR -> showError(task.error!!)
            LOADING -> showLoading()
            // onActivityCreated3 routes EMPTY to onVoucherDetail, so this branch treats an empty
            // consume task as an illegal state.
            EMPTY -> throw IllegalArgumentException("Unable to handle empty task")
        }
    }

    /**
     * Hides every dialog button. The loading and error states call it so no action can be pressed
     * while they show.
     */
    private fun logState() {
        val dialog = dialog as CoreDialog

        // hide all dialog buttons
        dialog.buttons.hideAll()
    }

    private fun showAddVoucherInput() {
        // prepare dialog
        layoutFirst.visibility = View.VISIBLE
        layoutSecond.visibility = View.GONE
        setDialogButton(R.string.voucher_consume) {
            // The code must be two groups of four letters or digits joined by a hyphen, e.g.
            // AB12-CD34. When the result is null the tap does nothing and the input stays on
            // screen.
            val normalizedVoucherCode = etVoucherCode.validatedText("^[a-zA-Z\\d]{4}-[a-zA-Z\\d]{4}$")
            // check if entered voucher code is valid
            if (normalizedVoucherCode != null) {
                // hide software keyboard and load voucher detail
                KeyboardHelper.hideKeyboard(etVoucherCode)
                viewModel.loadVoucher(normalizedVoucherCode)
            }
            false
        }

        // prepare layout state
        KeyboardHelper.showKeyboard(etVoucherCode)
        loadingSwitcher.displayContent()
    }

    private fun showLoading() {
        // hide buttons, this is loading state
        logState()

        loadingSwitcher.displayProgress()
    }

    private fun showVoucherContent(voucher: Voucher) {
        // prepare dialog
        layoutFirst.visibility = View.GONE
        layoutSecond.visibility = View.VISIBLE
        // Both content views start hidden so only the matching branch shows. Text content takes
        // priority over store items.
        tvVoucherContent.visibility = View.GONE
        llVoucherContent.visibility = View.GONE
        if (voucher.isTextContent()) {
            // show text content
            val str = SpannableStringBuilder().apply {
                // add content
                append(StoreItemUtils.formatText(voucher.getTextContent()))
            }
            // The text is first formatted by StoreItemUtils, then rendered as HTML.
            tvVoucherContent.text = DateFormatter.formatHtml(str.toString())
            tvVoucherContent.visibility = View.VISIBLE
        } else if (voucher.hasStoreItems && voucher.storeDataItems.size > 0) {
            // Clears earlier item rows so a repeated SUCCESS does not add duplicates.
            ViewUtils.removeAllViews(llVoucherContent, false)

            // generate content to the layout
            for (item in voucher.storeDataItems) {
                StoreItemUtils.addItemView(requireContext(), llVoucherContent, item, null)
            }
            llVoucherContent.visibility = View.VISIBLE
        } else if (voucher.hasStoreItems && voucher.storeDataItems.size > 0) {
            // show all products included in voucher
            val str = SpannableStringBuilder().apply {
                for (item in voucher.storeDataItems) {
                    append(" &middot; ").append(item.name).append("\n")
                }
            }
            tvVoucherContent.text = DateFormatter.formatHtml(str.toString())
            tvVoucherContent.visibility = View.VISIBLE
        }

        // The button is set again here because the loading and error states hid all buttons.
        setDialogButton(R.string.voucher_consume) {
            viewModel.consumeVoucher()
            false
        }

        // show content
        loadingSwitcher.displayContent()
    }

    private fun showError(error: EmptyStateItem) {
        // hide buttons, this is error state
        logState()

        loadingSwitcher.displayError(error)
    }

    /**
     * Hides every button first, so only the positive button with the given title and listener
     * remains.
     */
    private fun setDialogButton(titleRes: Int, listener: (Int) -> Boolean) {
        with(dialog as CoreDialog) {
            buttons.hideAll()
            buttons.setButton(DialogInterface.BUTTON_POSITIVE, titleRes, listener)
        }
    }

    companion object
}
