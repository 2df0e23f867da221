/*
 * Sets a list row's title to wsl_service_add_from and its icon to ic_add.
 */
package o

import com.dradenia.locus.core.R

/**
 * Callback for WSL.
 */
internal object AddWslAction : (ListItem) -> Unit {
    override fun invoke(i: ListItem) {
        i.setTitleRes(R.string.wsl_service_add_from)
        i.setIconRes(R.drawable.ic_add)
    }
}
