package o

/** Fills the list of a search screen's level with its results. */
object ListConfigurer {

    /**
     * Sets [items] as the rows of [builder], shown in [displayMode] (1: title and subtitle, 0: one
     * line).
     */
    @JvmStatic
    fun configure(builder: MenuListBuilder, items: List<SpinnerItem>, displayMode: Int): Configured {
        builder.setItems(items, displayMode)
        return Configured(builder)
    }

    /** A configured list. */
    class Configured(val builder: MenuListBuilder) {

        /** Scope the list's rows belong to (the presenter's view scope). */
        var scope: Any? = null
            private set

        /** The rows belong to [scope]. */
        fun withProvider(scope: Any?): MenuListBuilder {
            this.scope = scope
            return builder
        }
    }
}
