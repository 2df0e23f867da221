package o

import app.InputTextLayout
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.R
import app.Logger4
import org.greenrobot.eventbus.EventBus

/**
 * Dialog activity used for entering a text value.
 */
class TextInputActivity : BaseDialogActivity() {

    companion object {

        /**
         * Create intent for starting this activity.
         */
        fun createIntent(
            context: Context?,
            params: DialogParams
        ): Intent {

            // Every extra key written here must match the key onCreate reads; a renamed key
            // silently falls back to that read's default.
            val intent = Intent(context, TextInputActivity::class.java).apply {
                // add main parameters
                putExtra("EXTRA_I_REQUEST_CODE", params.requestCode)
                putExtra("EXTRA_S_TITLE", params.title)

                // add title icon
                if (params.titleIconRes != -1) {
                    // The extra is left out for -1, because onCreate uses hasExtra to choose the
                    // icon and would otherwise apply -1 as a resource ID.
                    putExtra("EXTRA_I_TITLE_ICON_RES", params.titleIconRes)
                }
                if (params.titleIcon != null) {
                    // The bitmap travels as an encoded byte array. onCreate ignores it whenever a
                    // resource icon is also set, since the resource is checked first.
                    val titleIconEncoded =
                        BitmapConverter.toBytes(params.titleIcon!!)
                    putExtra("EXTRA_L_TITLE_ICON", titleIconEncoded)
                }

                // add params that modify logic
                putExtra("EXTRA_S_PRE_VALUE", params.preValue)
                putExtra("EXTRA_I_INPUT_TYPE", params.inputType)
                putExtra("EXTRA_S_HINT", params.hint)
                putExtra("EXTRA_B_ALLOW_EMPTY_RETURN", params.allowEmptyReturn)
                putExtra("EXTRA_S_OK_BUTTON", params.okButton)
                // Null and empty keys are both left out, so onCreate reads null and the controller
                // gets no autocomplete key.
                if (!TextUtils.isEmpty(params.autocompleteKey)) {
                    putExtra("EXTRA_S_AUTOCOMPLETE_KEY", params.autocompleteKey)
                }

                // add optional extras
                putExtra("EXTRA_B_SUPPORT_NAME_PASS", params.supportNamePass)
                putExtra("EXTRA_B_VOUCHER_CODE", params.voucherCode)
            }
            return intent
        }

        /**
         * Starts dialog from passed context.
         */
        fun launch(context: Context, params: DialogParams) {
            ElementLauncher.launch(context, createIntent(context, params))
        }

        /**
         * Starts dialog from passed activity and sends result back.
         */
        fun startForResult(activity: BaseActivity, params: DialogParams) {
            activity.startActivityForResult(
                createIntent(activity, params), params.requestCode)
        }

        /**
         * Starts dialog from passed fragment and sends result back.
         */
        @JvmStatic
        fun startForResult(fragment: Fragment, params: DialogParams) {
            fragment.startActivityForResult(
                createIntent(fragment.activity, params), params.requestCode)
        }

        /**
         * Parses result from the dialog.
         */
        @JvmStatic
        fun resultText(resultCode: Int, data: Intent?): String? {
            // Returns null on cancel, on missing data, or when the "text" extra is absent. Cancel
            // always sends null data, so it is covered by the first check.
            return if (resultCode != Activity.RESULT_OK || data == null) null
            else data.getStringExtra("text")
        }
    }

    /**
     * Controller used for working with input and autocomplete feature.
     */
    private var controller: InputController? = null

