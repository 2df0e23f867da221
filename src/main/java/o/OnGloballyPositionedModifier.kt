/*
 * Wraps the callback in an OnGloballyPositionedElement, casts it to getValidTillDefined and passes
 * it to IconCompatParcelizer, which throws ClassCastException if the cast fails.
 */
package o

import androidx.compose.ui.Modifier

import androidx.compose.ui.layout.OnGloballyPositionedElement

fun getValidTillDefined.onGloballyPositioned(onGloballyPositioned: (PagingEntity) -> Unit): Modifier {
    return IconCompatParcelizer(OnGloballyPositionedElement(onGloballyPositioned) as getValidTillDefined)
}
