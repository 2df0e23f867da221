package app

import androidx.compose.ui.layout.LayoutIdElement

/**
 * readPage also returns null when parent data is of another type, so an unset id and foreign data
 * look the same.
 */
public object LayoutIdHelper {
    // Returns the layout id held by the child's parent data, or null if there is none.
    @JvmStatic
    public fun readPage(child: LayoutChild): Any? =
        (child.parentData() as? LayoutIdData)?.layoutId()

    // Chains a layout id element carrying the given value onto the modifier.
    @JvmStatic
    public fun withLayoutId(
        defined: UiModifier,
        value: Any?
    ): UiModifier = defined.then(LayoutIdElement(value))
}
