/*
 * Opens the enumerations dialog for the current entry list when the context resolves to a fragment
 * activity, tagging it ENUMERATIONS_DIALOG.
 */
package com.dradenia.locus.gis.gui.layerDb

import android.content.Context
import androidx.compose.runtime.State as setKeyline
import androidx.fragment.app.FragmentActivity as FragmentHost
import o.EnumerationEntry as Entry
import o.EnumerationsDialog
import o.findOwner
import o.showDialog

internal class ShowEnumerationsDialog(

    private val context: Context,

    private val keyline: setKeyline<List<Entry>>

) : () -> Unit {

    /**
     * If the owner is not a FragmentActivity, the safe cast yields null and nothing is shown.
     */
    override fun invoke() {

        (context.findOwner() as? FragmentHost)?.showDialog(EnumerationsDialog.newInstance(
            AddEditAttributeDialog.Token.getItems(
                keyline
            )
        ), "ENUMERATIONS_DIALOG")

    }
}
