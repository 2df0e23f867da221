/*
 * Sets up the points data screen: the left pane is a PointsFolderChooser, the right pane is a
 * PointsFolderDetail for the chosen folder, and state keys use the POINTS_FOLDER prefix.
 */
package com.dradenia.locus.gui.activities.data

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dradenia.locus.gui.custom.dualScreen.DualScreenLeft
import com.dradenia.locus.gui.custom.dualScreen.DualScreenRight
import o.FragmentArgs
import o.SpinnerItem as ListItemParams

class PointsFragment : DataFragment() {

    override fun createLeftFragment(): DualScreenLeft {
        return PointsFolderChooser()
    }

    override fun createRightFragment(itemSub: FragmentArgs): Fragment {
        return createFolderDetail(itemSub)
    }

    override fun getStateKeyPrefix(): String {
        return "POINTS_FOLDER"
    }

    /**
     * Passes the selected folder id as the folderId argument. itemSub.data must be a
     * ListItemParams, or the cast throws.
     */
    protected fun createFolderDetail(itemSub: FragmentArgs): DualScreenRight {
        val fDetail = PointsFolderDetail()
        fDetail.arguments = Bundle().apply {
            val item = itemSub.data as ListItemParams
            putLong("folderId", item.getId())
        }
        return fDetail
    }
}
