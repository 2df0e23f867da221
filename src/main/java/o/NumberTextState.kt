/*
 * Shows an attribute's numeric value as formatted text, or the extractor's invalid text when the
 * parsed number fails validation. createView must run before bind, because bind writes to the text
 * view that createView inflates.
 */
package o

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Implementation of attribute state which displays its numeric value
 * formatted in a TextView.
 */
class NumberTextState(mode: Mode, i: Int,
                      private val extractor: Extractor, private var value: Double?) : ImageState(mode, i, value) {

    /**
     * [TextView] for displaying of data.
     */
    private lateinit var textView: TextView

    override fun createView(inflater: LayoutInflater): ViewGroup {
        val layout = inflater.inflate(com.dradenia.locus.core.gis.R.layout.view_attribute_panel_text_only, null)
                as LinearLayout

        textView = layout.findViewById(com.dradenia.locus.core.R.id.text_view_value)!!
        textView.movementMethod = LinkMovementMethod.getInstance()

        return layout
    }

    override fun bind(value: Any?) {
        this.value = IntParser.parse(value, Double.NEGATIVE_INFINITY)

        // set text
        val current = this.value
        textView.text = if (current != null && !ValueChecks.isValid(current)) {
            extractor.invalidText()
        } else {
            extractor.format(IntParser.toDouble(value))
        }
    }

    override fun transitionTo(useAnimation: Boolean): State {
        val value = this.value
        // A null value fails just as a value rejected by ValueChecks does.
        return if (value != null && ValueChecks.isValid(value)) {
            State.of(this.value)
        } else {
            view.startAnimation(Animations.errorAnimation())
            State.failed()
        }
    }

    override fun applyVisibility(receiver: Receiver) {
        // Visible only when visibilityState is not -1 or the receiver is NORMAL, and the item
        // state is not HIDDEN; a null state counts as not hidden.
        val visibility = if (visibilityState() != -1
            || receiver == Receiver.NORMAL) {
            if (state?.state != AttributeItem.State.HIDDEN) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            View.GONE
        }

        // set new visibility
        setViewVisibility(visibility)
    }


}
