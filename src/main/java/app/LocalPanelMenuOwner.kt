package app

import android.content.Context
import android.content.ContextWrapper

/**
 * Object for menu owner resolution
 */
object LocalPanelMenuOwner {

    private val panelMenuTag: ProvidableScopedValue<PanelMenuOwner?> =
            scopedValueOf { null }

    /**
     * Resolve menu owner for given composer (following the context hierarchy).
     */
    fun menuFor(
            threadLocals: GroupComposer,
            flags: Int): PanelMenuOwner? {

        // Every path reaches endGroup, keeping the group calls balanced.
        threadLocals.startGroup(1418020823)

        // try to get instance from store
        var menuMap: PanelMenuOwner? = threadLocals.consume(panelMenuTag) as PanelMenuOwner?

        if (menuMap == null) {
            // get source pointing to the Android context associated with this menu instance
            var context: Context = threadLocals.consume(contextSource.current()) as Context
            // Unwrap through base contexts.
            while ((context is ContextWrapper)
                    && !(context is PanelMenuOwner)) {

                context = context.baseContext
            }

            // only a wrapper context that is the owner counts
            menuMap = if (context is ContextWrapper) context as PanelMenuOwner else null
        }

        threadLocals.endGroup()
        return menuMap
    }

}
