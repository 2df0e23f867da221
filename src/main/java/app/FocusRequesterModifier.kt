package app

import androidx.compose.ui.Modifier

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/**
 * Passes a FocusRequesterElement for focusRequester to this value's then.
 */
public fun Modifier.withFocusRequester(focusRequester: FocusRequester): Modifier = this.focusRequester(focusRequester)
