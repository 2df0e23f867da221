package common

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.annotation.StringRes
import o.HtmlFormatter
import o.ToolbarUtils

/** Show the text [titleRes] as the title of [activity]'s action bar. */
fun setToolbarTitle(activity: AppCompatActivity, @StringRes titleRes: Int) {
    ToolbarUtils.setToolbarTitle(activity, activity.getString(titleRes))
}

/** Show [text], written with HTML markup (such as `<br />`), formatted. */
fun TextView.setFormattedText(text: CharSequence) {
    setText(HtmlFormatter.format(text.toString()))
}

/** Show [text] formatted; with [clickable] its links open when tapped. */
fun TextView.setFormattedText(text: CharSequence, clickable: Boolean) {
    setFormattedText(text)
    if (clickable) movementMethod = LinkMovementMethod.getInstance()
}
