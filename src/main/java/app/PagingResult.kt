package app

open class PagingResult(
    val paging: PagingEntity?,
    val error: TemplateErrorException?,
) {
    companion object {
        /**
         * A single shared instance holding neither paging nor an error.
         */
        val EMPTY = PagingResult(null, null)
    }

    /**
     * Null when there is no error.
     */
    open fun resolve(
        sandboxMode: Int,
        canGoBack: Int
    ): ErrorResolution? = error?.resolve(sandboxMode, canGoBack)

    /**
     * Returns true if an error is present, its item is not of the default kind and the error
     * itself reports being usable.
     */
    open fun isUsable(): Boolean =
        error != null &&
            !ItemKind.matches(error.getDetails().getItem(), ItemKind.getDefault()) &&
            error.isUsable()

    /**
     * Always builds a plain PagingResult, so subclass overrides are not kept.
     */
    fun copy(
        paging: PagingEntity? = this.paging,
        error: TemplateErrorException? = this.error,
    ): PagingResult = PagingResult(paging, error)
}
