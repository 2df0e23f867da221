package o

/**
 * Whether points show their labels ([ProfileLabels]) in headers.
 */
object LabelSupport {

    /** [point] has a label beyond its name: a description. */
    @JvmStatic
    fun isLabelEnabled(point: ProfileRecord): Boolean = ProfileLabels.getLabel(point, 2, true).isNotBlank()
}
