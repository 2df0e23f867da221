/*
 * Renders the new-empty-project row as an action item with a title, a description and the add
 * icon, jumping to the group end instead when the changed flags and the composer allow skipping.
 */
package o

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

internal object NewEmptyProjectLambda : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        } else {
            // The description is set here, so the stability value also includes its flag shifted
            // by 3. The final argument is 120 rather than the 122 used by the rows without a
            // description.
            ActionItems.item(
                UiText.Resource(com.dradenia.locus.core.gis.R.string.new_empty_project),
                UiText.Resource(com.dradenia.locus.core.gis.R.string.new_empty_project_desc),
                lib.IconSource.Res(com.dradenia.locus.core.gis.R.drawable.ic_add),
                null,
                0.toFloat(),
                false,
                null,
                composer,
                UiText.Resource.stable or (UiText.Resource.stable shl 3) or (lib.IconSource.Res.STABILITY shl 6),
                120
            )
            return
        }
    }

}
