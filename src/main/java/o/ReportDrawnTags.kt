/*
 * Stores a fully drawn reporter owner under the report_drawn view tag.
 */
package o

import android.view.View
import androidx.activity.FullyDrawnReporterOwner
import androidx.activity.R

fun View.tagReportDrawn(onDrawnCallback: FullyDrawnReporterOwner) {
    setTag(R.id.report_drawn, onDrawnCallback)
}
