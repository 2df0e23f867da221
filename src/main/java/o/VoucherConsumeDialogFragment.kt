/*
 * Dialog that takes a voucher code, shows the voucher's detail and then consumes it. A
 * VoucherLoader view model holds two observed states: voucherState carries the loaded voucher and
 * drives bindVoucherDetail, and loadState carries the consume result and drives onVoucherResult. A
 * code passed in the arguments is filled in and loaded at once, and an item ID passed in the
 * arguments lets a matching single-item voucher be consumed without showing its detail. Each state
 * change swaps the two containers, the progress or error view and the single positive button.
 */
package o

import app.ViewUtils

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
import com.dradenia.locus.core.R
import app.Logger4

class VoucherConsumeDialogFragment : BaseDialogFragment() {

    /**
     * Switches the scroll view container between content, loading and error display.
     */
    private lateinit var buttonHelper: DetailStateController
    /** First container with input for code. */
    private lateinit var containerFirst: LinearLayout
    /** Second container with voucher detail. */
    private lateinit var containerSecond: LinearLayout
    /** View model for voucher detail. */
    private lateinit var voucherModel: VoucherLoader

    /** View for text content. */
    private lateinit var voucherContentText: TextView
    /** View for items content. */
    private lateinit var voucherContentLayout: LinearLayout
    /** Voucher code EditText. */
    private lateinit var voucherCodeEdit: EditText

    /** Item ID to be consumed automatically. */
    private var autoConsumeItemId: Long = -1L
    /** Whether we auto-consumed an eventual single itemId. */
    private var autoConsumed = false

    /**
     * Reads the item ID to auto-consume; without the argument it stays -1, which bindVoucherDetail
     * treats as "no auto-consume".
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        arguments?.let { args ->
            if (args.containsKey("KEY_L_AUTO_CONSUME_ITEM_ID")) {
                autoConsumeItemId = args.getLong("KEY_L_AUTO_CONSUME_ITEM_ID")
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val v = View.inflate(requireContext(), R.layout.store_consume_voucher, null)

        // set details view
        buttonHelper =
            DetailStateController(
                v,
                R.id.scroll_view_container
            )
        containerFirst = v.findViewById(R.id.linear_layout_container_first)
        containerSecond = v.findViewById(R.id.linear_layout_container_second)

        voucherCodeEdit = containerFirst.findViewById(R.id.edit_text_voucher_code)
        setupEditText(voucherCodeEdit)

        voucherContentText = containerSecond.findViewById(R.id.text_view_voucher_content)
        voucherContentLayout = containerSecond.findViewById(R.id.linear_layout_voucher_content)

        // init view model
        voucherModel = ViewModelProvider(this)[VoucherLoader::class.java]
        // Detail state: Empty asks for a code, Success shows the voucher or auto-consumes it.
        voucherModel.voucherState.observe(this) {
            bindVoucherDetail(it)
        }
        // Empty is skipped here because onVoucherResult throws on it.
        voucherModel.loadState.observe(this) {
            if (it !is VoucherState.Empty) {
                onVoucherResult(it)
            }
        }

        // prefill voucher code and consume if passed
        if (savedInstanceState == null) {
            // Only on first creation; after recreation the view model from ViewModelProvider still
            // holds the earlier state.
            val code = arguments?.getString("KEY_S_VOUCHER_CODE")
            if (!code.isNullOrBlank()) {
                voucherCodeEdit.setText(code)
                voucherModel.load(code)
            }
        }

        val build = VoucherDialog.Builder(requireContext(), true).apply {
            setTitle(R.string.voucher, R.drawable.ic_voucher)
            setView(v, true)
        }
        return build.create()
    }

    /**
     * Always false, so back press and outside touches don't close the dialog.
     */
    override fun isCancelable(): Boolean {
        return false
    }

    override fun onStart() {
        super.onStart()
        // without a consume result, show the current voucher state (the dialog and its views exist
        // from onStart on)
        if (voucherModel.loadState.value is VoucherState.Empty) {
            bindVoucherDetail(voucherModel.voucherState.value)
            return
        }
        onVoucherResult(voucherModel.loadState.value)
    }

