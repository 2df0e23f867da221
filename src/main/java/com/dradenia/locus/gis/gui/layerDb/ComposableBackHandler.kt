/*
 * Registers a back handler with an empty action, so back presses are swallowed while
 * Token.isEnabled reports the shared flag as set.
 */
package com.dradenia.locus.gis.gui.layerDb

import androidx.compose.runtime.Composer

import androidx.compose.runtime.MutableState

import androidx.activity.compose.BackHandler
import lib.UiComposer
import o.BackHandlerHost

internal class ComposableBackHandler(
    private val state: MutableState<Boolean>
) : (BackHandlerHost, Composer?, Int) -> Unit {

    override fun invoke(host: BackHandlerHost, code: Composer?, i: Int) {

        // Skips the group when the masked bits match and skipping is allowed; code must not be
        // null on either branch.
        if ((i and 0x51) == 16 && code!!.skipping) {

            code.skipToGroupEnd()

        } else {

            UiComposer(code!!).call { BackHandler(AddEditAttributeDialog.Token.isEnabled(state)) {} }

        }

    }
}
