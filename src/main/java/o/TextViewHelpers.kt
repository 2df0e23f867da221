/*
 * Extensions and helpers for Android views that render HTML or formatted text into a TextView,
 * show a spinner as its left drawable, set up a floating action button and force a checkbox state
 * change.
 */
package o

import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.style.ImageSpan
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton

fun TextView.setHtmlText(value: Any) {
    setHtmlText(value, HtmlSupport.get().imageGetter, false)
}

fun TextView.setHtmlText(value:Any, imageGetter:Html.ImageGetter = HtmlSupport.get().imageGetter, allowLinks:Boolean = false) {
    val text = TextRenderer.render(value, imageGetter)
    setText(text)
    // Starts as null, so text without links clears any movement method left from earlier text.
    var mm: MovementMethod? = null
    if (allowLinks) {
        if (HtmlFormatter.findLinks(text.toString()).isNotEmpty()) {
            mm = LinkMovementMethod.getInstance()
        }
    }
    setMovementMethod(mm)
    var ts = text
    if (ts !is Spanned) {
        return
    }
    // Image spans that hold an AttachableDrawable are attached to this view; other drawables are
    // left alone.
    val drawables = ts.getSpans(0, ts.length, ImageSpan::class.java)
    if (!drawables.isNullOrEmpty()) {
        for (span in drawables) {
            val d = span.drawable
            if (d is AttachableDrawable) {
                d.attachTo(this)
            }
        }
    }
}

/**
 * isClickable defaults to whether the text contains links; when it is false, the existing movement
 * method and clickable flag are kept.
 */
fun TextView.setFormattedText(text:String, canLongClick:Boolean = false, isClickable: Boolean = HtmlFormatter.findLinks(text).isNotEmpty()) {
    setTextIsSelectable(canLongClick)
    if (isClickable) {
        setMovementMethod(LinkMovementMethod.getInstance())
        setClickable(true)
    }
    setText(HtmlFormatter.format(text))
}

fun TextView.showProgress(show:Boolean, progress:Int = -1) {
    // The spinner lives in the left compound drawable slot; an existing one is reused, so it keeps
    // running.
    var spinner = compoundDrawables[0] as? ProgressDrawable
    // Showing replaces all four compound drawables and leaves only the spinner.
    if (show) {
        // check spinner
        if (spinner == null) {
            spinner = SpinnerFactory.create(getContext(), intArrayOf(ColorPalette.primaryColor()),
                    ScreenSize.dpToPx(12f))
            spinner.start()
        }

        // update progress
        if (progress >= 0) {
            // Progress wraps at 100: 150 becomes 50 and 100 becomes 0, while negative values leave
            // it unchanged.
            spinner.setProgress(progress.toFloat() % 100f)
        }

        // set drawable
        setCompoundDrawables(spinner, null, null, null)
    } else {
        // remove spinner
        if (spinner != null) {
            // Hiding clears only the left slot and keeps the other three drawables.
            setCompoundDrawables(null, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3])
        }
    }
}

fun setupFab(button:FloatingActionButton, icon:Int, primaryListener:View.OnClickListener, longClickListener:View.OnLongClickListener?) {
    button.setupView()
    IconSource.create(icon).into(button)
    button.setOnClickListener(primaryListener)
    if (longClickListener != null) {
        button.setOnLongClickListener(longClickListener)
    } else {
        // Without a listener, the button does not accept long clicks.
        button.setLongClickable(false)
    }
}

fun CompoundButton.forceChecked(value:Boolean) {
    // Setting the opposite value first makes the final assignment a real change, so checked-change
    // handling runs even when the value already matches.
    if (isChecked == value) {
        isChecked = !value
    }
    isChecked = value
}
