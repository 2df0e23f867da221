package o

/**
 * Labels of a point shown beside its name: type 3 is the primary label (the name), type 2 the
 * secondary one (the description, parameter 30).
 */
object ProfileLabels {

    /** Parameter of a point that holds its description. */
    private const val PARAM_DESCRIPTION = 30

    /**
     * Label [type] of [point]; [html] keeps HTML markup of the text (else it is shown as plain
     * text). "" for a label the point does not have.
     */
    @JvmStatic
    fun getLabel(point: ProfileRecord, type: Int, html: Boolean): String {
        val text = when (type) {
            3 -> point.name
            2 -> point.getParameter(PARAM_DESCRIPTION) ?: ""
            else -> ""
        }
        return if (html || !HtmlFormatter.canFormat(text)) text else HtmlFormatter.format(text).toString()
    }
}
