package o

/**
 * Sets up the dialog builder for scrollable content in the flat style.
 */
internal val ScrollViewFlatConfigurer: (DialogBuilder) -> Unit = {
    it.setScrollView(DialogBuilder.ContentType.SCROLL_VIEW)
    it.setFlat(DialogBuilder.Style.FLAT)
}
