/*
 * Sets a list row's title to the manual WMTS text and its icon to ic_add.
 */
package o

import com.dradenia.locus.core.R

/**
 * Callback for WMTS.
 */
internal object AddWmtsAction : (ListItem) -> Unit {
    override fun invoke(i: ListItem) {
        i.setTitleRes(R.string.add_wmts_manually)
        i.setIconRes(R.drawable.ic_add)
    }
}
