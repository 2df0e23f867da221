package o

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

/**
 * Soft keyboard and UI-thread helpers: show or hide the keyboard for a view, place the cursor,
 * and run work on the main thread, now or after a delay.
 */
object KeyboardHelper {

    @JvmField
    val instance: KeyboardHelper = this

    /** Where the cursor goes when a text field gets the focus. */
    enum class CursorPosition {
        START_OF_TEXT, END_OF_TEXT, SELECT_ALL
    }

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    // UI THREAD

    /** Runs [action] on the main thread, after the work already queued there. */
    fun post(action: Runnable) {
        handler.post(action)
    }

    /** Runs [action] on the main thread: at once when called there, else posted. */
    fun runOnUi(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            handler.post { action() }
        }
    }

    fun runOnUiThread(action: () -> Unit) = runOnUi(action)

    /** Runs [action] on the main thread after [delayMs] milliseconds. */
    fun runDelayed(delayMs: Long, action: () -> Unit) {
        handler.postDelayed({ action() }, delayMs)
    }

    fun postDelayed(delayMs: Long, action: () -> Unit) = runDelayed(delayMs, action)

    fun runOnUiDelayed(delayMs: Long, action: () -> Unit) = runDelayed(delayMs, action)

    fun delay(delayMs: Long, action: () -> Unit) = runDelayed(delayMs, action)

    fun delayed(delayMs: Long, action: () -> Unit) = runDelayed(delayMs, action)

    // KEYBOARD

    /** Focuses [view] and shows the soft keyboard for it; the cursor goes to [position]. */
    @JvmOverloads
    fun showKeyboard(view: View, position: CursorPosition = CursorPosition.END_OF_TEXT) {
        if (view is TextView) {
            setCursorPosition(view, position)
        }
        view.requestFocus()
        // the window may not have the focus yet, so ask once the view is attached and laid out
        view.post {
            imm(view.context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun show(view: View) = showKeyboard(view)

    /** Hides the soft keyboard opened for [view]. */
    fun hideKeyboard(view: View) {
        imm(view.context).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Same as [hideKeyboard]; nothing to hide without a focused [view]. */
    fun hide(view: View?) {
        view?.let { hideKeyboard(it) }
    }

    /** Hides the soft keyboard of the view focused in [activity], if any. */
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        hideKeyboard(view)
    }

    fun hide(activity: Activity) = hideKeyboard(activity)

    /** Places the cursor of [view] as [position] says. */
    fun setCursorPosition(view: TextView, position: CursorPosition) {
        if (view !is EditText) {
            return
        }
        val length = view.text?.length ?: 0
        when (position) {
            CursorPosition.START_OF_TEXT -> view.setSelection(0)
            CursorPosition.END_OF_TEXT -> view.setSelection(length)
            CursorPosition.SELECT_ALL -> view.setSelection(0, length)
        }
    }

    /** Focuses [view] and places its cursor as [position] says. */
    fun setFocusCursor(view: TextView, position: CursorPosition) {
        view.requestFocus()
        setCursorPosition(view, position)
    }

    private fun imm(context: Context): InputMethodManager {
        return context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Adds a block of settings rows under a [titleRes] title to [parent]; [fill] adds the rows
     * (see [addItem]) to the block's container.
     */
    fun addSettingsItems(parent: android.view.ViewGroup, @androidx.annotation.StringRes titleRes: Int,
            fill: (android.view.ViewGroup) -> Unit) {
        val ctx = parent.context
        parent.addView(android.widget.TextView(ctx).apply {
            setText(titleRes)
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        })
        val container = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
        }
        parent.addView(container)
        fill(container)
    }

    /** Adds a row with an icon, a title and its [value] to [container]. */
    fun addItem(container: android.view.ViewGroup, @androidx.annotation.DrawableRes iconRes: Int,
            @androidx.annotation.StringRes titleRes: Int, value: CharSequence?) {
        val ctx = container.context
        val pad = (8 * ctx.resources.displayMetrics.density).toInt()
        val row = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            setPadding(0, pad, 0, pad)
        }
        row.addView(android.widget.ImageView(ctx).apply {
            setImageResource(iconRes)
            setPadding(0, 0, pad, 0)
        })
        row.addView(android.widget.TextView(ctx).apply { setText(titleRes) },
                android.widget.LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(android.widget.TextView(ctx).apply { text = value })
        container.addView(row)
    }

    /** Asks to confirm; [listener] runs on the positive button. */
    fun showConfirm(context: Context, listener: app.DialogBuilder.OnClickListener) {
        app.DialogBuilder(context, app.DialogBuilder.DialogType.QUESTION)
            .setPositiveButton(listener)
            .show()
    }
}
