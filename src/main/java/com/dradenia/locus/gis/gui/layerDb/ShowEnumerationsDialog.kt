package com.dradenia.locus.gis.gui.layerDb

import android.content.Context
import o.Entry
import o.FragmentHost
import o.FragmentLookup
import o.findOwner
import o.setKeyline
import o.show

internal class ShowEnumerationsDialog(

    private val context: Context,

    private val keyline: setKeyline<List<Entry>>

) : () -> Unit {

    /**
     * Does nothing when the context's owner is not a FragmentHost.
     */
    override fun invoke() {

        (context.findOwner() as? FragmentHost)?.show(FragmentLookup.findFragment(
            AddEditAttributeDialog.Token.getItems(
                keyline
            )
        ), "ENUMERATIONS_DIALOG")

    }
}
