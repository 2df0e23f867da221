package o

/**
 * Item for Area units settings
 */
class UnitsAreaPreference(
        title: Int,
        summary: Int,
        defaultValue: String
) : ListPreference(
        title,
        summary,
        "KEY_S_UNITS_AREA",
        defaultValue) {

    /**
     * Get list of entries for preference.
     */
    override fun entries() = arrayOf<CharSequence>(
            HtmlFormatter.formatHtml("m&sup2;"),
            HtmlFormatter.formatHtml("ha"),
            HtmlFormatter.formatHtml("km&sup2;"),
            HtmlFormatter.formatHtml("ft&sup2;"),
            HtmlFormatter.formatHtml("yd&sup2;"),
            HtmlFormatter.formatHtml("acre"),
            HtmlFormatter.formatHtml("mi&sup2;"),
            HtmlFormatter.formatHtml("nmi&sup2;")
    )

    /**
     * Get list of entry values for preference.
     */
    override fun entryValues() = arrayOf<CharSequence>("0", "1", "2", "3", "4", "5",
            "6", "7")

    /**
     * Called when user changed selected option
     */
    override fun onChanged() {
        // send change event to settings
        DisplayFormatter.areaUnits().setValue(currentValue())
    }
}
