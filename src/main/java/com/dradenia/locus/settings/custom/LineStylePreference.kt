/*
 * A settings entry whose summary shows a drawn preview and a text description of a line style, and
 * which opens a line style editor when clicked. The click wraps the current style in a
 * GeoDataStyle and shows LineStyleEditDialog with typeId as the request code. The edited result
 * comes back as an ActivityResultEvent on the main thread. It is handled only while this instance
 * is registered with the event bus and only when it carries typeId. A matching result is stored as
 * bytes under the preference key and passed to the change listener.
 */
package com.dradenia.locus.settings.custom

import org.greenrobot.eventbus.Subscribe
import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import androidx.preference.Preference
import o.ClassResolver
import app.ActivityTracker
import o.TrackPathPainter
import o.AppSettings
import o.RotatedLabelDrawable
import com.dradenia.locus.data.tracks.style.LineStyleEditDialog
import common.SummaryFormatter
import o.Spans
import com.dradenia.android.library.core.settings.custom.PreferenceEx
import o.GeoDataStyle
import o.LineStyle
import org.greenrobot.eventbus.ThreadMode
import o.EventBusEvents

/**
 * Preference for editing a line style.
 */
class LineStylePreference(
    context: Context
) : PreferenceEx(context, true) {

    // id to match results of the style editor with this instance
    private val typeId: Int = try {
        // The id is the result of a static no-argument method, invoked by reflection on the class
        // that ClassResolver.resolve returns for these computed arguments.
        val offset = Gravity.getAbsoluteGravity(0, 0) + 4
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        (ClassResolver.resolve(
            offset,
            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar(),
            TextUtils.getTrimmedLength("") + 261
        ) as Class<*>).getMethod("MediaMetadataCompat").invoke(null) as Int
    } catch (e: Throwable) {
        // Rethrowing the cause surfaces the exception thrown inside the invoked method rather than
        // the reflection wrapper, so construction fails with it.
        throw e.cause ?: e
    }
    // current style
    private var lineStyle: LineStyle? = null
    // flag passed to the style editor
    private var isLoaded = true

    /**
     * A click opens the editor, and updatePreference reports the click as handled.
     */
    init {
        // set listener
        setClickListener { preview ->
            updatePreference(preview)
        }
    }

    /**
     * Sets style definition.
     */
    fun setStyle(style: LineStyle?) {
        // A null style is accepted; the summary then holds only the formatted summary text, with
        // no preview.
        lineStyle = style
        refreshSummary()
    }

    override fun onSetInitialValue(value: Any?) {
        super.onSetInitialValue(value)
        refreshSummary()
    }

    /**
     * Events with another request code, or with any result other than RESULT_OK, are ignored. For
     * a match, setStyle runs first so that lineStyle already holds the new value before it is
     * saved and passed to the listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusEvents.ActivityResultEvent) {
        // check if it's really for this instance
        if (event.requestCode == typeId &&
                event.resultCode == Activity.RESULT_OK) {
            // get edited line style
            val style = LineStyleEditDialog.getResultStyle(event.data)
            setStyle(style!!.lineStyle)
            // save new line style
            AppSettings.STORAGE.putBytes(
                key,
                lineStyle!!.getAsBytes()
            )
            // apply new style
            callChangeListener(this.lineStyle)
        }
    }

    /**
     * When a style is set, the builder gets an image span of the preview followed by the style's
     * description. SummaryFormatter then combines the builder with the given summary.
     */
    override fun summaryFor(summary: CharSequence): CharSequence {
        // prepare content
        val builder = SpannableStringBuilder()
        if (lineStyle != null) {
            // create drawable
            val drawable = RotatedLabelDrawable(lineStyle!!, false)
                .apply { showValue = false }

            // set preview bounds
            val width = try {
                (Class.forName("o.access\$300").getMethod("read", java.lang.Float.TYPE)
                    .invoke(null, 64.0f) as Float).toInt()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Width and height come from a static read method, invoked by reflection with 64 and
            // with 12. Width is truncated to Int at once; height is truncated when the bounds are
            // set.
            val height = try {
                Class.forName("o.access\$300").getMethod("read", java.lang.Float.TYPE)
                    .invoke(null, 12.0f) as Float
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            drawable.setBounds(0, 0, width, height.toInt())

            // add it to builder
            Spans.appendImage(builder, drawable)

            // add style text
            TrackPathPainter(lineStyle!!).describe(builder)
        }

        return SummaryFormatter.format(true, builder, summary)
    }

    /**
     * typeId goes to the editor as the request code so that onEvent can recognise the result.
     * ActivityTracker must have a current activity, or the non-null assertion throws.
     */
    private fun updatePreference(
        preview: Preference
    ): Boolean {
        // prepare style with current line style
        val style = GeoDataStyle().apply {
            lineStyle = this@LineStylePreference.lineStyle
        }

        // start style editor
        LineStyleEditDialog.show(
            ActivityTracker.getCurrent()!!,
            typeId,
            style,
            -1L,
            false,
            true,
            isLoaded
        )

        // Returning true marks the click as consumed.
        return true
    }
}
