/*
 * Per-child row or column layout data: weight, fill flag, optional cross-axis alignment.
 */
package o

data class RowColumnParentData(
    var weight: Float = 0f,
    var fill: Boolean = true,
    var crossAxisAlignment: CrossAxisAlignment? = null
)