    /**
     * OnCreate call.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.get_string_dialog)
        FontResolver.applyTo(window)

        // load pre-value
        val preValue = intent.getStringExtra("EXTRA_S_PRE_VALUE")
        // Saved state wins over the intent, so text typed before a configuration change is
        // restored instead of the original pre-value. onSaveInstanceState writes the same key.
        val preValueParsed: String? = if (savedInstanceState != null) {
            savedInstanceState.getString("EXTRA_S_PRE_VALUE")
        } else {
            preValue
        }

        // find dialog elements
        val mainEditText = findViewById<AutoCompleteTextView>(
            R.id.auto_complete_text_view_main)
        val nameAndPasswordSubheader = findViewById<SubheaderLayout>(
            R.id.subheader_name_pass)
        val inputTextLayoutName = findViewById<InputTextLayout>(
            R.id.input_text_layout_name)
        val inputTextLayoutPass = findViewById<InputTextLayout>(
            R.id.input_text_layout_pass)

        // construct text controller with optional auto-completion
        val inputType = intent.getIntExtra("EXTRA_I_INPUT_TYPE", -1)
        val hint = intent.getStringExtra("EXTRA_S_HINT")
        val autocompleteKey = intent.getStringExtra("EXTRA_S_AUTOCOMPLETE_KEY")
        controller = InputController(
            mainEditText, preValueParsed, inputType, hint, autocompleteKey, true)
        // Puts the caret after the pre-filled text so typing appends to it.
        controller!!.editText.setSelection(controller!!.editText.text.toString().length)
        controller!!.editText.requestFocus()
        if (intent.getBooleanExtra("EXTRA_B_VOUCHER_CODE", false)) {
            StringUtils.setupVoucherInput(controller!!.editText)
        }

        // load parameters
        val title = intent.getStringExtra("EXTRA_S_TITLE") ?: getString(R.string.name)
        val okButton = intent.getStringExtra("EXTRA_S_OK_BUTTON") ?: getString(R.string.ok)

        // process name and password
        if (intent.getBooleanExtra("EXTRA_B_SUPPORT_NAME_PASS", false)) {
            nameAndPasswordSubheader.show()
            inputTextLayoutName.show()
            inputTextLayoutPass.show()
        } else {
            nameAndPasswordSubheader.hide()
            inputTextLayoutName.hide()
            inputTextLayoutPass.hide()
        }

        // init header
        HeaderBuilder(this).apply {
            setTitle(title)
            setIcon(R.drawable.ic_edit)

            // check if we have icon to display
            if (intent.hasExtra("EXTRA_I_TITLE_ICON_RES")) {
                // A resource icon replaces the default edit icon and takes precedence over a
                // bitmap icon. The var_empty default is never used because hasExtra was checked
                // first.
                setIcon(intent.getIntExtra("EXTRA_I_TITLE_ICON_RES", R.drawable.var_empty))
            } else if (intent.hasExtra("EXTRA_L_TITLE_ICON")) {
                // The !! throws if the stored bytes cannot be decoded back to a bitmap.
                val iconBitmap: Bitmap =
                    BitmapConverter.fromBytes(intent.getByteArrayExtra("EXTRA_L_TITLE_ICON"))!!
                setIcon(iconBitmap.toDrawable())
            }

            addButton(
                0,
                R.string.cancel,
                R.drawable.ic_cancel,
                View.OnClickListener {
                    cancel()
                }
            )
        }

        val bottomPanel = findViewById<BottomPanelView>(R.id.bottom_panel_core_dialog)
        bottomPanel.setButton(DialogInterface.BUTTON_POSITIVE, okButton) {
            // With empty return allowed, the trimmed text is returned even when empty. Voucher
            // mode requires four letters or digits, a dash, and four more, e.g. "AB12-CD34". A
            // null result keeps the dialog open.
            val enteredText: String? =
                if (intent.getBooleanExtra("EXTRA_B_ALLOW_EMPTY_RETURN", false)) {
                    controller!!.editText.text.toString().trim()
                } else {
                    if (intent.getBooleanExtra("EXTRA_B_VOUCHER_CODE", false)) {
                        StringUtils.extractMatch(
                            controller!!.editText, "^[a-zA-Z\\d]{4}-[a-zA-Z\\d]{4}$")
                    } else {
                        controller!!.editText.getValidText()
                    }
                }

            // Nothing is returned while the input fails validation, so the user can correct it.
            if (enteredText != null) {
                val result = Intent()
                result.putExtra("text", enteredText)

                // inject other components
                result.putExtra("name", inputTextLayoutName.validatedText())
                result.putExtra("pass", inputTextLayoutPass.validatedText())

                setResult(Activity.RESULT_OK, result)
                // Besides setResult, the result is posted on the event bus so a caller started
                // through launch(), without a result callback, can still receive it. The request
                // code is matched from the extra, or -1 if it is absent.
                EventBus.getDefault().post(
                    EventBusEvents.ActivityResultEvent(
                        intent.getIntExtra("EXTRA_I_REQUEST_CODE", -1),
                        Activity.RESULT_OK,
                        result
                    )
                )
                finish()
            }
            false
        }

        // setup cancel button
        bottomPanel.setButton(
            DialogInterface.BUTTON_NEGATIVE, ResourceUtils.get(R.string.cancel)
        ) { cancel(); false }
    }

    /**
     * Cancel dialog.
     */
    private fun cancel() {
        // Cancellation is also posted on the bus, with null data, so bus listeners see every way
        // the dialog closes.
        setResult(Activity.RESULT_CANCELED)
        EventBus.getDefault().post(
            EventBusEvents.ActivityResultEvent(
                intent.getIntExtra("EXTRA_I_REQUEST_CODE", -1),
                Activity.RESULT_CANCELED,
                null
            )
        )
        finish()
    }

