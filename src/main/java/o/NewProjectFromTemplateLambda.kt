/*
 * Renders the new-project-from-template row as an action item with a title, a description and the
 * template icon. When the changed flags and the composer allow skipping, it jumps to the group end
 * instead.
 */
package o

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

internal object NewProjectFromTemplateLambda : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        } else {
            // Passes the same stability combination and final argument as the empty-project row,
            // since both rows carry a description; only the texts and the icon differ.
            ActionItems.item(
                UiText.Resource(com.dradenia.locus.core.gis.R.string.new_project_from_template),
                UiText.Resource(com.dradenia.locus.core.gis.R.string.new_project_from_template_desc),
                lib.IconSource.Res(com.dradenia.locus.core.gis.R.drawable.ic_template),
                null,
                0.toFloat(),
                false,
                null,
                composer,
                UiText.Resource.stable or (UiText.Resource.stable shl 3) or (lib.IconSource.Res.STABILITY shl 6),
                120,
            )

            return
        }
    }

}
