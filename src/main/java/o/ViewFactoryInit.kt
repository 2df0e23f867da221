package o

/**
 * Sets up the container as a scroll view.
 */
internal object ViewFactoryInit : (ContentBuilder) -> Unit {
    override fun invoke(container: ContentBuilder) {
        // A scroll view lets a long list of notices scroll within its area.
        container.setScrollType(ContentBuilder.ScrollType.SCROLL_VIEW)
    }
}
