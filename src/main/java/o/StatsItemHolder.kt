/*
 * Renders one StatsItem as a list row. bind writes formatted distance, time, climb and average
 * speed into six text views that are looked up once at construction, then colors the row by the
 * item's state. Recycled holders are bound again, so every branch of the color choice rewrites the
 * background and the same four text colors, and no color carries over from a previous item.
 */
package o

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R

class StatsItemHolder(mainView: View) : RecyclerView.ViewHolder(mainView) {

    /**
     * Kept as a field so applyColors can reach the row background through its holder argument.
     */
    private val root = mainView
    // init main views
    private val textStartDist: TextView = mainView.findViewById(R.id.text_view_start_dist)
    private val textDistDiff: TextView = root.findViewById(R.id.text_view_dist_diff)
    private val textStartTime: TextView = root.findViewById(R.id.text_view_start_time)
    private val textTimeDiff: TextView = root.findViewById(R.id.text_view_time_diff)
    private val textClimb: TextView = root.findViewById(R.id.text_view_climb)
    private val textSpeedAvg: TextView = root.findViewById(R.id.text_view_speed_avg)

    /**
     * Bind object to view
     */
    fun bind(stats: StatsItem, onClick: ((View) -> Unit)?) {
        // bind data
        textStartDist.text = DisplayFormatter.distanceFormatter().format(stats.distance())
        textDistDiff.text = DisplayFormatter.distanceFormatter().format(stats.diffDistance())
        textStartTime.text = DisplayFormatter.formatDuration(stats.startTime(), DisplayFormatter.TimeFormat.HH_MM_SS)
        textTimeDiff.text = DisplayFormatter.formatDuration(stats.diffTime(), DisplayFormatter.TimeFormat.HH_MM_SS)
        // Ascent and descent go into one builder, so the climb view shows both with a bar between
        // them.
        val tmp = SpannableStringBuilder()
        DisplayFormatter.altitudeFormatter().appendTo(stats.climbInfo().ascent(), tmp)
        tmp.append(" | ")
        DisplayFormatter.altitudeFormatter().appendTo(stats.climbInfo().descent(), tmp)
        textClimb.text = tmp
        textSpeedAvg.text = DisplayFormatter.speedFormatter().format(stats.avgSpeed())

        // change colors
        when {
            // The branch order sets precedence: a highlighted item gets the highlight background
            // even if it is also selected or active.
            stats.isHighlighted -> {
                applyColors(this, ThemeColors.current.highlightBackground)
            }
            stats.isSelected -> {
                applyColors(this, ThemeColors.current.selectedBackground)
            }
            stats.isActive -> {
                applyColors(this, ThemeColors.current.activeBackground)
            }
            else -> {
                // Plain rows get a transparent background and primary text; no branch recolors the
                // two difference views.
                root.setBackgroundColor(Color.TRANSPARENT)
                textStartDist.setTextColor(ThemeColors.current.textPrimary)
                textStartTime.setTextColor(ThemeColors.current.textPrimary)
                textClimb.setTextColor(ThemeColors.current.textPrimary)
                textSpeedAvg.setTextColor(ThemeColors.current.textPrimary)
            }
        }

        // set on click listener
        itemView.setOnClickListener { onClick?.invoke(it) }
    }

    /**
     * Sets the background and switches the same four views to secondary text, so only the
     * background differs between states.
     */
    private fun applyColors(holder: StatsItemHolder, color: Int) {
        holder.root.setBackgroundColor(color)
        holder.textStartDist.setTextColor(ThemeColors.current.textSecondary)
        holder.textStartTime.setTextColor(ThemeColors.current.textSecondary)
        holder.textClimb.setTextColor(ThemeColors.current.textSecondary)
        holder.textSpeedAvg.setTextColor(ThemeColors.current.textSecondary)
    }
}
