package app

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutIdParentData
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.layoutId

/**
 * readPage also returns null when parent data is of another type, so an unset id and foreign data
 * look the same.
 */
public object LayoutIdHelper {
    // Returns the layout id held by the child's parent data, or null if there is none.
    @JvmStatic
    public fun readPage(child: Measurable): Any? =
        (child.parentData as? LayoutIdParentData)?.layoutId

    // Chains a layout id element carrying the given value onto the modifier.
    @JvmStatic
    public fun withLayoutId(
        defined: Modifier,
        value: Any
    ): Modifier = defined.layoutId(value)
}
