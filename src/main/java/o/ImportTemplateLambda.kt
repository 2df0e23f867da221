/*
 * Renders the import-template row as an action item with a title and the import icon but no
 * description, unless Compose can skip the whole group.
 */
package o

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

internal object ImportTemplateLambda : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // Skips only when the masked changed flags equal 0x10 and the composer reports skipping;
        // otherwise the item is emitted again.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        } else {
            val title = UiText.Resource(com.dradenia.locus.core.gis.R.string.import_template)
            // The description argument is null, so the stability value combines only the title
            // flag and the icon flag shifted by 6.
            ActionItems.item(
                title,
                null,
                lib.IconSource.Res(com.dradenia.locus.core.gis.R.drawable.ic_import),
                null,
                0.toFloat(),
                false,
                null,
                composer,
                UiText.Resource.stable or (lib.IconSource.Res.STABILITY shl 6),
                122
            )

            return
        }
    }
}
