/*
 * Shows one read-only attribute value as text, with clickable links. setValue keeps the raw value
 * and writes a formatted form into the text view that createView builds, so createView must run
 * before setValue. validate checks the kept value with the same Int.MAX_VALUE and NumberChecks
 * rules. When a check fails, it shakes the panel.
 */
package app

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * This class content object where one value is set from another side by client.
 *
 * @param context current context
 */
class TextAttributePanel(context: PanelHost,
                         private val text: CharSequence, value: Any?,
                         position: Int = -1) : AttributePanel(context, position, value) {

    /**
     * Assigned only in createView, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var valueTextView: TextView
    /**
     * Raw value kept for validate, apart from the formatted text on screen.
     */
    private var currentValue: Any? = value

    override fun getTitle(): CharSequence = text

    override fun createView(inflater: LayoutInflater): ViewGroup {
        val rootLayout = inflater.inflate(com.dradenia.locus.core.gis.R.layout.view_attribute_panel_text_only, null) as LinearLayout

        // get text views
        valueTextView = rootLayout.findViewById<TextView>(com.dradenia.locus.core.R.id.text_view_value)!!

        // enable clickable links
        valueTextView.run {
            // LinkMovementMethod lets taps on link spans in the value text open those links.
            movementMethod = LinkMovementMethod.getInstance()
        }

        return rootLayout
    }

    override fun setValue(value: Any?) {
        currentValue = value
        // Null shows "--", while Int.MAX_VALUE or a Double rejected by NumberChecks.isValid shows
        // "-". For example, 42 shows "42" and "abc" is shown as given.
        when (value) {
            // value == null
            null -> "--"
            // value is integer
            is Int -> if (value != Int.MAX_VALUE) {
                value.toString()
            } else {
                "-"
            }
            // value is double
            is Double -> if (NumberChecks.isValid(value)) {
                value.toString()
            } else {
                "-"
            }
            // value is char sequence
            is CharSequence -> value
            // value is something else
            else -> value.toString()
        }.apply {
            valueTextView.text = this
        }
    }

    override fun validate(finalCheck: Boolean): AttributePanel.Result {
        val newData = when {
            // value == null
            currentValue == null -> {
                // Null takes the factory's empty result rather than one built with the Result
                // constructor.
                AttributePanel.Result.factory.empty()
            }
            // value is integer
            currentValue is Int -> {
                // Int.MAX_VALUE marks a missing integer, so it gives an invalid result.
                AttributePanel.Result((currentValue as Int) != Int.MAX_VALUE, currentValue)
            }
            // value is double
            currentValue is Double -> {
                AttributePanel.Result(NumberChecks.isValid((currentValue as Double)), currentValue)
            }
            // value is something else
            else -> {
                AttributePanel.Result(currentValue != null, currentValue)
            }
        }

        if (!newData.isValid()) {
            // A failed check shakes the whole panel but still returns the result.
            rootView().startAnimation(Animations.factory.shake())
        }
        return newData
    }

    override fun updateVisibility(mode: AttributePanel.Mode) {
        // With position -1 the panel can show only in NORMAL mode. A null attribute counts as not
        // hidden.
        val vis = if (position() != -1 || mode == AttributePanel.Mode.NORMAL) {
            if (attribute()?.visibility() != PanelAttribute.Visibility.HIDDEN) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            View.GONE
        }
        setViewVisibility(vis)
    }
}
