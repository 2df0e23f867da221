/*
 * Renders the project-import row as an action item with a title and the import icon but no
 * description, skipping when the changed flags and the composer permit.
 */
package o

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

internal object ProjectImportLambda : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        } else {
            // Shares the import icon, the null description, the stability flags and the final
            // argument 122 with the import-template row; only the title resource differs.
            ActionItems.item(
                UiText.Resource(com.dradenia.locus.core.gis.R.string.project_import),
                null,
                lib.IconSource.Res(com.dradenia.locus.core.gis.R.drawable.ic_import),
                null,
                0.toFloat(),
                false,
                null,
                composer,
                UiText.Resource.stable or (lib.IconSource.Res.STABILITY shl 6),
                122,
            )

            return
        }
    }

}
