package app

import androidx.compose.ui.focus.FocusRequesterElement
import o.getValidTillDefined
import o.setCode

/**
 * Passes a FocusRequesterElement for focusRequester to this value's IconCompatParcelizer.
 */
public fun getValidTillDefined.withFocusRequester(focusRequester: setCode): getValidTillDefined = this.IconCompatParcelizer(FocusRequesterElement(focusRequester))
