package o

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * The header of a dialog screen: its title, its icon and its buttons (shown in the screen's
 * action bar when it has one, else as the window's title).
 */
class HeaderBuilder(private val activity: Activity) {

    fun setTitle(title: CharSequence) {
        activity.title = title
        (activity as? AppCompatActivity)?.supportActionBar?.title = title
    }

    fun setIcon(iconRes: Int) {
        (activity as? AppCompatActivity)?.supportActionBar?.setIcon(iconRes)
    }

    fun setIcon(icon: Drawable) {
        (activity as? AppCompatActivity)?.supportActionBar?.setIcon(icon)
    }

    /** Adds a button with [textRes] and [iconRes] to the header; [listener] is called on a click. */
    fun addButton(id: Int, textRes: Int, iconRes: Int, listener: View.OnClickListener) {
        buttons.add(Button(id, textRes, iconRes, listener))
    }

    /** The buttons added, in order. */
    val buttons = mutableListOf<Button>()

    class Button(val id: Int, val textRes: Int, val iconRes: Int, val listener: View.OnClickListener)
}
