package app

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dradenia.android.library.core.R
import o.ContextUtils
import o.ListItemView
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ScreenMetrics
import o.StringResources
import o.SubheaderView

/**
 * Collection of UI helper functions.
 */
object UiUtils {

    /** Asks in [activity] to confirm the action on the item of [anchor]; [onConfirmed] runs on "ok". */
    fun confirm(activity: Activity, anchor: View, onConfirmed: () -> Unit) {
        common.CustomDialog.Builder(activity, true)
            .setTitle(R.string.confirm)
            .setPositiveButton(R.string.ok, common.CustomDialog.OnButtonClick { _, _, _ ->
                onConfirmed()
                true
            })
            .setNegativeButton(R.string.cancel, common.CustomDialog.OnButtonClick { _, _, _ -> true })
            .show()
    }

    /**
     * Created on first use, from any thread, and always bound to the main looper.
     */
    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    val isOnMainThread: Boolean
        get() = mainHandler.looper.thread == Thread.currentThread()

    /**
     * With a delay of zero or less, the action runs synchronously when called on the main thread.
     * From another thread it is posted with delay 0. Positive delays are always posted, even from
     * the main thread.
     */
    fun post(delayMillis: Long = 0L, action: () -> Unit) {
        removeCallbacks(action)
        if (delayMillis <= 0L && isOnMainThread) {
            action()
        } else {
            mainHandler.postAtTime(
                Runnable { action() }, action,
                SystemClock.uptimeMillis() + (if (delayMillis <= 0L) 0L else delayMillis)
            )
        }
    }

    /**
     * Same as post(0L, action): runs at once on the main thread, or is posted from other threads.
     */
    fun post(action: () -> Unit) {
        post(0L, action)
    }

    private fun removeCallbacks(action: () -> Unit) {
        mainHandler.removeCallbacksAndMessages(action)
    }

    internal enum class SelectionMode {
        IGNORE,
        END_OF_TEXT,
        PRESELECT
    }

    /**
     * Ensures, that everything in edit text is marked as selected.
     * @param et edit text
     */
    fun selectAll(et: EditText) {
        placeCursor(et, SelectionMode.PRESELECT)
    }

    /**
     * Method handles updating of cursor for specified [et]. Handled cursor modes:
     * PRESELECT - entire text will be preselected for a replacement
     * END_OF_TEXT - cursor is placed at end of text
     * IGNORE - nothing will be done
     */
    internal fun placeCursor(
        et: EditText,
        selectionMode: SelectionMode
    ) {
        // PRESELECT selects [0, length), so an empty text gives the selection [0, 0).
        val length = et.text.toString().length
        when (selectionMode) {
            SelectionMode.PRESELECT -> et.setSelection(0, length)
            SelectionMode.END_OF_TEXT -> et.setSelection(length, length)
            else -> Unit // do nothing
        }
        // Focus is requested in every mode, IGNORE included. The keyboard is then shown 200 ms
        // later.
        et.requestFocus()

        // place cursor
        et.postDelayed({
            // show keyboard
            showKeyboard(et)
        }, 200)
    }

