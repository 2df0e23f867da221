package o

/**
 * Sets up the content builder of a dialog for scrollable content in the flat style.
 */
internal val ScrollViewFlatConfigurer: (ContentBuilder) -> Unit = {
    it.setContentType(ContentBuilder.ContentType.SCROLL_VIEW)
    it.setStyle(ContentBuilder.Style.FLAT)
}
