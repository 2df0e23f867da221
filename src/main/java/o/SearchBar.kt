package o

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

/**
 * Header of a screen content ([ContentBuilder.decoration]): it shows the screen's title
 * ([query]); a screen that searches [attach]es to it, and then it takes the text searched for,
 * with the title as its hint, and a button that closes the search.
 */
class SearchBar(context: Context) : LinearLayout(context) {

    /** Receiver of the text searched for. */
    interface Listener {

        /** The text searched for is now [text]. */
        fun onQueryChanged(text: String)

        /** The search was closed. */
        fun onSearchClosed()
    }

    private var listener: Listener? = null

    /** Field of the title or of the text searched for. */
    val input = EditText(context)

    private val close = ImageButton(context)

    /** Text of the bar: the title, or the text searched for once a screen is attached. */
    var query: String
        get() = input.text.toString()
        set(value) = input.setText(value)

    init {
        orientation = HORIZONTAL
        input.isSingleLine = true
        input.isEnabled = false
        addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        close.visibility = View.GONE
        close.setOnClickListener { listener?.onSearchClosed() }
        addView(close, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                listener?.onQueryChanged(s?.toString() ?: "")
            }
        })
    }

    /** Empties the bar. */
    fun clear() {
        input.setText("")
    }

    /** Lets [listener] search with the bar: the title becomes the hint of an empty input. */
    fun attach(listener: Listener) {
        if (this.listener == null && input.text.isNotEmpty()) {
            input.hint = input.text.toString()
            input.setText("")
        }
        this.listener = listener
        input.isEnabled = true
        close.visibility = View.VISIBLE
    }
}