    /**
     * Ensure that keyboard is shown.
     * @param et edit text from which keyboard was triggered
     */
    private fun showKeyboard(et: EditText) {
        // Without a context the keyboard is not shown.
        val ctx = et.context ?: return
        val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Hide keyboard with delay.
     */
    fun hideKeyboardLater(act: Activity) {
        // Without a focused view, a new View of the activity is passed instead.
        hideKeyboardLater(
            (act.currentFocus ?: View(act))
        )
    }

    /**
     * Hide keyboard with delay.
     */
    fun hideKeyboardLater(focusView: View?) {
        // A null view is a no-op; otherwise hiding waits 200 ms.
        if (focusView == null) {
            return
        }
        focusView.postDelayed(Runnable { hideKeyboard(focusView) }, 200)
    }

    /**
     * Helper method that allows to easily hide keyboard.
     *
     * @param ctx context
     */
    fun hideKeyboardNow(ctx: Context) {
        // get current activity
        val act = ContextUtils.findActivity(ctx)
        // Without an activity nothing is hidden. A line is only logged when the current category's
        // priority is at or below DEBUG.
        if (act != null) {
            hideKeyboard(act.currentFocus)
        } else {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(category, null),
                    "hideKeyboardNow($ctx), no known method to do this"
                )
            }
        }
    }

    /**
     * Ensures, that keyboard is really hidden.
     * @see .hideKeyboardLater
     */
    fun hideKeyboard(focusView: View?) {
        // check object
        if (focusView == null) {
            // The view is focused before the keyboard is hidden, and its focus is cleared
            // afterwards.
            return
        }

        // force focusing to correctly hide keyboard
        focusView.requestFocus()

        // default method
        val imm = focusView.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(focusView.windowToken, 0)

        // and clear focus from view
        focusView.clearFocus()
    }

    /**
     * Generate main header for group of items.
     * @param container main container
     * @param textId header name
     * @param drawLine indicate, if header line should be drawn also
     * @param children sub elements
     */
    fun buildSection(
        container: ViewGroup,
        @StringRes textId: Int,
        drawLine: Boolean = true,
        children: (ViewGroup) -> Unit
    ) {
        // setup elements
        val oldCount = container.childCount
        // The header goes in only if children added at least one view. It is inserted at the old
        // count, so it sits above them.
        children(container)
        val newCount = container.childCount
        if (newCount > oldCount) {
            // everything done, add header
            addSectionHeader(
                container,
                textId,
                drawLine,
                oldCount
            )
        }
    }

    /**
     * Add header for specific container.
     * @param container container
     * @param textId text ID
     * @param drawLine indicate, if line should be drawn
     * @param counter index on which header is placed
     */
    fun addSectionHeader(
        container: ViewGroup,
        @StringRes textId: Int,
        drawLine: Boolean,
        counter: Int
    ) {
        // header is not needed
        if (textId == R.string._empty) {
            // R.string._empty means no header text. Only a divider is placed at counter, and only
            // when drawLine is set.
            if (drawLine) {
                addHorizontalDivider(
                    container = container,
                    index = counter
                )
            }
            return
        }

        // create common header
        val v = LayoutInflater.from(container.context)
            .inflate(
                R.layout.styled_subheader_primary,
                container, false
            ) as SubheaderView
        v.drawLine = drawLine
        v.setText(textId)
        // Inserted at counter rather than appended, so views already added after that index shift
        // down.
        container.addView(v, counter)
    }

    /**
     * Method used to create new [ListItemView].
     * @param container root container where view should be bind
     * @param icon icon to be used
     * @param textPrim main text
     * @param textSec secondary text
     * @param inflater used inflater. If not defined, inflater of the container's context will be used
     * @param click handler executed on click on view
     * @param longClick handler executed on long click
     * @return generated view
     */
    fun createInfoItem(
        container: ViewGroup,
        icon: Any?,
        textPrim: Any,
        textSec: CharSequence,
        inflater: LayoutInflater = LayoutInflater.from(container.context),
        click: (() -> Unit)? = null,
        longClick: ((View) -> Boolean)? = null
    ): ListItemView {
        // inflate view
        val viewFromContainer = inflater.inflate(
            R.layout.view_list_item_view_info_v1,
            container, false
        )
        val currentView = viewFromContainer as ListItemView

        // set elements
        currentView.setIcon(icon)
        // An Int is taken as a string resource id. Any other value must be a CharSequence, or the
        // cast throws ClassCastException.
        if (textPrim is Int) {
            val resolvedString = StringResources.getString(textPrim)
            currentView.setTextPrim(resolvedString)
        } else {
            currentView.setTextPrim(textPrim as CharSequence)
        }

        currentView.setTextSec(textSec)
        currentView.setMultiline(true)

        // Listeners are set only when given; otherwise the view keeps its default click behaviour.
        click?.let {
            currentView.setOnClickListener { click() }
        }
        longClick?.let {
            currentView.setOnLongClickListener { longClick(it) }
        }

        // finally, add view into container
        container.addView(currentView)
        return currentView
    }

    /**
     * Method used for adding new separation line between elements.
     *
     * @param container parent container
     * @param index position index within parent container. Value `-1` means appending at end.
     * @param drawable drawable to be used
     * @param padding padding to be applied to all sides
     */
    fun addHorizontalDivider(
        container: ViewGroup,
        index: Int = -1,
        @DrawableRes drawable: Int = R.drawable.var_divider_hor,
        padding: Int = 0
    ): ImageView {
        // create divider
        val iv = ImageView(container.context)

        // add divider settings
        iv.setBackgroundResource(drawable)
        // The same padding is applied to all four sides.
        iv.setPadding(padding, padding, padding, padding)

        // set divider layout params
        val viewHeight = ScreenMetrics.dpToPx(1f).toInt()

        // finally, insert view into container
        container.addView(
            iv, index,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                viewHeight
            )
        )

        // With the default index of -1, the divider is appended at the end. It is always 1 dp high
        // and full width.
        return iv
    }

    /**
     * Method used for adding new vertical divider between view elements.
     * @param container container
     */
    fun addVerticalDivider(container: ViewGroup) {
        // create divider
        val iv = ImageView(container.context)
        iv.setBackgroundResource(R.drawable.var_divider_ver)

        // set divider layout params
        val viewWidth = ScreenMetrics.dpToPx(1f).toInt()
        // 1 dp wide and as tall as the container. It is always appended at the end.
        val layout = ViewGroup.LayoutParams(
            viewWidth,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // finally, insert view into container
        container.addView(iv, layout)
    }
}
