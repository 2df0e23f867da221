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
            activity.findViewById<androidx.appcompat.widget.Toolbar>(com.dradenia.locus.core.R.id.toolbar)?.subtitle = text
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

/**
 * Builds an icon from a drawable resource, tinted, and puts it in an image view (the calls of the
 * layers screen; icons/IconBuilder.kt, the full builder, is not in the build yet).
 */
class IconBuilder private constructor(private val resId: Int) {

    private var tint: Int? = null

    fun tint(color: Int): IconBuilder {
        tint = color
        return this
    }

    /** Size of the icon (the image view's size). */
    private var size: o.IconSize? = null

    fun size(value: o.IconSize): IconBuilder {
        size = value
        return this
    }

    /** Puts the icon into the image view [id] of [root]. */
    fun into(root: android.view.View, id: Int) {
        val iv = root.findViewById<android.widget.ImageView>(id)
        size?.let { s -> val px = (s.dp * iv.resources.displayMetrics.density).toInt(); iv.layoutParams?.let { it.width = px; it.height = px } }
        applyTo(iv)
    }

    /** Puts the icon at the start of the text of [textView] (a button). */
    fun applyTo(textView: android.widget.TextView) {
        val d = androidx.core.content.ContextCompat.getDrawable(textView.context, resId)?.mutate() ?: return
        tint?.let { androidx.core.graphics.drawable.DrawableCompat.setTint(d, it) }
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null)
    }

    fun applyTo(imageView: android.widget.ImageView) {
        val d = androidx.core.content.ContextCompat.getDrawable(imageView.context, resId)?.mutate() ?: return
        tint?.let { androidx.core.graphics.drawable.DrawableCompat.setTint(d, it) }
        imageView.setImageDrawable(d)
    }

    /** Same as [tint] and [size] (the store's names). */
    fun withTint(color: Int): IconBuilder = tint(color)
    fun withSize(value: o.IconSize): IconBuilder = size(value)

    /** Puts the icon into [imageView], sized as set. */
    fun into(imageView: android.widget.ImageView) {
        size?.let { s -> val px = (s.dp * imageView.resources.displayMetrics.density).toInt(); imageView.layoutParams?.let { it.width = px; it.height = px } }
        applyTo(imageView)
    }

    companion object {
        fun create(resId: Int): IconBuilder = IconBuilder(resId)

        /** Same as [create] (LinkHandler's name). */
        fun fromResource(resId: Int): IconBuilder = IconBuilder(resId)

        fun from(resId: Int): IconBuilder = IconBuilder(resId)
    }

    /** The tinted icon. */
    fun build(): android.graphics.drawable.Drawable {
        val d = androidx.core.content.ContextCompat.getDrawable(o.AppContext.context, resId)!!.mutate()
        tint?.let { androidx.core.graphics.drawable.DrawableCompat.setTint(d, it) }
        return d
    }
}
