package app

/**
 * Keeps state per key.
 */
public interface KeyedStateHolder {
    /**
     * State is kept per key until remove is called with that key.
     */
    public fun provide(key: Any, content: (RenderContext, Int) -> Unit, context: RenderContext, changed: Int)

    public fun remove(key: Any)
}
