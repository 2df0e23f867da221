/*
 * Builds the item entry lazily through the subclass's create(), at most once per instance, and
 * caches it; name() returns the text of that entry's info.
 */
package o

abstract class BufferParameterHolder protected constructor(
    val parent: ParentLayer?,
    val indent: Indent) {
    private var cachedEntry: ItemInfo.Entry? = null
    private var loaded = false

    fun name(): String {
        return entry()!!.info.text()
    }

    fun entry(): ItemInfo.Entry? {
        if (loaded) {
            return cachedEntry
        }
        cachedEntry = create()
        loaded = true
        return cachedEntry
    }

    protected abstract fun create(): ItemInfo.Entry
}
