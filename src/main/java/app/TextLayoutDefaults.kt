/*
 * Normal alignment; direction comes from the first strong character, falling back to
 * left-to-right.
 */
package app

import android.text.Layout
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics

object TextLayoutDefaults {
    val alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL
    val textDirection: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
}
