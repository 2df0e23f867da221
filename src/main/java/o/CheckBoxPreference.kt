/*
 * Abstract list item that resolves its value for the current dialog context and falls back to a
 * wrapped default of itself when nothing resolves. It also keeps an optional paging entity and
 * hands it out only while that entity reports being active.
 */
package o

abstract class CheckBoxPreference : ListItemHolder(), LopInit, getMimeType, getValue {

    private val defaultFallback = PreferenceCategory.wrap(this)

    private var pagingEntity: PagingEntity? = null

    override fun setId(id: Long) {}

    private fun fetchValue(): AudioAttributesImplBase? {
        return resolveResource(DialogPreference.current()) as AudioAttributesImplBase?
    }

    protected fun activeEntity(): PagingEntity? {
        val value = pagingEntity
        // An inactive entity is treated the same as none, so callers never receive a stale one.
        return if (value != null && value.isActive()) value else null
    }

    protected val value: AudioAttributesImplBase
        get() = fetchValue() ?: defaultFallback

    override fun setPagingEntity(entity: PagingEntity?) {
        pagingEntity = entity
    }
}
