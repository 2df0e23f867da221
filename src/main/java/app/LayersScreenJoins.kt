package app

import android.graphics.Color
import o.ErrorLogger
import o.ErrorReporter
import o.FileUtils2
import java.io.File

/*
 * Calls of the layers screens, under the names they use, on classes of the build.
 */

/** Shows [text] briefly. */
fun Messages.show(text: CharSequence) = show(0, text)

/** Subtitle of a screen's action bar. */
class ActionBarSubtitle(private val activity: androidx.appcompat.app.AppCompatActivity) {
    fun setSubtitle(text: CharSequence) {
        val bar = activity.supportActionBar
        if (bar != null) {
            bar.subtitle = text
        } else {
            activity.findViewById<androidx.appcompat.widget.Toolbar>(com.dradenia.locus.core.R.id.toolbar_top)?.subtitle = text
        }
    }
}

/** Action bar of the screen (its subtitle). */
val androidx.appcompat.app.AppCompatActivity.actionBarHelper: ActionBarSubtitle
    get() = ActionBarSubtitle(this)

/** A user action that this build does not offer. */
fun ErrorLogger.showUnsupported() = showGenericError()

/** Name of the file at [path]. */
fun FileUtils2.nameOf(path: String): String = File(path).name

/** Tints of icons. */
enum class IconTint(private val color: Int) {
    /** Icon on a floating action button. */
    FAB(Color.WHITE);

    fun color(): Int = color
}
