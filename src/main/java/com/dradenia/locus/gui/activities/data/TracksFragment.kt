/*
 * Tracks screen of the dual-screen data view: it supplies the prefix for its saved state keys,
 * puts a folder chooser on the left and, for a selected folder, puts a detail fragment on the
 * right.
 */
package com.dradenia.locus.gui.activities.data

import android.os.Bundle
import com.dradenia.locus.gui.custom.dualScreen.DualScreenLeft
import com.dradenia.locus.gui.custom.dualScreen.DualScreenRight
import o.FragmentArgs
import o.SpinnerItem as ListItemParams
import o.TracksFolderDetail

class TracksFragment : DataFragment() {

    override fun getStateKeyPrefix(): String = "TRACKS_FOLDER"

    override fun createLeftFragment() = TracksFolderChooser() as DualScreenLeft

    /**
     * Method for creation of right fragment for detail data for selected object.
     */
    override fun createRightFragment(itemSub: FragmentArgs): DualScreenRight {
        val f = TracksFolderDetail()
        val args = Bundle()
        // The selected item must be a ListItemParams, or this cast throws; its id is passed on as
        // the "folderId" argument.
        args.putLong("folderId", (itemSub.item as ListItemParams).id)
        f.arguments = args
        return f
    }
}