    /**
     * OnDestroy() call.
     */
    override fun onDestroy() {
        // The controller is released before the base class tears down the activity.
        controller?.release()
        super.onDestroy()
    }

    /**
     * OnKeyUp() call.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Back is handled on key-up and routed through cancel so bus listeners get the cancel
        // event. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel()
            return true
        }

        return super.onKeyUp(keyCode, event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The current text is saved under the pre-value key that onCreate reads back on
        // recreation.
        outState.putString("EXTRA_S_PRE_VALUE", controller!!.editText.text.toString())
    }

    /**
     * Params used for creation of this dialog.
     * @property [requestCode] request code that will be used to identify
     * result of this dialog.
     */
    class DialogParams(val requestCode: Int) {

        /**
         * Title for dialog.
         */
        var title: String = ResourceUtils.get(R.string.text)
            private set

        /**
         * If not -1, custom drawable resource used for the title.
         */
        var titleIconRes: Int = -1
            private set

        /**
         * If non-null, custom icon bitmap used for title.
         */
        var titleIcon: Bitmap? = null
            private set

        /**
         * Hint to be display inside placeholder.
         */
        var hint: String = ""
            private set

        /**
         * Pre-value to be set to text view.
         */
        var preValue: String = ""
            private set

        /**
         * Relevant input type for pre-value e.g. InputType.TYPE_CLASS_TEXT.
         */
        var inputType: Int = InputType.TYPE_CLASS_TEXT
            private set

        /**
         * Key used for auto-completion of the input.
         */
        var autocompleteKey: String? = null
            private set

        /**
         * Title for OK text button.
         */
        var okButton: String = ResourceUtils.get(R.string.ok)
            private set

        /**
         * If set to true, empty input is allowed in text input.
         */
        var allowEmptyReturn: Boolean = false
            private set

        /**
         * If set to true, user and password are also included to the content.
         */
        var supportNamePass: Boolean = false
            private set

        /**
         * Flag if this dialog is used only for entering voucher code.
         */
        var voucherCode: Boolean = false
            private set

        /**
         * Set title for this dialog.
         */
        fun setTitle(title: String?): DialogParams = apply {
            // A null or empty title is rejected and the previous title, by default R.string.text,
            // is kept. The warning is logged only when the minimum log level admits WARN.
            if (title.isNullOrEmpty()) {
                val logConfig = LogCategory.default
                if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null,
                        LogFormatter.format(logConfig, null),
                        "setTitle($title), unable to set empty title"
                    )
                }
            } else {
                this.title = title
            }
        }

        /**
         * Set drawable resource for title.
         */
        fun setTitleIconRes(
            @DrawableRes titleIconRes: Int
        ): DialogParams = apply {
            this.titleIconRes = titleIconRes
        }

        /**
         * Set hint to be displayed to user.
         */
        fun setHint(hint: String): DialogParams = apply {
            this.hint = hint
        }

        /**
         * Define pre-value.
         */
        fun setPreValue(preValue: String?): DialogParams = apply {
            // Null is stored as an empty string so the property stays non-null.
            this.preValue = preValue ?: ""
        }

        /**
         * Input type for text input.
         */
        fun setInputType(inputType: Int): DialogParams = apply {
            this.inputType = inputType
        }

        /**
         * If non-null autocompletion is done for the key.
         */
        fun setAutocompleteKey(autocompleteKey: String?): DialogParams = apply {
            // Null becomes an empty string, which createIntent leaves out, so null and "" both
            // turn autocompletion off.
            this.autocompleteKey = autocompleteKey ?: ""
        }

        /**
         * If set to true, empty input is allowed.
         */
        fun setAllowEmptyReturn(allowEmptyReturn: Boolean): DialogParams = apply {
            this.allowEmptyReturn = allowEmptyReturn
        }

        /**
         * If set to true, user and password are also included to the content.
         */
        fun setSupportNamePass(supportNamePass: Boolean): DialogParams = apply {
            this.supportNamePass = supportNamePass
        }

        /** Title icon (the map manager's name for [setTitleIconRes]). */
        fun setIcon(@DrawableRes iconRes: Int): DialogParams = setTitleIconRes(iconRes)

        /** Text the input starts with (the map manager's name for [setPreValue]). */
        fun setPrefix(prefix: String?): DialogParams = setPreValue(prefix)

        /** Key the entered values are remembered under (the map manager's name for [setAutocompleteKey]). */
        fun setPrefKey(key: String?): DialogParams = setAutocompleteKey(key)

        /** Whether the entered values are remembered and offered again: without, no key is used. */
        fun setRememberLast(remember: Boolean): DialogParams = apply {
            if (!remember) autocompleteKey = ""
        }
    }
}
