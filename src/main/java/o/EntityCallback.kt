package o

/**
 * Helper callback.
 *
 * @param callback callback to listen for entity.
 */
class EntityCallback(
    private var callback: (PagingEntity) -> Unit,
) : EntityListeners.ListenerBase(), EntityListener {

    /**
     * Replaces the callback, so entities after this call reach only the new one.
     */
    fun setCallback(callback: (PagingEntity) -> Unit) {
        this.callback = callback
    }

    override fun onEntity(entity: PagingEntity) {
        callback.invoke(entity)
    }
}
