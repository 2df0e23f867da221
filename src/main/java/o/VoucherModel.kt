package o

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradenia.android.library.store.data.network.model.response.VoucherResponse
import com.dradenia.locus.core.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** State of a voucher task: nothing yet, running, failed or done with its value. */
sealed class VoucherState<out T> {
    object Empty : VoucherState<Nothing>()
    object Loading : VoucherState<Nothing>()
    class Error(val value: ErrorResult) : VoucherState<Nothing>()
    class Success<out T>(val value: T) : VoucherState<T>()
}

/** A store item a voucher gives. */
class VoucherItem(val id: Long, val name: String, val status: Int)

/** A voucher: its [text] and the [items] it gives, [isAvailable] while not consumed. */
class Voucher(val text: String, val isAvailable: Boolean, val items: List<VoucherItem>, val key: String = "") {
    /** The voucher gives no item, only its text. */
    val isTextOnly: Boolean
        get() = items.isEmpty() && text.isNotBlank()
}

/** Live state that reads [VoucherState.Empty] until set (and tells nothing before). */
class VoucherLiveData<T> : MutableLiveData<VoucherState<T>>() {
    override fun getValue(): VoucherState<T> = super.getValue() ?: VoucherState.Empty
    fun reset() = postValue(VoucherState.Loading)
    fun setError(error: ErrorResult) = postValue(VoucherState.Error(error))
    fun current(): VoucherState<T> = value
}

/**
 * The store's voucher calls that the voucher loader (o/VoucherLoader.kt) makes: the voucher of a
 * code, told to a [VoucherCallback].
 */
object ApiClient {

    val instance: ApiClient get() = this

    fun fetchVoucher(code: String, callback: VoucherCallback<Voucher>) {
        when (val res = call(code) { StoreServices.storeApi.getVoucher(code) }) {
            is VoucherState.Success -> callback.onSuccess(res.value)
            is VoucherState.Error -> callback.onError(res.value)
            else -> Unit
        }
    }

    /** Answer of the store's [api] call for the voucher of [code]. */
    fun call(code: String, api: suspend () -> VoucherResponse): VoucherState<Voucher> {
        return try {
            val res = kotlinx.coroutines.runBlocking { api() }
            val v = res.voucher
            if (!res.responseStatus.isSuccess() || v == null) {
                VoucherState.Error(ErrorResult.create(res.responseStatus.code, res.responseStatus.message))
            } else {
                VoucherState.Success(Voucher(v.text, v.available,
                    v.items?.map { VoucherItem(it.id, it.name, it.status) } ?: emptyList(), code))
            }
        } catch (e: Exception) {
            VoucherState.Error(ErrorResult.create(-1, e.message ?: e.toString(), e))
        }
    }
}

/** Answer of a voucher call. */
interface VoucherCallback<T> {
    fun onSuccess(voucher: T)
    fun onError(error: ErrorResult)
}

/** Consumes a voucher on the store: its items go to the user. */
class RootWriter {

    abstract class WriteListener {
        abstract fun onSuccess(data: Any)
        abstract fun onError(errorCode: Int)
    }

    fun write(key: String, listener: WriteListener) {
        when (val res = ApiClient.call(key) { StoreServices.storeApi.consumeVoucher(key) }) {
            is VoucherState.Success -> listener.onSuccess(res.value)
            is VoucherState.Error -> listener.onError(res.value.code)
            else -> Unit
        }
    }

    companion object {
        fun instance(): RootWriter = RootWriter()
    }
}

/** Events of vouchers posted on the event bus. */
sealed class VoucherEvent {
    /** The items of [voucher] were given to the user. */
    class VoucherReady(val voucher: Voucher) : VoucherEvent()
}

/**
 * Switches a detail view between its content (the view [contentId]), its loading progress and
 * an error line.
 */
class DetailStateController(root: View, contentId: Int) {
    private val content: View = root.findViewById(contentId)
    private val progress: ProgressBar = root.findViewById(R.id.progress_bar_detail_state)
    private val error: TextView = root.findViewById(R.id.text_view_detail_error)

    fun showContent() = show(content)
    fun showLoading() = show(progress)
    fun showError(result: ErrorResult) {
        error.text = result.message
        show(error)
    }

    private fun show(view: View) {
        for (v in listOf(content, progress, error)) v.visibility = if (v === view) View.VISIBLE else View.GONE
    }
}

/** Texts and rows of a voucher's content. */
object VoucherFormatter {
    /** The voucher's text, its lines as HTML breaks. */
    fun formatText(text: String): String = text.trim().replace("\n", "<br>")

    /** Adds a row of [item] (its name) to [container]. */
    fun addItemView(context: Context, container: ViewGroup, item: VoucherItem, icon: Int?) {
        container.addView(TextView(context).apply {
            text = item.name
            if (icon != null) setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        })
    }
}

/** Opening of a store item: the store screen (item [itemId] named in its intent). */
object StoreItemHelper {
    fun openItem(activity: Activity, itemId: Long) =
        activity.startActivity(android.content.Intent(activity, app.StoreActivity::class.java).putExtra("item_id", itemId))
}

/**
 * A dialog with a title, a content view and a row of buttons ([alertController]).
 */
class VoucherDialog(context: Context, cancelable: Boolean) : AppCompatDialog(context) {

    private val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val titleView = TextView(context)
    private val buttons = LinearLayout(context)

    /** Buttons of the dialog. */
    val alertController = Controller()

    init {
        setCancelable(cancelable)
        root.addView(titleView)
        root.addView(buttons)
        setContentView(root)
    }

    /** Buttons of the dialog by their kind (DialogInterface.BUTTON_POSITIVE ...). */
    inner class Controller {
        fun clearButtons() = buttons.removeAllViews()
        fun setButton(which: Int, textRes: Int, listener: (Int) -> Boolean) {
            buttons.addView(Button(context).apply {
                tag = which
                setText(textRes)
                setOnClickListener { if (listener(which)) dismiss() }
            })
        }
    }

    class Builder(private val context: Context, private val cancelable: Boolean) {
        private var title = 0
        private var icon = 0
        private var view: View? = null

        fun setTitle(titleRes: Int, iconRes: Int) {
            title = titleRes
            icon = iconRes
        }

        fun setView(view: View, padding: Boolean) {
            this.view = view
        }

        fun create(): VoucherDialog = VoucherDialog(context, cancelable).also { d ->
            d.titleView.setText(title)
            d.titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
            view?.also { d.root.addView(it, 1) }
        }
    }
}

/** A code field: one line of capitals. */
fun BaseDialogFragment.setupEditText(edit: EditText) {
    edit.isSingleLine = true
    edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
}

/** The text of [edit] if it matches [pattern]; else the field tells the error and null. */
fun BaseDialogFragment.matchPattern(edit: EditText, pattern: String): String? {
    val text = edit.text.toString().trim()
    if (Regex(pattern).matches(text)) return text
    edit.error = getString(R.string.voucher_code_invalid)
    return null
}

/** The context the dialog works in. */
fun BaseDialogFragment.getCurrentContext(): Context = requireContext()
