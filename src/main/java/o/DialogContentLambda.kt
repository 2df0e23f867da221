/*
 * Supplies a row's composable content: an app menu with a more-options icon and one user-guide
 * entry whose click runs ShareClickAction for the list.
 */
package o

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import com.dradenia.android.library.weather.R

private class DialogContentLambda(private val list: PrimitiveInlineList) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, code: Composer, i: Int) = content(scope, code, i)

    private fun content(scope: RowScope, code: Composer, i: Int) {
        // Nothing changed and the composer allows skipping
        if ((i and 0x51) == 16 && code.skipping) {
            // Skipping to the group end keeps the composer's groups balanced, so returning early
            // here leaves the existing menu in place instead of rebuilding it.
            code.skipToGroupEnd()
            return
        }

        AppMenu(
            navElem = MenuItem.Item(
                R.drawable.ic_more_ver,
            ),
            menuElems = listOfNotNull(
                MenuEntry.Entry(
                    R.drawable.ic_manual, MenuText.Resource(R.string.user_guide),
                    onClickAction = ShareClickAction(list)
                )
            )
        )
    }

}