    private fun bindVoucherDetail(state: VoucherState<Voucher>) {
        val e: Throwable = Exception()
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(e, LogFormatter.format(logger, null), "bindVoucherDetail($state)")
        }
        when (state) {
            is VoucherState.Empty -> {
                showCodeInput()
            }
            is VoucherState.Loading -> {
                disableProgress()
            }
            is VoucherState.Error -> {
                showError(state.value)
            }
            is VoucherState.Success -> {
                val voucher = state.value
                // Auto-consume runs at most once: with autoConsumeItemId 42 and an available
                // voucher whose only item has ID 42, refresh() is called, the same call the
                // consume button makes, and no detail is shown; the flag set first lets a later
                // Success show the voucher normally.
                if (autoConsumeItemId != -1L && !autoConsumed) {
                    if (voucher.isAvailable && voucher.items.size == 1 && voucher.items[0].id == autoConsumeItemId) {
                        autoConsumed = true
                        voucherModel.refresh()
                        return
                    }
                }
                showVoucher(voucher)
            }
        }
    }

    private fun onVoucherResult(state: VoucherState<Unit>) {
        when (state) {
            is VoucherState.Success -> {
                // The `!!` and cast require voucherState to hold a Success whenever loadState
                // reports a successful consume.
                val voucher = (voucherModel.voucherState.value!! as VoucherState.Success<Voucher>).value
                if (voucher.isAvailable && voucher.items.size == 1) {
                    val item = voucher.items[0]
                    // Only a voucher with exactly one item whose status is 1 opens that item
                    // before the dialog closes.
                    if (item.status == 1) {
                        StoreItemHelper.openItem(requireActivity(), item.id)
                    }
                }
                dismiss()
            }

            is VoucherState.Error -> {
                showError(state.value)
            }

            is VoucherState.Loading -> {
                disableProgress()
            }

            is VoucherState.Empty -> {
                // Unreachable through the observer and onStart, which both filter Empty out.
                throw IllegalArgumentException("Unable to handle empty task")
            }
        }
    }

    private fun showCodeInput() {
        containerFirst.visibility = View.VISIBLE
        containerSecond.visibility = View.GONE

        addPositiveButton(R.string.voucher_consume) {
            // Accepts two groups of four letters or digits joined by a hyphen, e.g. "AB12-CD34";
            // "AB12CD34" gives null, so the handler returns before loading.
            val code = matchPattern(voucherCodeEdit, "^[a-zA-Z\\d]{4}-[a-zA-Z\\d]{4}$")
                ?: return@addPositiveButton false
            KeyboardUtils.hideKeyboard(voucherCodeEdit)
            voucherModel.load(code)
            false
        }
        KeyboardUtils.showKeyboard(voucherCodeEdit)
        buttonHelper.showContent()
    }

    private fun showVoucher(voucher: Voucher) {
        containerFirst.visibility = View.GONE
        containerSecond.visibility = View.VISIBLE

        voucherContentText.visibility = View.GONE
        voucherContentLayout.visibility = View.GONE
        // Three layouts: text-only vouchers show formatted HTML text, 1 to ITEM_LIMIT items get
        // one view each, and more items become a bulleted text list; e.g. 8 items give views, 9
        // give the list. Zero items or an unavailable voucher leave both views hidden with only
        // the consume button.
        if (voucher.isTextOnly) {
            val sb = SpannableStringBuilder()
            sb.append(VoucherFormatter.formatText(voucher.text))
            val text = sb.toString()
            voucherContentText.text = HtmlUtils.fromHtml(text)
            voucherContentText.visibility = View.VISIBLE
        } else if (voucher.isAvailable && voucher.items.size in 1..ITEM_LIMIT) {
            // Reset before items are added so the container holds just this voucher's items.
            ViewUtils.resetContainer(voucherContentLayout, false)
            for (item in voucher.items) {
                VoucherFormatter.addItemView(
                    getCurrentContext(), voucherContentLayout, item, null
                )
            }
            voucherContentLayout.visibility = View.VISIBLE
        } else if (voucher.isAvailable && voucher.items.size > 0) {
            val sb = SpannableStringBuilder()
            for (item in voucher.items) {
                sb.append(" &middot; ").append(item.name).append("\n")
            }
            val text = sb.toString()
            voucherContentText.text = HtmlUtils.fromHtml(text)
            voucherContentText.visibility = View.VISIBLE
        }
        // Consuming calls refresh(); its result arrives through loadState.
        addPositiveButton(R.string.voucher_consume) {
            voucherModel.refresh()
            false
        }
        buttonHelper.showContent()
    }

    /**
     * Buttons are removed so no action can start while the error is shown.
     */
    private fun showError(error: ErrorResult) {
        resetButtons()
        buttonHelper.showError(error)
    }

    /**
     * Despite its name, it shows the loading view and removes the buttons while a request runs.
     */
    private fun disableProgress() {
        resetButtons()
        buttonHelper.showLoading()
    }

    private fun addPositiveButton(buttonTextRes: Int, onClickListener: (Int) -> Boolean) {
        // Needs the dialog to exist, which is why binding waits for onStart instead of running in
        // onCreateDialog.
        val dialog = this.dialog!! as VoucherDialog
        dialog.alertController.apply {
            // Clearing first keeps exactly one positive button, whichever state added it.
            clearButtons()
            setButton(
                DialogInterface.BUTTON_POSITIVE,
                buttonTextRes,
                onClickListener
            )
        }
    }

    private fun resetButtons() {
        val dialog = this.dialog!! as VoucherDialog
        dialog.alertController.clearButtons()
    }

    companion object {

        /**
         * Largest item count shown as separate item views; beyond it showVoucher falls back to a
         * text list.
         */
        const val ITEM_LIMIT = 8
    }
}
