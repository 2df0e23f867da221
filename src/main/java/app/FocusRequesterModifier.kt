package app

import androidx.compose.ui.Modifier

import androidx.compose.ui.focus.FocusRequesterElement
import o.getValidTillDefined
import o.setCode

/**
 * Passes a FocusRequesterElement for focusRequester to this value's IconCompatParcelizer.
 */
public fun getValidTillDefined.withFocusRequester(focusRequester: setCode): Modifier = this.IconCompatParcelizer(FocusRequesterElement(focusRequester))
